package app.range

import java.util.NoSuchElementException

/** An iterator over a progression of values of type `Int`.
 * @property step the number by which the value is incremented on each step.
 */
class IntProgressionIterator(first: Int, private val last: Int, val step: Int) : IntIterator() {

    /**
     * A step that points away from last gives an empty iterator.
     */
    private var notDone = if (step > 0) first <= last else first >= last
    private var next = if (notDone) first else last

    override fun hasNext(): Boolean = notDone

    override fun nextInt(): Int {
        val value = next
        // The loop ends only when next equals last exactly, so last must be first plus whole
        // steps.
        if (next == last) {
            if (!notDone) throw NoSuchElementException()
            notDone = false
        } else {
            next += step
        }
        return value
    }
}
