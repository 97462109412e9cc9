/*
 * Maps an EmailVerificationResponse to and from JSON with the keys "result", "code" and "error".
 * Only "result" is required and is decoded by a nested EmailVerificationResult adapter; "code" and
 * "error" use nullable adapters, so a JSON null and a missing key both leave them null. fromJson
 * accepts the keys in any order and skips unrecognised ones, while toJson emits all three names in
 * a fixed order.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class EmailVerificationResponseJsonAdapter(
        moshi: Moshi
) : JsonAdapter<EmailVerificationResponse>() {

    /**
     * The option order sets the indexes matched in fromJson: 0 is result, 1 is code and 2 is
     * error, so reordering names here means reordering the when branches too.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("result", "code", "error")

    private val emailVerificationResultAdapter: JsonAdapter<EmailVerificationResult> = moshi.adapter(EmailVerificationResult::class.java, emptySet(), "result")

    /**
     * javaObjectType asks Moshi for the boxed Integer adapter, which accepts a JSON null, unlike
     * the adapter for primitive int.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "code")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "error")

    override fun toString(): String = "GeneratedJsonAdapter(EmailVerificationResponse)"

    override fun fromJson(reader: JsonReader): EmailVerificationResponse {
        reader.beginObject()
        var result: EmailVerificationResult? = null
        var code: Int? = null
        var error: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> result = emailVerificationResultAdapter.fromJson(reader) ?: throw Util.unexpectedNull("result",
                        "result", reader)
                1 -> code = nullableIntAdapter.fromJson(reader)
                2 -> error = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return EmailVerificationResponse(result ?: throw Util.missingProperty("result", "result", reader), code, error)
    }

    override fun toJson(writer: JsonWriter, value: EmailVerificationResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("result")
        emailVerificationResultAdapter.toJson(writer, value.result)
        writer.name("code")
        nullableIntAdapter.toJson(writer, value.code)
        writer.name("error")
        nullableStringAdapter.toJson(writer, value.error)
        writer.endObject()
    }
}
