package com.teltavio.lollipop.apis.postbody

import moshi.Json
import moshi.JsonClass

/**
 * Both fields have defaults, so either may be absent from incoming JSON.
 */
@JsonClass(generateAdapter = true)
data class ResendEnableOtpPostBody(@Json(name = "id") val otpObjectId: String = "",
  @Json(name = "timestamp") val otpExpiredTime: Long = 0)
