package app

import android.util.Log
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

/**
 * Completion of the remote-config fetch and activation at app start; the outcome is only logged,
 * the activated values are read where they are used.
 */
object RemoteConfigCompleteListener : OnCompleteListener<Boolean> {
    override fun onComplete(task: Task<Boolean>) {
        if (task.isSuccessful) {
            Log.d("RemoteConfig", "fetchAndActivate updated: ${task.result}")
        } else {
            Log.w("RemoteConfig", "fetchAndActivate failed", task.exception)
        }
    }
}
