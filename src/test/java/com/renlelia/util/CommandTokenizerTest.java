/*
 * Tests CommandTokenizer, which splits a command line into words at whitespace while honouring
 * quote characters and one escape character. Its builder lets the caller swap all three. The
 * helper closes each tokenizer through try-with-resources.
 */
package com.renlelia.util;

import static org.junit.Assert.assertEquals;

import java.io.EOFException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class CommandTokenizerTest {

  private static List<String> tokenize(String commandLine) throws IOException {
    try (CommandTokenizer tokenizer = new CommandTokenizer.Builder(commandLine).build()) {
      return tokenizer.tokenize();
    }
  }

  @Test
  public void splitsAtWhitespaceHonouringQuotesAndEscape() throws IOException {
    // Traces: double quotes keep the apostrophe in it's; the escaped space joins a and b; quoted
    // and unquoted pieces in a"b c"d form one word; and the backslash inside single quotes stays
    // literal in x\y.
    assertEquals(Arrays.asList("cp", "my file", "it's", "a b", "ab cd", "x\\y"),
      tokenize("  cp\t\"my file\"  \"it's\" a\\ b a\"b c\"d 'x\\y'  "));
  }

  @Test
  public void blankInputHasNoTokens() throws IOException {
    // Only whitespace gives an empty list, not one empty word.
    assertEquals(Collections.emptyList(), tokenize(" \t "));
  }

  @Test
  public void configurableQuotesWhitespaceAndEscape() throws IOException {
    // Here | quotes, comma separates and ^ escapes, so ^, keeps the comma inside d,e.
    CommandTokenizer tokenizer = new CommandTokenizer.Builder("a,|b c|,d^,e").quotes("|").whitespace(",").escape('^').build();

    assertEquals(Arrays.asList("a", "b c", "d,e"), tokenizer.tokenize());
  }

  /**
   * Input that ends inside a quote, or right after the escape character, raises EOFException.
   */
  @Test(expected = EOFException.class)
  public void unclosedQuoteIsAnError() throws IOException {
    tokenize("echo 'abc");
  }

  @Test(expected = EOFException.class)
  public void escapeAtEndIsAnError() throws IOException {
    tokenize("echo abc\\");
  }
}
