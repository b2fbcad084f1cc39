/*
 * Supplies fields shared by the record subclasses: effective defaults to true, eventTime to the
 * creation time in milliseconds as a string, and category to what getCategory returns during
 * construction.
 */
package com.dorvivia.clean.track.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.dorvivia.clean.model.JSONConstants;

public abstract class BaseRecord
        implements JSONConstants {

    @JSONField(name = "effective")
    public boolean effective = true;

    /**
     * 汇报时间
     */
    @JSONField(name = "eventTime")
    public String eventTime = String.valueOf(System.currentTimeMillis());

    /**
     * 应用分类
     */
    @JSONField(name = "category")
    public String category = getCategory();

    /**
     * 不同子类区分
     */
    public abstract String getCategory();
}
