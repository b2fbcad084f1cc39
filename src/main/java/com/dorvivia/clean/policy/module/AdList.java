/*
 * Holds one ad entry read from JSON, whose only value is the integer under the "adStyle" key.
 */
package com.dorvivia.clean.policy.module;

import com.alibaba.fastjson.annotation.JSONField;
import com.dorvivia.clean.utils.EscapeProguard;

public class AdList implements EscapeProguard {

    @JSONField(name = "adStyle")
    private int adStyle;

    public int getAdStyle() {
        return adStyle;
    }

    public void setAdStyle(int adStyle) {
        this.adStyle = adStyle;
    }
}
