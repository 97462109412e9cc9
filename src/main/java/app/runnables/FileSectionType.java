/*
 * Maps each section kind to a fixed numeric code and back. fromValue scans the constants in order
 * and throws IllegalArgumentException for any code with no match.
 */
package app.runnables;

import text.TextFormatter;

public enum FileSectionType {
    DEX_FILES(0),
    EXTRA_DESCRIPTORS(1),
    CLASSES(2),
    METHODS(3),
    AGGREGATION_COUNT(4);

    private final long mValue;

    private FileSectionType(long value) {
        mValue = value;
    }

    /**
     * For example, a diskValue of 3 returns METHODS, while 5 matches nothing and throws.
     */
    public static FileSectionType fromValue(long diskValue) {
        for (FileSectionType type : FileSectionType.values()) {
            if (type.getValue() == diskValue) {
                return type;
            }
        }
        throw new IllegalArgumentException(
                TextFormatter.concat("Unsupported FileSection Type ", diskValue));
    }

    public long getValue() {
        return mValue;
    }

}
