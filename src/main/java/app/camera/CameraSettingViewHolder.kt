/*
 * Holds one inflated settings row for a RecyclerView, plus two fixed tables that map keys 0 to 5
 * to a pair of string resource and drawable resource. Both tables are filled once in init, so each
 * holder carries its own copies. cameraId and fragmentManager are lateinit, so whoever binds the
 * holder must assign them before they are read.
 */
package app.camera

import android.util.SparseArray
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.teltavio.lollipop.R

class CameraSettingViewHolder(parent: ViewGroup) :
    RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(
            R.layout.viewscope_context,
            parent,
            false
        )
    ) {
    lateinit var cameraId: String
    /**
     * Keys 0 to 5 map to status labels; the first element of each Pair is a string resource and
     * the second a drawable, and icons repeat, e.g. keys 3, 4 and 5 share the crop icon.
     */
    val primaryItems: SparseArray<Pair<Int, Int>> = SparseArray()
    val secondaryItems: SparseArray<Pair<Int, Int>> = SparseArray()
    lateinit var fragmentManager: FragmentManager

    /**
     * Multiplies by the display density and truncates toward zero; e.g. 24 dp at density 1.5 gives
     * 36, while 5 dp at 1.5 gives 7.5, which becomes 7.
     */
    fun dpToPx(dp: Int): Int {
        val scale = itemView.resources.displayMetrics.density
        return (dp * scale).toInt()
    }

    companion object {
        const val ZERO_INDEX = 0
    }

    /**
     * Keys are dense from 0, so get(position) finds an entry for 0 to 5 and returns null for any
     * other key.
     */
    init {
        primaryItems.put(
            0,
            Pair(R.string.moving, R.drawable.ic_brow_black_24dp)
        )
        primaryItems.put(
            1,
            Pair(R.string.powered_down, R.drawable.ic_power_off_black_24dp)
        )
        primaryItems.put(
            2,
            Pair(R.string.powered_off, R.drawable.ic_power_off_black_24dp)
        )
        primaryItems.put(
            3,
            Pair(R.string.scanning, R.drawable.ic_crop_black_24dp)
        )
        primaryItems.put(
            4,
            Pair(R.string.stopped, R.drawable.ic_crop_black_24dp)
        )
        primaryItems.put(
            5,
            Pair(R.string.standing_by, R.drawable.ic_crop_black_24dp)
        )
        secondaryItems.put(
            0,
            Pair(R.string.child_detected, R.drawable.ic_child_care_black_24dp)
        )
        secondaryItems.put(
            1,
            Pair(R.string.feed, R.drawable.ic_google_assistant)
        )
        secondaryItems.put(
            2,
            Pair(R.string.rest, R.drawable.ic_nature_black_24dp)
        )
        secondaryItems.put(
            3,
            Pair(R.string.illuminated, R.drawable.ic_hdr_weak_black_24dp)
        )
        secondaryItems.put(
            4,
            Pair(R.string.not_illuminated, R.drawable.ic_help_outline_black_24dp)
        )
        secondaryItems.put(
            5,
            Pair(R.string.reboot, R.drawable.ic_restart_black_24dp)
        )
    }
}
