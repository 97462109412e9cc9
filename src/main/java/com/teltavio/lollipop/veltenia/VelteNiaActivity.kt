/*
 * Hosts the sleep log screen and exposes the application's CameraPreferences as a lazily resolved
 * component. A shared Launcher builds the intent that opens this activity for one camera id. When
 * a SleepVideoFragment reports that its timeline is ready, the activity starts a Play in-app
 * review request.
 */
package com.teltavio.lollipop.veltenia

import android.content.Context
import android.content.Intent

import androidx.appcompat.app.AppCompatActivity

import app.repository.CameraPreferences
import app.veltenia.ReviewRequestListener

import com.teltavio.lollipop.LollipopApplication
import com.teltavio.lollipop.R
import com.google.android.play.core.review.ReviewManagerFactory

class VelteNiaActivity : AppCompatActivity(R.layout.activity_sleep_log), SleepVideoFragment.TimelineReadyListener {
    companion object {
        val launcher = Launcher()
    }

    val component: CameraPreferences by lazy(this::resolveCompo)

    /**
     * Casts the application context, so this throws ClassCastException unless the application is a
     * LollipopApplication.
     */
    private fun resolveCompo(): CameraPreferences = (applicationContext as LollipopApplication).networkStore

    class Launcher {
        fun createIntent(context: Context?, cameraId: String): Intent {
            val i = Intent(context, VelteNiaActivity::class.java)
            i.putExtra("CAMERA_ID", cameraId)
            // If this activity is already in the task, CLEAR_TOP finishes the activities above it
            // rather than stacking another copy.
            i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            return i
        }
    }

    override fun onTimelineReady() {
        val manager = ReviewManagerFactory.create(applicationContext ?: this)
        val request = manager.requestReviewFlow()

        // A complete listener runs when the request task finishes, whether it succeeded or failed.
        request.addOnCompleteListener(ReviewRequestListener(manager, this))
    }
}
