/*
 * Declares a single check that reports whether a username and password are accepted.
 */
package com.renlelia.auth;

public interface Authenticator {
  boolean authenticate(String username, String password);
}
