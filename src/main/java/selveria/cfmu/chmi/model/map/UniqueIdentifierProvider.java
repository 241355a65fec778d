package selveria.cfmu.chmi.model.map;

import selveria.cfmu.chmi.model.IUniqueIdentifier;
import selveria.cfmu.cua.domain.env.EnvObjectType;

/**
 * Finds the map's identifiers of environment objects.
 */
public interface UniqueIdentifierProvider {

    /**
     * Returns the identifiers of the objects with the given business id and type,
     * or null when the map cache holds none.
     */
    IUniqueIdentifier[] createUniqueIdentifier(String businessId, EnvObjectType type);
}
