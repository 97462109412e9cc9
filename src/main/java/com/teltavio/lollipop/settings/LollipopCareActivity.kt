/*
 * Shows the care subscription screen with a collapsing app bar whose separate title view fades in
 * as the bar collapses. The subscribe button hands off to SubscribeClickListener, which loads
 * remote config before opening the subscription URL. The learn-more text opens a tracked URL
 * directly. onCreate must set the content view before setupToolbar and setupButtons, because both
 * look up views by ID.
 */
package com.teltavio.lollipop.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.teltavio.lollipop.R
import com.teltavio.lollipop.camerasettings.SubscriptionContactUsActivity.IntentFactory
import com.teltavio.lollipop.utils.TrackingKeys
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout

class LollipopCareActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lollipop_care)
        setupToolbar()
        setupButtons()
    }

    /**
     * React on action bar back button press.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Finishing does not consume the event; the result of super is still returned.
        if (item != null && android.R.id.home == item.itemId) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setupToolbar() {
        val appBarLayout = findViewById<AppBarLayout>(R.id.app_bar)
        appBarLayout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                val y = appBarLayout.y
                val totalScrollRange = findViewById<AppBarLayout>(R.id.app_bar).totalScrollRange
                // y turns negative as the bar scrolls up, so the ratio runs from 0 when expanded
                // toward -1 when collapsed. With a scroll range of 300 and a y of -150, the title
                // gets alpha 0.5.
                val alpha = y.toFloat() / totalScrollRange
                val toolbar = findViewById<TextView>(R.id.toolbar_title)
                toolbar.alpha = Math.abs(alpha)
            }
        })

        val collapsingToolbarLayout = findViewById<CollapsingToolbarLayout>(R.id.toolbar_layout)
        // The built-in title is white when collapsed and transparent when expanded, so it shows
        // only once the bar is collapsed.
        collapsingToolbarLayout.setCollapsedTitleTextColor(ContextCompat.getColor(this, R.color.white))
        collapsingToolbarLayout.setExpandedTitleColor(ContextCompat.getColor(this, R.color.transparent))

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        val actionBar = U()
        if (actionBar != null) {
            actionBar.d(true) // show the back button
            actionBar.a(null as CharSequence?) // no title
        }
    }

    private fun setupButtons() {
        val subscribeButton = findViewById<Button>(R.id.button_lollipop_care_subscribe)
        subscribeButton.setOnClickListener(SubscribeClickListener(this))

        val learnMoreTextView = findViewById<TextView>(R.id.textview_learn_more)
        learnMoreTextView.setOnClickListener { v ->
            val trackingEvent = TrackingKeys.getUrl("care", "care_info")
            // This IntentFactory is the one nested in SubscriptionContactUsActivity, not the utils
            // one that SubscribeSuccessListener uses; a null intent leaves the tap without effect.
            val intent = IntentFactory.createUrlIntent(this@LollipopCareActivity, v, trackingEvent)
            if (intent != null) {
                startActivity(intent)
            }
        }
    }

    companion object {

        fun createIntent(context: Context): Intent {
            // Returns a plain explicit intent with no extras, so the screen needs nothing from its
            // caller.
            return Intent(context, LollipopCareActivity::class.java)
        }
    }
}
