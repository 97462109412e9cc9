/*
 * Handles update-task finish and failure callbacks by only writing one debug log line each, under
 * the SensorFragment tag.
 */
package com.teltavio.lollipop.dashboard

import android.util.Log
import com.teltavio.lollipop.update.UpdateTask

class LogUpdateCallback: UpdateTask.UpdateListener {
    override fun onUpdateFinish() {
        Log.d("SensorFragment", "updateFinish")
    }

    override fun onUpdateFail() {
        Log.d("SensorFragment", "updateFail")
    }
}
