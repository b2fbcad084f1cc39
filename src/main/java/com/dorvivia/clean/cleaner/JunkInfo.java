package com.dorvivia.clean.cleaner;

/**
 * One junk path found by a scan, keyed by id in its JunkTypeScanInfo.
 */
public final class JunkInfo {
    public Integer id;
    public String content;
    public long size;
    public String appId;
    public String description;
}
