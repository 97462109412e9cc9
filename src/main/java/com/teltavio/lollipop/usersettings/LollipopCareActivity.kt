/*
 * Shows the care screen with a collapsing app bar. An offset listener built with this activity
 * follows the bar's scrolling, the collapsed and expanded titles get separate colors, and the
 * toolbar becomes the action bar with an up arrow. The subscribe button and the learn-more text
 * pass their taps to click helper objects created with this activity.
 */
package com.teltavio.lollipop.usersettings

import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.teltavio.lollipop.R
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import app.settings.LollipopCareOffsetListener
import app.veltenia.ClickDispatcher
import app.diary.ActionClickListener

class LollipopCareActivity : AppCompatActivity() {

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lollipop_care)

        val appbar = findViewById<AppBarLayout>(R.id.app_bar)
        appbar.addOnOffsetChangedListener(LollipopCareOffsetListener(this))

        val collapsingBar = findViewById<CollapsingToolbarLayout>(R.id.toolbar_layout)
        collapsingBar.setCollapsedTitleTextColor(ContextCompat.getColor(this, R.color.setting_button_title))
        collapsingBar.setExpandedTitleColor(ContextCompat.getColor(this, R.color.setting_title))

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        val actionBar = supportActionBar
        actionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }

        findViewById<Button>(R.id.button_lollipop_care_subscribe).setOnClickListener(ClickDispatcher(this, 18))

        findViewById<TextView>(R.id.textview_learn_more).setOnClickListener(ActionClickListener(this, 14))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up arrow closes the activity; the item is still passed to the superclass, whose
            // result is returned.
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

}
