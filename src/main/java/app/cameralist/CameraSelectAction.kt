/*
 * Handles a camera selection event by starting an update job for that camera and opening its angle
 * screen. Pair.first is the camera id used in both steps, and Pair.second goes only to the update
 * job.
 */
package app.cameralist

import app.media.OneShot
import com.teltavio.lollipop.breathing.CameraAngleActivity

internal class CameraSelectAction(private val owner: CameraListFragment) : ((OneShot<Pair<String, String>>) -> Unit) {

    override fun invoke(event: OneShot<Pair<String, String>>) {
        // If take() yields null, neither the job nor the activity is started.
        event.take()?.let { item ->
            owner.viewModel.startUpdateBabyTableJob(item.first, item.second)
            val intent = CameraAngleActivity.createIntent(owner.requireContext(), item.first, false)
            owner.startActivity(intent)
        }
    }
}
