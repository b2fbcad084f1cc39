/*
 * Names the keys under which app settings, counters and timestamps are stored through
 * PreferenceHelper. Most constants carry a SharedPrefKey annotation giving the stored value type
 * (LONG, INTEGER, STRING or BOOLEAN). Stored data is addressed by the string value, not the
 * constant name, so a constant can be renamed freely while changing a string orphans whatever was
 * saved under the old key. UpgradeIntentService uses the matching typed calls, e.g. getLong and
 * putLong for the LONG key LAST_CHECK_UPDATE_TIME.
 */
package com.dorvivia.clean.utils;

public class SPConstant implements EscapeProguard {

    //one key boost
    @SharedPrefKey(type = PrefValueType.LONG)
    public final static String LAST_ONE_KEY_BOOST_TIME = "last_one_key_boost_time";


    //battery save
    @SharedPrefKey(type = PrefValueType.LONG)
    public final static String LAST_BATTERY_SAVE_TIME = "last_battery_save_time";


    //boost cleaner

    @SharedPrefKey(type = PrefValueType.INTEGER)
    public final static String BOOST_COUNT = "boost_count";

    @SharedPrefKey(type = PrefValueType.STRING)
    public final static String LAST_ERROR_REPORT = "last_error_report";


    //badge
    @SharedPrefKey(type = PrefValueType.BOOLEAN)
    public final static String HAS_SHOW_RED_DOT = "has_show_red_dot";

    @SharedPrefKey(type = PrefValueType.BOOLEAN)
    public final static String LOCK_SCREEN_HAS_SHOW_RED_DOT = "lock_screen_has_show_red_dot";


    @SharedPrefKey(type = PrefValueType.BOOLEAN)
    public final static String HAS_SHOW_GUIDE_PAGE = "has_show_guide_page";

    @SharedPrefKey(type = PrefValueType.BOOLEAN)
    public final static String HAS_SHOW_GUIDE_DIALOG = "has_show_guide_dialog";


    /**
     * HAS_SHOWN, INTERSTITIALAD_LAST_SHOW_TIME and EXIT_BY_BACK_HOME_TIMES carry no SharedPrefKey
     * annotation, so their value type is not recorded here and must be taken from the code that
     * stores them.
     */
    public static final String HAS_SHOWN = "has_shown";

    public static final String INTERSTITIALAD_LAST_SHOW_TIME = "interstitialad_last_show_time";

    public static final String EXIT_BY_BACK_HOME_TIMES = "exit_by_back_home_times";


    @SharedPrefKey(type = PrefValueType.INTEGER)
    public final static String EXIT_BY_BACK_COUNT = "exit_by_back_count";


    //junk check
    @SharedPrefKey(type = PrefValueType.LONG)
    public final static String LAST_CLEAN_JUNK_TIME = "last_clean_junk_time";

    @SharedPrefKey(type = PrefValueType.LONG)
    public final static String LAST_SCAN_TIME = "last_scan_time";

    /**
     * UpgradeIntentService reads this to decide whether the upgrade dialog may appear (0, or at
     * most 72 hours old) and then overwrites it with the current time on every run.
     */
    @SharedPrefKey(type = PrefValueType.LONG)
    public final static String LAST_SHOW_TIME_FOR_HOME_AND_MIDDLE_PAGE =
            "last_show_time_for_home_and_middle_page";


    @SharedPrefKey(type = PrefValueType.BOOLEAN)
    public final static String HAS_NOTIFICATION_WHITE_LIST_INIT =
            "has_notification_white_list_init";


    @SharedPrefKey(type = PrefValueType.LONG)
    public final static String FIRST_LAUNCH_TIME = "first_launch_time";


    /**
     * Written only after an update check that returned status 1 with a selfUpdate block; a value
     * more than 24 hours old makes the next service run fetch again.
     */
    @SharedPrefKey(type = PrefValueType.LONG)
    public final static String LAST_CHECK_UPDATE_TIME = "last_check_update_time";
    @SharedPrefKey(type = PrefValueType.LONG)
    public final static String LAST_AUTO_CLEAN_TIME = "last_auto_clean_time";
    @SharedPrefKey(type = PrefValueType.BOOLEAN)
    public final static String IS_NOTIFICATION_TOGGLE_CHECKED = "is_notification_toggle_checked";
    @SharedPrefKey(type = PrefValueType.BOOLEAN)
    public final static String IS_SMART_LOCK_ENABLE = "is_smart_lock_enable";



