package com.renlelia.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;

public abstract class AboutHelper {
  private AboutHelper() {
  }

  public static void logDisplayVersion(Logger logger) {
    Properties about = new Properties();
    try (InputStream in = AboutHelper.class.getResourceAsStream("/about.properties")) {
      about.load(in);
      logger.info("{} {} built {}", about.getProperty("app.name", "-- unknown --"), about.getProperty("app.version", "-- unknown --"), about.getProperty("app.build-timestamp", "-- unknown --"));
      logger.info("Copyright ©{} {}"
          , about.getProperty("app.copyright-year")
          , about.getProperty("app.copyright-name")
      );
    } catch (IOException e) {
      logger.error("could not display version", e);
    }
  }
}
