/*
 * Holds whether the email address has been verified, as read from JSON.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EmailVerificationResult(val emailVerified: Boolean)
