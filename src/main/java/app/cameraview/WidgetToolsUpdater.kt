/*
 * Each time it is invoked with a non-null camera, this applies that camera's widget settings to
 * WidgetFragment. It loads the saved widget order and disabled list, and drops the widgets the
 * camera lacks. It adds or removes the purchase widget by plan state, saves both lists back and
 * redraws the widgets. Last, it refreshes the SettingsState row if one is found.
 */
package app.cameraview

import android.content.res.Configuration
import android.text.TextUtils
import app.media.AppUtils
import com.teltavio.lollipop.provider.LollipopContent
import org.json.JSONArray
import settings.SettingsState

internal class WidgetToolsUpdater(private val fragment: WidgetFragment) : (LollipopContent.BabyCamera?) -> Unit {
    override fun invoke(camera: LollipopContent.BabyCamera?) {
        if (camera == null) return
        // Same key format as WidgetToolsFragment's order key.
        fragment.prefKey = "WIDGET_TOOLS_ORDER_" + camera.mUid
        val enabledWidgets: ArrayList<String> = ArrayList()

        val str = AppUtils.getStringPref(fragment.requireContext(), fragment.prefKey)
        // A missing or empty string falls back to the four defaults, while a stored "[]" keeps an
        // empty order.
        if (!TextUtils.isEmpty(str)) {
            val jsonArray = JSONArray(str)
            for (i in 0 until jsonArray.length()) {
                val widgetName = jsonArray.getString(i)
                enabledWidgets.add(widgetName)
            }
        } else {
            // 載入預設啟用項目
            enabledWidgets.add("noise")
            enabledWidgets.add("event")
            enabledWidgets.add("music")
            enabledWidgets.add("moment")
        }

        fragment.widgetOrder = enabledWidgets

        val disabledWidgets: ArrayList<String> = ArrayList()
        val disabledWidgetsStr = AppUtils.getStringPref(
            fragment.context,
            "WIDGET_TOOLS_DISABLED_WIDGETS_" + fragment.viewModel.cameraId
        )
        if (!TextUtils.isEmpty(disabledWidgetsStr)) {
            val jsonArray2 = JSONArray(disabledWidgetsStr)
            for (i in 0 until jsonArray2.length()) {
                disabledWidgets.add(jsonArray2.getString(i))
            }
        }
        fragment.hiddenWidgets = disabledWidgets

        // For each feature the camera has, updateWidgetToolOrder is called with a code; otherwise
        // that widget's key is removed from both lists.
        if (camera.hasBreathingMonitor()) {
            fragment.updateWidgetToolOrder(camera, 1)
        } else {
            fragment.widgetOrder.remove("breathing")
            fragment.hiddenWidgets.remove("breathing")
        }

        if (camera.hasSnapcute()) {
            fragment.updateWidgetToolOrder(camera, 4)
        } else {
            fragment.widgetOrder.remove("video_summary")
            fragment.hiddenWidgets.remove("video_summary")
        }

        if (camera.hasVelteNia()) {
            fragment.updateWidgetToolOrder(camera, 3)
        } else {
            fragment.widgetOrder.remove("sleep_log")
            fragment.hiddenWidgets.remove("sleep_log")
        }


        // 判斷購買項目的顯示與隱藏
        if (camera.isSavePlanV2Active) {
            fragment.hiddenWidgets.remove("purchase")
            fragment.widgetOrder.remove("purchase")
        } else {
            // 預設放在第一個
            if (!fragment.hiddenWidgets.contains("purchase") && !fragment.widgetOrder.contains("purchase")) {
                fragment.widgetOrder.add(0, "purchase")
            }
        }

        // Both lists are written back before the redraw, so removed widgets also leave the stored
        // lists.
        AppUtils.saveString(fragment.context, fragment.prefKey, JSONArray(fragment.widgetOrder).toString())
        AppUtils.saveString(
            fragment.context,
            "WIDGET_TOOLS_DISABLED_WIDGETS_" + fragment.viewModel.cameraId,
            JSONArray(fragment.hiddenWidgets).toString()
        )

        fragment.updateWidgets(JSONArray(fragment.widgetOrder))

        // Refresh the status widget with the camera's current state
        val timelinePosition = fragment.findWidgetPosition(4)
        // A negative position skips the refresh.
        if (timelinePosition > -1) {
            // The cast throws if the row at that position is not a SettingsState.
            val menu = fragment.adapter.items[timelinePosition] as SettingsState
            menu.apply {
                syncEnabled = camera.isSavePlanV2Active
                count = camera.playbackQuota
                showHints = camera.isAdmin
                showTips = camera.isOwner
                // True only when the configuration's night bits equal UI_MODE_NIGHT_YES.
                darkMode = (fragment.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
            }
            fragment.adapter.notifyItemChanged(timelinePosition)
        }
    }
}
