/*
 * Imports an AUP or UUP from a file chosen by the user, once a data release is loaded. The RSA
 * allocations given at construction are grouped by RSA business id and passed to an AupImporter,
 * together with the AUP, the period start and the data release provider. The numeric error code in
 * the resulting ImportReport decides the next step: fail, cancel, or run doExecute again with an
 * ignore flag raised or with the file cleared. The file, the autoExpand answer and the ignore
 * flags are kept in fields, so each rerun reuses them instead of asking again.
 */
package selveria.cfmu.chmi.task.ciam.aup.export;

import selveria.cfmu.airspace.iem.EnvObjectHeaderHelper;
import selveria.cfmu.chmi.ChmiAccess;
import selveria.cfmu.chmi.ciam.model.ImportReport;
import selveria.cfmu.chmi.controller.ciam.AupEditionControllerStub;
import selveria.cfmu.chmi.model.MessageLevel;
import selveria.cfmu.chmi.model.PromptChoices;
import selveria.cfmu.chmi.model.PromptOptions;
import selveria.cfmu.chmi.model.UsageContext;
import selveria.cfmu.chmi.task.AbstractTask;
import selveria.cfmu.chmi.task.ServiceException;
import selveria.cfmu.chmi.util.AiracHelper;
import selveria.cfmu.cua.domain.ciam.AbstractAup;
import selveria.cfmu.cua.domain.ciam.Aup;
import selveria.cfmu.cua.domain.ciam.RsaAllocation;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AupImportTask extends AbstractTask<AupEditionControllerStub> {
    private final AbstractAup aup;
    /**
     * Both ignore flags start false and are raised only after the user accepts a warning; every
     * run passes them to the importer.
     */
    private boolean ignoreTypeErrors = false;
    private boolean ignorePeriodErrors = false;
    /**
     * Null means the expand question has not been asked yet; once it is answered, reruns reuse the
     * answer.
     */
    private Boolean autoExpand = null;
    private final RsaAllocation[] availaibilities;
    /**
     * Null makes doExecute ask the controller for a file; the file stays set across reruns except
     * after error code 4.
     */
    private File file = null;
    private final String aupPeriodStart;
    private final AiracHelper.DataReleaseProvider dataReleaseProvider;

    public AupImportTask(final UsageContext pUc, final AbstractAup pAup, final RsaAllocation[] pAvailaibilities,
            final String periodStart, final AiracHelper.DataReleaseProvider drp) {
        // The task name depends on the runtime type: an Aup instance gives "Import AUP", and any
        // other AbstractAup gives "Import UUP".
        super(pUc, "Import " + (pAup instanceof Aup ? "AUP" : "UUP"));
        this.aup = pAup;
        this.availaibilities = pAvailaibilities;
        this.aupPeriodStart = periodStart;
        this.dataReleaseProvider = drp;
    }

    @Override
    protected void doExecute() throws ServiceException {
        if (ChmiAccess.getChmiControllerInstance().getCurrentDataRelease() == null) {
            throw new ServiceException("No Data Release Available");
        }

        if (file == null) {
            file = getResponsibleController().selectImportFile();
        }

        // If selection yields no file, the task returns without setting any status.
        if (file != null) {
            // Groups allocations by the business id of their RSA and keeps array order within each
            // list; allocations a1 and a2 on RSA X and b1 on RSA Y give {X=[a1,a2], Y=[b1]}.
            final Map<String, List<RsaAllocation>> availabilitiesMap = new HashMap<String, List<RsaAllocation>>();
            for (final RsaAllocation avail : this.availaibilities) {
                final String businessId = EnvObjectHeaderHelper.getBusinessId(avail.getRsa());
                List<RsaAllocation> allocList = availabilitiesMap.get(businessId);

                if (allocList == null) {
                    allocList = new ArrayList<RsaAllocation>();
                    availabilitiesMap.put(businessId, allocList);
                }

                allocList.add(avail);
            }

            final AupImporter importer = new AupImporter(getContext(), this.aup, availabilitiesMap, this.aupPeriodStart,
                    this.dataReleaseProvider);

            if (this.autoExpand == null) {
                this.autoExpand = PromptChoices.OK == getResponsibleController().notifyMessage(MessageLevel.QUESTION,
                        "Import", "Automatically expand CDRs linked to imported RSAs?",
                        "If yes, imported linked CDRs will be overwritten", PromptOptions.YES_NO);
            }

            try {
                final ImportReport report = importer.importFromFile(file, this.ignoreTypeErrors,
                        this.ignorePeriodErrors, this.autoExpand, this.getContext());

                // Codes 3 and 5 end in error, 1 and 2 each ask whether to continue and rerun with
                // one ignore flag set, 4 offers another file, and any other code counts as
                // success.
                if (report.getError() == 3) {
                    this.displayError("Import", "Import failed", report.getErrorMessage());
                    setStatusFinishedError(null);
                } else if (report.getError() == 1) {
                    final PromptChoices choice = this.displayWarning("Import", "",
                            report.getErrorMessage() + ", import anyway?", PromptOptions.YES_NO);
                    if (choice == PromptChoices.NO) {
                        this.displayMessage(this.getName() + " cancelled");
                        setStatusCancelled(null);
                    } else {
                        this.ignoreTypeErrors = true;
                        // The recursive run keeps the file and the autoExpand answer, rebuilds the
                        // map and importer, and can still stop on a period warning.
                        this.doExecute();
                    }
                } else if (report.getError() == 2) {
                    final PromptChoices choice = this.displayWarning("Import", "",
                            report.getErrorMessage() + ", import anyway?", PromptOptions.YES_NO);
                    if (choice == PromptChoices.NO) {
                        this.displayMessage(this.getName() + " cancelled");
                        setStatusCancelled(null);
                    } else {
                        this.ignorePeriodErrors = true;
                        this.doExecute();
                    }
                } else if (report.getError() == 5) {
                    this.displayError("Import", "Import failed", report.getErrorMessage());
                    setStatusFinishedError(null);
                } else if (report.getError() == 4) {
                    final PromptChoices choice = this.displayWarning("Import", "",
                            report.getErrorMessage() + ", select another file ?", PromptOptions.YES_NO);
                    if (choice == PromptChoices.NO) {
                        this.displayMessage(this.getName() + " cancelled");
                        setStatusCancelled(null);
                    } else {
                        // Clearing the file forces a new selection on the rerun, and both flags
                        // are reset so the new file is checked from scratch.
                        file = null;
                        this.ignorePeriodErrors = false;
                        this.ignoreTypeErrors = false;
                        this.doExecute();
                    }
                } else {
                    getResponsibleController().editionPerformed();
                    // The report is shown only when some statements were not imported.
                    if (report.getNotImportedStatements().size() > 0) {
                        getResponsibleController().displayImportReport(report);
                    }
                }
            } catch (final IOException e) {
                // Only the IOException's message is kept.
                throw new ServiceException(e.getMessage());
            }
        }
    }
}
