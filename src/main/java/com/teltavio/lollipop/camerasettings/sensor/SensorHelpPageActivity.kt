/*
 * Shows the sensor help layout as its own screen; tapping the back image calls finish(), which
 * closes it and returns to the screen that launched it.
 */
package com.teltavio.lollipop.camerasettings.sensor

import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.teltavio.lollipop.R

class SensorHelpPageActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sensor_help_page_layout)
        findViewById<ImageView>(R.id.imageview_sensor_help_back).setOnClickListener {
            finish()
        }
    }

    companion object {
        const val defaultValue = 0
    }
}
