/*
 * Turns page scroll events into dot animation: the position plus offset gives a fractional
 * progress, the subclass interpolates the two dots it lies between, and dots passed over since the
 * last call are deselected.
 */
package app.indicator

abstract class BaseDotsAnimator {

    private var currentPosition = -1
    private var previousPosition = -1

    fun onPageScrolled(position: Int, positionOffset: Float) {
        var progress = position + positionOffset
        val dotCount = dotCount.toFloat()
        // At the last page there would be no next dot; with 4 dots, progress 3 becomes 2.9999, so
        // dots 2 and 3 are interpolated.
        if (progress == dotCount - 1) {
            progress -= PROGRESS_OFFSET
        }

        val currentDotPosition = progress.toInt()
        val nextDotPosition = currentDotPosition + 1

        if (nextDotPosition > dotCount - 1 || currentDotPosition == -1) return

        interpolateDots(currentDotPosition, nextDotPosition, progress.rem(1))
        deselectOtherDots(currentDotPosition, nextDotPosition)

        currentPosition = currentDotPosition
        previousPosition = nextDotPosition
    }

    abstract val dotCount: Int
    abstract fun interpolateDots(currentDotPosition: Int, nextDotPosition: Int, progress: Float)
    abstract fun deselectDot(position: Int)

    /**
     * Moving forward deselects dots from the old current up to the new one; moving back deselects
     * the old next dot and those above the new next.
     */
    private fun deselectOtherDots(selectedDot: Int, nextSelectedDot: Int) {
        if (currentPosition != -1) {
            if (selectedDot > currentPosition) {
                for (i in currentPosition until selectedDot) {
                    deselectDot(i)
                }
            }
            if (nextSelectedDot < previousPosition) {
                deselectDot(previousPosition)
                for (i in nextSelectedDot + 1..previousPosition) {
                    deselectDot(i)
                }
            }
        }
    }

    companion object {
        private const val PROGRESS_OFFSET = 0.0001f
    }
}
