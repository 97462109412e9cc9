package com.teltavio.lollipop.apis.postbody

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Missing JSON keys leave the matching field as an empty string.
 */
@JsonClass(generateAdapter = true)
data class SignUpPostBody(
    val email: String = "", // The email of the user
    @Json(name = "username")
    val userName: String = "", // The username of the user

    val password: String = "",

    val language: String = ""
)
