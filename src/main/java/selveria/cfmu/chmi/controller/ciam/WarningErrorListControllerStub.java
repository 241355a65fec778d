package selveria.cfmu.chmi.controller.ciam;

import selveria.cfmu.chmi.controller.ControllerStub;
import selveria.cfmu.cua.domain.env.common.ValidationReport;

/**
 * The warning/error list of an AUP.
 */
public interface WarningErrorListControllerStub extends ControllerStub {

    /** Shows a validation report; null clears the list. */
    void displayValidationReport(ValidationReport report);
}
