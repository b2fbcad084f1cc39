/*
 * Parcelable group of junk entries for one app or one description, with its summed size and its
 * entries split by JunkType. writeToParcel and the Parcel constructor share one field order: three
 * strings, the size, then the map. writeMap stores each value through Parcel.writeValue, so the
 * ExportJunkInfo lists can only hold types that method accepts.
 */
package com.dorvivia.clean.cleaner.scan.model.export;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvivia.clean.cleaner.JunkType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExportGroupJunkInfo implements Parcelable {
    public String packageName = null;
    public String appName = null;
    public String groupName = null;
    /**
     * Sum of the sizes of every entry across all types, accumulated by ScanInfoExporter.
     */
    public long totalSize = 0;
    public Map<JunkType, List<ExportJunkInfo>> junkInfosByType = new HashMap<>();

    public ExportGroupJunkInfo() {
    }

    protected ExportGroupJunkInfo(Parcel in) {
        packageName = in.readString();
        appName = in.readString();
        groupName = in.readString();
        totalSize = in.readLong();
        junkInfosByType = in.readHashMap(getClass().getClassLoader());
    }

    public static final Creator<ExportGroupJunkInfo> CREATOR = new Creator<ExportGroupJunkInfo>() {
        @Override
        public ExportGroupJunkInfo createFromParcel(Parcel in) {
            return new ExportGroupJunkInfo(in);
        }

        @Override
        public ExportGroupJunkInfo[] newArray(int size) {
            return new ExportGroupJunkInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(appName);
        dest.writeString(groupName);
        dest.writeLong(totalSize);
        dest.writeMap(junkInfosByType);
    }
}
