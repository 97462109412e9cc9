/*
 * Describes one app installation as a Moshi-serializable data class, where every field has a
 * default so JSON that lacks a key still parses. Three properties map to the JSON keys "user_id",
 * "os_version" and "launch". The companion's factory reads the time zone, the locale, package data
 * and Build values to fill only the fields that describe the device and the app.
 */
package com.teltavio.lollipop.data

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import app.util2.getApplicationInfoCompat
import app.util2.getPackageInfoCompat

@JsonClass(generateAdapter = true)
data class ParsePrimaryInstallation constructor(
    val objectId: String = "",
    @Json(name = "user_id") val userId: String = "",
    val installationId: String = "",
    val channels: List<String> = emptyList(),
    val deviceType: String = "",
    val disturbFrom: Long = DEFAULT_DISTURB_FROM,
    val disturbTo: Long = DEFAULT_DISTURB_TO,
    val fromGreaterThanTo: Boolean = DEFAULT_FROM_GREATER_THAN_TO,
    val snoozeEnd: Long = DEFAULT_SNOOZE_END,
    val appVersion: String = "",
    val model: String = "",
    val appName: String = "",
    @Json(name = "os_version") val osVersion: String = "",
    val timeZone: String = "",
    val appIdentifier: String = "",
    val localeIdentifier: String = "",
    val deviceToken: String = "",
    val pushType: String = "",
    val createdAt: String = "",
    val updatedAt: String = "",
    @Json(name = "launch") val appLaunchTime: Long = 0
) {
    companion object {
        private const val TAG = "ParsePrimaryInstallation"

        private const val DEFAULT_UNKNOWN = "Unknown"
        private const val DEFAULT_DEVICE_TYPE = "android"
        const val DEFAULT_PUSH_TYPE = "gcm"

        /**
         * Both disturb bounds default to -1 and snooze end to 0, both when JSON omits these keys
         * and in every instance the factory builds.
         */
        const val DEFAULT_DISTURB_FROM = -1L
        const val DEFAULT_DISTURB_TO = -1L
        const val DEFAULT_FROM_GREATER_THAN_TO = false
        const val DEFAULT_SNOOZE_END = 0L

        fun generateDefaultInstance(context: Context): ParsePrimaryInstallation {

            // The id is filtered: "Europe/Berlin" is kept because its '/' is at index 6, while
            // "UTC" becomes an empty string.
            val timeZone = TimeZone.getDefault()
            // only region-style ids ("Area/City") or "GMT" are kept
            val tzID = timeZone.id.let { if (it.indexOf('/') > 0 || it == "GMT") it else "" }
            val locale = Locale.getDefault()
            val lang = locale.language
            val countryCode = locale.country
            // A locale with language "en" and country "US" gives "en-US". If either part is empty,
            // the value is "Unknown". Locale.US keeps the formatting independent of the device
            // locale.
            val langCountry =
                if (lang.isNotEmpty() && countryCode.isNotEmpty()) {
                    String.format(Locale.US, "%s-%s", lang, countryCode)
                } else {
                    DEFAULT_UNKNOWN
                }

            // pkgName is assigned only after both lookups succeed, so if either lookup throws
            // NameNotFoundException, all three values stay "Unknown".
            var pkgName = DEFAULT_UNKNOWN
            var versionName = DEFAULT_UNKNOWN
            var applicationName = DEFAULT_UNKNOWN

            try {
                // grab what we need from context
                val pm = context.packageManager
                val pInfo = pm.getPackageInfoCompat(context.packageName)
                val aInfo = pm.getApplicationInfoCompat(context.packageName)

                pkgName = context.packageName
                versionName = pInfo.versionName
                applicationName = pm.getApplicationLabel(aInfo).toString()
            } catch (e: PackageManager.NameNotFoundException) {
                // keep the unknown defaults
            }

            // Each call makes a new random id, so two calls never share an installationId.
            val installationId = UUID.randomUUID().toString()

            val deviceTypeVal = DEFAULT_DEVICE_TYPE

            val appVersionVal = versionName
            val appNameVal = applicationName
            val timeZoneVal = tzID
            val pkgNameVal = pkgName
            val localeIdentVal = langCountry
            // This is the SDK level as text, such as "33", not the release name.
            val osVersionVal = Build.VERSION.SDK_INT.toString()
            val deviceNameVal = "${Build.MANUFACTURER} ${Build.MODEL}"
            val pushTypeVal = DEFAULT_PUSH_TYPE

            // Only these ten fields are set; objectId, userId, channels, deviceToken, the
            // timestamps and the disturb values keep their constructor defaults.
            return ParsePrimaryInstallation(
                installationId = installationId,
                deviceType = deviceTypeVal,
                appVersion = appVersionVal,
                model = deviceNameVal,
                appName = appNameVal,
                osVersion = osVersionVal,
                timeZone = timeZoneVal,
                appIdentifier = pkgNameVal,
                localeIdentifier = localeIdentVal,
                pushType = pushTypeVal
            )
        }
    }
}
