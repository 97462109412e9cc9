/*
 * Request body holding a username and password, each defaulting to an empty string.
 */
package com.teltavio.lollipop.apis.postbody

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserNameAndPasswordPostBody(
    @Json(name = "username")
    val userName: String = "",
    val password: String = ""
)
