package selveria.cfmu.chmi.controller.ciam;

import selveria.cfmu.chmi.controller.ControllerStub;
import selveria.cfmu.cua.domain.ciam.CdrAllocation;
import selveria.cfmu.cua.domain.ciam.EditableAup;

import java.util.List;

/**
 * The screen comparing a UUP with its predecessor.
 */
public interface UsePlanComparisonControllerStub extends ControllerStub {

    /** Shows the two use plans side by side with their merged CDRs. */
    void compare(EditableAup aup1, EditableAup aup2, List<CdrAllocation> cdrs1, List<CdrAllocation> cdrs2);
}
