/*
 * Converts between JSON objects and ParsePrimaryUser in both directions, handing each typed or
 * nested value to a Moshi adapter obtained once when the adapter is built. fromJson matches each
 * key against the options table, stores the decoded value in a local and clears that key's bit in
 * a 32-bit mask. After the object closes, the mask decides the path: the plain constructor when
 * all sixteen keys were seen, or otherwise a cached reflective call to Kotlin's default-arguments
 * constructor, which fills each absent property with its default. toJson writes all sixteen
 * properties back under the same JSON key names, in options order.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * All nested adapters are requested from the given Moshi in the property initializers, so a type
 * Moshi cannot supply an adapter for fails when this adapter is constructed, not on the first
 * parse.
 */
class ParsePrimaryUserJsonAdapter(moshi: Moshi) : JsonAdapter<ParsePrimaryUser>() {
    /**
     * Order matters here. selectName returns the index of the matched key, and that index picks
     * the when branch below. The same index is the mask bit cleared for that key and the parameter
     * position in the reflective constructor. Inserting a key in the middle means shifting every
     * later branch, mask constant and argument.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("objectId", "username", "email", "name",
            "language", "temperature_unit", "camera_count", "emailVerified",
            "user_setting", "cameraACLNeedUpdate", "auth2FA", "picture_file",
            "gender", "birthday", "ACL", "sessionToken")
    /**
     * One String adapter serves seven keys: objectId, username, email, name, language, birthday
     * and sessionToken.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "objectId")
    private val temperatureUnitAdapter: JsonAdapter<ParsePrimaryUser.TemperatureUnit> =
            moshi.adapter(ParsePrimaryUser.TemperatureUnit::class.java, emptySet(), "temperatureUnit")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "cameraCount")
    /**
     * Shared by emailVerified and cameraACLNeedUpdate.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "isEmailVerified")
    private val userSettingAdapter: JsonAdapter<ParsePrimaryUser.UserSetting> =
            moshi.adapter(ParsePrimaryUser.UserSetting::class.java, emptySet(), "userSetting")
    private val auth2FAAdapter: JsonAdapter<ParsePrimaryUser.Auth2FA> =
            moshi.adapter(ParsePrimaryUser.Auth2FA::class.java, emptySet(), "auth2FA")
    private val pictureProfileAdapter: JsonAdapter<ParsePrimaryUser.PictureProfile> =
            moshi.adapter(ParsePrimaryUser.PictureProfile::class.java, emptySet(), "pictureProfile")
    private val genderAdapter: JsonAdapter<ParsePrimaryUser.Gender> =
            moshi.adapter(ParsePrimaryUser.Gender::class.java, emptySet(), "gender")

    /**
     * Decodes the ACL object as a map from each key to an AccessControl value, using whatever
     * adapter this Moshi instance supplies for AccessControl.
     */
    private val mapOfStringAccessControlAdapter: JsonAdapter<Map<String, ParsePrimaryUser.AccessControl>> =
            moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, ParsePrimaryUser.AccessControl::class.java), emptySet(), "accessControlMap")

    /**
     * Holds the default-arguments constructor after its first reflective lookup, so later partial
     * objects skip the lookup. If two threads miss at the same time, each looks it up and stores
     * an equivalent reference.
     */
    @Volatile
    private var constructorRef: Constructor<ParsePrimaryUser>? = null

    /**
     * A present key whose value is JSON null is rejected in every branch, using the exception
     * built by Util.unexpectedNull, which names both the property and the JSON key. An absent key
     * is left to the data class default. If a key repeats, its last value wins, and its bit simply
     * stays cleared.
     */
    override fun fromJson(reader: JsonReader): ParsePrimaryUser {
        var objectId: String? = null
        var userName: String? = null
        var email: String? = null
        var name: String? = null
        var language: String? = null
        var temperatureUnit: ParsePrimaryUser.TemperatureUnit? = null
        // 0 and false are placeholders. The reflective constructor takes primitive int and boolean
        // parameters, so a missing key still needs a non-null value to pass. Kotlin then replaces
        // it with the declared default because that key's mask bit stays set.
        var cameraCount: Int? = 0
        var isEmailVerified: Boolean? = false
        var userSetting: ParsePrimaryUser.UserSetting? = null
        var isCameraACLNeedUpdate: Boolean? = false
        var auth2FA: ParsePrimaryUser.Auth2FA? = null
        var pictureProfile: ParsePrimaryUser.PictureProfile? = null
        var gender: ParsePrimaryUser.Gender? = null
        var birthday: String? = null
        var accessControlMap: Map<String, ParsePrimaryUser.AccessControl>? = null
        var sessionToken: String? = null
        // Starts with all 32 bits set, and branch i clears bit i (1 shl i). Bits 16 to 31 belong
        // to no key and never change, so reading every key leaves exactly 0xffff0000.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue consumes a whole nested object or array too, so unknown structured
                    // values leave the reader positioned at the next name.
                    reader.skipValue()
                }
                0 -> {
                    objectId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("objectId", "objectId", reader)
                    // Clears bit 0 (0x1). Each later branch clears the next bit in the same way,
                    // e.g. 0xfffffffb clears bit 2 for email.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    userName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userName", "username", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    email = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("email", "email", reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    language = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("language", "language", reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    temperatureUnit = temperatureUnitAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("temperatureUnit", "temperature_unit", reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    cameraCount = intAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("cameraCount", "camera_count", reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    isEmailVerified = booleanAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("isEmailVerified", "emailVerified", reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                8 -> {
                    userSetting = userSettingAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("userSetting", "user_setting", reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }
                9 -> {
                    isCameraACLNeedUpdate = booleanAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("isCameraACLNeedUpdate", "cameraACLNeedUpdate", reader)
                    mask0 = mask0 and 0xfffffdff.toInt()
                }
                10 -> {
                    auth2FA = auth2FAAdapter.fromJson(reader) ?: throw Util.unexpectedNull("auth2FA", "auth2FA", reader)
                    mask0 = mask0 and 0xfffffbff.toInt()
                }
                11 -> {
                    pictureProfile = pictureProfileAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("pictureProfile", "picture_file", reader)
                    mask0 = mask0 and 0xfffff7ff.toInt()
                }
                12 -> {
                    gender = genderAdapter.fromJson(reader) ?: throw Util.unexpectedNull("gender", "gender", reader)
                    mask0 = mask0 and 0xffffefff.toInt()
                }
                13 -> {
                    birthday = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("birthday", "birthday", reader)
                    mask0 = mask0 and 0xffffdfff.toInt()
                }
                14 -> {
                    // The JSON key is ACL, but the property is accessControlMap.
                    accessControlMap = mapOfStringAccessControlAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("accessControlMap", "ACL", reader)
                    mask0 = mask0 and 0xffffbfff.toInt()
                }
                15 -> {
                    sessionToken = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("sessionToken", "sessionToken", reader)
                    // Clears bit 15 (0x8000), the highest key bit; with the other fifteen also
                    // cleared, mask0 becomes 0xffff0000.
                    mask0 = mask0 and 0xffff7fff.toInt()
                }
            }
        }
        reader.endObject()
        // Equal only when all sixteen keys were read, so every local holds a decoded value and
        // none of the !! casts can fail.
        return if (mask0 == 0xffff0000.toInt()) {
            ParsePrimaryUser(
                    objectId = objectId!!,
                    userName = userName!!,
                    email = email!!,
                    name = name!!,
                    language = language!!,
                    temperatureUnit = temperatureUnit!!,
                    cameraCount = cameraCount!!,
                    isEmailVerified = isEmailVerified!!,
                    userSetting = userSetting!!,
                    isCameraACLNeedUpdate = isCameraACLNeedUpdate!!,
                    auth2FA = auth2FA!!,
                    pictureProfile = pictureProfile!!,
                    gender = gender!!,
                    birthday = birthday!!,
                    accessControlMap = accessControlMap!!,
                    sessionToken = sessionToken!!
            )
        } else {
            // Reached when at least one key was absent. For example, a response without email and
            // ACL leaves bits 2 and 14 set: mask0 = 0xffff0000 or 0x4 or 0x4000 = 0xffff4004. The
            // constructor looked up here takes the sixteen properties in options order, then the
            // Int mask, then the marker type.
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.constructorRef ?:
            ParsePrimaryUser::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    ParsePrimaryUser.TemperatureUnit::class.java,
                    Int::class.java,
                    Boolean::class.java,
                    ParsePrimaryUser.UserSetting::class.java,
                    Boolean::class.java,
                    ParsePrimaryUser.Auth2FA::class.java,
                    ParsePrimaryUser.PictureProfile::class.java,
                    ParsePrimaryUser.Gender::class.java,
                    String::class.java,
                    Map::class.java,
                    String::class.java,
                    Int::class.java,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
            // Absent properties arrive as null or as the 0/false placeholders and are swapped for
            // their defaults because their mask bits are set. The trailing null fills the marker
            // parameter.
            localConstructor.newInstance(
                    objectId,
                    userName,
                    email,
                    name,
                    language,
                    temperatureUnit,
                    cameraCount,
                    isEmailVerified,
                    userSetting,
                    isCameraACLNeedUpdate,
                    auth2FA,
                    pictureProfile,
                    gender,
                    birthday,
                    accessControlMap,
                    sessionToken,
                    mask0,
                    null
            )
        }
    }

    /**
     * Writes every property unconditionally, so the output has all sixteen keys. It uses the JSON
     * spellings that options matches (username, temperature_unit, picture_file, ACL), which lets
     * fromJson read this output back.
     */
    override fun toJson(writer: JsonWriter, value: ParsePrimaryUser?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("objectId")
        stringAdapter.toJson(writer, value.objectId)
        writer.name("username")
        stringAdapter.toJson(writer, value.userName)
        writer.name("email")
        stringAdapter.toJson(writer, value.email)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("language")
        stringAdapter.toJson(writer, value.language)
        writer.name("temperature_unit")
        temperatureUnitAdapter.toJson(writer, value.temperatureUnit)
        writer.name("camera_count")
        intAdapter.toJson(writer, value.cameraCount)
        writer.name("emailVerified")
        booleanAdapter.toJson(writer, value.isEmailVerified)
        writer.name("user_setting")
        userSettingAdapter.toJson(writer, value.userSetting)
        writer.name("cameraACLNeedUpdate")
        booleanAdapter.toJson(writer, value.isCameraACLNeedUpdate)
        writer.name("auth2FA")
        auth2FAAdapter.toJson(writer, value.auth2FA)
        writer.name("picture_file")
        pictureProfileAdapter.toJson(writer, value.pictureProfile)
        writer.name("gender")
        genderAdapter.toJson(writer, value.gender)
        writer.name("birthday")
        stringAdapter.toJson(writer, value.birthday)
        writer.name("ACL")
        // Nested values go through the same adapters that fromJson uses to read them.
        mapOfStringAccessControlAdapter.toJson(writer, value.accessControlMap)
        writer.name("sessionToken")
        stringAdapter.toJson(writer, value.sessionToken)
        writer.endObject()
    }

    /**
     * Identifies the adapter when it is printed; it has no effect on encoding or decoding.
     */
    override fun toString(): String {
        return "GeneratedJsonAdapter(ParsePrimaryUser)"
    }
}
