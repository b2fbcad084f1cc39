package com.dorvivia.clean.network;

import java.io.IOException;

/**
 * Protocol buffer messages. Each case label is a wire tag, (field number << 3) | wire type, e.g. 8
 * = (1 << 3) | 0 for varint field 1 and 18 = (2 << 3) | 2 for length-delimited field 2. These
 * numbers must match the field numbers used by the writers.
 */
public interface ApiProtos {

    public final static class StatusEnvelope extends com.google.a.a.e {

        public int code = 0;
        public DeviceInfoMessage info = null;

        @Override
        public final com.google.a.a.e a(com.google.a.a.a input) throws IOException {
            int tag;
            // Reads until a tag of 0. For an unknown tag, a false result from com.google.a.a.g.a
            // stops parsing and keeps the fields read so far.
            while ((tag = input.a()) != 0) {
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        code = input.e();
                        continue;
                    case 18:
                        // If field 2 appears again, the existing instance is reused instead of
                        // being replaced.
                        if (info == null) {
                            info = new DeviceInfoMessage();
                        }
                        input.a(info);
                        continue;
                    default:
                        if (!com.google.a.a.g.a(input, tag)) {
                            return this;
                        }
                }
            }
            return this;
        }

        public StatusEnvelope() {
            o = -1;
        }

        @Override
        public final void a(com.google.a.a.b output) throws java.io.IOException {
            // code is always written, even when 0. info is written only when set.
            output.a(1, code);
            if (info != null) {
                output.a(2, info);
            }
            super.a(output);
        }

