package com.renlelia.lib.james;

import org.apache.james.GuiceJamesServer;
import org.apache.james.MemoryJamesServerMain;

/**
 * Starts an in-memory James 3.0.0 server, which runs the mailets as conf/mailetcontainer.xml
 * configures them; the system property working.directory names the folder that holds conf/.
 */
public class JamesMain {

  /**
   * On success main returns as soon as start does; only a failed start ends the JVM, with exit
   * status 1.
   */
  public static void main(String[] args) {
    // The in-memory modules without JMX, which James 3.0.0 cannot bind in this server.
    GuiceJamesServer server = new GuiceJamesServer().combineWith(MemoryJamesServerMain.inMemoryServerModule);
    try {
      server.start();
    } catch (Exception e) {
      // A failed start leaves threads running, so end the JVM here.
      e.printStackTrace();
      System.exit(1);
    }
  }
}
