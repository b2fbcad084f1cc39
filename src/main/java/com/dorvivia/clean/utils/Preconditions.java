/*
 * Null checks that return their argument, so a value can be checked inline; a null throws
 * NullPointerException, with the message when one is given.
 */
package com.dorvivia.clean.utils;

public final class Preconditions {

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public static <T> T checkNotNull(T reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }
}
