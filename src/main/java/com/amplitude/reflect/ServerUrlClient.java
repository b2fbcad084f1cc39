package com.amplitude.reflect;

import android.util.Log;

import com.amplitude.api.AmplitudeClient;

/**
 * 使SDK可使用非default的（即SDK默认的）endpoint（通过耦合SDK内部实现的方式）。
 */
public final class ServerUrlClient extends AmplitudeClient {
    public final void setEndpointUrl(String url) {
        try {
            // Looks up the field named url in this class or the nearest superclass that declares
            // it; any failure is only logged.
            ReflectionUtils.findField(this, "url").set(this, url);
            Log.d("LBE-Sec", "setUrl success");
        } catch (Exception e) {
            Log.e("LBE-Sec", Log.getStackTraceString(e));
        }

    }
}
