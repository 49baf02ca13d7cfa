/*
 * Splits a command line into tokens with shell-like quoting and escaping. The builder sets the
 * quote, whitespace and escape characters, then primes the tokenizer by skipping leading
 * whitespace, which loads the first character into a one-character lookahead. nextToken consumes
 * from that lookahead until unquoted whitespace or end of input, and tokenize repeats it while
 * hasToken reports more input.
 */
package com.renlelia.util;

import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class CommandTokenizer implements Closeable {
  public static final class Builder {
    private final String commandLine;
    private String quotes = "\"'";
    private String whitespace = " \t";
    private char escape = '\\';

    public Builder(String commandLine) {
      this.commandLine = commandLine;
    }

    public Builder quotes(String quotes) {
      this.quotes = quotes;
      return this;
    }

    public Builder whitespace(String whitespace) {
      this.whitespace = whitespace;
      return this;
    }

    public Builder escape(char escape) {
      this.escape = escape;
      return this;
    }

    /**
     * Skipping whitespace here puts the first real character into nextChar, or sets eof for empty
     * or all-blank input, so tokenize then returns an empty list.
     */
    public CommandTokenizer build() throws IOException {
      CommandTokenizer tokenizer = new CommandTokenizer(commandLine);
      tokenizer.quotes = quotes;
      tokenizer.whitespace = whitespace;
      tokenizer.escape = escape;
      tokenizer.skipWhitespace();
      return tokenizer;
    }
  }

  private final Reader reader;
  private String quotes;
  private String whitespace;
  private char escape;
  /**
   * Holds the character nextToken will examine next; only meaningful while eof is false.
   */
  private char nextChar;
  private boolean eof = false;

  private CommandTokenizer(String commandLine) throws IOException {
    reader = new StringReader(commandLine);
  }

  public boolean hasToken() {
    return !eof;
  }

  /**
   * Quotes only group characters and are dropped, so a"b c"d yields ab cd and "" yields an empty
   * token; inside quotes, escape and whitespace characters are taken literally.
   */
  public String nextToken() throws IOException {
    StringBuilder token = new StringBuilder();
    char quote = '\0';
    for (;;) {
      if (quote != '\0') {
        if (nextChar == quote) {
          quote = '\0';
        } else {
          token.append(nextChar);
        }
      } else if (nextChar == escape) {
        int ch = reader.read();
        if (ch == -1) {
          throw new EOFException("escaped at end of input");
        }
        token.append((char)ch);
      } else if (isQuote(nextChar)) {
        quote = nextChar;
      } else if (isWhitespace(nextChar)) {
        skipWhitespace();
        break;
      } else {
        token.append(nextChar);
      }
      int ch = reader.read();
      if (ch != -1) {
        nextChar = (char)ch;
      } else {
        // Input ending inside quotes throws EOFException instead of returning a partial token.
        if (quote != '\0') {
          throw new EOFException("unclosed quote");
        } else {
          eof = true;
          break;
        }
      }
    }
    return token.toString();
  }

  private void skipWhitespace() throws IOException {
    for (;;) {
      int ch = reader.read();
      if (ch == -1) {
        eof = true;
        break;
      }
      if (!isWhitespace(ch)) {
        nextChar = (char)ch;
        break;
      }
    }
  }

  private boolean isWhitespace(int ch) {
    return whitespace.indexOf(ch) >= 0;
  }

  private boolean isQuote(int ch) {
    return quotes.indexOf(ch) >= 0;
  }

  public List<String> tokenize() throws IOException {
    List<String> result = new ArrayList<>();
    while(hasToken()) {
      result.add(nextToken());
    }
    return result;
  }

  @Override
  public void close() throws IOException {
    reader.close();
  }
}
