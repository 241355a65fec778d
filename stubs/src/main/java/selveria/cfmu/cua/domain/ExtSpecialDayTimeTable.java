/*
 * Stand-in for the CUA client library (not available here): the applicability of a repetitive statement.
 */
package selveria.cfmu.cua.domain;

/**
 * When a repetitive statement applies: a time frame and a day/time pattern within it.
 */
public class ExtSpecialDayTimeTable {

    private ExtendedPeriod timeFrame;
    private String timePattern;

    public ExtendedPeriod getTimeFrame() {
        return timeFrame;
    }

    public void setTimeFrame(ExtendedPeriod timeFrame) {
        this.timeFrame = timeFrame;
    }

    public String getTimePattern() {
        return timePattern;
    }

    public void setTimePattern(String timePattern) {
        this.timePattern = timePattern;
    }
}
