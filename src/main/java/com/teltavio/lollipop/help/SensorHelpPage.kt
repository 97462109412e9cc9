/*
 * Shows the sensor help layout; tapping its back image calls finish() with no result or custom
 * transition.
 */
package com.teltavio.lollipop.help

import android.os.Bundle
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.teltavio.lollipop.R

class SensorHelpPage : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sensor_help_page)

        val back = findViewById<ImageView>(R.id.imageview_sensor_help_back)
        back.setOnClickListener {
            finish()
        }
    }
}
