package com.renlelia.util;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Formats strings with named keys instead of integers.
 */
public final class KeyFormat {
  /**
   * Matches a brace whose name holds at least one non-digit, i.e. a named key still left after
   * numbering.
   */
  private final Pattern KEY_PATTERN = Pattern.compile("\\{([^,\\}]*[^\\d,\\}][^,\\}]*)(?:,[^\\}]*)?\\}");
  private final String formatString;

  /**
   * Constructs object with given format string (must be in MessageFormat syntax).
   *
   * @param formatString format string in MessageFormat format
   */
  public KeyFormat(String formatString) {
    this.formatString = formatString;
  }

  /**
   * Formats this string with the given keys.
   * The same key can be used multiple times.
   *
   * @param args map with key/value pairs
   * @return formatted string
   * @throws IllegalArgumentException when a key is missing
   */
  public String format(Map<String, ?> args) {
    // Each key gets an index; braces with that name become numeric, keeping any format part after
    // the comma.
    List<Pair<Integer, String>> pairlist = CollectionUtils.enumerate(args.keySet());
    String f = formatString;
    for (Pair<Integer, String> p : pairlist) {
      f = f.replaceAll("\\{" + Pattern.quote(p.getRight()) + "(,[^\\}]*)?\\}", "{" + p.getLeft() + "$1}");
    }
    Matcher m = KEY_PATTERN.matcher(f);
    // Any named brace left over means the map lacks that key.
    if (m.find()) {
      throw new IllegalArgumentException(String.format("missing argument '%s'", m.group(1)));
    }
    // Arguments are passed in the same enumeration order used for the indices.
    return MessageFormat.format(f, pairlist.stream().map(p1 -> args.get(p1.getRight())).toArray(n -> new Object[n]));
  }

  /**
   * Formats a string with named keys enclosed in curly braces.
   *
   * @param formatString string to format, keys must appear in braces {myKey}
   * @param args map of key/value pairs
   * @return formatted string
   */
  public static String format(String formatString, Map<String, ?> args) {
    return new KeyFormat(formatString).format(args);
  }
}
