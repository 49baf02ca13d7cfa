/*
 * Tells whether the JVM runs on Windows by checking the lower-cased os.name property.
 */
package com.renlelia.util;

import java.util.Locale;

public final class OSUtil {
  private OSUtil() {}

  public static boolean isWindows() {
    return System.getProperty("os.name").toLowerCase(Locale.ROOT).startsWith("windows");
  }
}
