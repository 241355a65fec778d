package selveria.cfmu.chmi.task.ciam.aup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import selveria.cfmu.chmi.stub.ScreensStub;
import selveria.cfmu.chmi.task.ciam.util.CiamUtil;
import selveria.cfmu.cua.domain.ciam.AbstractAup;
import selveria.cfmu.cua.domain.ciam.CdrAllocation;
import selveria.cfmu.cua.domain.ciam.EditableAup;
import selveria.cfmu.cua.domain.ciam.FuaRestriction;
import selveria.cfmu.cua.domain.ciam.RsaAllocation;

/** Jobs 22 and 25: FUA restrictions of an RSA got and edited; CDRs, FUA restrictions or all confirmed. */
public class AupConfirmationTest extends AupEditionJobTestBase {

    /** @return each restriction and its members: id, (in)active, confirmed */
    private static List<String> restrictions(RsaAllocation rsa) {
        List<String> lines = new ArrayList<>();
        for (FuaRestriction group : rsa.getFuaRestrictions()) {
            lines.add(restriction(group));
            for (FuaRestriction member : group.getChildren()) {
                lines.add(" " + restriction(member));
            }
        }
        return lines;
    }

    private static String restriction(FuaRestriction rs) {
        return rs.getFuaRestrictionOrGroup().getBusinessId() + (rs.getActivate() ? " active" : " inactive")
                + (!rs.isConfirmedNull() && rs.getConfirmed() ? " confirmed" : "");
    }

    /** @return the confirmed CDRs and each RSA's confirmation status */
    private static List<String> confirmed(AbstractAup aup) {
        List<String> lines = new ArrayList<>();
        for (CdrAllocation cdr : CiamUtil.getAllCdrs(aup)) {
            if (cdr.getConfirmed()) {
                lines.add(portion(cdr));
            }
        }
        for (RsaAllocation rsa : CiamUtil.getAllRsas(aup)) {
            lines.add(rsa.getRsa().getBusinessId() + " " + rsa.getConfirmationStatus());
        }
        return lines;
    }

    private EditableAup allocated(String... rsas) throws Exception {
        EditableAup editable = newAup(DAY);
        for (String rsa : rsas) {
            screens.answer(ScreensStub.ACCEPT);
            new AupAddRsaTask(context, editable, List.of(availability(editable, rsa, "06:00", "+06:00")), screens,
                    DAY.getStart(), true, null, application).execute();
        }
        return editable;
    }

    @Test
    public void getAndEditFuaRestrictionsOfAnRsa() throws Exception {
        RsaAllocation rsa = availability(newAup(DAY), "SVTRA10", "06:00", "12:00");
        new GetFuaRestrictionsForRsaTask(context, application.getCurrentDataRelease(), rsa, true, true).execute();
        assertEquals(List.of("SVRG1 active confirmed", " SVR10A active confirmed", " SVR10B active confirmed"),
                restrictions(rsa));
        assertNotNull(screens.last("editionPerformed"));

        EditableAup editable = allocated("SVTRA10");
        AbstractAup aup = editable.getAup();
        RsaAllocation allocation = CiamUtil.getAllRsas(aup).get(0);
        List<FuaRestriction> shownRs = List.of(allocation.getFuaRestrictions());
        FuaRestriction edited = shownRs.get(0).copy();
        edited.setActivate(false);
        screens.answer(List.of(edited));
        new AupEditFuaRsTask(context, editable, allocation, shownRs, screens).execute();
        assertEquals(List.of("SVRG1 inactive", " SVR10A active", " SVR10B active"), restrictions(allocation));
        assertEquals(List.of(edited), CiamUtil.getAllFuaRs(aup));
    }

    @Test
    public void confirmVisibleCdrsThenRestrictionsThenAll() throws Exception {
        AbstractAup aup = allocated("SVTRA10", "SVTSA21").getAup();
        new AupConfirmCdrsTask(context, aup, List.of(CiamUtil.getCdrs(List.of("SVTRA10"), aup).get(1))).execute();
        assertEquals(List.of("UN851 ALDEN-BORKA", "SVTRA10 SOME_CONFIRMED", "SVTSA21 NONE_CONFIRMED"), confirmed(aup));

        RsaAllocation tsa21 = CiamUtil.getAllRsas(aup).get(1);
        new AupConfirmFuaRsTask(context, aup, List.of(tsa21.getFuaRestrictions())).execute();
        assertEquals(List.of("SVR10A active confirmed"), restrictions(tsa21));
        assertEquals(List.of("UN851 ALDEN-BORKA", "SVTRA10 SOME_CONFIRMED", "SVTSA21 SOME_CONFIRMED"), confirmed(aup));

        new AupConfirmAllTask(context, aup, CiamUtil.getAllCdrs(aup), CiamUtil.getAllFuaRs(aup)).execute();
        assertEquals(List.of("UL602 ERVIN-BORKA", "UN851 ALDEN-BORKA", "UN851 BORKA-CIRUS", "SVTRA10 ALL_CONFIRMED",
                "SVTSA21 ALL_CONFIRMED"), confirmed(aup));
        assertEquals(List.of("SVRG1 active confirmed", " SVR10A active confirmed", " SVR10B active confirmed"),
                restrictions(CiamUtil.getAllRsas(aup).get(0)));
    }
}
