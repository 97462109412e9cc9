/*
 * Updates the camera-angle live view when the stream state changes. The callback receives a ready
 * flag and an optional streaming service. Only when the flag is true and the service is present
 * does it show the start button, hide the processing text and inference spinner, and attach a
 * multi-click listener bound to that service.
 */
package app.breathing

import android.view.View
import com.teltavio.lollipop.breathing.CameraAngleLiveViewFragment
import com.teltavio.lollipop.media.StreamingService
import app.listeners.MultiClickListener

class StreamingStateHandler(private val fragment: CameraAngleLiveViewFragment) :
    Function1<Pair<Boolean, StreamingService?>, Unit> {
    override fun invoke(streamingInfo: Pair<Boolean, StreamingService?>) {
        val isStreamingReady = streamingInfo.first
        val streamingSrv = streamingInfo.second

        if (isStreamingReady && streamingSrv != null) {
            fragment.binding!!.startButton.visibility = View.VISIBLE
            fragment.binding!!.tvProcessing.visibility = View.GONE
            fragment.binding!!.pbInference.visibility = View.GONE
            fragment.binding!!.startButton.setOnClickListener(MultiClickListener(fragment, streamingSrv, 1))
        } else {
            fragment.binding!!.startButton.visibility = View.GONE
        }
        // The loading bar is hidden in both cases, so a not-ready result leaves neither the bar
        // nor the start button visible.
        fragment.binding!!.progressBar2.visibility = View.GONE
    }
}
