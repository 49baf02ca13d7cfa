/*
 * Checks that Ping.addr reports true for the loopback address and false for a name in the reserved
 * .invalid domain, which cannot resolve.
 */
package com.renlelia.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PingTest {

  @Test
  public void loopbackAnswers() {
    assertTrue(Ping.addr("127.0.0.1"));
  }

  @Test
  public void unknownHostDoesNotAnswer() {
    assertFalse(Ping.addr("no-such-host.invalid"));
  }
}
