/*
 * Groups request bodies as nested subclasses; ResetPassword carries only an email.
 */
package com.teltavio.lollipop.apis.postbody

import com.squareup.moshi.JsonClass

sealed class ParsePrimaryPostBody {
    @JsonClass(generateAdapter = true)
    data class ResetPassword(val email: String)
}
