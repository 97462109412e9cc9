/*
 * Shows the background play settings screen: a toolbar with a title and back arrow over
 * BackgroundPlaySettingFragment.
 */
package com.teltavio.lollipop.settings

import android.os.Bundle

import com.teltavio.lollipop.ActionBarBaseActivity
import com.teltavio.lollipop.R

class BackgroundPlaySettingActivity : ActionBarBaseActivity() {

    override fun setupActionBar() {
        toolbar.setTitleRes(R.string.back_background_music_settings_title)
        toolbar.setLeftActionIcon(R.drawable.ic_arrow_back_24dp)
        toolbar.setLeftActionClickListener { onBackPressed() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_background_play_setting)
        // Runs only on first creation; after recreation the restored fragment is kept instead of
        // another being added.
        if (savedInstanceState == null) {
            P().a().b(R.id.fragment_container, BackgroundPlaySettingFragment.newInstance()).a()
        }
    }
}
