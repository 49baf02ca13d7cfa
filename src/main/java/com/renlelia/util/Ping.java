/*
 * Reports whether a host answers one echo request by running the system ping command, using the
 * Windows or non-Windows count flag.
 */
package com.renlelia.util;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Ping {
  private static final Logger LOG = LoggerFactory.getLogger(Ping.class);

  private Ping() {}

  public static boolean addr(String host) {
    ProcessBuilder processBuilder = new ProcessBuilder("ping", OSUtil.isWindows() ? "-n" : "-c", "1", host);
    try {
      Process proc = processBuilder.start();
      // False if ping has not exited within one second; otherwise waitFor() returns at once and
      // exit code 0 means reachable.
      return proc.waitFor(1, TimeUnit.SECONDS) && proc.waitFor() == 0;
    } catch (IOException e) {
      LOG.error("ping failed", e);
      return false;
    } catch (InterruptedException e) {
      LOG.warn("ping interrupted", e);
      return false;
    }
  }
}
