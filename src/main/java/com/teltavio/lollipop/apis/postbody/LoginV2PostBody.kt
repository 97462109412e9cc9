/*
 * Holds a username, password and device type under JSON keys username, password and deviceType;
 * device type defaults to "android".
 */
package com.teltavio.lollipop.apis.postbody

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LoginV2PostBody(
    @Json(name = "username")
    val userName: String = "",

    val password: String = "",
    val deviceType: String = "android"
)
