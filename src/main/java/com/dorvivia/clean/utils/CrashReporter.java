/*
 * Holds the JSON shapes for a crash report exchange. The request carries device info, client info
 * and stack-trace text under the keys fixed by the JSONField annotations, and the response holds a
 * single integer status. Both types are private and nested, so only code inside CrashReporter can
 * build or read them.
 */
package com.dorvivia.clean.utils;

import com.alibaba.fastjson.annotation.JSONField;
import com.dorvivia.clean.model.AdClientInfo;
import com.dorvivia.clean.model.DeviceInfo;

public final class CrashReporter {
    /**
     * The JSONField names set the JSON keys independently of the field names. The public getters
     * and setters give fastjson bean-style access to the private fields.
     */
    private static class Request implements EscapeProguard {
        @JSONField(name = "deviceInfo")
        private DeviceInfo deviceInfo;

        @JSONField(name = "clientInfo")
        private AdClientInfo clientInfo;

        @JSONField(name = "stacktrace")
        private String stacktrace;

        public DeviceInfo getDeviceInfo() {
            return deviceInfo;
        }

        public void setDeviceInfo(DeviceInfo deviceInfo) {
            this.deviceInfo = deviceInfo;
        }

        public AdClientInfo getClientInfo() {
            return clientInfo;
        }

        public void setClientInfo(AdClientInfo clientInfo) {
            this.clientInfo = clientInfo;
        }

        public String getStacktrace() {
            return stacktrace;
        }

        public void setStacktrace(String stacktrace) {
            this.stacktrace = stacktrace;
        }
    }
    /**
     * Parsed reply containing only the integer under the key status; if that key is absent, the
     * field keeps Java's default of 0.
     */
    private static class Response implements EscapeProguard {

        @JSONField(name = "status")
        private int status;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
