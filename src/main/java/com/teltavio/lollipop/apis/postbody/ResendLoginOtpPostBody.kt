/*
 * Request body with "username", "id" and "timestamp" fields, each given a default value.
 */
package com.teltavio.lollipop.apis.postbody

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ResendLoginOtpPostBody(@Json(name = "username") val userName: String = "",
  @Json(name = "id") val otpObjectId: String = "", @Json(name = "timestamp") val otpExpiredTime: Long = 0)
