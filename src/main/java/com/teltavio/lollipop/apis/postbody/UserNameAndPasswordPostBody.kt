package com.teltavio.lollipop.apis.postbody

import pf.Json
import pf.JsonClass

/**
 * Missing keys leave fields empty; the key on the wire is "username".
 */
@JsonClass(generateAdapter = true)
data class UserNameAndPasswordPostBody(
    @Json(name = "username")
    val userName: String = "",
    val password: String = ""
)
