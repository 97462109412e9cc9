/*
 * Models a login reply whose required result object carries an OTP expiry timestamp, an OTP id, a
 * flag for a newly generated OTP and a session token, each with a default for when its key is
 * absent.
 */
package com.teltavio.lollipop.apis.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LoginV2Response(@Json(name = "result") val result: Result){

    @JsonClass(generateAdapter = true)
    data class Result(
        @Json(name = "timestamp") val otpExpiredTime: Long = 0,
        @Json(name = "id") val otpObjectId: String = "",
        @Json(name = "newOTP") val isOtpNewGenerated: Boolean = false,
        val sessionToken: String = ""
    )
}
