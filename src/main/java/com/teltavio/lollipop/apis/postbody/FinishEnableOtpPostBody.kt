/*
 * Request body with an OTP code and expiry sent as "timestamp"; defaults are empty and zero.
 */
package com.teltavio.lollipop.apis.postbody

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FinishEnableOtpPostBody(
    val otpCode: String = "",
    @Json(name = "timestamp")
    val otpExpiredTime: Long = 0L
)
