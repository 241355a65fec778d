/*
 * Stand-in for the CUA client library (not available here): helpers for environment object headers.
 */
package selveria.cfmu.airspace.iem;

/**
 * Reads and sets the ids of environment object headers.
 */
public final class EnvObjectHeaderHelper {

    private EnvObjectHeaderHelper() {
    }

    /**
     * @return the business id of the header, null for no header
     */
    public static String getBusinessId(EnvObjectHeader header) {
        return header == null ? null : header.getBusinessId();
    }

    public static void setBusinessId(EnvObjectHeader header, String businessId) {
        header.setBusinessId(businessId);
    }

    /**
     * @return the current object type of the same name as the deprecated one
     */
    public static selveria.cfmu.cua.domain.env.EnvObjectType convertDeprecatedEnvObjectType(EnvObjectType type) {
        return type == null ? null : selveria.cfmu.cua.domain.env.EnvObjectType.valueOf(type.name());
    }
}
