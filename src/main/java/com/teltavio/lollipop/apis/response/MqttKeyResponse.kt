/*
 * Wraps the MqttKeyEntity found under the JSON name result.
 */
package com.teltavio.lollipop.apis.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MqttKeyResponse(
        @Json(name = "result") val result: MqttKeyEntity
)
