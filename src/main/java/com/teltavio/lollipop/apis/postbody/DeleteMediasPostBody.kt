/*
 * Request body that pairs an album id with an org.json JSONObject sent under "batch".
 */
package com.teltavio.lollipop.apis.postbody

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import org.json.JSONObject

@JsonClass(generateAdapter = true)
data class DeleteMediasPostBody(
    val albumId: String = "",
    @Json(name = "batch") var batchObject: JSONObject
)
