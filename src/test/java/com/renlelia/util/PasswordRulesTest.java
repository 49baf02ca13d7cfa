/*
 * Tests PasswordRules, built with a minimum length, classes the password must contain, classes it
 * may contain, and extra regexes it must match. fulfilledBy returns false for any broken rule,
 * including null, rather than throwing.
 */
package com.renlelia.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.renlelia.util.PasswordRules.CharacterClass;

public class PasswordRulesTest {

  /**
   * Requires at least six characters, an upper-case letter and a digit, and only letters, digits
   * and punctuation. The pattern forbids any x.
   */
  private final PasswordRules rules = PasswordRules.Builder.create()
    .minLength(6)
    .addRequiredClass(CharacterClass.Upper, CharacterClass.Digit)
    .addAllowedClass(CharacterClass.Alnum, CharacterClass.Punct)
    .addPattern("^[^x]*$")
    .build();

  @Test
  public void acceptsAPasswordFollowingAllRules() {
    // Secret1! has eight characters from the allowed classes, includes S and 1, and contains no x.
    assertTrue(rules.fulfilledBy("Secret1!"));
  }

  @Test
  public void rejectsEachBrokenRule() {
    assertFalse(rules.fulfilledBy(null));
    assertFalse(rules.fulfilledBy("Sec1!"));      // too short
    assertFalse(rules.fulfilledBy("Secret 1!"));  // whitespace
    assertFalse(rules.fulfilledBy("secret1!"));   // no upper case letter
    assertFalse(rules.fulfilledBy("Secret!!"));   // no digit
    assertFalse(rules.fulfilledBy("Secret1ä"));   // not an allowed class
    assertFalse(rules.fulfilledBy("Secrex1!"));   // extra pattern
  }

  @Test
  public void defaultsToLengthEightWithoutClasses() {
    // With no rules given, the minimum length is eight and no character class is restricted.
    PasswordRules defaults = PasswordRules.Builder.create().build();

    assertFalse(defaults.fulfilledBy("abcdefg"));
    // Eight characters pass; the non-ASCII ä is accepted because no allowed classes were set.
    assertTrue(defaults.fulfilledBy("abcdefgä"));
  }
}
