package com.teltavio.lollipop.ui.fragment.twofactorauthentication

import android.widget.EditText
import app.media.AppUtils

/**
 * Whether the typed password can be sent: for a password reset any non-empty text, otherwise a
 * password that meets the app's password rules.
 */
fun EditText.isPasswordValid(isResetPassword: Boolean = false): Boolean {
    val password = text?.toString().orEmpty()
    return if (isResetPassword) password.isNotEmpty() else AppUtils.isValidPassword(password)
}
