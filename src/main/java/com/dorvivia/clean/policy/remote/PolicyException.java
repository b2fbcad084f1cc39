/*
 * Unchecked exception for policy failures; only the message constructor sets errorCode, to 20000,
 * and the others leave it 0.
 */
package com.dorvivia.clean.policy.remote;

/**
 * 策略异常类
 */
public final class PolicyException extends RuntimeException {
    public int errorCode;

    public PolicyException() {
        super();
    }

    public PolicyException(String message) {
        super(message);
        errorCode = 20000;
    }

    public PolicyException(Throwable cause) {
        super(cause);
    }
}
