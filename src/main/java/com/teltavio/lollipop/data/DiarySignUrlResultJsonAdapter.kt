/*
 * Converts a DiarySignUrlResult to and from a JSON object whose only required key is "datas", a
 * list of SignData. The list is read and written by a Moshi adapter for List<SignData>, so each
 * element goes through whatever SignData adapter Moshi resolves. Unknown keys are skipped, and a
 * null or absent "datas" makes fromJson throw.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class DiarySignUrlResultJsonAdapter(
        moshi: Moshi
) : JsonAdapter<DiarySignUrlResult>() {

    private val options: JsonReader.Options = JsonReader.Options.of("datas")

    /**
     * The parameterized type carries the element type, so the list adapter decodes each array
     * element as SignData rather than as an untyped map.
     */
    private val listOfSignDataAdapter: JsonAdapter<List<SignData>> = moshi.adapter(Types.newParameterizedType(List::class.java, SignData::class.java),
            emptySet(), "datas")

    override fun toString(): String = "GeneratedJsonAdapter(DiarySignUrlResult)"

    override fun fromJson(reader: JsonReader): DiarySignUrlResult {
        reader.beginObject()
        var datas: List<SignData>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> datas = listOfSignDataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("datas", "datas",
                        reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An empty JSON array is accepted and yields an empty list; only a key that never appeared
        // throws at this point.
        return DiarySignUrlResult(datas ?: throw Util.missingProperty("datas", "datas", reader))
    }

    override fun toJson(writer: JsonWriter, value: DiarySignUrlResult?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("datas")
        listOfSignDataAdapter.toJson(writer, value.datas)
        writer.endObject()
    }
}
