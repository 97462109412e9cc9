/*
 * Models a user record read from JSON with Moshi, with generated adapters for the outer class and
 * each annotated nested class. Every property has a default, so an absent field gives an empty
 * string, zero, false, an empty map or a default nested object. Each enum keeps a server value,
 * and its companion's fromServerValue maps a raw value back to a constant.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * ParsePrimaryUser
 *
 * The class that contains User information.
 * This is the data getting from Parse User table.
 */
@JsonClass(generateAdapter = true)
data class ParsePrimaryUser(
    val objectId: String = "",
    @Json(name = "username") val userName: String = "", // may be empty
    val email: String = "",
    val name: String = "",
    val language: String = "", // may be empty
    @Json(name = "temperature_unit") val temperatureUnit: TemperatureUnit = TemperatureUnit.Celsius,
    @Json(name = "camera_count") val cameraCount: Int = 0,
    @Json(name = "emailVerified") val isEmailVerified: Boolean = false,
    @Json(name = "user_setting") val userSetting: UserSetting = UserSetting(), // may be empty
    @Json(name = "cameraACLNeedUpdate") val isCameraACLNeedUpdate: Boolean = false,
    val auth2FA: Auth2FA = Auth2FA(),
    @Json(name = "picture_file") val pictureProfile: PictureProfile = PictureProfile(),
    val gender: Gender = Gender.Unknown,
    val birthday: String = "",
    @Json(name = "ACL") val accessControlMap: Map<String, AccessControl> = emptyMap(),
    val sessionToken: String = ""
) {
    @JsonClass(generateAdapter = true)
    data class UserSetting(val objectId: String = "")

    /**
     * Holds the read and write flags for one key of the ACL map; both are false when the entry
     * leaves them out.
     */
    @JsonClass(generateAdapter = true)
    data class AccessControl(val read: Boolean = false, val write: Boolean = false)

    @JsonClass(generateAdapter = true)
    data class PictureProfile(val name: String = "", val url: String = "")

    /**
     * An absent expire field leaves expireTime at -1 and status at UNKNOWN.
     */
    @JsonClass(generateAdapter = true)
    data class Auth2FA(
        val status: Status = Status.UNKNOWN,
        @Json(name = "expire") val expireTime: Long = -1L
    ) {
        enum class Status(val valueInServer: String) {
            UNKNOWN(""),
            ENABLED("enabled"), // string value got from server
            PROCEEDING("proceeding");
            companion object {
                /**
                 * Matching is exact, so "Enabled", an empty string or any other text gives UNKNOWN
                 * instead of an error.
                 */
                fun fromServerValue(value: String): Status = when (value) {
                    "enabled" -> ENABLED
                    "proceeding" -> PROCEEDING
                    else -> UNKNOWN
                }
            }
        }
    }

    enum class TemperatureUnit(val valueInServer: Int) {
        Celsius(1),
        Fahrenheit(2);
        companion object {
            /**
             * Unlike Gender, this mapping is strict: 1 gives Celsius, 2 gives Fahrenheit, and any
             * other value, such as 0, throws IllegalArgumentException.
             */
            fun fromServerValue(value: Int): TemperatureUnit {
                return when (value) {
                    1 -> Celsius
                    2 -> Fahrenheit
                    else -> throw IllegalArgumentException("Value should be in range of 1 to 2, but here is : $value")
                }
            }
        }
    }

    enum class Gender(val valueInServer: Int) {
        Unknown(0),
        Male(1),
        Female(2);
        companion object {
            /**
             * Any value other than 1 or 2, including 0, 3 or a negative number, gives Unknown.
             */
            fun fromServerValue(value: Int): Gender = when (value) {
                1 -> Male
                2 -> Female
                else -> Unknown
            }
        }
    }

    enum class Role {
        Unknown,
        Main
    }
}
