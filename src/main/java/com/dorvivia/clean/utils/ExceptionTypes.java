/*
 * Two unchecked exception types that only carry a message string; as RuntimeException subclasses
 * they can be thrown without a throws clause.
 */
package com.dorvivia.clean.utils;

public final class ExceptionTypes {
    public static final class InvalidStateException extends RuntimeException {
        public InvalidStateException(String message) {
            super(message);
        }
    }

    public static final class ValidationException extends RuntimeException {
        public ValidationException(String message) {
            super(message);
        }
    }
}
