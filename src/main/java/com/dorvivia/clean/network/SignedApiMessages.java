/*
 * Declares hand-written protobuf-nano messages nested in one interface: SignedResponse wraps an
 * opaque byte payload with its signature, the payload parses as ApiGroupListResponse, whose groups
 * hold name/value ApiItem pairs, and ApiRequestBody carries one ClientInfoRequest and one
 * DeviceInfoRequest. Each class pairs mergeFrom, which loops over wire tags until readTag returns
 * 0, with writeTo and computeSerializedSize, which must cover the same fields with the same
 * numbers and values, or the length prefix an enclosing message writes will disagree with the
 * bytes that follow. A tag is the field number shifted left three bits plus the wire type, 0 for
 * varints and 2 for strings, bytes and messages.
 */
package com.dorvivia.clean.network;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.util.Arrays;

/**
 * Messages of the API directory request (ApisClient): the request body with client and device
 * info, and the signed reply whose data is an ApiGroupListResponse. Written from ApisClient's use
 * of them; the field numbers are this client's and the stand-in server's (stubs/ApisStandInServer).
 */
public interface SignedApiMessages {

    /** format 1 = data signed SHA1withRSA with the key of the certificate asset droidclean.cer. */
    final class SignedResponse extends MessageNano {
        /**
         * Read from tag 8, which is field 1 (1 << 3) with wire type 0, a varint.
         */
        public int format = 0;
        /**
         * Defaults to the shared empty array rather than null, so writeTo and
         * computeSerializedSize can use it without a check when a reply omits field 2.
         */
        public byte[] data = WireFormatNano.EMPTY_BYTES;
        public byte[] signature = WireFormatNano.EMPTY_BYTES;

        public SignedResponse() {
            // -1 marks the serialized size as not yet computed, so getSerializedSize runs
            // computeSerializedSize on first use.
            cachedSize = -1;
        }

        @Override
        public SignedResponse mergeFrom(CodedInputByteBufferNano input) throws IOException {
            int tag;
            // readTag returns 0 at the end of the input, which ends the loop normally; a later
            // field with the same number overwrites the earlier value.
            while ((tag = input.readTag()) != 0) {
                if (tag == 8) {
                    format = input.readInt32();
                } else if (tag == 18) {
                    data = input.readBytes();
                } else if (tag == 26) {
                    signature = input.readBytes();
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    break;
                }
            }
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // All three fields are written even when they hold their defaults, so an empty message
            // still produces bytes; computeSerializedSize counts them the same way.
            output.writeInt32(1, format);
            output.writeBytes(2, data);
            output.writeBytes(3, signature);
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Must stay in step with writeTo field by field, since an enclosing message writes
            // this length before these bytes.
            return super.computeSerializedSize() + CodedOutputByteBufferNano.computeInt32Size(1, format)
                    + CodedOutputByteBufferNano.computeBytesSize(2, data)
                    + CodedOutputByteBufferNano.computeBytesSize(3, signature);
        }
    }

    final class ApiRequestBody extends MessageNano {
        /**
         * Null means absent: writeTo and computeSerializedSize both skip a null sub-message, so a
         * body built without client info simply has no field 1.
         */
        public ClientInfoRequest clientInfo = null;
        public DeviceInfoRequest deviceInfo = null;

        public ApiRequestBody() {
            cachedSize = -1;
        }

        @Override
        public ApiRequestBody mergeFrom(CodedInputByteBufferNano input) throws IOException {
            int tag;
            while ((tag = input.readTag()) != 0) {
                if (tag == 10) {
                    // Tag 10 is field 1 with wire type 2; each occurrence builds a fresh
                    // ClientInfoRequest, so a repeated field 1 replaces the earlier one instead of
                    // merging into it.
                    input.readMessage(clientInfo = new ClientInfoRequest());
                } else if (tag == 18) {
                    input.readMessage(deviceInfo = new DeviceInfoRequest());
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    break;
                }
            }
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Both null checks here are mirrored in computeSerializedSize; dropping one on either
            // side makes the counted size differ from the written bytes.
            if (clientInfo != null) {
                output.writeMessage(1, clientInfo);
            }
            if (deviceInfo != null) {
                output.writeMessage(2, deviceInfo);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (clientInfo != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(1, clientInfo);
            }
            if (deviceInfo != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(2, deviceInfo);
            }
            return size;
        }
    }

