/*
 * Groups junk types into four categories, each keeping the fixed list from its constructor;
 * JunkType.getCleanType scans these lists to map a type back to its group. Parcelling writes only
 * name(), and the creator rebuilds the constant with valueOf.
 */
package com.dorvivia.clean.cleaner;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.List;

/**
 * A group of junk types that the screens show and clean together.
 */
public enum CleanType implements Parcelable {
    Cache(JunkType.SystemCache, JunkType.AppCache),
    Residual(JunkType.AppData, JunkType.TempFile),
    AD(JunkType.AD, JunkType.Log),
    APK(JunkType.APK);

    public final List<JunkType> junkTypes;

    CleanType(JunkType... junkTypes) {
        this.junkTypes = Arrays.asList(junkTypes);
    }

    public static final Parcelable.Creator<CleanType> CREATOR = new Parcelable.Creator<CleanType>() {
        @Override
        public CleanType createFromParcel(Parcel in) {
            // A name that matches no constant makes valueOf throw IllegalArgumentException.
            return CleanType.valueOf(in.readString());
        }

        @Override
        public CleanType[] newArray(int size) {
            return new CleanType[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name());
    }
}
