/*
 * Holds a tracking record in private fields. It covers the ad record's data plus redirection, time
 * in cache, two error codes and steps, and it is exposed both to fastjson through annotated names
 * and to Android as a Parcel. toString, writeToParcel and the Parcel constructor use this class's
 * own eventTime2, category2 and effective2 fields rather than the inherited BaseRecord ones.
 * writeToParcel and RecordInfo(Parcel) must list the same 28 values in the same order.
 */
package com.dorvivia.clean.track.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

public class RecordInfo
        extends BaseRecord
        implements Parcelable {

    @Override
    public String toString() {
        // The labels eventTime, category and effective print eventTime2, category2 and effective2,
        // so the output shows this class's values, not the BaseRecord defaults.
        return "RecordInfo{" +
                "pageId='" + pageId + '\'' +
                ", tid='" + tid + '\'' +
                ", eventType='" + eventType + '\'' +
                ", eventTime='" + eventTime2 + '\'' +
                ", appId='" + appId + '\'' +
                ", pkgName='" + pkgName + '\'' +
                ", rowId='" + rowId + '\'' +
                ", colId='" + colId + '\'' +
                ", keyword='" + keyword + '\'' +
                ", appType='" + appType + '\'' +
                ", payout='" + payout + '\'' +
                ", redirection='" + redirection + '\'' +
                ", category='" + category2 + '\'' +
                ", policyId='" + policyId + '\'' +
                ", adSource='" + adSource + '\'' +
                ", fromPageId='" + fromPageId + '\'' +
                ", clickUrl='" + clickUrl + '\'' +
                ", timeStamp='" + timeStamp + '\'' +
                ", timeCost='" + timeCost + '\'' +
                ", timeInCache='" + timeInCache + '\'' +
                ", fbErrCode='" + fbErrCode + '\'' +
                ", amErrCode='" + amErrCode + '\'' +
                ", adType='" + adType + '\'' +
                ", fbPlacementId='" + fbPlacementId + '\'' +
                ", adMobUnitId='" + adMobUnitId + '\'' +
                ", clickPos='" + clickPos + '\'' +
                ", effective='" + effective2 + '\'' +
                ", steps='" + steps + '\'' +
                '}';
    }

    /**
     * 网页ID
     */
    @JSONField(name = "pageId")
    private String pageId;

    @JSONField(name = "tid")
    private String tid;

    /**
     * 汇报时机
     */
    @JSONField(name = "eventType")
    private String eventType;

    /**
     * 汇报时间
     */
    @JSONField(name = "eventTime")
    private String eventTime2;

    /**
     * 应用ID
     */
    @JSONField(name = "appId")
    private String appId;

    /**
     * 应用包名
     */
    @JSONField(name = "pkgName")
    private String pkgName;

    @JSONField(name = "rowId")
    private String rowId;

    /**
     * 栏位位置
     */
    @JSONField(name = "colId")
    private String colId;

    /**
     * 搜索关键字
     */
    @JSONField(name = "keyword")
    private String keyword;

    /**
     * 应用类型
     */
    @JSONField(name = "appType")
    private String appType;

    /**
     * 收益
     */
    @JSONField(name = "payout")
    private String payout;

    /**
     * 重定向类型
     */
    @JSONField(name = "redirection")
    private String redirection;


    /**
     * 应用分类
     */
    @JSONField(name = "category")
    private String category2;

    /**
     * 广告加载策略ID
     */
    @JSONField(name = "policyId")
    private String policyId;

    /**
     * 广告加载厂商/来源
     */
    @JSONField(name = "adSource")
    private String adSource;

    /**
     * 来源页ID
     */
    @JSONField(name = "fromPageId")
    private String fromPageId;

    /**
     * 点击URL
     */
    @JSONField(name = "clickUrl")
    private String clickUrl;

    /**
     * 汇报时间
     */
    @JSONField(name = "timeStamp")
    private long timeStamp;

    /**
     * 耗时
     */
    @JSONField(name = "timeCost")
    private String timeCost;


    @JSONField(name = "timeInCache")
    private String timeInCache;

    @JSONField(name = "fbErrCode")
    private String fbErrCode;

    @JSONField(name = "amErrCode")
    private String amErrCode;

    /**
     * 广告类型
     */
    @JSONField(name = "adType")
    private String adType;

    /**
     * fb广告位id
     */
    @JSONField(name = "fbPlacementId")
    private String fbPlacementId;

    /**
     * admob广告位id
     */
    @JSONField(name = "adMobUnitId")
    private String adMobUnitId;

    /**
     * 点击广告的位置
     */
    @JSONField(name = "clickPos")
    private String clickPos;

    /**
     * Unlike BaseRecord.effective, which starts true, this field starts false in a new RecordInfo;
     * RecordInfo(Parcel) sets it from the stream.
     */
    @JSONField(name = "effective")
    private boolean effective2;

    @JSONField(name = "steps")
    private String steps;

    /**
     * BaseRecord's field initializer calls this before any RecordInfo field is assigned, when
     * category2 is still null; category2 gets its value later, for example from the Parcel
     * constructor.
     */
    @Override
    public String getCategory() {
        return category2;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order is the wire format read by RecordInfo(Parcel): timeInCache, fbErrCode and
     * amErrCode sit between timeCost and adType, and steps comes last, after the effective flag.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.pageId);
        dest.writeString(this.tid);
        dest.writeString(this.eventType);
        dest.writeString(this.eventTime2);
        dest.writeString(this.appId);
        dest.writeString(this.pkgName);
        dest.writeString(this.rowId);
        dest.writeString(this.colId);
        dest.writeString(this.keyword);
        dest.writeString(this.appType);
        dest.writeString(this.payout);
        dest.writeString(this.redirection);
        dest.writeString(this.category2);
        dest.writeString(this.policyId);
        dest.writeString(this.adSource);
        dest.writeString(this.fromPageId);
        dest.writeString(this.clickUrl);
        // timeStamp is the one long in the stream; reading it back as anything else would misalign
        // every value after it.
        dest.writeLong(this.timeStamp);
        dest.writeString(this.timeCost);
        dest.writeString(this.timeInCache);
        dest.writeString(this.fbErrCode);
        dest.writeString(this.amErrCode);
        dest.writeString(this.adType);
        dest.writeString(this.fbPlacementId);
        dest.writeString(this.adMobUnitId);
        dest.writeString(this.clickPos);
        // true is written as 1 and false as 0.
        dest.writeInt(this.effective2 ? 1 : 0);
        // Because steps is the last value, a new value appended here must also be read last in the
        // constructor.
        dest.writeString(this.steps);
    }

    /**
     * A new instance leaves every RecordInfo field null, 0 or false; only the inherited fields get
     * defaults.
     */
    public RecordInfo() {
    }

    /**
     * BaseRecord's initializers run first, then each read fills the matching field in write order.
     * The inherited eventTime, category and effective are not read from the Parcel and keep their
     * defaults.
     */
    protected RecordInfo(Parcel in) {
        this.pageId = in.readString();
        this.tid = in.readString();
        this.eventType = in.readString();
        this.eventTime2 = in.readString();
        this.appId = in.readString();
        this.pkgName = in.readString();
        this.rowId = in.readString();
        this.colId = in.readString();
        this.keyword = in.readString();
        this.appType = in.readString();
        this.payout = in.readString();
        this.redirection = in.readString();
        this.category2 = in.readString();
        this.policyId = in.readString();
        this.adSource = in.readString();
        this.fromPageId = in.readString();
        this.clickUrl = in.readString();
        this.timeStamp = in.readLong();
        this.timeCost = in.readString();
        this.timeInCache = in.readString();
        this.fbErrCode = in.readString();
        this.amErrCode = in.readString();
        this.adType = in.readString();
        this.fbPlacementId = in.readString();
        this.adMobUnitId = in.readString();
        this.clickPos = in.readString();
        // Only a stored 1 restores true.
        this.effective2 = in.readInt() == 1;
        this.steps = in.readString();
    }

    /**
     * The Parcelable mechanism uses this static field to rebuild RecordInfo instances and arrays.
     */
    public static final Creator<RecordInfo> CREATOR = new Creator<RecordInfo>() {
        @Override
        public RecordInfo createFromParcel(Parcel source) {
            return new RecordInfo(source);
        }

        @Override
        public RecordInfo[] newArray(int size) {
            return new RecordInfo[size];
        }
    };
}
