package com.taltevel.ads.internal.model;

import java.util.List;

/**
 * The policy of one ad page (placement): whether it shows, its caps and its ad slots in order.
 */
public final class PageConfig {
    public int pageId;
    public boolean enabled;
    /** minimum time between two shows of this page, ms */
    public long lastTime;
    /** new-user protection after install, minutes */
    public int intervalMinutes;
    /** show on every cap-th chance */
    public int cap;
    /** auto refresh of VirgoAutoView, seconds */
    public int refreshInterval;
    public boolean hasCover;
    public boolean hasVideo;
    public boolean autoClick;
    public long clickTime;
    public long showTime;
    public List<AdSlot> ads;

    /**
     * One ad source to try for the page.
     */
    public static final class AdSlot {
        public int adSource;
        public String placementId;
        public long getDelay;
        public long waitDelay;
        public int count;
        public int index;
        public boolean testMode;
        public int minWidth;
        public int maxWidth;
        public int minHeight;
        public int maxHeight;
        public String appId;
        public String clientId;
        public String signature;
        public String nonce;
        public String appKey;
    }
}
