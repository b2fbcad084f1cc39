/*
 * Groups two memory settings, a Huge under key "huge" and a Tiny under key "tiny". Either getter
 * returns null when its key is absent.
 */
package com.dorvivia.clean.policy.module;

import com.alibaba.fastjson.annotation.JSONField;
import com.dorvivia.clean.utils.EscapeProguard;

public class Memory implements EscapeProguard {

    @JSONField(name = "huge")
    private Huge huge;

    @JSONField(name = "tiny")
    private Tiny tiny;

    public Huge getHuge() {
        return huge;
    }

    public void setHuge(Huge huge) {
        this.huge = huge;
    }

    public Tiny getTiny() {
        return tiny;
    }

    public void setTiny(Tiny tiny) {
        this.tiny = tiny;
    }
}
