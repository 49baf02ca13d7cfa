/*
 * Tests DateUtil: conversions between epoch milliseconds and Date pass null through unchanged, and
 * showTimestamp prints null as the text "null" and otherwise prints in the Date.toString style.
 */
package com.renlelia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;

public class DateUtilTest {

  @Test
  public void convertsKeepingNulls() {
    assertEquals(new Date(1234L), DateUtil.dateFrom(1234L));
    assertEquals(Long.valueOf(1234L), DateUtil.millisecondsFrom(new Date(1234L)));
    assertNull(DateUtil.dateFrom(null));
    assertNull(DateUtil.millisecondsFrom(null));
    assertEquals("null", DateUtil.showTimestamp(null));
  }

  @Test
  public void showsTimestampInDefaultLocaleAndZone() {
    Locale locale = Locale.getDefault();
    TimeZone zone = TimeZone.getDefault();
    // Default locale and zone are process-wide, so both are restored in finally to keep other
    // tests unaffected.
    try {
      Locale.setDefault(Locale.US);
      TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
      // 1000 ms after the epoch is one second past midnight UTC on 1 January 1970, a Thursday.
      assertEquals("Thu Jan 01 00:00:01 UTC 1970", DateUtil.showTimestamp(1000L));
    } finally {
      Locale.setDefault(locale);
      TimeZone.setDefault(zone);
    }
  }
}
