package selveria.cfmu.chmi.task.ciam.aup;

import selveria.cfmu.airspace.iem.AirspaceHeader;
import selveria.cfmu.chmi.model.PromptChoices;
import selveria.cfmu.chmi.model.PromptOptions;
import selveria.cfmu.chmi.model.UsageContext;
import selveria.cfmu.chmi.task.ServiceException;
import selveria.cfmu.chmi.task.ciam.util.CiamUtil;
import selveria.cfmu.cua.domain.ciam.AbstractAup;
import selveria.cfmu.cua.domain.ciam.AupGroup;
import selveria.cfmu.cua.domain.ciam.CdrAllocation;
import selveria.cfmu.cua.domain.ciam.EditableAup;
import selveria.cfmu.cua.domain.ciam.RsaAllocation;

import java.util.ArrayList;
import java.util.List;

/**
 * Delete the selected RSA from AUP and then launch the expansion if requested
 */
public class AupDeleteRsasTask extends AupExpandRsaTask {

	/** Aup on which the RSA allocations have to be removed */
	private final AbstractAup aup;

	/** RSA allocations to be removed */
	private final List<RsaAllocation> rsas;

	/** Boolean if expand should be done */
	private final boolean doExpand;

	/**
	 * Constructor
	 * 
	 * @param inContext
	 *            context
	 * @param inEditableAup
	 *            aup or uup from which remove RSA and launch expansion
	 * @param inRsas
	 *            rsa allocations to be removed
	 * @param inCdrs
	 *            cdr allocations (unused)
	 * @param doExpand
	 *            boolean to launch the RSA expand at the end
	 * @param inAupGroup
	 *            aup group of the AUP (unused)
	 */
	public AupDeleteRsasTask(final UsageContext inContext,
							 final EditableAup inEditableAup,
							 final List<RsaAllocation> inRsas,
							 final List<CdrAllocation> inCdrs,
							 final boolean doExpand,
							 final AupGroup inAupGroup) {

		// The superclass gets the AMC of the first state, so the AUP must have at least one state.
		// It also gets the headers of the RSAs being deleted; the CDR list and the group are not
		// used.
		super(inContext,
			  "Delete RSAs",
			  inEditableAup.getAup().getStates()[0].getAmcId(),
			  inEditableAup,
			  AupDeleteRsasTask.getRsas(inRsas),
			  false);

		// This is the same AUP the superclass works on, so the expansion sees the removals.
		this.aup = inEditableAup.getAup();
		this.rsas = inRsas;
		this.doExpand = doExpand;
	}

	@Override
	protected void doExecute() throws ServiceException {
		final PromptChoices choice = this.displayWarning("Delete RSAs", "", "Are you sure you want to delete these RSAs?", PromptOptions.YES_NO);

		if (choice == PromptChoices.OK) {
			for (final RsaAllocation rsa : this.rsas) {
				CiamUtil.removeRsa(this.aup, rsa);
			}

			// Deletion happens first; expansion runs only if requested and never without the
			// deletion.
			if (this.doExpand) {
				// expand the RSA
				super.doExecute();
			}

			// The controller is notified whether or not expansion ran.
			this.getResponsibleController().editionPerformed();
		} else {
			this.setStatusCancelled(null);
		}
	}

	/**
	 * Create a list of RSAs from the list of RSA allocations
	 * 
	 * @param inAllocs
	 *            RSA allocations
	 * @return the list of RSA
	 */
	private static List<AirspaceHeader> getRsas(List<RsaAllocation> inAllocs) {
		// Order follows the allocation list; inAllocs must not be null.
		final List<AirspaceHeader> rsas = new ArrayList<AirspaceHeader>();
		for (final RsaAllocation alloc : inAllocs) {
			rsas.add(alloc.getRsa());
		}
		return rsas;
	}
}
