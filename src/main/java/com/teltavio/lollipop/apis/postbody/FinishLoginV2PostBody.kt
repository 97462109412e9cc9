/*
 * Holds a username, OTP code, timestamp and device type (default "android"); otpExpiredTime is
 * sent under the JSON key "timestamp".
 */
package com.teltavio.lollipop.apis.postbody

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FinishLoginV2PostBody(
    @Json(name = "username")
    val userName: String = "",

    @Json(name = "timestamp")
    val otpExpiredTime: Long = 0,

    val otpCode: String = "",
    val deviceType: String = "android"
)
