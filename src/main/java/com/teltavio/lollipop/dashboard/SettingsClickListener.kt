/*
 * Opens this app's system settings details page from a Snackbar action, launching the intent
 * through the given fragment with the activity's package name.
 */
package com.teltavio.lollipop.dashboard

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import androidx.fragment.app.Fragment

internal class SettingsClickListener(private val fragment: Fragment, private val activity: DashboardActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        fragment.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply { data = Uri.fromParts("package", activity.packageName, null) })    }
}