    final class ApiGroupListResponse extends MessageNano {
        /**
         * Starts as an empty array, not null, so writeTo and the size loop work on a reply with no
         * groups.
         */
        public ApiGroup[] groups = new ApiGroup[0];

        public ApiGroupListResponse() {
            cachedSize = -1;
        }

        @Override
        public ApiGroupListResponse mergeFrom(CodedInputByteBufferNano input) throws IOException {
            int tag;
            while ((tag = input.readTag()) != 0) {
                if (tag == 10) {
                    // Repeated field: each entry grows the array by one and parses into the new
                    // last slot, keeping input order; three groups pass through lengths 1, 2 and
                    // 3, one array copy each.
                    groups = Arrays.copyOf(groups, groups.length + 1);
                    input.readMessage(groups[groups.length - 1] = new ApiGroup());
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    break;
                }
            }
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            for (ApiGroup group : groups) {
                // Each group is written as its own field 1 entry in array order, so parsing this
                // output gives back the same array.
                output.writeMessage(1, group);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            for (ApiGroup group : groups) {
                size += CodedOutputByteBufferNano.computeMessageSize(1, group);
            }
            return size;
        }
    }

    final class ApiGroup extends MessageNano {
        public ApiItem[] items = new ApiItem[0];

        public ApiGroup() {
            cachedSize = -1;
        }

        @Override
        public ApiGroup mergeFrom(CodedInputByteBufferNano input) throws IOException {
            int tag;
            while ((tag = input.readTag()) != 0) {
                if (tag == 10) {
                    // Same append-by-copy pattern as the group list: each field 1 entry becomes
                    // one more ApiItem at the end of items.
                    items = Arrays.copyOf(items, items.length + 1);
                    input.readMessage(items[items.length - 1] = new ApiItem());
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    break;
                }
            }
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            for (ApiItem item : items) {
                output.writeMessage(1, item);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            for (ApiItem item : items) {
                size += CodedOutputByteBufferNano.computeMessageSize(1, item);
            }
            return size;
        }
    }

    final class ApiItem extends MessageNano {
        /**
         * Both fields default to "" and writeTo always writes them, so an item that arrived
         * without a value still sends an empty field 2.
         */
        public String name = "";
        public String value = "";

        public ApiItem() {
            cachedSize = -1;
        }

        @Override
        public ApiItem mergeFrom(CodedInputByteBufferNano input) throws IOException {
            int tag;
            while ((tag = input.readTag()) != 0) {
                if (tag == 10) {
                    // Tag 10 reads name and tag 18 reads value; an item missing either keeps its
                    // empty default.
                    name = input.readString();
                } else if (tag == 18) {
                    value = input.readString();
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    break;
                }
            }
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            output.writeString(1, name);
            output.writeString(2, value);
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            return super.computeSerializedSize() + CodedOutputByteBufferNano.computeStringSize(1, name)
                    + CodedOutputByteBufferNano.computeStringSize(2, value);
        }
    }

    /** Strings in field order 1-5; versionCode is field 6. A null string is sent as "". */
    final class ClientInfoRequest extends MessageNano {
        public String channel = "";
        public String pkgName = "";
        public String signatureMd5 = "";
        public String versionName = "";
        public String fileMd5 = "";
        public int versionCode = 0;

        public ClientInfoRequest() {
            cachedSize = -1;
        }

        /**
         * The array order fixes the field numbers: writeTo and computeSerializedSize use index +
         * 1, so element 0 is field 1, and reordering this list without changing mergeFrom's cases
         * would swap fields on the wire.
         */
        private String[] strings() {
            return new String[]{channel, pkgName, signatureMd5, versionName, fileMd5};
        }

