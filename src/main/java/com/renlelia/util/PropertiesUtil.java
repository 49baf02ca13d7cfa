package com.renlelia.util;

import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

public abstract class PropertiesUtil {
  private PropertiesUtil() {
  }

  /**
   * Loads recursive properties into "flat" properties.
   * Keys will be nested using the dot notation, e.g. a top-level entry with
   * key "key" map value { "subkey1": "subval1", "subkey2": "subval2" }
   * would give flattened keys "key.subkey1" and "key.subkey2".
   *
   * @param props recursive properties
   * @return flattened properties
   */
  public static Properties flatten(Hashtable<?, ?> props) {
    Properties result = new Properties();
    load(result, props);
    return result;
  }

  /**
   * Loads recursive properties into "flat" properties.
   * Keys will be nested using the dot notation, e.g. a top-level value entry with
   * key "key" map value { "subkey1": "subval1", "subkey2": "subval2" }
   * would give flattened keys "key.subkey1" and "key.subkey2".
   *
   * @param map recursive properties
   * @return flattened properties
   */
  public static Properties flatten(Map<?, ?> map) {
    Properties result = new Properties();
    load(result, map);
    return result;
  }

  /**
   * Loads recursive properties into "flat" properties.
   * Keys will be nested using the dot notation, e.g. a top-level value entry with
   * key "key" map value { "subkey1": "subval1", "subkey2": "subval2" }
   * would give flattened keys "key.subkey1" and "key.subkey2".
   *
   * @param props properties receiving the flattened entries
   * @param hashtable recursive properties
   */
  public static void load(Properties props, Hashtable<?, ?> hashtable) {
    load(props, "", hashtable);
  }

  /**
   * Loads recursive properties into "flat" properties.
   * Keys will be nested using the dot notation, e.g. a top-level value entry with
   * key "key" map value { "subkey1": "subval1", "subkey2": "subval2" }
   * would give flattened keys "key.subkey1" and "key.subkey2".
   *
   * @param props properties receiving the flattened entries
   * @param map recursive properties
   */
  public static void load(Properties props, Map<?, ?> map) {
    load(props, "", map);
  }

  /**
   * Converts to a Hashtable; a null key or value in the map makes this throw.
   */
  private static void load(Properties result, String pfx, Map<?, ?> map) {
    load(result, pfx, new Hashtable<>(map));
  }

  private static void load(Properties result, String prefix, Hashtable<?, ?> props) {
    for (Object key : props.keySet()) {
      Object value = props.get(key);
      // Keys must be Strings; nested names join with dots, e.g. "key" and "subkey1" give
      // "key.subkey1".
      String pfx = prefix.isEmpty() ? (String)key : prefix + "." + (String)key;
      if (value instanceof Hashtable) {
        load(result, pfx, (Hashtable<?, ?>)value);
      } else if (value instanceof Map) {
        load(result, pfx, (Map<?, ?>)value);
      } else if (value instanceof MappedProperties) {
        load(result, pfx, ((MappedProperties)value).entries);
      } else if (value != null) {
        result.put(pfx, value.toString());
      } else {
        // Properties rejects null values, so this entry throws.
        result.put(pfx, null);
      }
    }
  }

  /**
   * Creates subset of key-value entries from a property with dotted name.
   * e.g `group` has sub entries `group.name` and `group.displayName`.
   *
   * <pre>
   *   properties.group = { "name" => "Name 1", "displayName" => "Name 2" }
   * </pre>
   *
   * The subset created has keys `name` and `displayName` with corresponding values in the result.
   */
  public static Properties subset(Properties props, String prefix) {
    Properties subset = new Properties();
    // getProperty returns only String values, so the Map branch never runs and the prefix scan is
    // used.
    Object value = props.getProperty(prefix);
    if (value instanceof Map) {
      subset.putAll((Map)value);
    } else {
      // The trailing dot keeps "group" from matching "groupX" keys.
      prefix = prefix + ".";
      for (Object key : props.keySet()) {
        if (((String)key).startsWith(prefix)) {
          subset.put(((String)key).substring(prefix.length()), props.get(key));
        }
      }
    }
    return subset;
  }
}
