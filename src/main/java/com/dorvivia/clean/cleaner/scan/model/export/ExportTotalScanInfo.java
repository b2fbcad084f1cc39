/*
 * Parcelable summary of a whole scan: the clean types in order, the overall found size, and each
 * clean type's found size. Clean types go through the typed-list calls with CleanType.CREATOR,
 * while the size map goes through writeMap and readHashMap; the constructor reads in the same
 * order as the writes.
 */
package com.dorvivia.clean.cleaner.scan.model.export;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvivia.clean.cleaner.CleanType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExportTotalScanInfo implements Parcelable {
    public List<CleanType> cleanTypes = new ArrayList<>();
    public long totalSize = 0;
    /**
     * Package-private and filled by ScanInfoExporter.buildTotalExport, with one entry per
     * CleanTypeScanInfo keyed by its cleanType.
     */
    Map<CleanType, Long> sizeByCleanType = new HashMap<>();

    public ExportTotalScanInfo() {
    }

    protected ExportTotalScanInfo(Parcel in) {
        cleanTypes = in.createTypedArrayList(CleanType.CREATOR);
        totalSize = in.readLong();
        sizeByCleanType = in.readHashMap(getClass().getClassLoader());
    }

    public static final Creator<ExportTotalScanInfo> CREATOR = new Creator<ExportTotalScanInfo>() {
        @Override
        public ExportTotalScanInfo createFromParcel(Parcel in) {
            return new ExportTotalScanInfo(in);
        }

        @Override
        public ExportTotalScanInfo[] newArray(int size) {
            return new ExportTotalScanInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(cleanTypes);
        dest.writeLong(totalSize);
        dest.writeMap(sizeByCleanType);
    }
}
