/*
 * Request body with "id" and "timestamp" fields, each given a default so either may be omitted.
 */
package com.teltavio.lollipop.apis.postbody

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ResendEnableOtpPostBody(@Json(name = "id") val otpObjectId: String = "",
  @Json(name = "timestamp") val otpExpiredTime: Long = 0)
