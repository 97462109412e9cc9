/*
 * Shows the no-breath alert screen, with one OK button handled by ViewClickHandler. The screen is
 * opened through createIntent, which puts the camera id into the intent.
 */
package com.teltavio.lollipop.breathing

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.listeners.ViewClickHandler
import com.teltavio.lollipop.databinding.NoBreathDetectedBinding

class NoBreathDetectedActivity : AppCompatActivity() {

    private lateinit var binding: NoBreathDetectedBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = NoBreathDetectedBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.ok.setOnClickListener(ViewClickHandler(this, 9))
    }

    /**
     * Back is ignored, so this alert is left only through the OK button's handler.
     */
    override fun onBackPressed() {
        // Do nothing
    }

    companion object {
        /**
         * The id is stored under "camera_id", the same key that FakePushReceiver's local
         * broadcasts use.
         */
        fun createIntent(context: Context, cameraId: String): Intent {
            return Intent(context, NoBreathDetectedActivity::class.java).apply {
                putExtra("camera_id", cameraId)
            }
        }
    }
}
