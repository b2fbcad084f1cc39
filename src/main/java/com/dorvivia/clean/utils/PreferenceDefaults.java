/*
 * Supplies the default value for each preference key by putting it into a map the caller passes
 * in, as PreferenceHelper.DefaultsProvider requires. The boxed type of each default is fixed per
 * key: String for names and JSON, Integer for counters and versions, Long for times and a few
 * counters such as home_open_count, and Boolean for flags. A put on a key already in the map
 * replaces its value, so a key repeated further down ends up with the later value.
 */
package com.dorvivia.clean.utils;

import java.util.Map;

public final class PreferenceDefaults {
    public static final class DefaultValuesFiller implements PreferenceHelper.DefaultsProvider {
        @Override
        public final void fillDefaults(Map<String, Object> defaults) {
            // Text keys default to an empty string rather than null.
            defaults.put("latest_crash_pkg", "");
            defaults.put("latest_launch_pkg", "");
            defaults.put("exit_by_back_home_times", Integer.valueOf(0));
            defaults.put("has_shown", Boolean.valueOf(false));
            defaults.put("is_smart_lock_enable", Boolean.valueOf(false));
            defaults.put("is_notification_clean_enable", Boolean.valueOf(true));
            defaults.put("has_init_notification_database", Boolean.valueOf(false));
            defaults.put("is_notification_toolbar_enable", Boolean.valueOf(true));

            // All five reminder toggles default to enabled.
            defaults.put("is_notification_charging_reminder_enable", Boolean.valueOf(true));
            defaults.put("is_notification_battery_reminder_enable", Boolean.valueOf(true));
            defaults.put("is_notification_clean_reminder_enable", Boolean.valueOf(true));
            defaults.put("is_notification_memory_reminder_enable", Boolean.valueOf(true));
            defaults.put("is_notification_temperature_reminder_enable", Boolean.valueOf(true));

            defaults.put("send_charging_complete_last_time", Long.valueOf(0L));
            defaults.put("send_low_battery_last_time", Long.valueOf(0L));
            defaults.put("send_junk_clean_last_time", Long.valueOf(0L));
            defaults.put("send_boost_last_time", Long.valueOf(0L));
            defaults.put("send_cpu_temperature_last_time", Long.valueOf(0L));
            defaults.put("send_smart_lock_last_time", Long.valueOf(0L));

            defaults.put("send_notification_center_time", Long.valueOf(0L));

            defaults.put("white_list_version", Integer.valueOf(0));
            defaults.put("send_error_report", Boolean.valueOf(true));
            defaults.put("last_clean_junk_time", Long.valueOf(0L));
            defaults.put("home_open_count", Long.valueOf(0L));

            defaults.put("last_one_key_boost_time", Long.valueOf(0L));

            defaults.put("last_battery_save_time", Long.valueOf(0L));

            defaults.put("ad_channel_net_work", "");
            defaults.put("ad_channel_campaign", "");
            defaults.put("ad_channel_ad_group", "");

            defaults.put("has_log_apps_flyer_attribution", Boolean.valueOf(false));

            defaults.put("is_ratting_card_to_gp", Boolean.valueOf(false));

            defaults.put("exit_by_back_count", Integer.valueOf(0));


            // The is_first_use_* flags start true, unlike the has_* flags, which start false.
            defaults.put("is_first_use_boost", Boolean.valueOf(true));
            defaults.put("is_first_use_junk", Boolean.valueOf(true));
            defaults.put("is_first_use_battery", Boolean.valueOf(true));
            defaults.put("last_auto_clean_time", Long.valueOf(0L));
            defaults.put("lockscreen_ad_load_time", Long.valueOf(0L));
            defaults.put("version_code", Integer.valueOf(0));

            defaults.put("last_scan_time", Long.valueOf(0L));

            defaults.put("boost_count", Integer.valueOf(0));

            defaults.put("first_launch_time", Long.valueOf(0L));

            defaults.put("notification_last_scan_time", Long.valueOf(0L));


            // Long.valueOf(0) with an int literal widens the argument to long, giving the same
            // Long 0 as 0L.
            defaults.put("last_show_time_upgrade_dialog", Long.valueOf(0));
            defaults.put("version_notify_recorded", Integer.valueOf(0));
            defaults.put("self_update_info", "");

            defaults.put("last_show_time_for_home_and_middle_page", Long.valueOf(0));
            defaults.put("last_check_update_time", Long.valueOf(0));
            // version_notify_recorded is put again with the same Integer 0, so the map does not
            // change.
            defaults.put("version_notify_recorded", Integer.valueOf(0));


            defaults.put("has_show_guide_page",Boolean.valueOf(false));
            defaults.put("has_show_guide_dialog", Boolean.valueOf(false));

            defaults.put("app_policy_json", "");
            defaults.put("app_policy_last_update_time", Long.valueOf(0L));


            // Unlike most entries, these two intervals start non-zero, at 2880 and 1440.
            defaults.put("smart_lock_guide_dialog_interval", Long.valueOf(2880L));
            defaults.put("smart_lock_guide_page_interval", Long.valueOf(1440L));

            defaults.put("has_track_user_lock_screen", Boolean.valueOf(false));
            defaults.put("has_show_red_dot", Boolean.valueOf(false));
            // app_policy_json is put a second time with the same empty string.
            defaults.put("app_policy_json", "");


            defaults.put("is_notification_card_clicked", Boolean.valueOf(false));
            defaults.put("has_notification_white_list_init", Boolean.valueOf(false));
            defaults.put("is_notification_toggle_checked", Boolean.valueOf(true));

            defaults.put("lock_screen_has_show_red_dot", Boolean.valueOf(false));




            defaults.put("current_operation", Integer.valueOf(0));
            defaults.put("lockscreen_set_page", Integer.valueOf(0));

            defaults.put("latest_report_build_config_time", Long.valueOf(0));

            // These two keys start at -1 instead of 0.
            defaults.put("currentNotifyTypeGroup1", Integer.valueOf(-1));
            defaults.put("currentNotifyTypeGroup2", Integer.valueOf(-1));


            defaults.put("interstitialad_last_show_time", Long.valueOf(0L));

            defaults.put("app_lock_key", "");
            // The bare false is autoboxed to the same Boolean that Boolean.valueOf(false) returns.
            defaults.put("has_init_package_dependency", false);
            defaults.put("app_lock_item_status_change", false);

        }
    }
}
