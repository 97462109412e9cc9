/*
 * Models the installation list response: a map, read from the JSON key result, of string keys to
 * InstallationEntity records, and every field has an empty or zero default.
 */
package com.teltavio.lollipop.apis.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserInstallationListResponse(

  @Json(name = "result")
  val installationMap: Map<String, InstallationEntity> = hashMapOf()
) {
  @JsonClass(generateAdapter = true)
  data class InstallationEntity(
    val sessionId: String = "",
    val model: String = "",
    val ip: String = "",
    val location: String = "",
    val createdAt: Long = 0L,
    val updatedAt: Long = 0L
  )
}
