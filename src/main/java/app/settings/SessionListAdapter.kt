/*
 * Feeds a RecyclerView with installation rows from SessionManagerActivity, where each item's
 * status picks either a category header or a session row with a logout button. The activity's
 * lastSelectedPosition and pendingPosition shape corner rounding and dividers during binding.
 * Tapping logout shows the activity's progress dialog and runs SessionRemover in the activity's
 * lifecycle scope. ListAdapter diffs submitted lists on a background thread using diffCallback.
 */
package app.settings

import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import mapping.SignalStateMapper
import com.teltavio.lollipop.usersettings.SessionManagerActivity
import com.teltavio.lollipop.usersettings.SessionManagerActivity.InstallationInfo
import com.teltavio.lollipop.widget.SettingItemCategoryBlock
import com.teltavio.lollipop.widget.SettingItemLoginTrackerButton
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Locale

internal class SessionListAdapter(val activity: SessionManagerActivity) :
    ListAdapter<SessionManagerActivity.InstallationInfo, RecyclerView.ViewHolder>(
        diffCallback
    ) {

    /**
     * The status doubles as the view type, and a null status throws here, so every submitted item
     * needs one.
     */
    override fun getItemViewType(position: Int): Int {
        return getItem(position).status!!
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item: InstallationInfo = getItem(position)
        // Header rows show osVersion as their title. A status matching neither ordinal binds
        // nothing, although onCreateViewHolder gives it a tracker row.
        if (SignalStateMapper.ordinal(1) == item.status) {
            val view = (holder as CategoryViewHolder).view as SettingItemCategoryBlock?
            view!!.setCategoryTitle(item.osVersion)
        } else if (SignalStateMapper.ordinal(2) == item.status) {
            val trackerHolder = holder as LoginTrackerViewHolder
            trackerHolder.session = item
            val button = trackerHolder.trackerButton
            // Worked case with itemCount 5, lastSelectedPosition 2 and pendingPosition 3: position
            // 1 gets top, 2 gets bottom, 3 gets top and 4 gets bottom as the last row. Only when
            // lastSelectedPosition is 1 does position 1 get all corners and no divider.
            if (position == 1) {
                if (activity.lastSelectedPosition == 1) {
                    button.setRoundedCorner("all")
                    button.setItemDividerVisible(false)
                } else {
                    button.setRoundedCorner("top")
                    button.setItemDividerVisible(true)
                }
            } else {
                // The checks run in order, so lastSelectedPosition wins over pendingPosition, and
                // both win over the last-row rule.
                if (position == activity.lastSelectedPosition) {
                    button.setRoundedCorner("bottom")
                    button.setItemDividerVisible(false)
                } else if (position == activity.pendingPosition) {
                    button.setRoundedCorner("top")
                    button.setItemDividerVisible(true)
                } else if (position == itemCount - 1) {
                    button.setRoundedCorner("bottom")
                    button.setItemDividerVisible(false)
                } else {
                    button.setRoundedCorner("none")
                    // Rows that are not the last of a group turn the divider back on for a recycled view.
                    button.setItemDividerVisible(true)
                }
            }
            // A null deviceModel shows as an empty name, while appVersion is passed as the
            // location text unchanged.
            var deviceDescription = item.deviceModel
            if (null == deviceDescription) {
                deviceDescription = ""
            }
            button.setDeviceName(deviceDescription)
            button.setLocation(item.appVersion)
            // A new formatter is built for each bind, using the default locale. hh with 'a' prints
            // a 12-hour hour followed by an AM/PM marker.
            val timeString = SimpleDateFormat(
                "MMM dd, yyyy, hh:mma", Locale.getDefault()
            )
            // lastActiveTime is handed straight to format, which treats a Number as epoch
            // milliseconds.
            val timeInMillis = item.lastActiveTime
            button.setTime(timeString.format(timeInMillis))
            val self = activity.installationId
            // The logout button is hidden only on the row whose installation id equals this
            // device's; when the activity has no installationId, every row shows it.
            if (self == null || self != item.mInstallationId) {
                button.setLogoutButtonVisible(true)
            } else {
                button.setLogoutButtonVisible(false)
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Only the category view type gets a header block; every other type, including unknown
        // ones, gets a login tracker button.
        val typeCategory = SignalStateMapper.ordinal(1)
        if (viewType == typeCategory) {
            val view: View = SettingItemCategoryBlock(parent.context)
            view.layoutParams =
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            return CategoryViewHolder(view)
        }
        val view2: View = SettingItemLoginTrackerButton(parent.context)
        view2.layoutParams =
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return LoginTrackerViewHolder(view2)
    }

    internal inner class CategoryViewHolder(val view: View) : RecyclerView.ViewHolder(view)
    internal inner class LoginTrackerViewHolder(val view: View) :
        RecyclerView.ViewHolder(view) {
        val trackerButton: SettingItemLoginTrackerButton
        var session: SessionManagerActivity.InstallationInfo? = null
        init {
            trackerButton = view as SettingItemLoginTrackerButton

            trackerButton.setSettingItemListener(object :
                SettingItemLoginTrackerButton.OnLogoutListener {
                override fun onItemClick() {
                    // The property is copied into a local so the null check smart-casts, and the
                    // position is read at tap time, before the coroutine starts.
                    val session = session
                    if (session != null) {
                        activity.showProgressDialog()
                        val position = adapterPosition
                        activity.lifecycleScope.launch {
                            SessionRemover(session, activity, position).remove()
                        }
                    }
                }
            })
        }
    }

    companion object {
        /**
         * The getter builds a new callback object on each access.
         */
        val diffCallback: DiffUtil.ItemCallback<InstallationInfo>
            get() = object : DiffUtil.ItemCallback<InstallationInfo>() {
                override fun areItemsTheSame(
                    oldItem: InstallationInfo,
                    newItem: InstallationInfo
                ): Boolean {
                    // Rows are matched by installationId. Content changes are detected by
                    // InstallationInfo equality.
                    return oldItem.mInstallationId == newItem.mInstallationId
                }

                override fun areContentsTheSame(
                    oldItem: InstallationInfo,
                    newItem: InstallationInfo
                ): Boolean {
                    return oldItem == newItem
                }
            }
    }
}
