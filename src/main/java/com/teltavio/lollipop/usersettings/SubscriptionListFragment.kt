/*
 * Shows subscriptions: on view creation it attaches a handler to the view model's data, reveals
 * the progress overlay, then starts loading; looked-up views are cached per view lifetime.
 */
package com.teltavio.lollipop.usersettings

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.teltavio.lollipop.R
import app.settings.SubscriptionListViewModel
import app.settings.SubscriptionsLoadedHandler

class SubscriptionListFragment : Fragment(R.layout.fragment_subscription_list) {

    private val viewCache = mutableMapOf<Int, View>()

    private val viewModel: SubscriptionListViewModel by viewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.subscriptions.observe(viewLifecycleOwner, SubscriptionsLoadedHandler(this))

        val progressBar = getCachedView(R.id.fl_progressing) as FrameLayout
        progressBar.visibility = View.VISIBLE
        // Launches the subscription loading in the view model's scope
        viewModel.start()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops views of the destroyed hierarchy so a recreated view gets fresh lookups.
        viewCache.clear()
    }

    fun getCachedView(@IdRes id: Int): View? {
        // When there is no view or no match, the non-local return yields null without caching, so
        // later calls retry.
        return viewCache.getOrPut(id) { view?.findViewById<View>(id) ?: return null }
    }
}
