package selveria.cfmu.chmi.task.ciam;

/**
 * Defines CIAM constants.
 */
public class CiamConstants {

	/* Constants */

	/**
	 * Token used to separate values in the CIAM properties.
	 */
	public static final String CIAMPROPERTIESTOKEN = ",";

	public final static String NIL_REMARK = "NIL AUP";

	/**
	 * The private constructor keeps this constants holder from being instantiated.
	 */
	private CiamConstants() {
	}

}
