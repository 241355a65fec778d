package selveria.cfmu.chmi.task.ciam.aup;

import selveria.cfmu.chmi.controller.ciam.AupEditionControllerStub;
import selveria.cfmu.chmi.model.PromptChoices;
import selveria.cfmu.chmi.model.PromptOptions;
import selveria.cfmu.chmi.model.UsageContext;
import selveria.cfmu.chmi.task.AbstractTask;
import selveria.cfmu.chmi.task.ServiceException;
import selveria.cfmu.chmi.task.ciam.util.CiamUtil;
import selveria.cfmu.cua.domain.ciam.AbstractAup;
import selveria.cfmu.cua.domain.ciam.AupGroup;
import selveria.cfmu.cua.domain.ciam.CdrAllocation;

import java.util.List;

/**
 * Delete the selected manual CDRs from AUP
 */
public class AupDeleteManualCdrsTask extends AbstractTask<AupEditionControllerStub> {

	/** Aup on which the CDR allocations have to be removed */
	private final AbstractAup aup;

	/** Manual CDR to be removed */
	private final List<CdrAllocation> cdrs;

	/**
	 * Constructor
	 * 
	 * @param inContext
	 *            context
	 * @param inAup
	 *            aup or uup from which the CDRs are removed
	 * @param inCdrs
	 *            manual CDRs to be removed
	 * @param inAupGroup
	 *            aup group of the AUP (unused)
	 */
	public AupDeleteManualCdrsTask(final UsageContext inContext,
								   final AbstractAup inAup,
								   final List<CdrAllocation> inCdrs,
								   final AupGroup inAupGroup) {

		// The AUP group is accepted but not stored.
		super(inContext, "Delete Manual CDRs");
		this.aup = inAup;
		this.cdrs = inCdrs;
	}

	@Override
	protected void doExecute() throws ServiceException {
		// Only OK proceeds; any other answer cancels the task.
		final PromptChoices choice = this.displayWarning("Delete CDRs", "", "Are you sure you want to delete these CDRs?", PromptOptions.YES_NO);

		if (choice == PromptChoices.OK) {
			for (final CdrAllocation cdr : this.cdrs) {
					// All selected allocations are removed before the controller is notified.
					CiamUtil.removeCdr(this.aup, cdr);
			}

			// The controller is notified once, after the whole batch.
			this.getResponsibleController().editionPerformed();
		} else {
			this.setStatusCancelled(null);
		}
	}
}
