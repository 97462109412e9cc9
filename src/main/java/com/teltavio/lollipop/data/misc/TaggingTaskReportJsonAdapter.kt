/*
 * Converts TaggingTaskReport to and from a JSON object with a string method and a nested params
 * object. The method value goes through Moshi's string adapter, and params is handed whole to
 * whatever adapter Moshi supplies for TaggingTaskReport.Params, so this class parses only the
 * outer object. Both keys are required. Unknown keys are skipped on reading, and writing emits
 * method before params.
 */
package com.teltavio.lollipop.data.misc

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TaggingTaskReportJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TaggingTaskReport>() {
    private val options: JsonReader.Options = JsonReader.Options.of("method", "params")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
        emptySet(), "method")

    /**
     * Looked up once at construction; any exception it throws while reading the nested object
     * propagates out of fromJson unchanged.
     */
    private val paramsAdapter: JsonAdapter<TaggingTaskReport.Params> =
        moshi.adapter<TaggingTaskReport.Params>(TaggingTaskReport.Params::class.java, emptySet(),
        "params")

    override fun toString(): String = buildString(42) {
            append("GeneratedJsonAdapter(").append("TaggingTaskReport").append(')') }

    override fun fromJson(reader: JsonReader): TaggingTaskReport {
        var method: String? = null
        var params: TaggingTaskReport.Params? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> method = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("method",
                        "method", reader)
                1 -> params = paramsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("params",
                        "params", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // With {"method":"x"} alone, params stays null, so missingProperty throws here instead of
        // a report being returned.
        return TaggingTaskReport(
                method = method ?: throw Util.missingProperty("method", "method", reader),
                params = params ?: throw Util.missingProperty("params", "params", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: TaggingTaskReport?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("method")
        stringAdapter.toJson(writer, value.method)
        writer.name("params")
        paramsAdapter.toJson(writer, value.params)
        writer.endObject()
    }
}
