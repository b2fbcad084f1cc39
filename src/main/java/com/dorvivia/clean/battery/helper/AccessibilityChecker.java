/*
 * Reports whether SleepAccessibilityService is enabled for this app. It first looks for the
 * service's ID among the services AccessibilityManager lists as enabled. If none matches, it reads
 * the secure setting that lists enabled services, but only when accessibility is switched on. Both
 * checks read only system state, so the class keeps no fields.
 */
package com.dorvivia.clean.battery.helper;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityManager;

import com.tools.remotebg.accessibility.remotebg.SleepAccessibilityService;

import java.util.List;

public final class AccessibilityChecker {
    public static boolean isAccessibilityEnabled(Context context) {
        // The mask -1 asks for enabled services of every feedback type, not just one.
        List<AccessibilityServiceInfo> enabledAccessibilityServiceList = ((AccessibilityManager) context.getSystemService("accessibility"))
                .getEnabledAccessibilityServiceList(-1);
        String packageName = context.getPackageName();
        // The short form comes only when the class name contains the package name: package "a.b"
        // and class "a.b.S" give "a.bS".replace step as "a.b" + "/.S" = "a.b/.S". Otherwise the
        // full class name is appended with no slash.
        String serviceId = packageName + SleepAccessibilityService.class.getName().replace(packageName, "/");
        boolean found = false;
        for (AccessibilityServiceInfo info : enabledAccessibilityServiceList) {
            // The flag is rewritten on each entry, but the break on the first match keeps it true.
            // A null entry counts as no match.
            found = info != null && TextUtils.equals(serviceId, info.getId());
            if (found) {
                break;
            }
        }
        // The settings check runs only when the manager's list gave no match.
        return found || isAccessibilityEnabledInSettings(context);
    }

    private static boolean isAccessibilityEnabledInSettings(Context context) {
        boolean enabled = false;
        // The settings entries use the full "package/canonical class" form and are compared
        // ignoring case.
        String serviceName = context.getPackageName() + "/" + SleepAccessibilityService.class.getCanonicalName();
        int accessibilityEnabled;
        try {
            accessibilityEnabled = Settings.Secure.getInt(context.getApplicationContext().getContentResolver(), "accessibility_enabled");
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            // A missing setting counts as accessibility off, so the service list is never read.
            accessibilityEnabled = 0;
        }
        // Entries in the secure setting are separated by ':'.
        TextUtils.SimpleStringSplitter simpleStringSplitter = new TextUtils.SimpleStringSplitter(':');
        if (accessibilityEnabled == 1) {
            String string = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), "enabled_accessibility_services");
            if (string != null) {
                simpleStringSplitter.setString(string);
                while (simpleStringSplitter.hasNext()) {
                    if (simpleStringSplitter.next().equalsIgnoreCase(serviceName)) {
                        enabled = true;
                        break;
                    }
                }
            }
        }
        return enabled;
    }
}
