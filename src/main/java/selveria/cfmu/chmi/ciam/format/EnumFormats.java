package selveria.cfmu.chmi.ciam.format;

import selveria.cfmu.cua.domain.env.AupCategory;
import selveria.cfmu.cua.domain.env.CdrCategory;

import java.util.HashMap;
import java.util.Map;

/**
 * Texts of enumerations in the AUP export files.
 */
public final class EnumFormats {

    /** RSA AUP category: the constant name ("RCA", "NAM"). */
    public static final EnumFormat<AupCategory> IMPORT_RSA_CATEGORY_FORMAT =
            new EnumFormat<AupCategory>(AupCategory.class);

    /** CDR category: "ATS" for ZERO, "CDR1", "CDR2", "CDR3". */
    public static final EnumFormat<CdrCategory> IMPORT_CDR_CATEGORY_FORMAT =
            new EnumFormat<CdrCategory>(CdrCategory.class, "ZERO", "ATS", "ONE", "CDR1", "TWO", "CDR2", "THREE", "CDR3");

    private EnumFormats() {
    }

    /**
     * Converts the constants of one enumeration to and from their file texts.
     */
    public static final class EnumFormat<E extends Enum<E>> {

        private final Class<E> type;
        private final Map<String, String> texts = new HashMap<String, String>();

        /**
         * @param type         the enumeration
         * @param namesAndTexts pairs of constant name and its text; constants not listed are written by name
         */
        EnumFormat(Class<E> type, String... namesAndTexts) {
            this.type = type;
            for (int i = 0; i + 1 < namesAndTexts.length; i += 2) {
                texts.put(namesAndTexts[i], namesAndTexts[i + 1]);
            }
        }

        /**
         * @return the file text of value, "" for null
         */
        public String format(E value) {
            if (value == null) {
                return "";
            }
            String text = texts.get(value.name());
            return text != null ? text : value.name();
        }

        /**
         * @return the constant whose file text (or name) is text, ignoring case and spaces around; null if none
         */
        public E parse(String text) {
            if (text == null) {
                return null;
            }
            String trimmed = text.trim();
            for (E value : type.getEnumConstants()) {
                if (format(value).equalsIgnoreCase(trimmed) || value.name().equalsIgnoreCase(trimmed)) {
                    return value;
                }
            }
            return null;
        }
    }
}
