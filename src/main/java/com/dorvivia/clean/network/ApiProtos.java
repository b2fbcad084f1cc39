/*
 * Defines five protobuf nano message types inside one interface: StatusEnvelope wraps a
 * DeviceInfoMessage, ApiReplyMessage wraps an ApiEntryMessage and a ClientInfoMessage, and the
 * other two hold only scalar and string fields. Each type decodes through mergeFrom, which
 * switches on the wire tag (field number shifted left three bits, ORed with the wire type). Each
 * encodes through writeTo, and computeSerializedSize must predict exactly the bytes writeTo emits.
 * The library caches that count, and a parent writes a child's count as the child's length prefix,
 * so a field that is written but not counted, or counted but not written, corrupts the encoded
 * output. The messages are mutable holders with public fields and no locking.
 */
package com.dorvivia.clean.network;

import java.io.IOException;

public interface ApiProtos {

    /**
     * Carries an int status as field 1 and an optional nested DeviceInfoMessage as field 2.
     */
    public final static class StatusEnvelope extends com.google.protobuf.nano.MessageNano {

        /**
         * Field 1, varint. writeTo always emits it, and mergeFrom leaves it at 0 when it is
         * absent, so a decoded 0 does not show whether the field was sent.
         */
        public int status = 0;
        /**
         * Field 2. Null means absent; mergeFrom creates the object the first time it reads field
         * 2.
         */
        public DeviceInfoMessage selfUpdate = null;

        @Override
        public final com.google.protobuf.nano.MessageNano mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws IOException {
            int tag;
            // Reads until a tag of 0. For an unknown tag, a false result from parseUnknownField
            // stops parsing and keeps the fields read so far.
            while ((tag = input.readTag()) != 0) {
                switch (tag) {
                    case 0:
                        return this;
                    // Tag 8 is field 1 with wire type 0 (varint): 1 << 3 | 0.
                    case 8:
                        status = input.readInt32();
                        continue;
                    // Tag 18 is field 2 with wire type 2 (length-delimited): 2 << 3 | 2. Because
                    // an existing selfUpdate is reused, a second field 2, or a mergeFrom into an
                    // envelope that is already filled, merges into the old child instead of
                    // replacing it.
                    case 18:
                        if (selfUpdate == null) {
                            selfUpdate = new DeviceInfoMessage();
                        }
                        input.readMessage(selfUpdate);
                        continue;
                    // parseUnknownField skips the field without storing it, so unknown data is
                    // dropped when the message is written again.
                    default:
                        if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                }
            }
            return this;
        }

        /**
         * A cachedSize of -1 marks the serialized size as not yet computed, so the library's
         * cached-size lookup calls computeSerializedSize on first use.
         */
        public StatusEnvelope() {
            cachedSize = -1;
        }

        @Override
        public final void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws java.io.IOException {
            // status is always written, even when 0. selfUpdate is written only when set.
            output.writeInt32(1, status);
            if (selfUpdate != null) {
                output.writeMessage(2, selfUpdate);
            }
            // Appends whatever the base class writes after this message's own fields;
            // computeSerializedSize starts from the base count to match.
            super.writeTo(output);
        }

