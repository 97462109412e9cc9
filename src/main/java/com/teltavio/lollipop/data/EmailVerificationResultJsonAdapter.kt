/*
 * Reads and writes an EmailVerificationResult as a JSON object holding one required boolean,
 * "emailVerified". fromJson scans the object's keys, keeps the last matching value and skips every
 * other key, then builds the result or throws when the flag never appeared. toJson rejects a null
 * value and writes the single flag.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class EmailVerificationResultJsonAdapter(
        moshi: Moshi
) : JsonAdapter<EmailVerificationResult>() {

    private val options: JsonReader.Options = JsonReader.Options.of("emailVerified")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
            "emailVerified")

    override fun toString(): String = "GeneratedJsonAdapter(EmailVerificationResult)"

    override fun fromJson(reader: JsonReader): EmailVerificationResult {
        reader.beginObject()
        // The flag is kept as a nullable Boolean so that "not seen yet" can be told apart from
        // false; for example {"other":1} leaves it null, and the missingProperty branch below
        // throws.
        var emailVerified: Boolean? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> emailVerified = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("emailVerified",
                        "emailVerified", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return EmailVerificationResult(emailVerified ?: throw Util.missingProperty("emailVerified", "emailVerified",
                reader))
    }

    override fun toJson(writer: JsonWriter, value: EmailVerificationResult?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("emailVerified")
        booleanAdapter.toJson(writer, value.emailVerified)
        writer.endObject()
    }
}