    //clean card
    @SharedPrefKey(type = PrefValueType.INTEGER)
    public final static String IS_FIRST_USE_JUNK = "is_first_use_junk";
    /**
     * IS_FIRST_USE_JUNK above, this key and IS_FIRST_USE_BATTERY below are annotated INTEGER
     * despite the IS_ prefix, so they are typed as ints, not booleans.
     */
    @SharedPrefKey(type = PrefValueType.INTEGER)
    public final static String IS_FIRST_USE_BOOST = "is_first_use_boost";
    @SharedPrefKey(type = PrefValueType.INTEGER)
    public final static String IS_FIRST_USE_BATTERY = "is_first_use_battery";

    @SharedPrefKey(type = PrefValueType.BOOLEAN)
    public final static String IS_RATTING_CARD_TO_GP = "is_ratting_card_to_gp";

    @SharedPrefKey(type = PrefValueType.BOOLEAN)
    public final static String IS_NOTIFICATION_CARD_CLICKED =
            "is_notification_card_clicked";


    @SharedPrefKey(type = PrefValueType.LONG)
    public final static String APP_POLICY_LAST_UPDATE_TIME = "app_policy_last_update_time";
    /**
     * NEXT_SCHEDULE_UPDATE_TIME, LATEST_LAUNCH_PKG, LATEST_CRASH_PKG and
     * LATEST_REPORT_BUILD_CONFIG_TIME have no type annotation.
     */
    public static final String NEXT_SCHEDULE_UPDATE_TIME = "next_schedule_update_time";

    public static final String LATEST_LAUNCH_PKG = "latest_launch_pkg";
    public static final String LATEST_CRASH_PKG = "latest_crash_pkg";

    @SharedPrefKey(type = PrefValueType.STRING)
    public static final String SURVIVE_APP_INFO_BOOST = "survive_app_info_boost";
    /**
     * Unlike SURVIVE_APP_INFO_BOOST just above, this key has no type annotation.
     */
    public static final String SURVIVE_APP_INFO_BATTER_SAVE = "survive_app_info_batter_save";

    public static final String LATEST_REPORT_BUILD_CONFIG_TIME = "latest_report_build_config_time";


    /**
     * Holds an UpdateInfo serialised by UpdateInfo.toJsonString. UpgradeIntentService reads it
     * with a null default, parses it back, and replaces it only after a successful check.
     */
    @SharedPrefKey(type = PrefValueType.STRING)
    public final static String SELF_UPDATE_INFO = "self_update_info";

    @SharedPrefKey(type = PrefValueType.LONG)
    public final static String SEND_BOOST_LAST_TIME = "send_boost_last_time";

    @SharedPrefKey(type = PrefValueType.LONG)
    public final static String SEND_NOTIFICATION_CENTER_TIME = "send_notification_center_time";
    @SharedPrefKey(type = PrefValueType.LONG)
    public final static String SEND_JUNK_CLEAN_LAST_TIME = "send_junk_clean_last_time";
    /**
     * The constant name omits "last" but the stored key includes it; the string is what must stay
     * stable.
     */
    @SharedPrefKey(type = PrefValueType.LONG)
    public final static String SEND_SMART_LOCK_TIME = "send_smart_lock_last_time";

    @SharedPrefKey(type = PrefValueType.LONG)
    public final static String SEND_LOW_BATTERY_LAST_TIME = "send_low_battery_last_time";
    /**
     * The stored key here also ends in _last_time although the constant name does not.
     */
    @SharedPrefKey(type = PrefValueType.LONG)
    public final static String SEND_CPU_TEMPERATURE_TIME = "send_cpu_temperature_last_time";
    @SharedPrefKey(type = PrefValueType.LONG)
    public final static String SEND_CHARGING_COMPLETE_LAST_TIME = "send_charging_complete_last_time";


    @SharedPrefKey(type = PrefValueType.BOOLEAN)
    public static final String IS_NOTIFICATION_TOOLBAR_ENABLE = "is_notification_toolbar_enable";
    @SharedPrefKey(type = PrefValueType.BOOLEAN)
    public static final String IS_NOTIFICATION_CLEAN_REMINDER_ENABLE = "is_notification_clean_reminder_enable";
    @SharedPrefKey(type = PrefValueType.BOOLEAN)
    public static final String IS_NOTIFICATION_BATTERY_REMINDER_ENABLE = "is_notification_battery_reminder_enable";

    @SharedPrefKey(type = PrefValueType.BOOLEAN)
    public static final String IS_NOTIFICATION_CLEAN_ENABLE = "is_notification_clean_enable";
    @SharedPrefKey(type = PrefValueType.BOOLEAN)
    public static final String IS_NOTIFICATION_MEMORY_REMINDER_ENABLE = "is_notification_memory_reminder_enable";
    @SharedPrefKey(type = PrefValueType.BOOLEAN)
    public static final String IS_NOTIFICATION_CHARGING_REMINDER_ENABLE = "is_notification_charging_reminder_enable";
    @SharedPrefKey(type = PrefValueType.BOOLEAN)
    public static final String IS_NOTIFICATION_TEMPERATURE_REMINDER_ENABLE = "is_notification_temperature_reminder_enable";


