/*
 * Shows the terms screen: onCreate sets the layout, and onContentViewReady gives the toolbar a
 * back-arrow icon, a click dispatcher with code 14 and the terms title string.
 */
package com.teltavio.lollipop.camerasettings

import android.os.Bundle
import com.teltavio.lollipop.ActionBarBaseActivity
import com.teltavio.lollipop.R
import app.listeners.ViewClickDispatcher

class TermsActivity : ActionBarBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms)
    }

    override fun onContentViewReady() {
        toolbarHelper.showLeftIcon(R.drawable.back_arrow_selector)
        toolbarHelper.setLeftActionClickListener(ViewClickDispatcher(this, 14))
        toolbarHelper.setTitle(getString(R.string.info_terms))
    }

    companion object {
        @JvmField
        val DEFAULT_VALUE = 0
    }
}
