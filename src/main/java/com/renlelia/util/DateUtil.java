/*
 * Small null-tolerant conversions between epoch milliseconds, Date and a display string.
 */
package com.renlelia.util;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class DateUtil {
  private DateUtil() {}

  /**
   * Formats with %tc (full date, time and zone) in the default locale and time zone; null gives
   * the text "null".
   */
  public static String showTimestamp(Long t) {
    if (t == null) {
      return "null";
    }
    Calendar c = Calendar.getInstance();
    c.setTimeInMillis(t);
    return String.format(Locale.getDefault(), "%tc", c);
  }

  public static Date dateFrom(Long milliseconds) {
    return milliseconds != null ? new Date(milliseconds) : null;
  }

  public static Long millisecondsFrom(Date date) {
    return date != null ? date.getTime() : null;
  }
}
