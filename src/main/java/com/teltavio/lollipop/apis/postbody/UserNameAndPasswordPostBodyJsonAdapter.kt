/*
 * Serializes UserNameAndPasswordPostBody as a JSON object with the keys username and password,
 * using one String adapter for both. fromJson clears bit 0 or 1 of a mask as each key is read and
 * skips any other key together with its value. If both keys arrived it calls the constructor
 * directly; otherwise it calls the defaults constructor via reflection and caches it in
 * constructorRef. toJson writes both keys every time.
 */
package com.teltavio.lollipop.apis.postbody

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class UserNameAndPasswordPostBodyJsonAdapter(moshi: Moshi) : JsonAdapter<UserNameAndPasswordPostBody>() {
    private val options: JsonReader.Options = JsonReader.Options.of("username", "password")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "userName")

    @Volatile
    private var constructorRef: Constructor<UserNameAndPasswordPostBody>? = null

    override fun fromJson(reader: JsonReader): UserNameAndPasswordPostBody {
        reader.beginObject()
        // -1 has every bit set. The loop clears the bits for keys it sees, and the bits that
        // remain select which parameters take their empty-string default.
        var _mask = -1
        var userName: String? = null
        var password: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    userName = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("userName", "username", reader)
                    _mask = _mask and 1.inv()
                }
                1 -> {
                    password = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("password", "password", reader)
                    _mask = _mask and 2.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"password":"p"} leaves _mask at 0xfffffffd, not 0xfffffffc, so the reflective
        // path runs and userName becomes an empty string.
        return if (_mask == 0xfffffffc.toInt()) {
            UserNameAndPasswordPostBody(
                    userName = userName!!,
                    password = password!!
            )
        } else {
            val localConstructor = constructorRef ?:
            UserNameAndPasswordPostBody::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER)!!.also {
                constructorRef = it
            }
            localConstructor.newInstance(
                    userName,
                    password,
                    _mask,
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: UserNameAndPasswordPostBody?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable " +
                    "values.")
        }
        // Both keys are written even when a value equals its empty default, so the output always
        // contains username and password.
        writer.beginObject()
        writer.name("username")
        stringAdapter.toJson(writer, value_.userName)
        writer.name("password")
        stringAdapter.toJson(writer, value_.password)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(UserNameAndPasswordPostBody)"
    }
}
