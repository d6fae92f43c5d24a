/*
 * Converts between epoch milliseconds and text in the yyyy-MM-dd HH:mm:ss form through one shared
 * calendar and formatter; the dialog uses it for query bounds and the tree nodes for plotted x
 * values.
 */
package mambo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateUtil {
  
  static final GregorianCalendar  calendar  = new GregorianCalendar();
  static final SimpleDateFormat   genFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
  
  static public String timeToDate(long t) {
        
    calendar.setTimeInMillis(t);
    Date d = calendar.getTime();
    return genFormat.format(d);

  }
  
  static public long dateToTime(String date) throws ParseException {
    
    // The parsed time is read back from the formatter's calendar
    genFormat.parse(date);
    return genFormat.getCalendar().getTimeInMillis();
  
  }
  
  
}
