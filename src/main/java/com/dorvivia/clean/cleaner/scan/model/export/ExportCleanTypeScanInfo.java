/*
 * Parcelable snapshot of one clean type's results: the type, its found size, and the grouped junk
 * entries built by ScanInfoExporter. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them (type, size, then list), or every later field is misread.
 */
package com.dorvivia.clean.cleaner.scan.model.export;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvivia.clean.cleaner.CleanType;
import com.dorvivia.clean.cleaner.JunkType;

import java.util.ArrayList;
import java.util.List;

public class ExportCleanTypeScanInfo implements Parcelable {
    public CleanType cleanType = null;

    /**
     * Package-private, so only classes in this package, such as ScanInfoExporter, set it.
     */
    long foundTotalSize = 0;
    public List<ExportGroupJunkInfo> groupJunkInfos = new ArrayList<>();

    public ExportCleanTypeScanInfo() {
    }

    protected ExportCleanTypeScanInfo(Parcel in) {
        cleanType = in.readParcelable(CleanType.class.getClassLoader());
        foundTotalSize = in.readLong();
        // Replaces the default empty list with a new list built from the written entries.
        groupJunkInfos = in.readArrayList(JunkType.class.getClassLoader());
    }

    public static final Creator<ExportCleanTypeScanInfo> CREATOR = new Creator<ExportCleanTypeScanInfo>() {
        @Override
        public ExportCleanTypeScanInfo createFromParcel(Parcel in) {
            return new ExportCleanTypeScanInfo(in);
        }

        @Override
        public ExportCleanTypeScanInfo[] newArray(int size) {
            return new ExportCleanTypeScanInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(cleanType, flags);
        dest.writeLong(foundTotalSize);
        dest.writeList(groupJunkInfos);
    }
}
