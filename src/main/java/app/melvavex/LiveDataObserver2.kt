/*
 * Routes LiveData emissions to one of several screens. The kind given at construction fixes the
 * cast applied to the target, so a target of the wrong type fails with a ClassCastException on the
 * first emission. Kinds 0 to 4 drive the gallery video player, the camera settings rows, the
 * camera activity's vertical offset, the timeline motion label and a sleep widget row, and any
 * other kind refreshes the sleep report list. Most branches look up the target's views when the
 * value arrives, so the view must exist by then.
 */
package app.melvavex

import android.animation.ObjectAnimator
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import app.cameraview.VelteNiaTimestampComparator
import app.cameraview.WidgetFragment
import app.veltenia.VelteNiaDayItem
import app.ui.portal.PortalHolder
import app.util.MiscUtils
import camerasettings.CameraSettingFragment
import com.teltavio.lollipop.R
import com.teltavio.lollipop.cameraview.CameraActivity
import com.teltavio.lollipop.cameraview.TimelineFragment
import com.teltavio.lollipop.data.MelvaVex
import com.teltavio.lollipop.data.VelteNia
import com.teltavio.lollipop.provider.LollipopContent
import com.teltavio.lollipop.veltenia.SleepReportFragment
import com.teltavio.lollipop.widget.SettingListItemView

// Observer shared by several screens; kind selects the target type and the update applied to it
class LiveDataObserver2(val target: Any, val kind: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (kind) {
            0 -> {
                // Kind 0: a gallery whose objectId differs from the fragment's arg_baby_gallery_id
                // argument pauses playback and shows the preview image. A match loads its video
                // URL and autoplays.
                val gallery = value as MelvaVex?
                with(target as MelvaVexVideoFragment) {
                    if (gallery?.objectId != arguments?.getString("arg_baby_gallery_id")) {
                        player.playWhenReady = false
                        requireView().findViewById<ImageView>(R.id.imageview_baby_gallery_detail_video).visibility = View.VISIBLE
                    } else {
                        // With no video URL, nothing is loaded or played.
                        gallery?.video?.let { url ->
                            val mediaItem = com.google.android.exoplayer2.MediaItem.Builder().setUri(url).build()
                            player.setMediaItems(listOf(mediaItem))
                            player.prepare()

                            player.playWhenReady = true
                        }
                    }
                }

            }

            1 -> {
                // Kind 1: a null setting leaves all three rows unchanged. Otherwise standbyMode 1
                // checks the standby row, ircutAlg 1 and 2 each pick their own night-vision text
                // and any other value picks the third. rotateVideo is shown in degrees, e.g. 90 as
                // 90°.
                value as LollipopContent.CamSetting?
                with(target as CameraSettingFragment) {
                    value?.also {
                        requireView().findViewById<SettingListItemView>(R.id.setting_item_standby_mode).setChecked(
                            (it.standbyMode == 1))

                        requireView().findViewById<SettingListItemView>(R.id.setting_item_night_vision).setDescription(
                            when (it.ircutAlg) {
                                1 -> getString(R.string.live_data_observer2_text)
                                2 -> getString(R.string.live_data_observer2_text_2)
                                else -> getString(R.string.live_data_observer2_text_3)
                            })

                        requireView().findViewById<SettingListItemView>(R.id.setting_item_rotate_video).setDescription(
                            it.rotateVideo.toString() + "°")
                    }
                }
            }

            2 -> {
                value as String?
                with(target as CameraActivity) {
                    binding.root.apply {
                        // Kind 2: "Live" moves the activity's root view down by 48 dp, and any
                        // other value, null included, moves it back to 0. At density 2.0 that
                        // offset is 96 px.
                        val offsetDp = if (value == "Live") 1f * 48 else 0f

                        val density = this@with.resources.displayMetrics.density
                        animate().translationY(density * offsetDp)
                            .start()
                    }
                }
            }

            3 -> {
                // Kind 3: the value must be a non-null View visibility constant, because a null
                // value throws at this cast.
                val visibility = value as Int
                with(target as TimelineFragment) {
                    val textMotion = view?.findViewById<TextView>(R.id.text_view_motion) ?: return
                    // Returning early when the view is gone or the visibility is unchanged means
                    // the title fade replays only on a real change.
                    if (textMotion.visibility == visibility)
                        return

                    textMotion.visibility = visibility

                    // Cancelling the previous animator stops two fades from running on the title
                    // at once.
                    animator?.cancel()
                    animator = ObjectAnimator.ofFloat(
                        requireView().findViewById<ConstraintLayout>(R.id.layout_moment_title),
                        "alpha",
                        0f,
                        1f
                    ).apply {
                        duration = 400
                        start()
                    }
                }
            }

            4 -> {
                value as List<VelteNia>?
                with(target as WidgetFragment) {
                    // Kind 4: when findWidgetPosition(6) returns -1, nothing is updated.
                    findWidgetPosition(6).also { position ->
                        if (position > -1) {
                            adapter.items[position].also { holder ->
                                holder as PortalHolder

                                viewModel.also { viewModel ->
                                    val now = System.currentTimeMillis()
                                    val today = MiscUtils.truncateToDayLocal(now)
                                    // start of the current hour, one day back
                                    val start = now - now % 3600000L - 86400000L
                                    val velteNia = ArrayList<VelteNia>().apply {
                                        // Null logs give an empty list. Otherwise only logs inside
                                        // the 24-hour window are kept, sorted with
                                        // VelteNiaTimestampComparator.
                                        val sLogs = viewModel.sleepLogsLazy.value.value
                                        sLogs?.filter { sl -> sl.timestamp >= start && sl.timestamp < start + 86400000L }
                                            ?.sortedWith(VelteNiaTimestampComparator<VelteNia>())?.also { sorted -> addAll(sorted) }
                                    }

                                    // The row's holder gets a fresh item, and only that position
                                    // is rebound.
                                    holder.item = VelteNiaDayItem(today, start, velteNia)
                                    adapter.notifyItemChanged(position)
                                }
                            }
                        }
                    }
                }
            }

            else -> {
                // Any other kind: the value must be a non-null ArrayList, which replaces the sleep
                // report adapter's items wholesale.
                val sleepLogs = value as ArrayList<app.veltenia.VelteNiaEditItem>
                with(target as SleepReportFragment) {
                    val edit = requireView().findViewById<TextView>(R.id.text_edit_history)
                    // The edit history label is hidden when the view model's sleep logs are null
                    // or empty, since isEmpty() != false is true in both cases.
                    edit.visibility =
                        if ((viewModel.getSleepLogs().value?.isEmpty() != false)) View.GONE else View.VISIBLE
                    adapter.also {
                        it.items.clear()
                        it.items.addAll(sleepLogs)
                        it.notifyDataSetChanged()
                    }
                }
            }
        }
    }
}