    /**
     * These two keys are camelCase, unlike the snake_case keys elsewhere; making them consistent
     * would change the stored keys and lose saved values.
     */
    @SharedPrefKey(type = PrefValueType.INTEGER)
    public static final String CURRENT_NOTIFY_TYPE_GROUP1 = "currentNotifyTypeGroup1";
    @SharedPrefKey(type = PrefValueType.INTEGER)
    public static final String CURRENT_NOTIFY_TYPE_GROUP2 = "currentNotifyTypeGroup2";

    @SharedPrefKey(type = PrefValueType.BOOLEAN)
    public static final String HAS_INIT_PACKAGE_DEPENDENCY = "has_init_package_dependency";

    @SharedPrefKey(type = PrefValueType.LONG)
    public static final String LAST_SHOW_TIME_UPGRADE_DIALOG = "last_show_time_upgrade_dialog";

    /**
     * Written by UpgradeIntentService's notification path with the server version code after a
     * notification is posted, so the same version is not notified twice.
     */
    @SharedPrefKey(type = PrefValueType.INTEGER)
    public static final String VERSION_ON_UPGRADE_DIALOG_RECORDED =
            "version_notify_recorded";
    /**
     * Read by UpgradeIntentService's non-forced dialog path, which opens the dialog only when this
     * value differs from the server version code; that service never writes it.
     */
    @SharedPrefKey(type = PrefValueType.INTEGER)
    public static final String VERSION_ON_NOTIFY_RECORDED =
            "version_notify_recorded";

    @SharedPrefKey(type = PrefValueType.INTEGER)
    public static final String VERSION_CODE = "version_code";

    @SharedPrefKey(type = PrefValueType.STRING)
    public static final String APP_LOCK_KEY = "app_lock_key";

    // Whether the data change of an app item has been detected.
    @SharedPrefKey(type = PrefValueType.BOOLEAN)
    public static final String APP_LOCK_ITEM_STATUS_CHANGE = "app_lock_item_status_change";

    @SharedPrefKey(type = PrefValueType.STRING)
    public static final String AD_CHANNEL_NET_WORK = "ad_channel_net_work";
    @SharedPrefKey(type = PrefValueType.STRING)
    public static final String AD_CHANNEL_CAMPAIGN = "ad_channel_campaign";
    @SharedPrefKey(type = PrefValueType.STRING)
    public static final String AD_CHANNEL_AD_GROUP = "ad_channel_ad_group";

    @SharedPrefKey(type = PrefValueType.BOOLEAN)
    public static final String HAS_TRACK_USER_LOCK_SCREEN = "has_track_user_lock_screen";

    @SharedPrefKey(type = PrefValueType.INTEGER)
    public static final String WHITE_LIST_VERSION = "white_list_version";
    @SharedPrefKey(type = PrefValueType.BOOLEAN)
    public static final String HAS_INIT_NOTIFICATION_DATABASE = "has_init_notification_database";

    @SharedPrefKey(type = PrefValueType.BOOLEAN)
    public static final String HAS_LOG_APPS_FLYER_ATTRIBUTION = "has_log_apps_flyer_attribution";
    @SharedPrefKey(type = PrefValueType.BOOLEAN)
    public static final String SEND_ERROR_REPORT = "send_error_report";
    @SharedPrefKey(type = PrefValueType.INTEGER)
    public static final String CURRENT_OPERATION = "current_operation";

    @SharedPrefKey(type = PrefValueType.INTEGER)
    public static final String LOCKSCREEN_SET_PAGE = "lockscreen_set_page";

    @SharedPrefKey(type = PrefValueType.LONG)
    public static final String LOCKSCREEN_AD_LOAD_TIME = "lockscreen_ad_load_time";

    @SharedPrefKey(type = PrefValueType.LONG)
    public static final String NOTIFICATION_LAST_SCAN_TIME = "notification_last_scan_time";

    /**
     * A count stored as LONG, so it is read and written with the long accessors rather than the
     * int ones.
     */
    @SharedPrefKey(type = PrefValueType.LONG)
    public static final String HOME_OPEN_COUNT = "home_open_count";
    @SharedPrefKey(type = PrefValueType.LONG)
    public static final String SMART_LOCK_GUIDE_PAGE_INTERVAL = "smart_lock_guide_page_interval";
    @SharedPrefKey(type = PrefValueType.LONG)
    public static final String SMART_LOCK_GUIDE_DIALOG_INTERVAL =
            "smart_lock_guide_dialog_interval";

}
