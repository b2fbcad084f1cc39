/*
 * Holds one ad event as flat string fields plus a long timestamp. fastjson maps the fields to JSON
 * keys by their annotated names, and Android can pass the record between components as a Parcel.
 * The inherited eventTime, category and effective fields are part of the Parcel stream and of
 * toString, so a round trip keeps them. writeToParcel and the Parcel constructor must list the
 * same 23 values in the same order, and CREATOR is how the platform reaches that constructor.
 */
package com.dorvivia.clean.track.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * As a BaseRecord, a new instance already has effective true, eventTime set to its creation time
 * in milliseconds and category set to "adRecords".
 */
public class AdRecord
        extends BaseRecord
        implements Parcelable {

    @Override
    public String toString() {
        // Prints every field, inherited ones included, each in quotes; an unset timeStamp shows as
        // timeStamp='0'.
        return "AdRecord{" +
                "pageId='" + pageId + '\'' +
                ", tid='" + tid + '\'' +
                ", eventType='" + eventType + '\'' +
                ", eventTime='" + eventTime + '\'' +
                ", appId='" + appId + '\'' +
                ", pkgName='" + pkgName + '\'' +
                ", rowId='" + rowId + '\'' +
                ", colId='" + colId + '\'' +
                ", keyword='" + keyword + '\'' +
                ", appType='" + appType + '\'' +
                ", payout='" + payout + '\'' +
                ", category='" + category + '\'' +
                ", policyId='" + policyId + '\'' +
                ", adSource='" + adSource + '\'' +
                ", fromPageId='" + fromPageId + '\'' +
                ", clickUrl='" + clickUrl + '\'' +
                ", timeStamp='" + timeStamp + '\'' +
                ", timeCost='" + timeCost + '\'' +
                ", adType='" + adType + '\'' +
                ", fbPlacementId='" + fbPlacementId + '\'' +
                ", adMobUnitId='" + adMobUnitId + '\'' +
                ", clickPos='" + clickPos + '\'' +
                ", effective='" + effective + '\'' +
                '}';
    }

    @JSONField(name = "pageId")
    public String pageId;

    @JSONField(name = "tid")
    public String tid;

    @JSONField(name = "eventType")
    public String eventType;

    @JSONField(name = "appId")
    public String appId;

    @JSONField(name = "pkgName")
    public String pkgName;

    @JSONField(name = "rowId")
    public String rowId;

    @JSONField(name = "colId")
    public String colId;

    @JSONField(name = "keyword")
    public String keyword;

    @JSONField(name = "appType")
    public String appType;

    @JSONField(name = "payout")
    public String payout;

    @JSONField(name = "policyId")
    public String policyId;

    @JSONField(name = "adSource")
    public String adSource;

    @JSONField(name = "fromPageId")
    public String fromPageId;

    @JSONField(name = "clickUrl")
    public String clickUrl;

    /**
     * This is the only numeric field; it stays 0 unless set and travels through the Parcel as a
     * long, not a string.
     */
    @JSONField(name = "timeStamp")
    public long timeStamp;

    @JSONField(name = "timeCost")
    public String timeCost;

    @JSONField(name = "adType")
    public String adType;

    @JSONField(name = "fbPlacementId")
    public String fbPlacementId;

    @JSONField(name = "adMobUnitId")
    public String adMobUnitId;

    @JSONField(name = "clickPos")
    public String clickPos;

    /**
     * BaseRecord calls this while its own fields initialize, before any AdRecord field is
     * assigned; returning a literal means the result depends on none of them.
     */
    @Override
    public String getCategory() {
        return "adRecords";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order is the wire format that AdRecord(Parcel) reads back; moving, adding or removing
     * one write without the matching read shifts every later value. writeString accepts null, so
     * unset fields come back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.pageId);
        dest.writeString(this.tid);
        dest.writeString(this.eventType);
        dest.writeString(this.eventTime);
        dest.writeString(this.appId);
        dest.writeString(this.pkgName);
        dest.writeString(this.rowId);
        dest.writeString(this.colId);
        dest.writeString(this.keyword);
        dest.writeString(this.appType);
        dest.writeString(this.payout);
        dest.writeString(this.category);
        dest.writeString(this.policyId);
        dest.writeString(this.adSource);
        dest.writeString(this.fromPageId);
        dest.writeString(this.clickUrl);
        dest.writeLong(this.timeStamp);
        dest.writeString(this.timeCost);
        dest.writeString(this.adType);
        dest.writeString(this.fbPlacementId);
        dest.writeString(this.adMobUnitId);
        dest.writeString(this.clickPos);
        // The boolean is stored as an int, 1 for true and 0 for false.
        dest.writeInt(this.effective ? 1 : 0);
    }

    public AdRecord() {
    }

    /**
     * BaseRecord's initializers run first, and the reads below then replace their eventTime,
     * category and effective defaults with the parcelled values.
     */
    protected AdRecord(Parcel in) {
        this.pageId = in.readString();
        this.tid = in.readString();
        this.eventType = in.readString();
        this.eventTime = in.readString();
        this.appId = in.readString();
        this.pkgName = in.readString();
        this.rowId = in.readString();
        this.colId = in.readString();
        this.keyword = in.readString();
        this.appType = in.readString();
        this.payout = in.readString();
        this.category = in.readString();
        this.policyId = in.readString();
        this.adSource = in.readString();
        this.fromPageId = in.readString();
        this.clickUrl = in.readString();
        this.timeStamp = in.readLong();
        this.timeCost = in.readString();
        this.adType = in.readString();
        this.fbPlacementId = in.readString();
        this.adMobUnitId = in.readString();
        this.clickPos = in.readString();
        // Any stored value other than 1 reads back as false.
        this.effective = in.readInt() == 1;
    }

    /**
     * The platform looks up this static field by name to rebuild AdRecord objects and arrays from
     * a Parcel.
     */
    public static final Creator<AdRecord> CREATOR = new Creator<AdRecord>() {
        @Override
        public AdRecord createFromParcel(Parcel source) {
            return new AdRecord(source);
        }

        @Override
        public AdRecord[] newArray(int size) {
            return new AdRecord[size];
        }
    };
}
