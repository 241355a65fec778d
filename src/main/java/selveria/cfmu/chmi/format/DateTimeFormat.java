package selveria.cfmu.chmi.format;

import selveria.cfmu.cua.domain.AbstractDate;
import selveria.cfmu.cua.domain.DateHelper;
import selveria.cfmu.cua.domain.DateTime;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;

/**
 * Formats and parses date-times with a SimpleDateFormat pattern, in UTC.
 */
public class DateTimeFormat extends Format {

    private final SimpleDateFormat format;

    /**
     * @param pattern a java.text.SimpleDateFormat pattern
     */
    public DateTimeFormat(String pattern) {
        this.format = new SimpleDateFormat(pattern);
        this.format.setTimeZone(DateHelper.TIME_ZONE_UTC);
        this.format.setLenient(false);
    }

    /**
     * Writes a date-time (any AbstractDate, or epoch milliseconds as a Number); null writes nothing.
     */
    @Override
    public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
        if (obj == null) {
            return toAppendTo;
        }
        long time;
        if (obj instanceof AbstractDate) {
            time = ((AbstractDate) obj).getTime();
        } else if (obj instanceof Number) {
            time = ((Number) obj).longValue();
        } else {
            throw new IllegalArgumentException("Cannot format " + obj.getClass().getName() + " as a date-time");
        }
        return format.format(new java.util.Date(time), toAppendTo, pos);
    }

    /**
     * @return the DateTime read at pos, or null (pos error index set) if the text does not match
     */
    @Override
    public DateTime parseObject(String source, ParsePosition pos) {
        java.util.Date date = format.parse(source, pos);
        return date == null ? null : DateHelper.createDateTime(date.getTime());
    }

    /**
     * @return the DateTime the text starts with
     * @throws ParseException if the text does not match the pattern
     */
    @Override
    public DateTime parseObject(String source) throws ParseException {
        ParsePosition pos = new ParsePosition(0);
        DateTime result = parseObject(source, pos);
        if (result == null) {
            throw new ParseException("Unparseable date: " + source, pos.getErrorIndex());
        }
        return result;
    }
}
