/*
 * Derives the absolute playback time, then refreshes the cursor and snapshot, and updates
 * currentEvent only when it changes.
 */
package app.cameraview

internal class UpdateEventRunnable(
    private val fragment: LiveViewFragment,
) : Runnable {
    override fun run() {
        fragment.viewModel.apply {
            // The base is the item's Long tag, or 0 when there is none; a tag of 1000 plus a
            // position of 250 gives 1250.
            currentTime = fragment.exoSession.player.currentMediaItem?.localConfiguration?.tag as? Long ?: 0
            currentTime += fragment.exoSession.player.currentPosition
            resetCursor()
            updateTargetSnapshot()
            findEventAt(currentTime).also {
                if (currentEvent.value != it) {
                    currentEvent.value = it
                }
            }
        }
    }
}
