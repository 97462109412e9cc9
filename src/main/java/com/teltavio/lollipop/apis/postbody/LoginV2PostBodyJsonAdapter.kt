/*
 * Converts LoginV2PostBody to and from JSON with Moshi. fromJson reads the three string fields in
 * any order and clears one mask bit for each key read. Once the object ends, a fully cleared mask
 * leads to a direct constructor call. Otherwise the reflective default-arguments constructor,
 * cached across calls, fills in the missing fields. toJson emits all three keys.
 */
package com.teltavio.lollipop.apis.postbody

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LoginV2PostBodyJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LoginV2PostBody>() {

    /**
     * The position of each key fixes its selectName index: 0 username, 1 password, 2 deviceType.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "username", "password", "deviceType")

    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, emptySet(), "userName")

    @Volatile
    private var constructorRef: Constructor<LoginV2PostBody>? = null

    override fun fromJson(reader: JsonReader): LoginV2PostBody {
        var userName: String? = null
        var password: String? = null
        var deviceType: String? = null
        // Bits 0, 1 and 2 stand for username, password and deviceType; a bit that is still set
        // selects that parameter's default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // Null for any of the three keys throws via Util.unexpectedNull, which names
                    // both the property and the JSON key.
                    userName = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("userName", "username", reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    password = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("password", "password", reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    deviceType = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("deviceType", "deviceType", reader)
                    mask0 = mask0 and 4.inv()
                }
                -1 -> {
                    // An unrecognised key and its value are discarded, so extra fields do not fail
                    // parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -8 means the low three bits are cleared, so all three keys were read. If deviceType is
        // absent, the mask is -1 & ~1 & ~2 = -4, so the else branch supplies "android".
        if (mask0 == -8) {
            return LoginV2PostBody(
                    userName = userName as String,
                    password = password as String,
                    deviceType = deviceType as String)
        } else {
            // The parameter types must match the default-arguments constructor exactly: three
            // Strings, the int mask, then the marker.
            val localConstructor: Constructor<LoginV2PostBody> = this.constructorRef
                    ?: LoginV2PostBody::class.java.getDeclaredConstructor(
                            String::class.java, String::class.java, String::class.java,
                            Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // A null deviceType passed here is ignored because bit 2 is still set in mask0.
            return localConstructor.newInstance(
                    userName, password, deviceType, mask0,
                    /* DefaultConstructorMarker */ null)
        }
    }

    override fun toJson(writer: JsonWriter, value: LoginV2PostBody?) {
        // Null input throws; a nullSafe() wrapper must handle null before this method is called.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in declaration order, and defaults are written too, so the output never
        // omits a field.
        writer.beginObject()
        writer.name("username")
        stringAdapter.toJson(writer, value.userName)
        writer.name("password")
        stringAdapter.toJson(writer, value.password)
        writer.name("deviceType")
        stringAdapter.toJson(writer, value.deviceType)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(LoginV2PostBody)"
}
