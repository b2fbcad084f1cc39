/*
 * Builds the app part of an offer query. Each setter stores its value under a fixed protobuf field
 * number in FieldMessage and returns this for chaining. The numbers are the wire tags, so changing
 * one changes what the receiver reads in that slot.
 */
package com.taltevel.ads.internal.request.proto.msg;

/**
 * The app part of an offer query. Fields are numbered in the order of the setters.
 */
public final class AppInfoMsg extends FieldMessage {
    /**
     * Written as a length-delimited string; calling a setter again replaces the earlier value.
     */
    public AppInfoMsg setVersionCode(String value) {
        set(1, value);
        return this;
    }

    /**
     * Booleans are written as varints, and false is still written, because FieldMessage writes
     * every stored entry.
     */
    public AppInfoMsg setDebug(boolean value) {
        set(2, value);
        return this;
    }

    /**
     * A null argument stores an entry that writeTo and computeSerializedSize skip, because null
     * matches no type branch.
     */
    public AppInfoMsg setHandyComp(String value) {
        set(3, value);
        return this;
    }

    public AppInfoMsg setHardcode(String value) {
        set(4, value);
        return this;
    }

    public AppInfoMsg setPackageName(String value) {
        set(5, value);
        return this;
    }

    public AppInfoMsg setSignMd5(String value) {
        set(6, value);
        return this;
    }

    public AppInfoMsg setInstaller(String value) {
        set(7, value);
        return this;
    }

    public AppInfoMsg setVersionName(String value) {
        set(8, value);
        return this;
    }

    /**
     * Field 9 is a separate boolean from setInstaller, field 7; the two are not tied together
     * here.
     */
    public AppInfoMsg setFromGooglePlay(boolean value) {
        set(9, value);
        return this;
    }

    /**
     * A boolean here, while DeviceInfoMsg carries rooted as an int in field 11.
     */
    public AppInfoMsg setRooted(boolean value) {
        set(10, value);
        return this;
    }

    public AppInfoMsg setEmulator(boolean value) {
        set(11, value);
        return this;
    }

    public AppInfoMsg setProxy(boolean value) {
        set(12, value);
        return this;
    }

    public AppInfoMsg setAppId(String value) {
        set(13, value);
        return this;
    }

    public AppInfoMsg setMediaId(String value) {
        set(14, value);
        return this;
    }

    public AppInfoMsg setChannel(String value) {
        set(15, value);
        return this;
    }

    /**
     * From field 16 upward, the field tag takes two bytes instead of one.
     */
    public AppInfoMsg setCid(String value) {
        set(16, value);
        return this;
    }

    public AppInfoMsg setGhMd5(String value) {
        set(17, value);
        return this;
    }

    public AppInfoMsg setRmMd5(String value) {
        set(18, value);
        return this;
    }
}
