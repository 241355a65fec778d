package selveria.cfmu.chmi.task.ciam.aup.export;

import selveria.cfmu.chmi.ChmiAccess;
import selveria.cfmu.chmi.ciam.model.ChmiMergedCdrAllocation;
import selveria.cfmu.chmi.controller.ciam.AupEditionControllerStub;
import selveria.cfmu.chmi.model.UsageContext;
import selveria.cfmu.chmi.task.AbstractTask;
import selveria.cfmu.chmi.task.ServiceException;
import selveria.cfmu.cua.domain.ciam.AbstractAup;
import selveria.cfmu.cua.domain.ciam.Aup;
import selveria.cfmu.cua.domain.ciam.AupGroup;

import java.io.File;
import java.io.IOException;
import java.util.List;

/** AupExportTask.
 * Task exporting an AUP or UUP to a file selected by the user.
 */
public class AupExportTask extends AbstractTask<AupEditionControllerStub> {

  /** The Aup to be exported. */
  private final AbstractAup aup;

  /** Full or minimal export ?. */
  private final boolean fullExport;

  /**
   * Stores the merged cdr allocation. If null, they <b>won't</b> be exported.
   */
  private List<ChmiMergedCdrAllocation> mergedCdrAllocations = null;

  /**
   * Constructor.
   * @param context the context
   * @param aup the Aup to export
   * @param fullExport true for a full export
   * @param mergedCdrAllocations the merged cdr allocations, may be null
   * @param aupGroup AUP group (not used)
   */
  public AupExportTask(UsageContext context, AbstractAup aup, boolean fullExport,
      List<ChmiMergedCdrAllocation> mergedCdrAllocations, AupGroup aupGroup) {
    // Any AbstractAup that is not an Aup is labelled UUP in the task name.
    super(context, "Export " + (aup instanceof Aup ? "AUP" : "UUP"));
    this.aup = aup;
    this.fullExport = fullExport;
    this.mergedCdrAllocations = mergedCdrAllocations;
  }

  @Override
  protected void doExecute() throws ServiceException {

    // there must be an active release
    if (ChmiAccess.getChmiControllerInstance().getCurrentDataRelease() == null) {
      // This check runs before the file prompt, so the user is not asked for a file that cannot be
      // written.
      throw new ServiceException("No Data Release Available");
    }

    File file = getResponsibleController().selectExportFile();

    // A null file means the user dismissed the file selection.
    if (file != null) {
      // build exporter
      AupExporter exporter;
      // With null allocations the exporter is built without them, so no merged CDRs are written.
      if (this.mergedCdrAllocations == null) {
        exporter = new AupExporter(this.aup, this.fullExport);
      }
      else {
        exporter = new AupExporter(this.aup, this.fullExport, this.mergedCdrAllocations);
      }

      try {
        exporter.exportToFile(file, getContext());
      }
      catch (IOException ioe) {
        // Only the message of the IOException is kept; its cause and stack trace are dropped.
        throw new ServiceException(ioe.getMessage());
      }
    }
    else {
      displayMessage(getName() + " cancelled");
      setStatusCancelled(null);
    }
  }
}