        @Override
        protected final int a() {
            // Must count exactly the fields the writer emits under the same conditions, or the
            // size will not match the bytes written.
            int size = super.a();
            size += com.google.a.a.b.b(1, code);
            if (info != null) {
                size += com.google.a.a.b.b(2, info);
            }
            return size;
        }
    }

    /**
     * Tags 10, 18, 24, 34, 42, 50 and 56 map to fields 1 through 7. Fields 3 and 7 are varints;
     * the rest are strings.
     */
    public final static class ApiEntryMessage extends com.google.a.a.e {

        public String apiName = "";
        public String apiValue = "";
        public int apiType = 0;
        public String publicKeyHint = "";
        public String description = "";
        public String checksum = "";
        public int retryCount = 0;

        @Override
        public final com.google.a.a.e a(com.google.a.a.a input) throws IOException {
            int tag;
            while ((tag = input.a()) != 0) {
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        apiName = input.c();
                        continue;
                    case 18:
                        apiValue = input.c();
                        continue;
                    case 24:
                        apiType = input.e();
                        continue;
                    case 34:
                        publicKeyHint = input.c();
                        continue;
                    case 42:
                        description = input.c();
                        continue;
                    case 50:
                        checksum = input.c();
                        continue;
                    case 56:
                        retryCount = input.e();
                        continue;
                    default:
                        if (!com.google.a.a.g.a(input, tag)) {
                            return this;
                        }
                }
            }
            return this;
        }

        public ApiEntryMessage() {
            o = -1;
        }

        @Override
        public final void a(com.google.a.a.b output) throws java.io.IOException {
            // Fields 1 to 5 are always written, even when empty or zero. Fields 6 and 7 are
            // written only when they differ from their defaults.
            output.a(1, apiName);
            output.a(2, apiValue);
            output.a(3, apiType);
            output.a(4, publicKeyHint);
            output.a(5, description);
            if (!checksum.equals("")) {
                output.a(6, checksum);
            }
            if (retryCount != 0) {
                output.a(7, retryCount);
            }
            super.a(output);
        }

        @Override
        protected final int a() {
            // Conditions must mirror the writer above field by field.
            int size = super.a();
            size += com.google.a.a.b.b(1, apiName);
            size += com.google.a.a.b.b(2, apiValue);
            size += com.google.a.a.b.b(3, apiType);
            size += com.google.a.a.b.b(4, publicKeyHint);
            size += com.google.a.a.b.b(5, description);
            if (!checksum.equals("")) {
                size += com.google.a.a.b.b(6, checksum);
            }
            if (retryCount != 0) {
                size += com.google.a.a.b.b(7, retryCount);
            }
            return size;
        }
    }

    /**
     * Field 9 (tag 72) is a varint. All other fields are strings, e.g. field 11 has tag (11 << 3)
     * | 2 = 90.
     */
    public final static class ClientInfoMessage extends com.google.a.a.e {

        public String pkgName = "";
        public String versionName = "";
        public String fileMd5 = "";
        public String signatureMd5 = "";
        public String channel = "";
        public String installer = "";
        public String gpCountry = "";
        public String psGpCountry = "";
        public int versionCode = 0;
        public String userGroupId = "";
        public String clientId = "";

        @Override
        public final com.google.a.a.e a(com.google.a.a.a input) throws IOException {
            int tag;
            while ((tag = input.a()) != 0) {
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        pkgName = input.c();
                        continue;
                    case 18:
                        versionName = input.c();
                        continue;
                    case 26:
                        fileMd5 = input.c();
                        continue;
                    case 34:
                        signatureMd5 = input.c();
                        continue;
                    case 42:
                        channel = input.c();
                        continue;
                    case 50:
                        installer = input.c();
                        continue;
                    case 58:
                        gpCountry = input.c();
                        continue;
                    case 66:
                        psGpCountry = input.c();
                        continue;
                    case 72:
                        versionCode = input.e();
                        continue;
                    case 82:
                        userGroupId = input.c();
                        continue;
                    case 90:
                        clientId = input.c();
                        continue;
                    default:
                        if (!com.google.a.a.g.a(input, tag)) {
                            return this;
                        }
                }
            }
            return this;
        }

        public ClientInfoMessage() {
            o = -1;
        }

        @Override
        public final void a(com.google.a.a.b output) throws java.io.IOException {
            // Fields 1 to 5 and field 10 are always written. Fields 6 to 9 and 11 are skipped at
            // their default empty or zero value.
            output.a(1, pkgName);
            output.a(2, versionName);
            output.a(3, fileMd5);
            output.a(4, signatureMd5);
            output.a(5, channel);
            if (!installer.equals("")) {
                output.a(6, installer);
            }
            if (!gpCountry.equals("")) {
                output.a(7, gpCountry);
            }
            if (!psGpCountry.equals("")) {
                output.a(8, psGpCountry);
            }
            if (versionCode != 0) {
                output.a(9, versionCode);
            }
            output.a(10, userGroupId);
            if (!clientId.equals("")) {
                output.a(11, clientId);
            }
            super.a(output);
        }

        @Override
        protected final int a() {
            // Conditions must mirror the writer above, including the unconditional field 10.
            int size = super.a();
            size += com.google.a.a.b.b(1, pkgName);
            size += com.google.a.a.b.b(2, versionName);
            size += com.google.a.a.b.b(3, fileMd5);
            size += com.google.a.a.b.b(4, signatureMd5);
            size += com.google.a.a.b.b(5, channel);
            if (!installer.equals("")) {
                size += com.google.a.a.b.b(6, installer);
            }
            if (!gpCountry.equals("")) {
                size += com.google.a.a.b.b(7, gpCountry);
            }
            if (!psGpCountry.equals("")) {
                size += com.google.a.a.b.b(8, psGpCountry);
            }
            if (versionCode != 0) {
                size += com.google.a.a.b.b(9, versionCode);
            }
            size += com.google.a.a.b.b(10, userGroupId);
            if (!clientId.equals("")) {
                size += com.google.a.a.b.b(11, clientId);
            }
            return size;
        }
    }

    /**
     * Tags 56 and 72 are varint booleans (fields 7 and 9). Tag 64 is the varint timezone offset
     * (field 8).
     */
    public final static class DeviceInfoMessage extends com.google.a.a.e {

        public int sdkLevel = 0;
        public String androidId = "";
        public String deviceCountry = "";
        public String networkCountry = "";
        public String configLanguage = "";
        public int networkType = 0;
        public boolean rtl = false;
        public int timezoneOffset = 0;
        public boolean tablet = false;

        @Override
        public final com.google.a.a.e a(com.google.a.a.a input) throws IOException {
            int tag;
            while ((tag = input.a()) != 0) {
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        sdkLevel = input.e();
                        continue;
                    case 18:
                        androidId = input.c();
                        continue;
                    case 26:
                        deviceCountry = input.c();
                        continue;
                    case 34:
                        networkCountry = input.c();
                        continue;
                    case 42:
                        configLanguage = input.c();
                        continue;
                    case 48:
                        networkType = input.e();
                        continue;
                    case 56:
                        rtl = input.b();
                        continue;
                    case 64:
                        timezoneOffset = input.e();
                        continue;
                    case 72:
                        tablet = input.b();
                        continue;
                    default:
                        if (!com.google.a.a.g.a(input, tag)) {
                            return this;
                        }
                }
            }
            return this;
        }

        public DeviceInfoMessage() {
            o = -1;
        }

        @Override
        public final void a(com.google.a.a.b output) throws java.io.IOException {
            // Fields 1 to 6 are always written. rtl and tablet are written only when true, and
            // timezoneOffset only when non-zero.
            output.a(1, sdkLevel);
            output.a(2, androidId);
            output.a(3, deviceCountry);
            output.a(4, networkCountry);
            output.a(5, configLanguage);
            output.a(6, networkType);
            if (rtl) {
                output.a(7, rtl);
            }
            if (timezoneOffset != 0) {
                output.a(8, timezoneOffset);
            }
            if (tablet) {
                output.a(9, tablet);
            }
            super.a(output);
        }

        @Override
        protected final int a() {
            // Conditions must mirror the writer above.
            int size = super.a();
            size += com.google.a.a.b.b(1, sdkLevel);
            size += com.google.a.a.b.b(2, androidId);
            size += com.google.a.a.b.b(3, deviceCountry);
            size += com.google.a.a.b.b(4, networkCountry);
            size += com.google.a.a.b.b(5, configLanguage);
            size += com.google.a.a.b.b(6, networkType);
            if (rtl) {
                // A true boolean costs its tag plus one byte of value.
                size += com.google.a.a.b.a(7) + 1;
            }
            if (timezoneOffset != 0) {
                size += com.google.a.a.b.b(8, timezoneOffset);
            }
            if (tablet) {
                size += com.google.a.a.b.a(9) + 1;
            }
            return size;
        }
    }

    /**
     * Both sub-messages are optional and are left out when null. header is an ApiEntryMessage and
     * payload a ClientInfoMessage.
     */
    public final static class ApiReplyMessage extends com.google.a.a.e {

        public ApiEntryMessage header = null;
        public ClientInfoMessage payload = null;

        @Override
        public final com.google.a.a.e a(com.google.a.a.a input) throws IOException {
            int tag;
            while ((tag = input.a()) != 0) {
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        // If field 1 or field 2 appears again, the existing instance is reused.
                        if (header == null) {
                            header = new ApiEntryMessage();
                        }
                        input.a(header);
                        continue;
                    case 18:
                        if (payload == null) {
                            payload = new ClientInfoMessage();
                        }
                        input.a(payload);
                        continue;
                    default:
                        if (!com.google.a.a.g.a(input, tag)) {
                            return this;
                        }
                }
            }
            return this;
        }

        public ApiReplyMessage() {
            o = -1;
        }

        @Override
        public final void a(com.google.a.a.b output) throws java.io.IOException {
            if (header != null) {
                output.a(1, header);
            }
            if (payload != null) {
                output.a(2, payload);
            }
            super.a(output);
        }

        @Override
        protected final int a() {
            // Must count only the sub-messages the writer emits.
            int size = super.a();
            if (header != null) {
                size += com.google.a.a.b.b(1, header);
            }
            if (payload != null) {
                size += com.google.a.a.b.b(2, payload);
            }
            return size;
        }
    }

}
