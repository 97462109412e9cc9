/*
 * Routes LiveData emissions to one of several screens, picking the branch by the order number
 * fixed at construction. Each branch casts the stored fragment and the data to its own types, so
 * each order must be paired with the matching screen and LiveData type or a ClassCastException
 * follows. The firmware branch uses the emission only as a trigger and reads both version strings
 * from the view model.
 */
package app.melvavex

import android.view.View
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.cameraview.WidgetFragment
import camerasettings.CameraSettingFragment
import com.teltavio.lollipop.R
import com.teltavio.lollipop.camerasettings.usergroup.ShareUserListActivity
import com.teltavio.lollipop.data.Baby
import com.teltavio.lollipop.veltenia.SleepReportFragment
import com.teltavio.lollipop.widget.SettingListItemView
import settings.SettingsState

class BabySelectorObserver(private val fragment: Any, private val order: Int) : Observer<Any?> {
    /**
     * Compares dotted versions part by part, padding the shorter one with "0" parts; a part pair
     * compares as numbers when both parse as Long, otherwise as strings. Example: "1.2" vs "1.10"
     * compares 2 with 10 and returns a negative value; "1.2" vs "1.2.0" returns 0.
     */
    private fun compareVersions(a: String, b: String): Int {
        val pa = a.split('.')
        val pb = b.split('.')
        for (i in 0 until maxOf(pa.size, pb.size)) {
            val x = pa.getOrNull(i) ?: "0"
            val y = pb.getOrNull(i) ?: "0"
            val xn = x.toLongOrNull()
            val yn = y.toLongOrNull()
            val c = if (xn != null && yn != null) xn.compareTo(yn) else x.compareTo(y)
            if (c != 0) return c
        }
        return 0
    }
    override fun onChanged(data: Any?) {
        when (order) {
            0 -> {
                val videoFragment = fragment as MelvaVexVideoFragment
                val galleryId = data as String?
                if (galleryId == videoFragment.arguments?.getString("arg_baby_gallery_id")) {
                    videoFragment.player.playWhenReady = false
                    (videoFragment.findCachedView(R.id.imageview_baby_gallery_detail_video) as ImageView)
                        .visibility = View.VISIBLE
                }
            }
            1 -> {
                val sheet = fragment as BabySelectorBottomSheet
                val babies = data as List<Baby>
                // An empty list dismisses the sheet; otherwise the sheet's list is replaced in
                // place and the whole adapter is redrawn.
                if (babies.isEmpty()) {
                    sheet.dismiss()
                } else {
                    sheet.babies.clear()
                    sheet.babies.addAll(babies)
                    sheet.adapter?.notifyDataSetChanged()
                }
            }
            2 -> {
                val settings = fragment as CameraSettingFragment
                // The Boolean's value, true or false, is not read; only null skips the update.
                if (data as Boolean? != null) {
                    val current = settings.viewModel.currentFirmwareVersion.value
                    val latest = settings.viewModel.latestFirmwareVersion.value
                    // Both versions must be non-empty, otherwise the firmware item is left
                    // unchanged.
                    if (!current.isNullOrEmpty() && !latest.isNullOrEmpty()) {
                        settings.view?.findViewById<SettingListItemView>(R.id.setting_item_firmware)?.let { item ->
                            // An older installed version means an update is available
                            if (compareVersions(current, latest) < 0) {
                                item.setDescription(settings.getString(R.string.baby_selector_observer_text))
                                item.findViewById<View>(R.id.image_badge).visibility = View.VISIBLE
                            } else {
                                item.setDescription(settings.getString(R.string.baby_selector_observer_text_2))
                                item.findViewById<View>(R.id.image_badge).visibility = View.GONE
                            }
                        }
                    }
                }
            }
            3 ->
                (fragment as ShareUserListActivity).refreshUsers()
            4 -> {
                val widgetFragment = fragment as WidgetFragment
                val status = data as Boolean?
                val position = widgetFragment.findWidgetPosition(4)
                // findWidgetPosition returns -1 when no such widget is listed; otherwise a
                // non-null Boolean is required by the !! below.
                if (position > -1) {
                    val widget = widgetFragment.adapter.items[position] as SettingsState
                    widget.vibrateEnabled = status!!
                    widgetFragment.adapter.notifyItemChanged(position)
                }
            }
            else -> {
                // Any order other than 0 to 4 lands here, negative ones included; a null emission
                // throws at the !!.
                val report = fragment as SleepReportFragment
                val refreshing = data as Boolean?
                val layout = report.findCachedView(R.id.layout_swipe_refresh) as SwipeRefreshLayout
                layout.isRefreshing = refreshing!!
            }
        }
    }
}
