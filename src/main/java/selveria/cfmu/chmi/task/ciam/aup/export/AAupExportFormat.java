package selveria.cfmu.chmi.task.ciam.aup.export;

import selveria.cfmu.chmi.format.AltitudeFormat;
import selveria.cfmu.chmi.format.DateTimeFormat;
import selveria.cfmu.cua.domain.DateHelper;
import selveria.cfmu.cua.domain.DateTime;

import java.util.Calendar;

/**
 * AAupExportFormat
 *
 * Class used to define the export format an AUP will conform to
 */
public abstract class AAupExportFormat
{
  /** Routes section title. */
  public static final String ROUTES_SECTION = "[ROUTES]";

  /** Areas section. */
  public static final String AREAS_SECTION = "[AREAS]";

  /** Index section. */
  public static final String INDEX_SECTION = "[INDEX]";

  /** FUA RS section. */
  public static final String FUA_RS_SECTION = "[FUA_RS]";

  /** Indicates the number of rows in a section below. */
  public static final String NROWS = "NROWS";

  /** Indicates an entry row. */
  public static final String ROW = "ROW";

  /** Assignment token. */
  public static final String EQU = " = ";

  /** Indicates a blank token. */
  public static final String BLANK = "BLANK";

  /** Separator. */
  public static final String SEP = "\\";
  /** Separator as a regular expression. */
  public static final String SEP_REGEX = "\\\\";

  /** Date format for export. */
  protected DateTimeFormat dateFormat = new DateTimeFormat("dd/MM/yyyy");

  /** Date time format for export. */
  protected DateTimeFormat dateTimeFormat = new DateTimeFormat("dd/MM/yyyy HH:mm:ss");

  /** Time format for export. */
  protected DateTimeFormat timeFormat = new DateTimeFormat("HH:mm:ss");

  /** Time of Day format for export. */
  protected DateTimeFormat timeOfDayFormat = new DateTimeFormat("HH:mm");

  /** Altitude format for export. */
  protected AltitudeFormat altFormat = new AltitudeFormat(false, false);

  /** Constructor. */
  protected AAupExportFormat()
  {
  }

  /**
   * Round passed date to 'mn' precision. All seconds and millis are removed.
   * @param date the date to round
   * @return the rounded version of the date
   */
  protected DateTime round(DateTime date)
  {
    // set calendar to time of passed date
    Calendar cal = Calendar.getInstance(DateHelper.TIME_ZONE_UTC);
    // The calendar uses UTC and only the second and millisecond fields are cleared. The value is
    // truncated, not rounded, so 10:15:59.900 becomes 10:15:00.000.
    cal.setTimeInMillis(date.getTime());

    cal.set(Calendar.MILLISECOND, 0);
    cal.set(Calendar.SECOND, 0);

    // A new DateTime is returned; the passed date is not modified.
    DateTime newDate = new DateTime();
    newDate.setTime(cal.getTimeInMillis());

    return newDate;
  }
}
