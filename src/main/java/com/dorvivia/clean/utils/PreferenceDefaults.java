package com.dorvivia.clean.utils;

import java.util.Map;

public final class PreferenceDefaults {
    /**
     * Fills the map with the default value for each preference key.
     */
    public static final class DefaultValuesFiller implements PreferenceHelper.DefaultsProvider {
        @Override
        public final void fillDefaults(Map<String, Object> paramMap) {
            // Strings default to empty and timestamps to 0.
            paramMap.put("latest_crash_pkg", "");
            paramMap.put("latest_launch_pkg", "");
            // The boxed type is fixed per key: exit_by_back_home_times and boost_count are
            // Integer, while home_open_count is Long.
            paramMap.put("exit_by_back_home_times", Integer.valueOf(0));
            paramMap.put("has_shown", Boolean.valueOf(false));
            paramMap.put("is_smart_lock_enable", Boolean.valueOf(false));
            paramMap.put("is_notification_clean_enable", Boolean.valueOf(true));
            paramMap.put("has_init_notification_database", Boolean.valueOf(false));
            paramMap.put("is_notification_toolbar_enable", Boolean.valueOf(true));

            paramMap.put("is_notification_charging_reminder_enable", Boolean.valueOf(true));
            paramMap.put("is_notification_battery_reminder_enable", Boolean.valueOf(true));
            paramMap.put("is_notification_clean_reminder_enable", Boolean.valueOf(true));
            paramMap.put("is_notification_memory_reminder_enable", Boolean.valueOf(true));
            paramMap.put("is_notification_temperature_reminder_enable", Boolean.valueOf(true));

            // All of these last-time values start at 0L.
            paramMap.put("send_charging_complete_last_time", Long.valueOf(0L));
            paramMap.put("send_low_battery_last_time", Long.valueOf(0L));
            paramMap.put("send_junk_clean_last_time", Long.valueOf(0L));
            paramMap.put("send_boost_last_time", Long.valueOf(0L));
            paramMap.put("send_cpu_temperature_last_time", Long.valueOf(0L));
            paramMap.put("send_smart_lock_last_time", Long.valueOf(0L));

            paramMap.put("send_notification_center_time", Long.valueOf(0L));

            paramMap.put("white_list_version", Integer.valueOf(0));
            paramMap.put("send_error_report", Boolean.valueOf(true));
            paramMap.put("last_clean_junk_time", Long.valueOf(0L));
            paramMap.put("home_open_count", Long.valueOf(0L));

            paramMap.put("last_one_key_boost_time", Long.valueOf(0L));

            paramMap.put("last_battery_save_time", Long.valueOf(0L));

            paramMap.put("ad_channel_net_work", "");
            paramMap.put("ad_channel_campaign", "");
            paramMap.put("ad_channel_ad_group", "");

            paramMap.put("has_log_apps_flyer_attribution", Boolean.valueOf(false));

            paramMap.put("is_ratting_card_to_gp", Boolean.valueOf(false));

            paramMap.put("exit_by_back_count", Integer.valueOf(0));


            paramMap.put("is_first_use_boost", Boolean.valueOf(true));
            paramMap.put("is_first_use_junk", Boolean.valueOf(true));
            paramMap.put("is_first_use_battery", Boolean.valueOf(true));
            paramMap.put("last_auto_clean_time", Long.valueOf(0L));
            paramMap.put("lockscreen_ad_load_time", Long.valueOf(0L));
            paramMap.put("version_code", Integer.valueOf(0));

            paramMap.put("last_scan_time", Long.valueOf(0L));

            paramMap.put("boost_count", Integer.valueOf(0));

            paramMap.put("first_launch_time", Long.valueOf(0L));

            paramMap.put("notification_last_scan_time", Long.valueOf(0L));


            // Long.valueOf(0) widens the int literal, so this is still stored as a Long.
            paramMap.put("last_show_time_upgrade_dialog", Long.valueOf(0));
            paramMap.put("version_notify_recorded", Integer.valueOf(0));
            paramMap.put("self_update_info", "");

            paramMap.put("last_show_time_for_home_and_middle_page", Long.valueOf(0));
            paramMap.put("last_check_update_time", Long.valueOf(0));
            // version_notify_recorded is put twice with the same 0, so this second put changes
            // nothing.
            paramMap.put("version_notify_recorded", Integer.valueOf(0));


            paramMap.put("has_show_guide_page",Boolean.valueOf(false));
            paramMap.put("has_show_guide_dialog", Boolean.valueOf(false));

            paramMap.put("app_policy_json", "");
            paramMap.put("app_policy_last_update_time", Long.valueOf(0L));


            // The dialog interval default, 2880, is twice the page interval default, 1440.
            paramMap.put("smart_lock_guide_dialog_interval", Long.valueOf(2880L));
            paramMap.put("smart_lock_guide_page_interval", Long.valueOf(1440L));

            paramMap.put("has_track_user_lock_screen", Boolean.valueOf(false));
            paramMap.put("has_show_red_dot", Boolean.valueOf(false));
            // app_policy_json is put again with the same empty string, which leaves the map
            // unchanged.
            paramMap.put("app_policy_json", "");


            paramMap.put("is_notification_card_clicked", Boolean.valueOf(false));
            paramMap.put("has_notification_white_list_init", Boolean.valueOf(false));
            paramMap.put("is_notification_toggle_checked", Boolean.valueOf(true));

            paramMap.put("lock_screen_has_show_red_dot", Boolean.valueOf(false));




            paramMap.put("current_operation", Integer.valueOf(0));
            paramMap.put("lockscreen_set_page", Integer.valueOf(0));

            paramMap.put("latest_report_build_config_time", Long.valueOf(0));

            // These two default to -1, unlike the other integer keys, which start at 0.
            paramMap.put("currentNotifyTypeGroup1", Integer.valueOf(-1));
            paramMap.put("currentNotifyTypeGroup2", Integer.valueOf(-1));


            paramMap.put("interstitialad_last_show_time", Long.valueOf(0L));

            paramMap.put("app_lock_key", "");
            // The literal false is autoboxed to Boolean, matching the other flags.
            paramMap.put("has_init_package_dependency", false);
            paramMap.put("app_lock_item_status_change", false);

        }
    }
}
