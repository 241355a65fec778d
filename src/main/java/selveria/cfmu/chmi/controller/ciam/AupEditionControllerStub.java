package selveria.cfmu.chmi.controller.ciam;

import selveria.cfmu.airspace.iem.UnitHeader;
import selveria.cfmu.chmi.ciam.model.ChmiMergedCdrAllocation;
import selveria.cfmu.chmi.ciam.model.ImportReport;
import selveria.cfmu.chmi.controller.ControllerStub;
import selveria.cfmu.cua.domain.ciam.AbstractAup;
import selveria.cfmu.cua.domain.ciam.AupGroup;
import selveria.cfmu.cua.domain.ciam.CdrAllocation;
import selveria.cfmu.cua.domain.ciam.EditableAup;
import selveria.cfmu.cua.domain.ciam.RepetitiveRsaAllocation;
import selveria.cfmu.cua.domain.env.common.ValidationReport;

import java.io.File;
import java.util.List;

/**
 * The AUP/UUP edition screen.
 */
public interface AupEditionControllerStub extends ControllerStub {

    /** Tells the screen the edited AUP has changed. */
    void editionPerformed();

    /** Shows the AUP. */
    void displayAup(EditableAup aup, boolean readOnly);

    /** Shows the result of merging the AUP's CDRs. */
    void displayMergeResult(List<ChmiMergedCdrAllocation> mergeResults, List<CdrAllocation> cdrs);

    /** Shows a validation report; null clears it. */
    void displayValidationReport(ValidationReport report, AupGroup aupGroup);

    /** Refreshes the warning/error list of the AUP. */
    void refreshWarningErrorList(AbstractAup aup);

    /** Adds an RSA allocation to the AMC's repetitives. */
    void addToRepetitives(UnitHeader amc, RepetitiveRsaAllocation rsa, AupGroup aupGroup);

    /** Asks the user for the file to export to; null when cancelled. */
    File selectExportFile();

    /** Asks the user for the file to import; null when cancelled. */
    File selectImportFile();

    /** Shows what an import could not take. */
    void displayImportReport(ImportReport report);

    /** Closes the screen. */
    void shutdown();
}
