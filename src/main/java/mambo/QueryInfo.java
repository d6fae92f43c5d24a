/*
 * Carries the start and stop times of a data request as longs, and gives them back as date strings
 * formatted by DateUtil.timeToDate.
 */
package mambo;

public class QueryInfo {

    private long start_date;
    private long stop_date;

    QueryInfo(long start_date,long stop_date) {
        this.start_date = start_date;
        this.stop_date = stop_date;
    }

    /**
     * Formatting happens on every call; the raw long is never exposed.
     */
    public String getStartDate() {
        return DateUtil.timeToDate(start_date);
    }

    public String getStopDate() {
        return DateUtil.timeToDate(stop_date);
    }

    public String toString() {
        return "QueryInfo: Start=" + getStartDate() + ",Stop=" + getStopDate();
    }

}
