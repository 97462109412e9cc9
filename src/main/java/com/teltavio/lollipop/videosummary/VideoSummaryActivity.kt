/*
 * Declares the video summary screen, with its layout given through the constructor, and a
 * companion factory that builds the Intent to launch it.
 */
package com.teltavio.lollipop.videosummary

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.teltavio.lollipop.R

class VideoSummaryActivity : AppCompatActivity(R.layout.activity_video_summary) {

    companion object IntentFactory {

        fun createIntent(context: Context?, cameraId: String): Intent {
            val intent = Intent(context, VideoSummaryActivity::class.java)
            // The camera id travels as an extra under this key, so the reading side must use the
            // same key.
            intent.putExtra("camera_id", cameraId)
            return intent
        }
    }
}
