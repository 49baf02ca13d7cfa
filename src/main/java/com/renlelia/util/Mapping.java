/*
 * Single-method conversion from an F to a T, applied element by element.
 */
package com.renlelia.util;

public interface Mapping<F, T> {
    T map(F x);
}
