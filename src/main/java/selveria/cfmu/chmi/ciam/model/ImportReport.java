package selveria.cfmu.chmi.ciam.model;

import selveria.cfmu.chmi.task.ciam.aup.export.AupImporter;

import java.util.List;

/**
 * Outcome of an AUP file import: the file-level error (0 when none) and the rows that were not imported.
 * File-level codes: 1 not an AUP, 2 validity period differs from the AUP's, 3 AMC differs from the AUP's,
 * 4 file format error, 5 server error.
 */
public class ImportReport {

    private final List<NotImportedStatement> notImportedStatements;
    private final int error;
    private final Exception exception;

    /**
     * @param notImportedStatements the rejected rows
     * @param error                 the file-level error code, 0 when none
     * @param exception             the format error behind code 4, or null
     */
    public ImportReport(List<NotImportedStatement> notImportedStatements, int error, Exception exception) {
        // Kept as passed, not copied: later changes to the caller's list show through the getter.
        this.notImportedStatements = notImportedStatements;
        this.error = error;
        this.exception = exception;
    }

    public List<NotImportedStatement> getNotImportedStatements() {
        return notImportedStatements;
    }

    public int getError() {
        return error;
    }

    /**
     * @return the text of the file-level error, null when there is none
     */
    public String getErrorMessage() {
        switch (error) {
        // The literal codes 1 to 5 must differ from NO_ERROR, because a repeated case label does
        // not compile.
        case AupImporter.NO_ERROR:
            return null;
        case 1:
            return "The file does not hold an AUP";
        case 2:
            return "The validity period of the file differs from the AUP period";
        case 3:
            return "The AMC of the file differs from the AMC of the AUP";
        case 4:
            // Code 4 adds the exception's message only when one was given; with null the plain
            // text stays.
            return "Invalid file format" + (exception != null ? ": " + exception.getMessage() : "");
        case 5:
            return "The server could not process the import";
        // An unlisted code still yields a text with its number, so null comes back only for
        // NO_ERROR.
        default:
            return "Import error " + error;
        }
    }

    /**
     * A row of the file that was not imported, and why.
     */
    public static class NotImportedStatement {

        private final String line;
        private final String lineNumber;
        private final int errorCode;
        private final String extraInfo;

        /**
         * @param line       the row text
         * @param lineNumber where the row is, e.g. "[ROUTES][ROW3]"
         * @param errorCode  one of the AupImporter.ERROR_* codes
         * @param extraInfo  details, may be empty
         */
        public NotImportedStatement(String line, String lineNumber, int errorCode, String extraInfo) {
            // extraInfo is stored as given; an empty or null value is not replaced here.
            this.line = line;
            this.lineNumber = lineNumber;
            this.errorCode = errorCode;
            this.extraInfo = extraInfo;
        }

        public String getLineNumber() {
            return lineNumber;
        }

        public String getExtraInfo() {
            return extraInfo;
        }

        /**
         * @return the text of the error code (AupImporter.ERROR_* codes)
         */
        public String getErrorMessage() {
            // The ERROR_* values must be distinct compile-time constants for this switch to
            // compile.
            switch (errorCode) {
            case AupImporter.ERROR_AREA_ID_NOT_KNOWN:
                return "Area id not known";
            case AupImporter.ERROR_AREA_VALIDITY_OR_FL_INVALID:
                return "Area validity or flight levels invalid";
            case AupImporter.ERROR_ROUTE_ID_NOT_KNOWN:
                return "Route id not known";
            case AupImporter.ERROR_ROUTE_VALIDITY_OR_FL_INVALID:
                return "Route validity or flight levels invalid";
            case AupImporter.ERROR_ROUTE_UNLINKED_IS_LINKED:
                return "Unlinked route is linked";
            case AupImporter.ERROR_ROUTE_LINKED_TO_UNKNOWN_RSA:
                return "Route linked to unknown RSA";
            case AupImporter.ERROR_ROUTE_UNLINKED_INVALID_CATEGORY:
                return "Unlinked route of invalid category";
            case AupImporter.ERROR_ROUTE_LINKED:
                return "Route linked";
            case AupImporter.ERROR_ROUTE_LINK_UNKNOWN:
                return "Route link unknown";
            case AupImporter.ERROR_POINT_ID_NOT_KNOWN:
                return "Point id not known";
            case AupImporter.ERROR_FIRUID_NOT_KNOWN:
                return "FIR/UIR id not known";
            // Codes without a text here, such as a newly added ERROR_* constant, fall back to
            // "Error <code>", e.g. "Error 12".
            default:
                return "Error " + errorCode;
            }
        }
    }
}
