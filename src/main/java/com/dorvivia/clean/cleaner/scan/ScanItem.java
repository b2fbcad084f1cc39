/*
 * Mutable record of one item to scan and its result; AppSizeScan fills id and content with a
 * package name through the two-argument constructor.
 */
package com.dorvivia.clean.cleaner.scan;

/**
 * 扫描项
 */
public final class ScanItem {

    /**
     * 扫描项的id
     */
    public String id = null;
    /**
     * 扫描的路径或文件
     */
    public String content = null;
    /**
     * 应用id
     */
    public String appId = null;
    /**
     * 文件描述
     */
    public String description = null;
    /**
     * 扫描策略的状态
     */
    public int status = 1;
    /**
     * 是否找到当前扫描项
     */
    public boolean found = false;
    /**
     * 扫描文件的大小
     */
    public long foundSize = 0;

    /**
     * Leaves every string null, status 1, found false and foundSize 0.
     */
    public ScanItem() {
    }

    public ScanItem(String id, String content) {
        this.id = id;
        this.content = content;
    }

    /**
     * Lists all seven fields, printing found under the label isFound; null strings appear as null.
     */
    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder("ScanItem{");
        sb.append("id='").append(id).append('\'');
        sb.append(", content='").append(content).append('\'');
        sb.append(", appId='").append(appId).append('\'');
        sb.append(", description='").append(description).append('\'');
        sb.append(", status=").append(status);
        sb.append(", isFound=").append(found);
        sb.append(", foundSize=").append(foundSize);
        sb.append('}');
        return sb.toString();
    }
}
