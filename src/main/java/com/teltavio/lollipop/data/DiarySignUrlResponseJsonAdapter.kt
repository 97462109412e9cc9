/*
 * Reads and writes a DiarySignUrlResponse as a JSON object with one required "result" key, handing
 * the nested value to a DiarySignUrlResult adapter obtained from Moshi. fromJson walks the
 * object's keys, keeps the last "result" it sees and skips every other key; it throws if "result"
 * is an explicit null or never appears. toJson writes the single key back and rejects a null
 * response.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DiarySignUrlResponseJsonAdapter(
        moshi: Moshi
) : JsonAdapter<DiarySignUrlResponse>() {

    private val options: JsonReader.Options = JsonReader.Options.of("result")

    private val diarySignUrlResultAdapter: JsonAdapter<DiarySignUrlResult> = moshi.adapter(DiarySignUrlResult::class.java,
            emptySet(), "result")

    override fun toString(): String = "GeneratedJsonAdapter(DiarySignUrlResponse)"

    override fun fromJson(reader: JsonReader): DiarySignUrlResponse {
        reader.beginObject()
        var result: DiarySignUrlResult? = null
        while (reader.hasNext()) {
            // selectName returns 0 for "result" and -1 for any other key; a -1 key is skipped
            // together with its value, so extra fields in the payload are ignored instead of
            // failing the parse.
            when (reader.selectName(options)) {
                0 -> result = diarySignUrlResultAdapter.fromJson(reader) ?: throw Util.unexpectedNull("result",
                        "result", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return DiarySignUrlResponse(result ?: throw Util.missingProperty("result", "result", reader))
    }

    override fun toJson(writer: JsonWriter, value: DiarySignUrlResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("result")
        diarySignUrlResultAdapter.toJson(writer, value.result)
        writer.endObject()
    }
}
