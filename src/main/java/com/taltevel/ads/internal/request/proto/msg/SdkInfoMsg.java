package com.taltevel.ads.internal.request.proto.msg;

/**
 * The SDK part of an offer query. Fields are numbered in the order of the setters.
 */
public final class SdkInfoMsg extends FieldMessage {
    public SdkInfoMsg setSubscriberId(String value) {
        set(1, value);
        return this;
    }

    public SdkInfoMsg setDeviceId(String value) {
        set(2, value);
        return this;
    }

    public SdkInfoMsg setConnectionType(int value) {
        set(3, value);
        return this;
    }

    public SdkInfoMsg setOsName(String value) {
        set(4, value);
        return this;
    }

    public SdkInfoMsg setMacAddress(String value) {
        set(5, value);
        return this;
    }

    public SdkInfoMsg setResolution(String value) {
        set(6, value);
        return this;
    }
}
