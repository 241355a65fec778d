/*
 * Tests the FUA restrictions of an RSA and the confirmation tasks. Restrictions are read for an
 * availability, then edited in an allocation. CDRs, restrictions and then everything are
 * confirmed. Two text helpers flatten the restrictions and the confirmations into strings that the
 * assertions compare.
 */
package selveria.cfmu.chmi.task.ciam.aup;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

import selveria.cfmu.chmi.task.ciam.util.CiamUtil;
import selveria.cfmu.cua.domain.ciam.AbstractAup;
import selveria.cfmu.cua.domain.ciam.CdrAllocation;
import selveria.cfmu.cua.domain.ciam.EditableAup;
import selveria.cfmu.cua.domain.ciam.FuaRestriction;
import selveria.cfmu.cua.domain.ciam.RsaAllocation;

/** FUA restrictions of an RSA got and edited; CDRs, FUA restrictions or all confirmed. */
public class AupConfirmationTest extends AupEditionTaskTestBase {

    /** @return the RSA's restrictions, members after their group: id, + when active, ! when confirmed */
    private static String restrictions(RsaAllocation rsa) {
        // Gives e.g. " SVRG1+! SVR10A+! SVR10B+!": group SVRG1, then its members, each active and
        // confirmed.
        String s = "";
        for (FuaRestriction group : rsa.getFuaRestrictions()) {
            s += restriction(group);
            for (FuaRestriction member : group.getChildren()) {
                s += restriction(member);
            }
        }
        return s;
    }

    private static String restriction(FuaRestriction rs) {
        // isConfirmedNull is checked first, so an unset confirmation shows no mark instead of
        // reading getConfirmed.
        return " " + rs.getFuaRestrictionOrGroup().getBusinessId() + (rs.getActivate() ? "+" : "")
                + (!rs.isConfirmedNull() && rs.getConfirmed() ? "!" : "");
    }

    /** @return the confirmed CDRs, then each RSA's confirmation status */
    private static String confirmed(AbstractAup aup) {
        String s = "";
        // The confirmed CDRs come first in getAllCdrs order, then one status per RSA, e.g. "UN851
        // ALDEN-BORKA, SOME_CONFIRMED NONE_CONFIRMED ".
        for (CdrAllocation cdr : CiamUtil.getAllCdrs(aup)) {
            s += cdr.getConfirmed() ? portion(cdr) + ", " : "";
        }
        for (RsaAllocation rsa : CiamUtil.getAllRsas(aup)) {
            s += rsa.getConfirmationStatus() + " ";
        }
        return s;
    }

    private EditableAup allocated(String... rsas) throws Exception {
        EditableAup editable = newAup();
        for (String rsa : rsas) {
            // Each RSA is allocated from 06:00 to 06:00 the next day, CDRs expanded.
            allocate(editable, rsa, "06:00", "+06:00", true);
        }
        return editable;
    }

    @Test
    public void getAndEditFuaRestrictionsOfAnRsa() throws Exception {
        RsaAllocation rsa = availability(newAup(), "SVTRA10");
        new GetFuaRestrictionsForRsaTask(context, application.getCurrentDataRelease(), rsa, true, true).execute();
        // The task fills the availability copy with group SVRG1 and its members SVR10A and SVR10B,
        // all active and confirmed.
        assertEquals(" SVRG1+! SVR10A+! SVR10B+!", restrictions(rsa));

        EditableAup editable = allocated("SVTRA10");
        RsaAllocation allocation = CiamUtil.getAllRsas(editable.getAup()).get(0);
        List<FuaRestriction> shownRs = List.of(allocation.getFuaRestrictions());
        FuaRestriction edited = shownRs.get(0).copy();
        // Only the group is deactivated; the result shows its members still active, and no
        // restriction is marked confirmed.
        edited.setActivate(false);
        screens.answer(List.of(edited));
        new AupEditFuaRsTask(context, editable, allocation, shownRs, screens).execute();
        assertEquals(" SVRG1 SVR10A+ SVR10B+", restrictions(allocation));
        // The AUP's whole restriction list must be this one edited group.
        assertEquals(List.of(edited), CiamUtil.getAllFuaRs(editable.getAup()));
    }

    @Test
    public void confirmVisibleCdrsThenRestrictionsThenAll() throws Exception {
        AbstractAup aup = allocated("SVTRA10", "SVTSA21").getAup();
        // Index 1 is SVTSA21, the second RSA allocated.
        RsaAllocation tsa21 = CiamUtil.getAllRsas(aup).get(1);
        // CDR index 1 of SVTRA10 is UN851 ALDEN-BORKA. Confirming it leaves SVTRA10 at
        // SOME_CONFIRMED and SVTSA21, with no confirmation yet, at NONE_CONFIRMED.
        new AupConfirmCdrsTask(context, aup, List.of(CiamUtil.getCdrs(List.of("SVTRA10"), aup).get(1))).execute();
        assertEquals("UN851 ALDEN-BORKA, SOME_CONFIRMED NONE_CONFIRMED ", confirmed(aup));

        new AupConfirmFuaRsTask(context, aup, List.of(tsa21.getFuaRestrictions())).execute();
        assertEquals(" SVR10A+!", restrictions(tsa21));
        // SVTSA21's only restriction, SVR10A, is now confirmed, but its CDR UN851 BORKA-CIRUS is
        // not, hence SOME_CONFIRMED.
        assertEquals("UN851 ALDEN-BORKA, SOME_CONFIRMED SOME_CONFIRMED ", confirmed(aup));

        new AupConfirmAllTask(context, aup, CiamUtil.getAllCdrs(aup), CiamUtil.getAllFuaRs(aup)).execute();
        assertEquals("UL602 ERVIN-BORKA, UN851 ALDEN-BORKA, UN851 BORKA-CIRUS, ALL_CONFIRMED ALL_CONFIRMED ",
                confirmed(aup));
        // Confirming all also marks each member of SVTRA10's group SVRG1.
        assertEquals(" SVRG1+! SVR10A+! SVR10B+!", restrictions(CiamUtil.getAllRsas(aup).get(0)));
    }
}
