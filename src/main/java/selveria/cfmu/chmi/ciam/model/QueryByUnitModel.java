package selveria.cfmu.chmi.ciam.model;

import selveria.cfmu.airspace.iem.UnitHeader;
import selveria.cfmu.chmi.ciam.enumeration.UnitQueryMode;
import selveria.cfmu.cua.domain.Period;

import java.util.ArrayList;
import java.util.List;

/**
 * A query by units (AMCs/FMPs) over a period, as the query screens set it up.
 */
public class QueryByUnitModel {

    private final UnitHeader unit;
    private final UnitQueryMode mode;
    private final boolean fmp;
    private final List<UnitHeader> preferredAmcs = new ArrayList<UnitHeader>();
    private final List<UnitHeader> selectedAmcs = new ArrayList<UnitHeader>();
    private final List<UnitHeader> preferredFmps = new ArrayList<UnitHeader>();
    private final List<UnitHeader> selectedFmps = new ArrayList<UnitHeader>();
    private final Period queryPeriod = new Period();

    /**
     * @param unit the user's own unit, null if none
     * @param mode which units the query covers
     * @param fmp  true if the user is an FMP
     */
    public QueryByUnitModel(UnitHeader unit, UnitQueryMode mode, boolean fmp) {
        this.unit = unit;
        this.mode = mode;
        this.fmp = fmp;
    }

    public UnitHeader getUnit() {
        return unit;
    }

    public UnitQueryMode getMode() {
        return mode;
    }

    public boolean isFmp() {
        return fmp;
    }

    public List<UnitHeader> getPreferredAmcs() {
        return preferredAmcs;
    }

    public List<UnitHeader> getSelectedAmcs() {
        return selectedAmcs;
    }

    public List<UnitHeader> getPreferredFmps() {
        return preferredFmps;
    }

    public List<UnitHeader> getSelectedFmps() {
        return selectedFmps;
    }

    public Period getQueryPeriod() {
        return queryPeriod;
    }
}
