package com.tools.remotebg.accessibility.remotebg;

import android.os.IBinder;

import com.tools.ipc.AutoBind;
import com.tools.remotebg.accessibility.control.AccessibilityController;
import com.tools.remotebg.accessibility.control.IDisposeService;

/**
 * Registered in BinderCache as "accessibility_service" (DroidCleanService). SleepAccessibilityService
 * hands its dispose binder to it once connected, which sets AccessibilityController.service.
 */
public final class AccessibilityAutoBind extends AutoBind.AutoBindStub {
    @Override
    public void bind(IBinder binder) {
        AccessibilityController.getInstance().service = IDisposeService.Stub.asInterface(binder);
    }
}
