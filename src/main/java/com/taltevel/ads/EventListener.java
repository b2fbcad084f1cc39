/*
 * Receives ad events as a key plus a string map; logEventLegacy is deprecated.
 */
package com.taltevel.ads;

import java.util.Map;

/**
 * 事件回调，收到广告事件，返回上报给外部统计系统
 */

public interface EventListener {
    @Deprecated
    void logEventLegacy(String eventName, Map<String, String> map);

    void logEvent(String appKey, Map<String, String> bundle);
}