        @Override
        protected final int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Counted unconditionally, as in writeTo. A status of 0 adds 2 bytes: one tag byte and
            // one value byte. A negative status is sign-extended to a 10-byte varint, which makes
            // 11 bytes.
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt32Size(1, status);
            if (selfUpdate != null) {
                // computeMessageSize counts the tag, the length prefix and the child's own
                // serialized size.
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeMessageSize(2, selfUpdate);
            }
            return size;
        }
    }

    /**
     * Seven-field message. Fields 1 to 5 are written even when they are empty or zero;
     * installerPackage and retryCount are written only when they differ from their defaults.
     */
    public final static class ApiEntryMessage extends com.google.protobuf.nano.MessageNano {

        /**
         * String fields start as "" and must stay non-null: writeTo calls equals on
         * installerPackage, so a null there throws NullPointerException.
         */
        public String packageName = "";
        public String versionName = "";
        public int versionCode = 0;
        public String edition = "";
        public String channel = "";
        public String installerPackage = "";
        public int retryCount = 0;

        @Override
        public final com.google.protobuf.nano.MessageNano mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws IOException {
            int tag;
            // Every string tag below ends in wire type 2 and every int tag in wire type 0. For
            // example, 56 is 7 << 3 | 0 for retryCount.
            while ((tag = input.readTag()) != 0) {
                switch (tag) {
                    case 0:
                        return this;
                    // If a field number appears twice, the later value overwrites the earlier one.
                    case 10:
                        packageName = input.readString();
                        continue;
                    case 18:
                        versionName = input.readString();
                        continue;
                    case 24:
                        versionCode = input.readInt32();
                        continue;
                    case 34:
                        edition = input.readString();
                        continue;
                    case 42:
                        channel = input.readString();
                        continue;
                    case 50:
                        installerPackage = input.readString();
                        continue;
                    case 56:
                        retryCount = input.readInt32();
                        continue;
                    default:
                        if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                }
            }
            return this;
        }

        public ApiEntryMessage() {
            cachedSize = -1;
        }

        @Override
        public final void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws java.io.IOException {
            // An empty packageName still takes 2 bytes on the wire: tag byte 10 followed by a zero
            // length.
            output.writeString(1, packageName);
            output.writeString(2, versionName);
            output.writeInt32(3, versionCode);
            output.writeString(4, edition);
            output.writeString(5, channel);
            // Skipping "" loses nothing on decode, because mergeFrom leaves an absent field at its
            // "" default.
            if (!installerPackage.equals("")) {
                output.writeString(6, installerPackage);
            }
            if (retryCount != 0) {
                output.writeInt32(7, retryCount);
            }
            super.writeTo(output);
        }

        @Override
        protected final int computeSerializedSize() {
            // Each condition here must match its twin in writeTo. For example, with retryCount at
            // 0 neither method includes field 7.
            int size = super.computeSerializedSize();
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(1, packageName);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(2, versionName);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt32Size(3, versionCode);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(4, edition);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(5, channel);
            if (!installerPackage.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(6, installerPackage);
            }
            if (retryCount != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt32Size(7, retryCount);
            }
            return size;
        }
    }

    /**
     * Eleven-field client description. Fields 1 to 5 and field 10 are always written; fields 6 to
     * 9 and field 11 are written only when non-empty or non-zero.
     */
    public final static class ClientInfoMessage extends com.google.protobuf.nano.MessageNano {

        public String androidId = "";
        public String country = "";
        public String networkCountry = "";
        public String language = "";
        public String model = "";
        public String manufacturer = "";
        public String fingerprint = "";
        public String localeLanguage = "";
        /**
         * Field 9, varint. It is written only when non-zero, so 0 and absent decode the same way.
         */
        public int sdkInt = 0;
        public String deviceId = "";
        public String clientId = "";

        @Override
        public final com.google.protobuf.nano.MessageNano mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws IOException {
            int tag;
            // Tags step by 8 per field number. String field n uses n * 8 + 2 (82 for field 10),
            // and sdkInt, field 9, uses 9 * 8 + 0 = 72.
            while ((tag = input.readTag()) != 0) {
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        androidId = input.readString();
                        continue;
                    case 18:
                        country = input.readString();
                        continue;
                    case 26:
                        networkCountry = input.readString();
                        continue;
                    case 34:
                        language = input.readString();
                        continue;
                    case 42:
                        model = input.readString();
                        continue;
                    case 50:
                        manufacturer = input.readString();
                        continue;
                    case 58:
                        fingerprint = input.readString();
                        continue;
                    case 66:
                        localeLanguage = input.readString();
                        continue;
                    case 72:
                        sdkInt = input.readInt32();
                        continue;
                    case 82:
                        deviceId = input.readString();
                        continue;
                    case 90:
                        clientId = input.readString();
                        continue;
                    default:
                        if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                }
            }
            return this;
        }

        public ClientInfoMessage() {
            cachedSize = -1;
        }

        @Override
        public final void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws java.io.IOException {
            output.writeString(1, androidId);
            output.writeString(2, country);
            output.writeString(3, networkCountry);
            output.writeString(4, language);
            output.writeString(5, model);
            // The three optional strings below are omitted when empty and come back as "" on
            // decode.
            if (!manufacturer.equals("")) {
                output.writeString(6, manufacturer);
            }
            if (!fingerprint.equals("")) {
                output.writeString(7, fingerprint);
            }
            if (!localeLanguage.equals("")) {
                output.writeString(8, localeLanguage);
            }
            if (sdkInt != 0) {
                output.writeInt32(9, sdkInt);
            }
            // deviceId is written even when empty, unlike clientId after it.
            output.writeString(10, deviceId);
            if (!clientId.equals("")) {
                output.writeString(11, clientId);
            }
            super.writeTo(output);
        }

        @Override
        protected final int computeSerializedSize() {
            // Mirrors writeTo field by field: fields 1 to 5 and 10 are always counted, the others
            // only under the same conditions as in writeTo.
            int size = super.computeSerializedSize();
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(1, androidId);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(2, country);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(3, networkCountry);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(4, language);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(5, model);
            if (!manufacturer.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(6, manufacturer);
            }
            if (!fingerprint.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(7, fingerprint);
            }
            if (!localeLanguage.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(8, localeLanguage);
            }
            if (sdkInt != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt32Size(9, sdkInt);
            }
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(10, deviceId);
            if (!clientId.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(11, clientId);
            }
            return size;
        }
    }

    /**
     * Nine-field device description. Fields 1 to 6 are always written; rtl, timezoneOffset and
     * tablet are left out while they are false or 0.
     */
    public final static class DeviceInfoMessage extends com.google.protobuf.nano.MessageNano {

        public int sdkLevel = 0;
        public String androidId = "";
        public String deviceCountry = "";
        public String networkCountry = "";
        public String configLanguage = "";
        public int networkType = 0;
        public boolean rtl = false;
        /**
         * Field 8. A negative offset encodes as a 10-byte varint.
         */
        public int timezoneOffset = 0;
        public boolean tablet = false;

        @Override
        public final com.google.protobuf.nano.MessageNano mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws IOException {
            int tag;
            // Tags 56 and 72 read booleans, and 48 and 64 read ints, all with wire type 0.
            while ((tag = input.readTag()) != 0) {
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        sdkLevel = input.readInt32();
                        continue;
                    case 18:
                        androidId = input.readString();
                        continue;
                    case 26:
                        deviceCountry = input.readString();
                        continue;
                    case 34:
                        networkCountry = input.readString();
                        continue;
                    case 42:
                        configLanguage = input.readString();
                        continue;
                    case 48:
                        networkType = input.readInt32();
                        continue;
                    case 56:
                        // readBool reads a varint and treats any non-zero value as true.
                        rtl = input.readBool();
                        continue;
                    case 64:
                        timezoneOffset = input.readInt32();
                        continue;
                    case 72:
                        tablet = input.readBool();
                        continue;
                    default:
                        if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                }
            }
            return this;
        }

        public DeviceInfoMessage() {
            cachedSize = -1;
        }

        @Override
        public final void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws java.io.IOException {
            output.writeInt32(1, sdkLevel);
            output.writeString(2, androidId);
            output.writeString(3, deviceCountry);
            output.writeString(4, networkCountry);
            output.writeString(5, configLanguage);
            output.writeInt32(6, networkType);
            // A false rtl writes nothing, and the missing field decodes back to false.
            if (rtl) {
                output.writeBool(7, rtl);
            }
            if (timezoneOffset != 0) {
                output.writeInt32(8, timezoneOffset);
            }
            if (tablet) {
                output.writeBool(9, tablet);
            }
            super.writeTo(output);
        }

        @Override
        protected final int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt32Size(1, sdkLevel);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(2, androidId);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(3, deviceCountry);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(4, networkCountry);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeStringSize(5, configLanguage);
            size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt32Size(6, networkType);
            if (rtl) {
                // A bool always encodes as one varint byte, so its size is the tag size plus 1.
                // For field 7 (tag 56) that is 2 bytes.
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeTagSize(7) + 1;
            }
            if (timezoneOffset != 0) {
                // Counted under the same non-zero test as in writeTo.
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeInt32Size(8, timezoneOffset);
            }
            if (tablet) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeTagSize(9) + 1;
            }
            return size;
        }
    }

    /**
     * Wrapper holding up to two nested messages. Either may be null, and a null child is not
     * written.
     */
    public final static class ApiReplyMessage extends com.google.protobuf.nano.MessageNano {

        public ApiEntryMessage entry = null;
        public ClientInfoMessage clientInfo = null;

        @Override
        public final com.google.protobuf.nano.MessageNano mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws IOException {
            int tag;
            while ((tag = input.readTag()) != 0) {
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        // An existing entry is reused, so repeated field 1 data merges into a
                        // single ApiEntryMessage.
                        if (entry == null) {
                            entry = new ApiEntryMessage();
                        }
                        input.readMessage(entry);
                        continue;
                    case 18:
                        if (clientInfo == null) {
                            clientInfo = new ClientInfoMessage();
                        }
                        input.readMessage(clientInfo);
                        continue;
                    default:
                        if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                }
            }
            return this;
        }

        public ApiReplyMessage() {
            cachedSize = -1;
        }

        @Override
        public final void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws java.io.IOException {
            // Each present child is written with a length prefix taken from that child's cached
            // size.
            if (entry != null) {
                output.writeMessage(1, entry);
            }
            if (clientInfo != null) {
                output.writeMessage(2, clientInfo);
            }
            super.writeTo(output);
        }

        @Override
        protected final int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Uses the same null checks as writeTo, so absent children add nothing.
            if (entry != null) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeMessageSize(1, entry);
            }
            if (clientInfo != null) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano.computeMessageSize(2, clientInfo);
            }
            return size;
        }
    }

}
