/*
 * Wraps a required ParsePrimaryUser read from a JSON reply's "result" field.
 */
package com.teltavio.lollipop.apis.response

import com.teltavio.lollipop.data.ParsePrimaryUser
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FinishLoginV2Response(

    @Json(name = "result")
    val result : ParsePrimaryUser
)
