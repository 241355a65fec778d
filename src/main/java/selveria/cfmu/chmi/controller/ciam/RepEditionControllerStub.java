package selveria.cfmu.chmi.controller.ciam;

import selveria.cfmu.chmi.ciam.model.RepetitiveContainer;
import selveria.cfmu.chmi.controller.ControllerStub;
import selveria.cfmu.cua.domain.ciam.AupGroup;
import selveria.cfmu.cua.domain.env.common.ValidationReport;

/**
 * The repetitives edition screen of an AMC.
 */
public interface RepEditionControllerStub extends ControllerStub {

    /** Tells the screen the repetitives have changed. */
    void editionPerformed();

    /** Shows the repetitives. */
    void displayRepetitives(RepetitiveContainer container, boolean modified);

    /** Shows a validation report. */
    void displayValidationReport(ValidationReport report, AupGroup aupGroup);

    /** Refreshes the AUP the repetitives were opened from. */
    void doRefreshAup();
}
