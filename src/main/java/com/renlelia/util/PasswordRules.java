/*
 * Checks a password against a minimum length, a no-whitespace rule and a set of regular
 * expressions, each of which must find a match. The builder turns required character classes into
 * one pattern per class, so each needs at least one matching character, and folds allowed classes
 * into one anchored pattern that every character must satisfy.
 */
package com.renlelia.util;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Checks passwords against defined rules.
 */
public class PasswordRules implements Serializable {
  private static final long serialVersionUID = 1L;

  /**
   * Constant names are used verbatim as \p{...} regex class names, so renaming one changes the
   * pattern it builds; these classes match US-ASCII characters only.
   */
  public enum CharacterClass {
    Alpha,  // upper- and lowercase
    Lower,  // lowercase letters
    Upper,  // uppercase letters
    Digit,  // 0 to 9
    Punct,  // punctuation
    Alnum   // Alpha + Digit
  }

  public static class Builder {
    private int minLength = 8;
    private final Set<Pattern> patterns = new HashSet<>();
    private final Set<CharacterClass> allowed = new HashSet<>();

    private Builder() {}

    public static Builder create() {
      return new Builder();
    }

    /**
     * With Alpha and Digit allowed this adds a pattern such as ^[\p{Alpha}\p{Digit}]*$, rejecting
     * a password with any other character; with none allowed, no such restriction applies.
     */
    public PasswordRules build() {
      if (!allowed.isEmpty()) {
        addPattern("^[" + allowed.stream().map(cc -> "\\p{" + cc.name() + "}").collect(Collectors.joining("")) + "]*$");
      }
      return new PasswordRules(minLength, patterns);
    }

    public Builder minLength(int minLength) {
      this.minLength = minLength;
      return this;
    }

    public Builder addPatterns(Collection<Pattern> patterns) {
      return addPattern(patterns.stream().toArray(Pattern[]::new));
    }

    public Builder addPattern(Pattern... patterns) {
      for (Pattern pattern : patterns) {
        this.patterns.add(pattern);
      }
      return this;
    }

    public Builder addPattern(String... regex) {
      Pattern[] pattern = new Pattern[regex.length];
      for (int i = 0; i < regex.length; i++) {
        pattern[i] = Pattern.compile(regex[i]);
      }
      return addPattern(pattern);
    }

    public Builder addRequiredClasses(Collection<CharacterClass> requiredClasses) {
      return addRequiredClass(requiredClasses.stream().toArray(CharacterClass[]::new));
    }

    /**
     * Each pattern is used with find(), so it needs just one occurrence anywhere: Digit accepts
     * abcdefg1.
     */
    public Builder addRequiredClass(CharacterClass... classes) {
      Pattern[] patterns = new Pattern[classes.length];
      for (int i = 0; i < classes.length; i++) {        
        patterns[i] = Pattern.compile("\\p{" + classes[i].name() + "}");
      }
      return addPattern(patterns);
    }

    public Builder addAllowedClass(CharacterClass... classes) {
      for (CharacterClass cc : classes) {
        allowed.add(cc);
      }
      return this;
    }

    public Builder addAllowedClasses(Collection<CharacterClass> classes) {
      return addAllowedClass(classes.stream().toArray(CharacterClass[]::new));
    }
  }

  private final Set<Pattern> patterns;
  private final int minLength;

  protected PasswordRules(int minLength, Set<Pattern> patterns) {
    this.minLength = minLength;
    this.patterns = patterns;
  }

  public int getMinLength() {
    return minLength;
  }

  public boolean fulfilledBy(String password) {
    // Length counts UTF-16 chars, and null fails. With minLength 8, required Digit and allowed
    // Alnum: abc12345 passes, abcdefgh lacks a digit, and abc1234! has a disallowed character.
    if (password == null || password.length() < minLength) {
      return false;
    }
    // no spaces allowed in password
    if (Pattern.compile("\\s").matcher(password).find()) {
      return false;
    }
    for (Pattern pattern : patterns) {
      if (!pattern.matcher(password).find()) {
        return false;
      }
    }
    return true;
  }
}
