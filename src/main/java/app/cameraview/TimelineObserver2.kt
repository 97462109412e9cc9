/*
 * Reacts to one of two LiveData values for a timeline fragment, and which one is set by the
 * secondary constructor used. In zoom mode it rebuilds the fragment's items and dims the zoom
 * button at the reached end. In scroll mode it jumps the timeline recycler to a stored position,
 * then restarts or stops playback from the view model's playing flag.
 */
package app.cameraview

import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.teltavio.lollipop.R
import com.teltavio.lollipop.cameraview.TimelineFragment
import com.teltavio.lollipop.cameraview.timeline.TimelineRecyclerView

class TimelineObserver2 private constructor(
    private val mode: Int,
    private val viewModel: CameraViewModel,
    private val fragment: TimelineFragment
) : Observer<Any> {

    // Observes the timeline scroll position
    constructor(fragment: TimelineFragment, viewModel: CameraViewModel) : this(1, viewModel, fragment)

    // Observes the zoom level index
    constructor(viewModel: CameraViewModel, fragment: TimelineFragment) : this(0, viewModel, fragment)

    /**
     * t is cast without a check, so mode 0 must receive an Int and the other mode a Position, or
     * the cast throws.
     */
    override fun onChanged(t: Any) {
        when (mode) {
            0 -> {
                viewModel.apply {
                    (t as Int?).let { index ->
                        fragment.apply {
                            composeItems()
                            // Only the button at the reached end is dimmed and the other keeps its
                            // alpha; the else branch resets both to 1 once the index moves inward,
                            // e.g. with five options, index 4 dims zoom-out.
                            if (index == 0) {
                                requireView().findViewById<ImageView>(R.id.button_zoom_in)
                                    .alpha = 0.38f
                            } else if (index == speedOptions.size - 1) {
                                requireView().findViewById<ImageView>(R.id.button_zoom_out)
                                    .alpha = 0.38f
                            } else {
                                requireView().findViewById<ImageView>(R.id.button_zoom_in)
                                    .alpha = 1f
                                requireView().findViewById<ImageView>(R.id.button_zoom_out)
                                    .alpha = 1f
                            }
                        }
                    }

                }
            }
            else -> {
                val scrollPosition = t as TimelineRecyclerView.Position
                // Stops any fling first so it cannot carry on moving after the jump below.
                fragment.view?.findViewById<TimelineRecyclerView>(R.id.recycler_view_timeline)?.stopScroll()
                // The offset puts the position's top so that progress of one tick spacing lands on
                // lineY, e.g. lineY 300, progress 0.5 and spacing 40 give offset 280.
                fragment.view?.findViewById<TimelineRecyclerView>(R.id.recycler_view_timeline)?.let { timeline ->
                    val offset = (timeline.lineY - scrollPosition.progress * timeline.tickSpacing).toInt()
                    (timeline.layoutManager as LinearLayoutManager)
                        .scrollToPositionWithOffset(scrollPosition.position, offset)
                }
                // Playback is reapplied after the jump in either state; a null flag counts as not
                // playing.
                if (viewModel.isPlaying.value == true) {
                    viewModel.startPlayback()
                } else {
                    viewModel.stopPlayback()
                }
            }
        }
    }
}
