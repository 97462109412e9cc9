/*
 * Observes two kinds of LiveData for a TimelineFragment, and caseIndex picks the kind. Case 0
 * expects an Event or null and redraws the event title bar; any other index expects a Boolean that
 * dims or restores the previous-event button. For an event, the title and time texts are set, the
 * icon row is rebuilt with one icon per eventParams entry, and the title layout fades in through
 * the fragment's shared animator. Every view is found through requireView, so the observer must
 * fire only while the fragment's view exists.
 */
package app.cameraview

import android.animation.ObjectAnimator
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.core.content.ContextCompat
import com.teltavio.lollipop.R
import com.teltavio.lollipop.cameraview.TimelineFragment
import com.teltavio.lollipop.data.Event
import org.json.JSONObject

internal class TimelineObserver(private val fragment: TimelineFragment,
                       private val caseIndex: Int) : Observer<Any?> {
    override fun onChanged(o: Any?) {
        when (caseIndex) {
            // A null event clears both texts and leaves the icon row empty, but the fade still
            // runs.
            0 -> {
                (o as Event?).also { event ->
                    fragment.requireView().findViewById<TextView>(R.id.view_event_title).text =
                        event?.generateTitle(fragment.requireContext())

                    // The row is cleared before icons are added, so icons from the previous event
                    // do not pile up.
                    fragment.requireView().findViewById<LinearLayout>(R.id.layout_event_icons)
                        .removeAllViews()

                    event?.apply {
                        // Each entry must be a JSONObject or the cast throws; a missing event_type
                        // reads as 0 through optInt.
                        for (index in 0 until eventParams.length()) {
                            // event_type 1 to 7 picks an icon, for example 3 gives the noise icon;
                            // any other value yields a null drawable, yet an empty ImageView is
                            // still added.
                            val drawable = when ((eventParams[index] as JSONObject).optInt("event_type"))
                            {
                                1 -> ContextCompat.getDrawable(
                                    fragment.requireContext(),
                                    R.drawable.icon_crying_19dp
                                )
                                2 -> ContextCompat.getDrawable(
                                    fragment.requireContext(),
                                    R.drawable.icon_crossing_19dp
                                )
                                3 -> ContextCompat.getDrawable(
                                    fragment.requireContext(),
                                    R.drawable.icon_noise_19dp
                                )
                                4 -> ContextCompat.getDrawable(
                                    fragment.requireContext(),
                                    R.drawable.icon_temperature_19dp
                                )
                                5 -> ContextCompat.getDrawable(
                                    fragment.requireContext(),
                                    R.drawable.icon_air_quality_19dp
                                )
                                6 -> ContextCompat.getDrawable(
                                    fragment.requireContext(),
                                    R.drawable.icon_humidity_19dp
                                )
                                7 -> ContextCompat.getDrawable(
                                    fragment.requireContext(),
                                    R.drawable.icon_breath_20dp
                                )
                                else -> null
                            }

                            ImageView(fragment.requireContext()).apply {
                                layoutParams =
                                    LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT
                                    ).apply {
                                        // This is 4dp in pixels: on a screen with density 2.0 it
                                        // is 8 px.
                                        marginStart = (4 * resources.displayMetrics.density).toInt()
                                    }
                                setImageDrawable(drawable)
                                fragment.requireView().findViewById<LinearLayout>(R.id.layout_event_icons)
                                    .addView(this)
                            }
                        }
                    }

                    fragment.requireView().findViewById<TextView>(R.id.view_event_time).text =
                        event?.getEventTimeString()

                    // The running fade is cancelled first, so two animators never drive the same
                    // alpha when events change quickly.
                    fragment.animator?.cancel()
                    fragment.animator =
                        ObjectAnimator.ofFloat(
                            fragment.requireView().findViewById<ConstraintLayout>(R.id.layout_event_title),
                            "alpha",
                            0f,
                            1f
                        ).apply {
                            duration = 400
                            start()
                        }
                }
            }
            else -> {
                (o as Boolean).also { enabled ->
                    fragment.requireView().findViewById<ImageView>(R.id.button_previous_event)
                        .apply {
                            // Disabled shows at 38% opacity; only the look changes here, not
                            // whether the button can be clicked.
                            alpha = when (enabled) {
                                true -> 1f
                                else -> 0.38f
                            }
                        }
                    }
            }
        }
    }
}
