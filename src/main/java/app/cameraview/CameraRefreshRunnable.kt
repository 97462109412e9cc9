/*
 * Starts a snapshot load through launchDataLoad only when no snapshot job exists or the last one
 * is no longer active, then posts eventRunnable on hideHandler 30 seconds later.
 */
package app.cameraview

internal class CameraRefreshRunnable(private val viewModel: CameraViewModel) : Runnable {
    override fun run() {
        viewModel.app.also { app ->
            viewModel.run {
                if (snapshotJob == null || snapshotJob?.isActive == false) {
                    snapshotJob = launchDataLoad(ViewPostRunnable(viewModel, app))
                }
                hideHandler.postDelayed(eventRunnable!!, 30000L)
            }
        }
    }
}
