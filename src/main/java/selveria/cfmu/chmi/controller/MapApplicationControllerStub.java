package selveria.cfmu.chmi.controller;

import selveria.cfmu.chmi.model.UsageContext;
import selveria.cfmu.chmi.model.map.MapComponent;
import selveria.cfmu.chmi.model.map.UniqueIdentifierProvider;

/**
 * The map application, on which the CIAM screens plot AUPs and monitors.
 */
public interface MapApplicationControllerStub {

    /** Returns the map for the given usage. */
    MapComponent getMapComponent(UsageContext context);

    /** Returns what finds the map's identifiers of environment objects. */
    UniqueIdentifierProvider getUniqueIdentifierProvider(UsageContext context);
}
