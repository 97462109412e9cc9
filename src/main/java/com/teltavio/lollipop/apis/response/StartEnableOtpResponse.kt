/*
 * Models a reply whose required "result" object holds an OTP expiry timestamp, an id and a new-OTP
 * flag, each of which has a default.
 */
package com.teltavio.lollipop.apis.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StartEnableOtpResponse(@Json(name = "result") val result: Result) {
    @JsonClass(generateAdapter = true)
    data class Result(
        @Json(name = "timestamp") val otpExpiredTime: Long = 0,
        @Json(name = "id") val otpObjectId: String = "",
        @Json(name = "newOTP") val isOtpNewGenerated: Boolean = false)
}
