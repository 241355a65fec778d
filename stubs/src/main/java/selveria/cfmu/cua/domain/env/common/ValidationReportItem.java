/*
 * Stand-in for the CUA client library (not available here): one finding of a server validation.
 */
package selveria.cfmu.cua.domain.env.common;

/**
 * One finding of a server validation: its classification, code, contexts and message.
 */
public class ValidationReportItem {

    private ValidationClassification classification;
    private int errorCode;
    private ValidationContext[] errorContexts;
    private String errorMessage;

    public ValidationClassification getClassification() {
        return classification;
    }

    public void setClassification(ValidationClassification classification) {
        this.classification = classification;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorContexts(ValidationContext[] errorContexts) {
        this.errorContexts = errorContexts;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
