/*
 * Converts LoginPostBody to and from JSON with Moshi. fromJson reads the two fields in any order
 * and records the keys it sees in a bitmask. If both keys arrived, it builds the object directly.
 * Otherwise it uses the cached default-arguments constructor, so a missing field stays an empty
 * string. toJson writes both keys every time.
 */
package com.teltavio.lollipop.apis.postbody

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LoginPostBodyJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LoginPostBody>() {

    /**
     * Index 0 maps to username and index 1 to password; the when branches depend on this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "username", "password")

    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, emptySet(), "userName")

    @Volatile
    private var constructorRef: Constructor<LoginPostBody>? = null

    override fun fromJson(reader: JsonReader): LoginPostBody {
        var userName: String? = null
        var password: String? = null
        // Bit 0 tracks username and bit 1 tracks password; a bit left set means that parameter
        // takes its default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null throws instead of yielding the empty-string default.
                    userName = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("userName", "username", reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    password = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("password", "password", reader)
                    mask0 = mask0 and 2.inv()
                }
                -1 -> {
                    // Keys other than the two known ones are skipped along with their values.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -4 has bits 0 and 1 cleared, meaning both keys were read. With only username present,
        // the mask is -2, so the constructor below fills password with "".
        if (mask0 == -4) {
            return LoginPostBody(
                    userName = userName as String,
                    password = password as String)
        } else {
            // Looked up once and kept in constructorRef; the int mask and the marker parameter
            // follow the two String parameters.
            val localConstructor: Constructor<LoginPostBody> = this.constructorRef
                    ?: LoginPostBody::class.java.getDeclaredConstructor(
                            String::class.java, String::class.java, Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            return localConstructor.newInstance(
                    userName, password, mask0,
                    /* DefaultConstructorMarker */ null)
        }
    }

    override fun toJson(writer: JsonWriter, value: LoginPostBody?) {
        // Callers that need null output must wrap this adapter with nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("username")
        stringAdapter.toJson(writer, value.userName)
        writer.name("password")
        stringAdapter.toJson(writer, value.password)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(LoginPostBody)"
}
