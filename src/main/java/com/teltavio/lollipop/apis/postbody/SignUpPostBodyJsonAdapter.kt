/*
 * Reads and writes SignUpPostBody as a JSON object with the keys email, username, password and
 * language, all handled by one shared String adapter. fromJson walks the object once, keeps each
 * value in a local and clears one mask bit per key found. After endObject, the mask decides
 * between a plain constructor call and a reflective call to the defaults constructor, whose lookup
 * is cached in constructorRef. toJson writes all four keys in a fixed order, so defaulted empty
 * strings are sent as well.
 */
package com.teltavio.lollipop.apis.postbody

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SignUpPostBodyJsonAdapter(moshi: Moshi) : JsonAdapter<SignUpPostBody>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
            "email",
            "username",
            "password",
            "language")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "email")

    @Volatile
    private var constructorRef: Constructor<SignUpPostBody>? = null

    override fun fromJson(reader: JsonReader): SignUpPostBody {
        reader.beginObject()
        // Bits 0 to 3 stand for email, username, password and language. A bit left set after the
        // loop tells the defaults constructor to use that field's empty-string default.
        var _mask = -1
        var email: String? = null
        var userName: String? = null
        var password: String? = null
        var language: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null throws through unexpectedNull instead of falling back
                    // to the default. A repeated key simply overwrites the earlier value.
                    email = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("email",
                            "email", reader)
                    _mask = _mask and 1.inv()
                }
                1 -> {
                    userName = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("userName", "username", reader)
                    _mask = _mask and 2.inv()
                }
                2 -> {
                    password = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("password", "password", reader)
                    _mask = _mask and 4.inv()
                }
                3 -> {
                    language = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("language", "language", reader)
                    _mask = _mask and 8.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: a body with only email and username leaves _mask at 0xfffffffc, not 0xfffffff0,
        // so the reflective path runs and password and language become empty strings.
        return if (_mask == 0xfffffff0.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            SignUpPostBody(
                    email = email!!,
                    userName = userName!!,
                    password = password!!,
                    language = language!!
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor = constructorRef ?:
                    SignUpPostBody::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, String::class.java, String::class.java,
                            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
            )!!.also {
                // Two threads may both do the lookup before this store; each finds the same
                // constructor, so the later write changes nothing.
                constructorRef = it
            }
            localConstructor.newInstance(
                    email,
                    userName,
                    password,
                    language,
                    _mask,
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: SignUpPostBody?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable " +
                    "values.")
        }
        writer.beginObject()
        writer.name("email")
        stringAdapter.toJson(writer, value_.email)
        writer.name("username")
        stringAdapter.toJson(writer, value_.userName)
        writer.name("password")
        stringAdapter.toJson(writer, value_.password)
        writer.name("language")
        stringAdapter.toJson(writer, value_.language)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(SignUpPostBody)"
    }
}
