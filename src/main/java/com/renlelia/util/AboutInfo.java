/*
 * Holds the about.properties classpath resource in one lazily created instance and exposes its
 * application keys through getters that return null for any key the file lacks.
 */
package com.renlelia.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AboutInfo {
  private final Properties props = new Properties();
  private static AboutInfo INSTANCE = null;

  /**
   * Loads the resource once; a read failure becomes an unchecked RuntimeException, so get() throws
   * instead of returning an empty instance.
   */
  private AboutInfo() {
    try (InputStream is = getClass().getClassLoader().getResourceAsStream("about.properties")) {
      props.load(is);
    } catch (IOException ioe) {
      throw new RuntimeException("missing properties 'about.properties'");
    }
  }

  /**
   * The first call builds the instance; later calls return the same one.
   */
  public static AboutInfo get() {
    if (INSTANCE == null) {
      INSTANCE = new AboutInfo();
    }
    return INSTANCE;
  }

  public String getName() {
    return props.getProperty("app.name");
  }

  public String getVersion() {
    return props.getProperty("app.version");
  }

  public String getBuildTimestamp() {
    return props.getProperty("app.build-timestamp");
  }

  public String getCopyrightYear() {
    return props.getProperty("app.copyright-year");
  }

  public String getCopyrightName() {
    return props.getProperty("app.copyright-name");
  }

  public String getProperty(String key) {
    return props.getProperty(key);
  }
}
