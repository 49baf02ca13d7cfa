package com.renlelia.auth;

/**
 * Hashes and verifies passwords.
 */
public interface PasswordHashing {
  /**
   * Generates a hash from the password.
   */
  String generateHash(String password);

  /**
   * Validates the password against the hash.
   * @param password pw to check
   * @param hash hash to check against
   * @return true if hash of password matches given hash
   */
  boolean validatePassword(String password, String hash);
}
