/*
 * Unchecked ad failure with a numeric errorCode, which stays 0 unless the two-argument constructor
 * sets it.
 */
package com.taltevel.ads;

public final class AdException extends RuntimeException {
    public int errorCode;

    public AdException() {
        super();
    }

    public AdException(String message) {
        super(message);
    }

    public AdException(Throwable e) {
        super(e);
    }

    public AdException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }
}
