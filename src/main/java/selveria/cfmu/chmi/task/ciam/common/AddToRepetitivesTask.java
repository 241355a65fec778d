/*
 * Opens the repetitive-statement editor for one owner unit, after a data release check and an
 * ownership check. Users who are not CADF may edit repetitives only of their own unit, matched by
 * business id. All repetitive headers of the owner over an unlimited period are queried from the
 * CUA service and each is retrieved in full. The resulting list is wrapped and handed to the
 * controller with the statements to add.
 */
package selveria.cfmu.chmi.task.ciam.common;

import selveria.cfmu.airspace.iem.EnvObjectHeaderHelper;
import selveria.cfmu.airspace.iem.UnitHeader;
import selveria.cfmu.airspace.iem.fua.RepetitiveAupHeader;
import selveria.cfmu.chmi.ChmiAccess;
import selveria.cfmu.chmi.access.CiamAccessManager;
import selveria.cfmu.chmi.ciam.model.RepetitiveContainer;
import selveria.cfmu.chmi.controller.ciam.CiamEditionControllerStub;
import selveria.cfmu.chmi.model.UsageContext;
import selveria.cfmu.chmi.task.AbstractTask;
import selveria.cfmu.chmi.task.ServiceException;
import selveria.cfmu.chmi.task.ciam.CuaServiceProvider;
import selveria.cfmu.chmi.task.ciam.util.CiamUtil;
import selveria.cfmu.cua.domain.ciam.AupGroup;
import selveria.cfmu.cua.domain.ciam.RepAllocQueryParameters;
import selveria.cfmu.cua.domain.ciam.RepetitiveStatement;

import java.util.ArrayList;
import java.util.List;

public class AddToRepetitivesTask extends AbstractTask<CiamEditionControllerStub> {

    private final CiamAccessManager accessManager;
    private final UnitHeader owner;
    private final List<RepetitiveStatement> statementsToAdd;
    /**
     * Optional AUP group, passed through unchanged to the editor.
     */
    private AupGroup aupGroup = null;

    public AddToRepetitivesTask(final UsageContext pUc, final CiamAccessManager pAccessManager,
            final UnitHeader pOwner, final List<RepetitiveStatement> pStatementsToAdd, final AupGroup pAupGroup) {
        super(pUc, "Edit Repetitives");
        this.accessManager = pAccessManager;
        this.owner = pOwner;
        this.statementsToAdd = pStatementsToAdd;
        this.aupGroup = pAupGroup;
    }

    @Override
    protected void doExecute() throws ServiceException {
        if (ChmiAccess.getChmiControllerInstance().getCurrentDataRelease() == null) {
            throw new ServiceException("No Data Release Available");
        }
        // A CADF user skips the ownership test; anyone else with no own unit, or whose unit
        // business id differs from the owner's, gets an error and the task ends without querying.
        if (!this.accessManager.isCadf()) {
            if ((this.accessManager.getOwnUnit() == null) || !EnvObjectHeaderHelper.getBusinessId(
                    this.accessManager.getOwnUnit()).equals(EnvObjectHeaderHelper.getBusinessId(this.owner))) {
                this.displayError("Error editing Repetitives",
                        "User cannot edit Repetitives of " + EnvObjectHeaderHelper.getBusinessId(this.owner), "");
                setStatusFinishedError(null);
                return;
            }
        }
        // Query all repetitive refs
        final RepAllocQueryParameters params = new RepAllocQueryParameters();
        params.setAmcId(this.owner);
        params.setReferencePeriod(CiamUtil.getUnlimitedPeriod());
        final RepetitiveAupHeader[] repRefs = CuaServiceProvider.queryRepetitive(this.getContextualString(),
                ChmiAccess.getChmiControllerInstance().getCurrentDataRelease().getCuaMajorDataRelease(), params);
        final List<RepetitiveStatement> reps = new ArrayList<RepetitiveStatement>();
        // One retrieve call per header, in the order the query returned them; an empty query
        // result gives an empty container.
        for (int i = 0; i < repRefs.length; i++) {
            reps.add(CuaServiceProvider.retrieveRepetitive(this.getContextualString(),
                    ChmiAccess.getChmiControllerInstance().getCurrentDataRelease().getCuaMajorDataRelease(),
                    repRefs[i]));
        }
        final RepetitiveContainer container = new RepetitiveContainer(this.owner, reps);

        // statementsToAdd must not be null, because its size sets the boolean flag, which is true
        // only when there is at least one statement to add.
        getResponsibleController().launchRepetitiveEdition(this.getContext(), container, this.statementsToAdd,
                this.statementsToAdd.size() > 0, this.aupGroup);
    }

}
