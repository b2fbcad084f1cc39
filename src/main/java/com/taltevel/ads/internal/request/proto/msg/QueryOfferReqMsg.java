/*
 * Builds an offer query by nesting the app, device and SDK messages and adding repeated package
 * names and labels. Each value is stored under a fixed field number in FieldMessage and written in
 * number order.
 */
package com.taltevel.ads.internal.request.proto.msg;

/**
 * An offer query. Fields are numbered in the order of the setters.
 */
public final class QueryOfferReqMsg extends FieldMessage {
    /**
     * A nested message is written length-delimited, using the size that computeSerializedSize
     * reports for it.
     */
    public QueryOfferReqMsg setAppInfo(AppInfoMsg value) {
        set(1, value);
        return this;
    }

    public QueryOfferReqMsg setDeviceInfo(DeviceInfoMsg value) {
        set(2, value);
        return this;
    }

    public QueryOfferReqMsg setSdkInfo(SdkInfoMsg value) {
        set(3, value);
        return this;
    }

    public QueryOfferReqMsg setExtraInfo(String value) {
        set(4, value);
        return this;
    }

    /**
     * Each call appends one more occurrence of field 5, in call order; a later set on field 5
     * would drop the list.
     */
    public QueryOfferReqMsg addAdPkgName(String value) {
        add(5, value);
        return this;
    }

    public QueryOfferReqMsg addAdPkgLabel(String value) {
        add(6, value);
        return this;
    }

    /**
     * Written as an int32 varint in field 7.
     */
    public QueryOfferReqMsg setQueryType(int value) {
        set(7, value);
        return this;
    }
}
