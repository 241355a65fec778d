package selveria.cfmu.chmi.format;

import selveria.cfmu.cua.domain.Altitude;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParseException;
import java.text.ParsePosition;

/**
 * Formats and parses altitudes. Flight levels are written on three digits ("050", "245"), as in the AUP
 * export files; optionally with an "FL" prefix, or in feet ("24500ft").
 */
public class AltitudeFormat extends Format {

    private final boolean showPrefix;
    private final boolean inFeet;

    /**
     * @param showPrefix write "FL" before the flight level
     * @param inFeet     write (and read) the altitude in feet followed by "ft" instead of a flight level
     */
    public AltitudeFormat(boolean showPrefix, boolean inFeet) {
        this.showPrefix = showPrefix;
        this.inFeet = inFeet;
    }

    @Override
    public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
        if (obj == null) {
            return toAppendTo;
        }
        if (!(obj instanceof Altitude)) {
            throw new IllegalArgumentException("Cannot format " + obj.getClass().getName() + " as an altitude");
        }
        int fl = ((Altitude) obj).getValue();
        if (inFeet) {
            return toAppendTo.append(fl * 100).append("ft");
        }
        if (showPrefix) {
            toAppendTo.append("FL");
        }
        return toAppendTo.append(String.format("%03d", fl));
    }

    /**
     * Reads "245", "FL245", "FL 245" (flight levels) or, in feet mode, "24500" / "24500ft".
     *
     * @return the Altitude read at pos, or null (pos error index set) if the text is not an altitude
     */
    @Override
    public Altitude parseObject(String source, ParsePosition pos) {
        int index = pos.getIndex();
        String text = source.substring(index).trim().toUpperCase();
        if (inFeet && text.endsWith("FT")) {
            text = text.substring(0, text.length() - 2).trim();
        } else if (!inFeet && text.startsWith("FL")) {
            text = text.substring(2).trim();
        }
        if (text.isEmpty() || !text.chars().allMatch(Character::isDigit) || text.length() > 6) {
            pos.setErrorIndex(index);
            return null;
        }
        int value = Integer.parseInt(text);
        if (inFeet) {
            value = value / 100;
        }
        if (value > 999) {
            pos.setErrorIndex(index);
            return null;
        }
        pos.setIndex(source.length());
        return new Altitude(value);
    }

    /**
     * @return the Altitude the whole text gives
     * @throws ParseException if the text is not an altitude
     */
    @Override
    public Altitude parseObject(String source) throws ParseException {
        ParsePosition pos = new ParsePosition(0);
        Altitude result = parseObject(source, pos);
        if (result == null) {
            throw new ParseException("Unparseable altitude: " + source, pos.getErrorIndex());
        }
        return result;
    }
}
