/*
 * Moshi-serializable request body describing a device installation: user, channels, device
 * details, push token, a do-not-disturb window and launch time. Only three properties take
 * different JSON key names.
 */
package com.teltavio.lollipop.apis.postbody

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Every property has a default, so any key missing from the JSON reads back as empty, as -1 for
 * the disturb bounds, or as 0.
 */
@JsonClass(generateAdapter = true)
data class ParsePrimaryInstallationPostBody(
    @Json(name = "user_id") val userId: String = "",
    val installationId: String = "",
    val channels: List<String> = listOf(),
    val deviceType: String = "",
    val disturbFrom: Long = -1,
    val disturbTo: Long = -1,
    val fromGreaterThanTo: Boolean = false,
    val snoozeEnd: Long = 0L,
    val appVersion: String = "",
    val model: String = "",
    val appName: String = "",
    @Json(name = "os_version") val osVersion: String = "",
    val timeZone: String = "",
    val appIdentifier: String = "",
    val localeIdentifier: String = "",
    val deviceToken: String = "",
    val pushType: String = "",
    @Json(name = "launch") val appLaunchTime: Long = 0L
)
