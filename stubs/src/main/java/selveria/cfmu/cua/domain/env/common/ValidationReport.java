/*
 * Stand-in for the CUA client library (not available here): the report of a server validation.
 */
package selveria.cfmu.cua.domain.env.common;

import selveria.cfmu.cua.domain.env.EnvObjectType;

/**
 * Report of a server validation: the validated object (type and uid) and its findings, never null.
 */
public class ValidationReport {

    private EnvObjectType type;
    private String uid;
    private ValidationReportItem[] errors = new ValidationReportItem[0];

    public void setType(EnvObjectType type) {
        this.type = type;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public ValidationReportItem[] getErrors() {
        return errors;
    }

    public void setErrors(ValidationReportItem[] errors) {
        this.errors = errors;
    }
}
