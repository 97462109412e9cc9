/*
 * Holds certificate and key locations with their checksums, mapped to the JSON names cert,
 * certChecksum, key and keyChecksum.
 */
package com.teltavio.lollipop.apis.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MqttKeyEntity(
    @Json(name = "cert") val certificateUrl: String,
    @Json(name = "certChecksum") val certificateChecksum: String,
    @Json(name = "key") val keyUrl: String,
    @Json(name = "keyChecksum") val keyChecksum: String
)
