/*
 * Stand-in for the CUA client library (not available here): the header of an environment object.
 */
package selveria.cfmu.airspace.iem;

import java.util.Objects;

/**
 * Identifies an environment object by its unique id and its business id.
 * Two headers are equal when they are of the same class with the same ids.
 */
public class EnvObjectHeader {

    private String uid;
    private String businessId;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        EnvObjectHeader other = (EnvObjectHeader) obj;
        return Objects.equals(uid, other.uid) && Objects.equals(businessId, other.businessId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(uid, businessId);
    }
}
