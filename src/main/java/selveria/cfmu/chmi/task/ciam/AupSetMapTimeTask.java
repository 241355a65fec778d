package selveria.cfmu.chmi.task.ciam;

import selveria.cfmu.chmi.controller.ControllerStub;
import selveria.cfmu.chmi.controller.MapApplicationControllerStub;
import selveria.cfmu.chmi.model.UsageContext;
import selveria.cfmu.chmi.task.AbstractTask;
import selveria.cfmu.chmi.task.ServiceException;
import selveria.cfmu.cua.domain.DateHelper;
import selveria.cfmu.cua.domain.Period;

/**
 * Sets map time and span
 * 
 * @param <S>
 *            The parameterized-type representing a generic controller.
 * 
 */
public class AupSetMapTimeTask<S extends ControllerStub> extends AbstractTask<S> {

	private final MapApplicationControllerStub map;
	private final long mapTime;
	private final Period spanPeriod;

	/**
	 * Constructs set map time task
	 * 
	 * @param context
	 *            The task usage context
	 * @param map
	 *            The map into which time to plot
	 * @param mapTime
	 *            The actual map time to set
	 * @param spanPeriod
	 *            The span period to consider around the actual map time
	 */
	public AupSetMapTimeTask(UsageContext context, MapApplicationControllerStub map, long mapTime,
			Period spanPeriod) {
		// Values are stored unchanged with no range check; the map component is looked up only
		// when the task executes.
		super(context, "Set map time");
		this.map = map;
		this.mapTime = mapTime;
		this.spanPeriod = spanPeriod;
	}

	/**
	 * Returning true marks this task as one the task framework may forget.
	 */
	@Override
	public boolean canBeForgotten() {
		return true;
	}

	@Override
	protected void doExecute() throws ServiceException {
		// mapTime is converted with DateHelper.createDateTime, then passed with the span period to
		// the map component for this task's context.
		map.getMapComponent(getContext()).setTime(DateHelper.createDateTime(mapTime), spanPeriod);
	}

}
