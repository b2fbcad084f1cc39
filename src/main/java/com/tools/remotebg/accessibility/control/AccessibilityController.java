package com.tools.remotebg.accessibility.control;

/**
 * Process-wide handle on the accessibility service's dispose interface. The service is set by
 * AccessibilityAutoBind once SleepAccessibilityService is connected; null until then.
 */
public final class AccessibilityController {
    private static AccessibilityController instance;
    public IDisposeService service;

    public static synchronized AccessibilityController getInstance() {
        if (instance == null) {
            instance = new AccessibilityController();
        }
        return instance;
    }

    /**
     * Gives the Settings pages back to the user: any pass the accessibility service is running
     * stops.
     */
    public void enable() {
        try {
            if (service != null) {
                service.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
