/*
 * Builds the device part of an offer query. Each setter stores its value under a fixed protobuf
 * field number in FieldMessage and returns this. The Java type of the argument chooses the wire
 * encoding: strings are length-delimited, ints are int32 varints, longs are int64 varints, doubles
 * are fixed64, and byte arrays are length-delimited.
 */
package com.taltevel.ads.internal.request.proto.msg;

/**
 * The device part of an offer query. Fields are numbered in the order of the setters.
 */
public final class DeviceInfoMsg extends FieldMessage {
    public DeviceInfoMsg setDeviceId(String value) {
        set(1, value);
        return this;
    }

    public DeviceInfoMsg setSubscriberId(String value) {
        set(2, value);
        return this;
    }

    public DeviceInfoMsg setOsName(String value) {
        set(3, value);
        return this;
    }

    public DeviceInfoMsg setCpuAbi(String value) {
        set(4, value);
        return this;
    }

    public DeviceInfoMsg setLocale(String value) {
        set(5, value);
        return this;
    }

    public DeviceInfoMsg setCountry(String value) {
        set(6, value);
        return this;
    }

    public DeviceInfoMsg setResolution(String value) {
        set(7, value);
        return this;
    }

    /**
     * Sent as raw bytes without conversion; a null array is skipped when writing.
     */
    public DeviceInfoMsg setRawData(byte[] value) {
        set(8, value);
        return this;
    }

    public DeviceInfoMsg setFingerprint(String value) {
        set(9, value);
        return this;
    }

    /**
     * Written as an int32 varint; a negative int takes 10 bytes on the wire.
     */
    public DeviceInfoMsg setConnectionType(int value) {
        set(10, value);
        return this;
    }

    /**
     * An int here, unlike the boolean rooted field in AppInfoMsg.
     */
    public DeviceInfoMsg setRooted(int value) {
        set(11, value);
        return this;
    }

    public DeviceInfoMsg setModel(String value) {
        set(12, value);
        return this;
    }

    public DeviceInfoMsg setProduct(String value) {
        set(13, value);
        return this;
    }

    public DeviceInfoMsg setManufacturer(String value) {
        set(14, value);
        return this;
    }

    /**
     * Field 15 is the last number whose tag fits in one byte; field 16 onward uses two.
     */
    public DeviceInfoMsg setScreenWidth(int value) {
        set(15, value);
        return this;
    }

    public DeviceInfoMsg setScreenHeight(int value) {
        set(16, value);
        return this;
    }

    public DeviceInfoMsg setSdkInt(int value) {
        set(17, value);
        return this;
    }

    public DeviceInfoMsg setOsVersion(String value) {
        set(18, value);
        return this;
    }

    public DeviceInfoMsg setUserAgent(String value) {
        set(19, value);
        return this;
    }

    public DeviceInfoMsg setLanguage(String value) {
        set(20, value);
        return this;
    }

    public DeviceInfoMsg setNetworkType(int value) {
        set(21, value);
        return this;
    }

    public DeviceInfoMsg setNetworkCountryIso(String value) {
        set(22, value);
        return this;
    }

    public DeviceInfoMsg setOperatorName(String value) {
        set(23, value);
        return this;
    }

    /**
     * Takes a long, so it is stored as Long and written as int64; an int offset widens without
     * loss.
     */
    public DeviceInfoMsg setTimeZoneOffset(long value) {
        set(24, value);
        return this;
    }

    public DeviceInfoMsg setTimeZoneId(String value) {
        set(25, value);
        return this;
    }

    /**
     * Rounded coordinates are int32 varints, while fields 30 and 31 carry the exact values as
     * 8-byte doubles.
     */
    public DeviceInfoMsg setRoundedLongitude(int value) {
        set(26, value);
        return this;
    }

    public DeviceInfoMsg setRoundedLatitude(int value) {
        set(27, value);
        return this;
    }

    public DeviceInfoMsg setMacAddress(String value) {
        set(28, value);
        return this;
    }

    public DeviceInfoMsg setCarrier(String value) {
        set(29, value);
        return this;
    }

    /**
     * Written as a fixed64 double; reading it back through mergeFrom gives the raw bits as a Long.
     */
    public DeviceInfoMsg setLatitude(double value) {
        set(30, value);
        return this;
    }

    public DeviceInfoMsg setLongitude(double value) {
        set(31, value);
        return this;
    }

    public DeviceInfoMsg setRegion(String value) {
        set(32, value);
        return this;
    }

    public DeviceInfoMsg setEmulator(boolean value) {
        set(33, value);
        return this;
    }
}
