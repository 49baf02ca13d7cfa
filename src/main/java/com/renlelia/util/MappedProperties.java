package com.renlelia.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Creates properties with recursive map entries.
 */
public final class MappedProperties {
  final Map<String, Object> entries = new HashMap<>();

  /**
   * Nested maps are wrapped recursively so dotted lookups can descend into them.
   */
  public MappedProperties(Map<String, ?> map) {
    for (Map.Entry<String, ?> e : map.entrySet()) {
      Object v = e.getValue();
      if (v instanceof Map) {
        entries.put(e.getKey(), new MappedProperties((Map<String, ?>)v));
      } else {
        entries.put(e.getKey(), v);
      }
    }
  }

  public String getProperty(String key, String defValue) {
    String result = getProperty(key);
    if (result == null) {
      result = defValue;
    }
    return result;
  }

  /**
   * Looks up a property value.
   * If the value is not defined, <code>null</code> is returned.
   *
   * @param key dotted name
   * @return string value or <code>null</code>
   */
  public String getProperty(String key) {
    // Splits only at the first dot: "a.b.c" looks up "a", then "b.c" inside it.
    String[] keys = key.split("\\.", 2);
    if (entries.containsKey(keys[0])) {
      Object v = entries.get(keys[0]);
      // A nested map addressed without a further key, or a non-String leaf, gives null.
      if (v instanceof MappedProperties) {
        if (keys.length > 1) {
          return ((MappedProperties)v).getProperty(keys[1]);
        }
      } else if (keys.length == 1 && (v instanceof String)) {
        return(String)v;
      }
    }
    return null;
  }

  public Properties flatten() {
    return PropertiesUtil.flatten(entries);
  }
}
