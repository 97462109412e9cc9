/*
 * Holds a username and password under JSON keys username and password; both default to empty
 * strings.
 */
package com.teltavio.lollipop.apis.postbody

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LoginPostBody(
    @Json(name = "username")
    val userName: String = "",
    val password: String = ""
)
