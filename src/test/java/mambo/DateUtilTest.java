/*
 * Checks that DateUtil turns a date text into a time and back unchanged, starting from either
 * side.
 */
package mambo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class DateUtilTest {

    @Test
    void dateTextAndTimeRoundTrip() throws Exception {
        assertEquals("2026-02-28 23:59:07", DateUtil.timeToDate(DateUtil.dateToTime("2026-02-28 23:59:07")));
        long t = DateUtil.dateToTime("2026-12-12 13:45:17");
        assertEquals(t, DateUtil.dateToTime(DateUtil.timeToDate(t)));
    }

}
