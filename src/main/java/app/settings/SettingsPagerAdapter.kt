package app.settings

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.TypedArray
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.teltavio.lollipop.R

/**
 * Pager adapter whose pages are read from typed array resources
 */

class SettingsPagerAdapter(mContext: Context,
                           manager: FragmentManager,
                           private val mode: Int):
        FragmentPagerAdapter(manager) {

    private val context: Context
    val pages: ArrayList<PageInfo>
    private val defaultIndex = 1

    /**
     * Reads a page array as title at 0, resource id at 1 and subtitle at 2. Shorter arrays keep
     * the defaults for the missing fields.
     */
    @SuppressLint("ResourceType")
    class PageInfo(array: TypedArray) {
        var title: String? = null
        var selected: Boolean = false
        var resourceId: Int = 0
        var subtitle: String? = null

        init {
            if (array.length() >= 1) {
                title = array.getString(0)
            }
            if (array.length() >= 2) {
                resourceId = array.getResourceId(1, 0)
            }
            if (array.length() >= 3) {
                subtitle = array.getString(2)
            }
            // Recycles the array it was given, so the caller must not use it afterwards.
            array.recycle()
        }
    }

    init {
        context = mContext
        pages = ArrayList()

        // The selected array holds the resource ids of the typed arrays that describe each page.
        val resourceId = when (mode) {
            1 -> R.array.settings_upper_pane // upper half for general settings
            2 -> R.array.notification_upper_pane // upper half for notification settings
            3 -> R.array.notification_time_period_upper_pane // upper half for notification > time period
            4 -> R.array.notification_camera_upper_pane
            5 -> R.array.notification_notify_upper_pane
            else -> -1
        }
        // Any other mode leaves pages empty.
        if (resourceId > -1) {
            pages.clear()
            val upperArray = mContext.resources.obtainTypedArray(resourceId)
            // Entries that are not resource references read as -1 and are dropped. For example,
            // [A, 0, B] yields pages for A and B only.
            val indexObjects = (0 until upperArray.length()).map {
                upperArray.getResourceId(it, -1)
            }.filter {
                it > 0
            }
            val arrayArray = indexObjects.map {
                context.resources.obtainTypedArray(it)
            }.filter {
                // Arrays with no entries produce no page.
                (it.length() > 0).also { keep -> if (!keep) it.recycle() }
            }
            for (array in arrayArray) {
                pages.add(PageInfo(array))
            }
            // Recycled only after every child id has been read.
            upperArray.recycle()
        }
        // Mode 3 needs at least two pages. Otherwise indexing defaultIndex throws
        // IndexOutOfBoundsException.
        if (mode == 3) {
            // this is the default upper half when we first open the window.
            pages[defaultIndex].selected = true
        }
    }

    override fun getCount(): Int { return pages.size }

}
