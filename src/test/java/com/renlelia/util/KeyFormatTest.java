/*
 * Tests KeyFormat, which fills {key} placeholders from a map. A format part may follow the key
 * after a comma, in MessageFormat style. A key absent from the map raises
 * IllegalArgumentException.
 */
package com.renlelia.util;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class KeyFormatTest {

  @Test
  public void formatsNamedKeysWithTheirFormatPart() {
    Map<String, Object> args = new HashMap<>();
    args.put("name", "Ann");
    args.put("count", 1234);
    args.put("a+b", 5);
    args.put("price$", 3);

    // The count is formatted with #,##0, name is used twice, and keys containing + and $ are taken
    // as plain names.
    assertEquals("Ann has 1,234 items, Ann; total 5, 3",
      KeyFormat.format("{name} has {count,number,#,##0} items, {name}; total {a+b}, {price$}", args));
  }

  @Test(expected = IllegalArgumentException.class)
  public void missingKeyIsAnError() {
    Map<String, Object> args = new HashMap<>();
    args.put("name", "Ann");

    // amount is missing from the map, so formatting fails instead of leaving the placeholder.
    new KeyFormat("{name} owes {amount}").format(args);
  }
}
