/*
 * Tests PropertiesUtil and MappedProperties on a nested map. flatten joins nested keys with dots
 * and turns values into strings. subset keeps the keys under a prefix, stripped of it.
 * MappedProperties looks up dotted keys in the map but returns only String values.
 */
package com.renlelia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;

public class PropertiesUtilTest {

  /**
   * Builds a → {b: 1, c: "2"} and x → y; the Integer 1 tests conversion to text.
   */
  private static Map<String, Object> nested() {
    Map<String, Object> inner = new HashMap<>();
    inner.put("b", 1);
    inner.put("c", "2");
    Map<String, Object> top = new HashMap<>();
    top.put("a", inner);
    top.put("x", "y");
    return top;
  }

  private static Properties expected() {
    Properties expected = new Properties();
    // The flattened form of nested(): the Integer 1 becomes "1".
    expected.put("a.b", "1");
    expected.put("a.c", "2");
    expected.put("x", "y");
    return expected;
  }

  @Test
  public void flattensNestedMapsToDottedKeys() {
    assertEquals(expected(), PropertiesUtil.flatten(nested()));
  }

  @Test
  public void subsetTakesKeysBelowThePrefix() {
    Properties props = expected();
    // ab starts with a but not with "a.", so subset leaves it out and strips "a." from a.b and
    // a.c.
    props.put("ab", "no");

    Properties subset = PropertiesUtil.subset(props, "a");

    Properties sub = new Properties();
    sub.put("b", "1");
    sub.put("c", "2");
    assertEquals(sub, subset);
  }

  @Test
  public void mappedPropertiesLooksUpDottedKeysAndFlattens() {
    MappedProperties props = new MappedProperties(nested());

    assertEquals("2", props.getProperty("a.c"));
    assertEquals("y", props.getProperty("x"));
    // a holds a map, not a String, so the lookup returns null.
    assertNull(props.getProperty("a"));
    assertNull(props.getProperty("a.b"));  // not a String
    // A missing key falls back to the given default.
    assertEquals("none", props.getProperty("a.d", "none"));
    assertEquals(expected(), props.flatten());
  }
}
