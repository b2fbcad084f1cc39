/*
 * Describes one page entry in AppPolicy's list: an integer pageId used for lookup, a page-level
 * adStyle, and a list of AdList entries read from the "adList" key.
 */
package com.dorvivia.clean.policy.module;

import com.alibaba.fastjson.annotation.JSONField;
import com.dorvivia.clean.utils.EscapeProguard;

import java.util.Collections;
import java.util.List;

public class V200Policy implements EscapeProguard {

    @JSONField(name = "pageId")
    private int pageId;

    @JSONField(name = "adStyle")
    private int adStyle;

    /**
     * Defaults to an empty immutable list rather than null when the key is absent.
     */
    @JSONField(name = "adList")
    private List<AdList> adLists = Collections.emptyList();

    public int getPageId() {
        return pageId;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public int getAdStyle() {
        return adStyle;
    }

    public void setAdStyle(int adStyle) {
        this.adStyle = adStyle;
    }

    public List<AdList> getAdLists() {
        return adLists;
    }

    public void setAdLists(List<AdList> adLists) {
        this.adLists = adLists;
    }

    /**
     * Prints fields in reverse declaration order; for example, a page 3 entry with no ads prints
     * {adList=[], adStyle=0, pageId=3}.
     */
    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder("{");
        buf.append("adList=").append(adLists);
        buf.append(", adStyle=").append(adStyle);
        buf.append(", pageId=").append(pageId);
        return buf.append("}").toString();
    }
}
