/*
 * Opens the session manager screen from the user settings activity whenever this function object
 * is invoked.
 */
package com.teltavio.lollipop.usersettings

import android.content.Intent

class SessionManagerOpener(
    private val activity: UserSettingActivity
) : () -> Unit {
    override fun invoke() {
        val intent = Intent(activity, SessionManagerActivity::class.java)
        activity.startActivity(intent)
    }
}
