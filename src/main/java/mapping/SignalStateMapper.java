package mapping;

/**
 * States kept as plain ints the way the app stores its enums (status, type, mode): the value is
 * the constant's ordinal plus one, and 0 means no value. A "when" over the constants in their
 * declared order takes branch ordinal + 1.
 */
public final class SignalStateMapper {
    private SignalStateMapper() {
    }

    /** The ordinal of a stored value; 0 (no value) throws, as using a missing constant would. */
    public static int ordinal(int value) {
        if (value == 0) {
            throw new NullPointerException("no value");
        }
        return value - 1;
    }

    /** The stored value of the constant with this ordinal. */
    public static int fromOrdinal(int ordinal) {
        return ordinal + 1;
    }
}
