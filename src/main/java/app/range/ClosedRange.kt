package app.range

/**
 * A range of values.
 *
 * Range can be used only for types that are [Comparable].
 *
 * The range is defined by its [start] and [endInclusive] values.
 */
interface ClosedRange<T : Comparable<T>> {
    /**
     * The minimum value in the range.
     */
    val start: T

    /**
     * The maximum value in the range.
     */
    val endInclusive: T
}
