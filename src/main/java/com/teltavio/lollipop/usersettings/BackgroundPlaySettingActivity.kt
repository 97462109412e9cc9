/*
 * Shows the background play settings screen by setting its layout; the activity holds no logic of
 * its own.
 */
package com.teltavio.lollipop.usersettings

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.teltavio.lollipop.R

class BackgroundPlaySettingActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_background_play_setting)
    }

}
