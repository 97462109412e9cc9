/*
 * Reads and writes the JSON object that wraps a LikePhrase under its single "result" key. The
 * nested value is handed to the LikePhrase adapter taken from the Moshi instance.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class LikePhraseResponseJsonAdapter(moshi: Moshi) : JsonAdapter<LikePhraseResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("result")

    /**
     * The nested adapter decides how a JSON null or a malformed LikePhrase is handled, and
     * whatever it returns becomes the result.
     */
    private val nullableLikePhraseAdapter: JsonAdapter<LikePhrase?> = moshi.adapter(LikePhrase::class.java, emptySet(), "result")

    override fun fromJson(reader: JsonReader): LikePhraseResponse {
        var result0: LikePhrase? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // If "result" appears more than once, the last value wins; if it never appears,
                // result0 stays null, so {} yields a response with a null result.
                0 -> result0 = nullableLikePhraseAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return LikePhraseResponse(
            result0
        )
    }

    override fun toJson(writer: JsonWriter, value: LikePhraseResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("result")
        nullableLikePhraseAdapter.toJson(writer, value.result)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(LikePhraseResponse)"
}
