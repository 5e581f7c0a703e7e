package androidx.datastore.preferences.protobuf;

/**
 * Wire-format size helpers outlined from their callers (SpecialEffectsHelper.sumOfThree and
 * sumOfFour add the other parts of a field's encoded size to them).
 */
public final class WireFormatSizes {
    private WireFormatSizes() {
    }

    /** Bytes the tag of field {@code fieldNumber} takes: 1 for fields 1..15, 2 up to 2047. */
    public static int computeTagSize(int fieldNumber) {
        return CodedOutputStream.computeTagSize(fieldNumber);
    }

    /** Bytes {@code value} takes as an unsigned varint: 1 below 128, 2 below 16384, up to 5. */
    public static int computeUInt32SizeNoTag(int value) {
        return CodedOutputStream.computeUInt32SizeNoTag(value);
    }
}
