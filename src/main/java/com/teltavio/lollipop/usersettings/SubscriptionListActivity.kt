/*
 * Hosts SubscriptionListFragment in R.id.container and sets the toolbar title once the base
 * activity reports its content view is ready.
 */
package com.teltavio.lollipop.usersettings

import android.os.Bundle
import android.view.View
import androidx.fragment.app.add
import androidx.fragment.app.commit
import com.teltavio.lollipop.ActionBarBaseActivity
import com.teltavio.lollipop.R

class SubscriptionListActivity : ActionBarBaseActivity() {

    private val cachedViews = mutableMapOf<Int, View?>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_container)
        // The fragment is added only on first creation; after recreation the FragmentManager
        // restores it, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.commit {
                setReorderingAllowed(true)
                add<SubscriptionListFragment>(R.id.container)
            }
        }
    }

    override fun onContentViewReady() {
        toolbarHelper.setTitle(getString(R.string.subscription))
    }

    companion object
}
