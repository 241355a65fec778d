/*
 * Stores ManageableRoutes in a static cache shared by the whole process, keyed first by AMC id and
 * then by period, with each entry stamped by a DateTime created when it is stored. Both accessors
 * lock the same map, so reads and writes from different threads do not interleave. Periods are
 * wrapped so that keys match on start and end milliseconds, and a later store for the same AMC and
 * period replaces the earlier entry.
 */
package selveria.cfmu.chmi.task.ciam;

import selveria.cfmu.cua.domain.DateHelper;
import selveria.cfmu.cua.domain.DateTime;
import selveria.cfmu.cua.domain.Period;
import selveria.cfmu.cua.domain.ciam.ManageableRoutes;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements the cache of routes from CIAM.
 * <p>
 * Access to the cache is synchronized on the cache map.
 */
public class CiamCache {

	/* Fields */
	
	private static final Map<String, Map<IndexablePeriod, RouteCache>> routeCache = new HashMap<String, Map<IndexablePeriod, RouteCache>>();
	
	/* Public Methods */
	
	public static RouteCache getRouteCache(String amcId, Period period) {
		// Returns null when the AMC is unknown or has no entry whose start and end match exactly.
		synchronized (routeCache) {
			Map<IndexablePeriod, RouteCache> unitCache = routeCache.get(amcId);
			if (unitCache == null) {
				return null;
			}
			return unitCache.get(new IndexablePeriod(period));
		}
	}
	
	public static void setRouteCache(String amcId, ManageableRoutes portions, Period period) {
		synchronized (routeCache) {
			Map<IndexablePeriod, RouteCache> unitCache = routeCache.get(amcId);
			if (unitCache == null) {
				unitCache = new HashMap<IndexablePeriod, RouteCache>();
				routeCache.put(amcId, unitCache);
			}
			// The inner map for an AMC is created on its first store.
			unitCache.put(new IndexablePeriod(period), new RouteCache(DateHelper.createDateTime(), portions));
		}
	}
	
	/* Nested classes */
	
	public static class RouteCache {
		private final DateTime lastUpdate;
		private final ManageableRoutes portions;
		
		public RouteCache(DateTime lastUpdate, ManageableRoutes portions) {
			super();
			this.lastUpdate = lastUpdate;
			this.portions = portions;
		}

		public DateTime getLastUpdate() {
			return lastUpdate;
		}
		
		public ManageableRoutes getPortions() {
			return portions;
		}
	}
	
	/**
	 * A Period can only be indexed if it is converted back to milliseconds...
	 */
	private static class IndexablePeriod {
		/**
		 * Holds the caller's Period as given, so changing its start or end after it became a key
		 * changes the key's equality.
		 */
		private final Period period;

		public IndexablePeriod(Period period) {
			this.period	= period;
		}
		
		@Override
		public int hashCode() {
			// Built only from the start and end milliseconds, so periods that are equal under
			// equals share a hash.
			return (int) (period.getStart().getTime() << (32 + period.getEnd().getTime()));
		}

		@Override
		public boolean equals(Object obj) {
			// Two keys are equal exactly when both start and end times match to the millisecond.
			if (obj instanceof IndexablePeriod) {
				return (period.getStart().getTime() == ((IndexablePeriod) obj).period.getStart().getTime())
					&& (period.getEnd().getTime() == ((IndexablePeriod) obj).period.getEnd().getTime());
			}
			return false;
		}
	}

}
