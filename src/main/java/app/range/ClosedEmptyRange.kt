package app.range

interface ClosedEmptyRange<T : Comparable<T>> : ClosedRange<T> {

    fun isValid(): Boolean

    /**
     * Checks whether the range is empty.
     */
    fun isEmpty(): Boolean
}
