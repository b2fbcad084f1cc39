/*
 * Names the analytics events and their parameters. Each public method builds an EventParams and
 * hands its map through log to AnalyticsManager's singleton. The exception is logUniqueEvent,
 * which stores a per-event flag in PreferenceHelper so that its event is sent only once. Boolean
 * and number values are turned into strings with String.valueOf before they are put in.
 */
package com.dorvivia.clean.track;

import com.dorvivia.clean.utils.PreferenceHelper;

/**
 * The app's named analytics events, each sent through AnalyticsManager with its parameters.
 */
public final class EventLogger {

    /**
     * toMap never returns null, so trackEvent always wraps the parameters in a JSONObject.
     */
    private static void log(String event, EventParams params) {
        AnalyticsManager.getInstance().trackEvent(event, params.toMap());
    }

    public static void logHomeShow(String source) {
        log("event_home_show", new EventParams().put("source", source));
    }

    /**
     * The caller picks the event name; only the source parameter is fixed here.
     */
    public static void logSourceEvent(String event, String source) {
        log(event, new EventParams().put("source", source));
    }

    public static void logComponentDisabled(String packageName, String className) {
        log("event_component_disabled", new EventParams().put("package", packageName).put("class", className));
    }

    public static void logComponentStartFailedAgain(String packageName, String className) {
        log("event_component_start_failed_again", new EventParams().put("package", packageName).put("class", className));
    }

    /**
     * enabled is sent as the string "true" or "false".
     */
    public static void logSmartLockStatus(String source, boolean enabled) {
        log("event_smart_lock_status", new EventParams().put("source", source).put("enable", String.valueOf(enabled)));
    }

    public static void logSettingsItemClick(String item, boolean checked) {
        log("event_settings_item_click", new EventParams().put("item", item).put("enable", String.valueOf(checked)));
    }

    public static void logToolbarJump(String target) {
        log("event_toolbar_jump", new EventParams().put("target", target));
    }

    public static void logFlashLightStatus(String status) {
        log("event_flash_light_status", new EventParams().put("status", status));
    }

    public static void logMessageEvent(String type) {
        log("event_message_show", new EventParams().put("type", type));
    }

    public static void logMessageClick(String type) {
        log("event_message_click", new EventParams().put("type", type));
    }

    public static void logBoostExitDialog(String action) {
        log("event_boost_exit_dialog", new EventParams().put("action", action));
    }

    public static void logBatteryCleanAnimation(String step) {
        log("event_battery_clean_animation", new EventParams().put("step", step));
    }

    public static void logPackageCleanDialog(String type, String action) {
        log("event_package_clean_dialog", new EventParams().put("type", type).put("action", action));
    }

    /** The event for a junk row of a file type. */
    public static void logJunkFileType(String event) {
        // The type value is fixed and the event name comes from the caller, so several row events
        // share this one parameter.
        log(event, new EventParams().put("type", "junk_file"));
    }

    /** The event for a junk row of the running apps (memory) group. */
    public static void logAppType(String event) {
        log(event, new EventParams().put("type", "app"));
    }

    /** Sends the event the first time only, on this install. */
    public static void logUniqueEvent(String event) {
        // The flag key is built from the event name, so each distinct name is sent once; for
        // example, event "x" is guarded by the key has_logged_x.
        String key = "has_logged_" + event;
        if (!PreferenceHelper.getInstance().getBoolean(key, false)) {
            // The flag is written before the event is sent. apply updates the in-memory store at
            // once, so a second call made right after this one already finds the flag set and
            // sends nothing. The event goes out with no parameters.
            PreferenceHelper.getInstance().putBoolean(key, true);
            AnalyticsManager.getInstance().trackEvent(event);
        }
    }

    public static void logAdLoad(int count, Exception error) {
        // A null error gives an empty error value; otherwise only the exception's simple class
        // name is sent. For example, count 3 with an IOException sends count "3" and error
        // "IOException".
        log("event_ad_load", new EventParams().put("count", String.valueOf(count))
                .put("error", error == null ? "" : error.getClass().getSimpleName()));
    }

    public static void logAppLockCheckState(String packageName, String label, boolean checked) {
        log("event_app_lock_check_state", new EventParams().put("package", packageName).put("label", label)
                .put("checked", String.valueOf(checked)));
    }
}