        @Override
        public ClientInfoRequest mergeFrom(CodedInputByteBufferNano input) throws IOException {
            int tag;
            while ((tag = input.readTag()) != 0) {
                switch (tag) {
                    // Cases 10 to 42 step by 8 because each field number adds 1 << 3 while wire
                    // type 2 stays in the low bits; 48 is field 6 as a varint (6 << 3).
                    case 10: channel = input.readString(); break;
                    case 18: pkgName = input.readString(); break;
                    case 26: signatureMd5 = input.readString(); break;
                    case 34: versionName = input.readString(); break;
                    case 42: fileMd5 = input.readString(); break;
                    case 48: versionCode = input.readInt32(); break;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            // Returning here ends parsing just as break does in the other
                            // messages.
                            return this;
                        }
                }
            }
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            String[] s = strings();
            for (int i = 0; i < s.length; i++) {
                // The same null-to-"" substitution is made in computeSerializedSize, so both count
                // an empty string for a field set to null.
                output.writeString(i + 1, s[i] == null ? "" : s[i]);
            }
            // versionCode follows the five strings and is written even when 0.
            output.writeInt32(6, versionCode);
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            String[] s = strings();
            for (int i = 0; i < s.length; i++) {
                size += CodedOutputByteBufferNano.computeStringSize(i + 1, s[i] == null ? "" : s[i]);
            }
            return size + CodedOutputByteBufferNano.computeInt32Size(6, versionCode);
        }
    }

    /** Strings in field order 1-12; networkType and sdkInt are fields 13 and 14. */
    final class DeviceInfoRequest extends MessageNano {
        public String androidId = "";
        public String deviceCountry = "";
        public String networkCountry = "";
        public String configLanguage = "";
        public String netCarrier = "";
        public String deviceVendor = "";
        public String deviceModel = "";
        public String fingerprint = "";
        public String product = "";
        public String localLanguage = "";
        public String imei = "";
        public String mac = "";
        public int networkType = 0;
        public int sdkInt = 0;

        public DeviceInfoRequest() {
            cachedSize = -1;
        }

        private String[] strings() {
            // Index i becomes field i + 1, so androidId is field 1 and mac is field 12; the order
            // must match mergeFrom's cases.
            return new String[]{androidId, deviceCountry, networkCountry, configLanguage, netCarrier,
                    deviceVendor, deviceModel, fingerprint, product, localLanguage, imei, mac};
        }

        @Override
        public DeviceInfoRequest mergeFrom(CodedInputByteBufferNano input) throws IOException {
            int tag;
            while ((tag = input.readTag()) != 0) {
                switch (tag) {
                    case 10: androidId = input.readString(); break;
                    case 18: deviceCountry = input.readString(); break;
                    case 26: networkCountry = input.readString(); break;
                    case 34: configLanguage = input.readString(); break;
                    case 42: netCarrier = input.readString(); break;
                    case 50: deviceVendor = input.readString(); break;
                    case 58: deviceModel = input.readString(); break;
                    case 66: fingerprint = input.readString(); break;
                    case 74: product = input.readString(); break;
                    case 82: localLanguage = input.readString(); break;
                    case 90: imei = input.readString(); break;
                    // 98 is 12 << 3 plus 2, the last string field.
                    case 98: mac = input.readString(); break;
                    // 104 is 13 << 3 and 112 is 14 << 3, both varints, matching the field numbers
                    // writeTo uses.
                    case 104: networkType = input.readInt32(); break;
                    case 112: sdkInt = input.readInt32(); break;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                }
            }
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            String[] s = strings();
            for (int i = 0; i < s.length; i++) {
                // Same null-to-"" rule as ClientInfoRequest, mirrored in computeSerializedSize.
                output.writeString(i + 1, s[i] == null ? "" : s[i]);
            }
            output.writeInt32(13, networkType);
            output.writeInt32(14, sdkInt);
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            String[] s = strings();
            for (int i = 0; i < s.length; i++) {
                size += CodedOutputByteBufferNano.computeStringSize(i + 1, s[i] == null ? "" : s[i]);
            }
            // The two varint fields follow the twelve strings; each int32 counts one tag byte plus
            // its varint, and a negative value such as -1 takes ten bytes because it is
            // sign-extended to 64 bits.
            return size + CodedOutputByteBufferNano.computeInt32Size(13, networkType)
                    + CodedOutputByteBufferNano.computeInt32Size(14, sdkInt);
        }
    }
}
