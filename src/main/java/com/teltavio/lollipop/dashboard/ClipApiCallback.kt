/*
 * Handles the result of a clip-save request started by DashboardActivity.onSaveClipClicked.
 * Success and error both restore the save button, hide the progress bar and show a Snackbar.
 * Success offers a link to MainActivity for the camera, and an error picks its message from the
 * response body.
 */
package com.teltavio.lollipop.dashboard

import android.util.Log
import android.view.View
import com.android.volley.VolleyError
import com.teltavio.lollipop.MainActivity
import com.teltavio.lollipop.R
import app.api.ParseResultCallback
import com.teltavio.lollipop.apis.ApiConstants
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.android.synthetic.main.activity_dashboard.*
import org.json.JSONObject

/**
 * Uses the view model only for its camera id, and the activity for views, strings and starting
 * activities.
 */
class ClipApiCallback internal constructor(private val viewModel: DashboardViewModel, private val activity: DashboardActivity) : ParseResultCallback {

    override fun onApiCompleted(apiType: String?, data: Any?) {
        Log.d(DashboardActivity.TAG, "clipVideo onApiCompleted")

        activity.button_save_clip.visibility = View.VISIBLE
        activity.progress_bar_save_clip.visibility = View.GONE
        Snackbar.make(activity.findViewById(R.id.coordinator_layout), activity.getString(R.string.clip_saved_remark), Snackbar.LENGTH_LONG).apply {
            setAction(activity.getString(R.string.check_out_clip)) { activity.startActivity(MainActivity.createIntent(activity, viewModel.cameraId)) }
        }.show()
    }

    override fun onApiError(apiType: String, error: VolleyError) {
        Log.d(DashboardActivity.TAG, "clipVideo onApiError apiType :$apiType")

        activity.button_save_clip.visibility = View.VISIBLE
        activity.progress_bar_save_clip.visibility = View.GONE
        var resId = R.string.exception_clip_normal
        // Without a network response, for example on a timeout, the generic clip message stays.
        error.networkResponse?.run {
            Log.d(DashboardActivity.TAG, "clipVideo onApiError statusCode:$statusCode, data:${String(data, Charsets.UTF_8)}")
            try {
                val jsonObject = JSONObject(data.toString(Charsets.UTF_8))
                val errorObject = jsonObject.optJSONObject(ApiConstants.KEY_ERROR)
                // The code comes from the error object's code field and falls back to the HTTP
                // status when that field is absent. If the error object is missing, the code is
                // null. Example: a body whose error code is 100001 picks exception_clip_no_more,
                // while a 500 response without a code keeps the generic text.
                val errorCode = errorObject?.optInt(ApiConstants.KEY_CODE, statusCode)

                if (null != errorCode) if (100001 == errorCode) resId = R.string.exception_clip_no_more
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().run {
                    log("statusCode: $statusCode, data: ${String(data, Charsets.UTF_8)}")
                    recordException(e)
                }
            }
        }
        Snackbar.make(activity.findViewById(R.id.coordinator_layout), activity.getString(resId), Snackbar.LENGTH_LONG).show()
    }
}
