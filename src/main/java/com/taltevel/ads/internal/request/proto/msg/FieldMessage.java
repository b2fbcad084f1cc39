/*
 * Stores a protobuf message as a map from field number to value, so subclasses only pick numbers
 * and types. writeTo and computeSerializedSize walk the same map in ascending field order and must
 * pick the same encoding for each value type. mergeFrom reads any message but keeps only the wire
 * form, so typed values do not come back as they went in.
 */
package com.taltevel.ads.internal.request.proto.msg;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A protobuf message kept as field number -> value: String, Boolean, Integer, Long (varint),
 * Double, byte[], a nested message or a List of Strings. Read fields keep their wire form
 * (varint Long, fixed Long/Integer, byte[]).
 */
public abstract class FieldMessage extends MessageNano {
    /**
     * A TreeMap, so fields are written in ascending number order; each number holds one value.
     */
    private final Map<Integer, Object> fields = new TreeMap<>();

    /**
     * Replaces any earlier value for the number, including a list built by add.
     */
    final void set(int number, Object value) {
        fields.put(number, value);
    }

    /**
     * Appends to the list under number. If the current value there is not a List, for example a
     * string from set or bytes from mergeFrom, it is replaced by a new list.
     */
    @SuppressWarnings("unchecked")
    final void add(int number, String value) {
        Object list = fields.get(number);
        if (!(list instanceof List)) {
            list = new ArrayList<String>();
            fields.put(number, list);
        }
        ((List<String>) list).add(value);
    }

    /**
     * Returns the stored object as it is; after mergeFrom, a string field comes back as byte[],
     * not String.
     */
    public final Object get(int number) {
        return fields.get(number);
    }

    /**
     * Values of a type not listed, and null values, are skipped without error. Each list element
     * is written as its own occurrence of the field, after a cast to String.
     */
    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        for (Map.Entry<Integer, Object> field : fields.entrySet()) {
            int n = field.getKey();
            Object v = field.getValue();
            if (v instanceof String) output.writeString(n, (String) v);
            else if (v instanceof Boolean) output.writeBool(n, (Boolean) v);
            else if (v instanceof Integer) output.writeInt32(n, (Integer) v);
            else if (v instanceof Long) output.writeInt64(n, (Long) v);
            else if (v instanceof Double) output.writeDouble(n, (Double) v);
            else if (v instanceof byte[]) output.writeBytes(n, (byte[]) v);
            else if (v instanceof MessageNano) output.writeMessage(n, (MessageNano) v);
            else if (v instanceof List) for (Object s : (List<?>) v) output.writeString(n, (String) s);
        }
    }

    /**
     * Must match writeTo branch for branch. A nested message's length prefix comes from this size,
     * so a mismatch would break the bytes that follow it.
     */
    @Override
    protected int computeSerializedSize() {
        int size = 0;
        for (Map.Entry<Integer, Object> field : fields.entrySet()) {
            int n = field.getKey();
            Object v = field.getValue();
            if (v instanceof String) size += CodedOutputByteBufferNano.computeStringSize(n, (String) v);
            else if (v instanceof Boolean) size += CodedOutputByteBufferNano.computeBoolSize(n, (Boolean) v);
            else if (v instanceof Integer) size += CodedOutputByteBufferNano.computeInt32Size(n, (Integer) v);
            else if (v instanceof Long) size += CodedOutputByteBufferNano.computeInt64Size(n, (Long) v);
            else if (v instanceof Double) size += CodedOutputByteBufferNano.computeDoubleSize(n, (Double) v);
            else if (v instanceof byte[]) size += CodedOutputByteBufferNano.computeBytesSize(n, (byte[]) v);
            else if (v instanceof MessageNano) size += CodedOutputByteBufferNano.computeMessageSize(n, (MessageNano) v);
            else if (v instanceof List) for (Object s : (List<?>) v) size += CodedOutputByteBufferNano.computeStringSize(n, (String) s);
        }
        return size;
    }

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        int tag;
        // readTag returns 0 at the end of the input.
        while ((tag = input.readTag()) != 0) {
            // The field number is the tag shifted right by 3; the low 3 bits are the wire type.
            int n = WireFormatNano.getTagFieldNumber(tag);
            switch (tag & 7) { // wire type: 0 varint, 1 fixed64, 5 fixed32, 2 length-delimited
                // Varints are read as 64-bit, so a bool true comes back as 1L and an int32 as a
                // Long.
                case 0: set(n, input.readInt64()); break;
                // A double written by writeDouble comes back as its raw bits;
                // Double.longBitsToDouble turns it back into the number.
                case 1: set(n, input.readFixed64()); break;
                case 5: set(n, input.readFixed32()); break;
                // Strings, bytes and nested messages all arrive as byte[]. A field that repeats
                // keeps only its last occurrence, because set overwrites.
                case 2: set(n, input.readBytes()); break;
                // Group wire types go to parseUnknownField, which skips a start group. An
                // end-group tag makes it return false, which ends this message.
                default: if (!WireFormatNano.parseUnknownField(input, tag)) return this;
            }
        }
        return this;
    }
}
