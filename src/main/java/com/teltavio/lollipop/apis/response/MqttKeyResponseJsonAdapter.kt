/*
 * Reads and writes the single-field MqttKeyResponse wrapper. The nested result object is handed to
 * an MqttKeyEntity adapter obtained from Moshi at construction, so that adapter's rules also apply
 * inside result.
 */
package com.teltavio.lollipop.apis.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MqttKeyResponseJsonAdapter(moshi: Moshi) : JsonAdapter<MqttKeyResponse>() {
    override fun toString(): String = "GeneratedJsonAdapter(MqttKeyResponse)"

    private val options: JsonReader.Options = JsonReader.Options.of("result")

    private val mqttKeyEntityAdapter: JsonAdapter<MqttKeyEntity> = moshi.adapter(MqttKeyEntity::class.java,
            emptySet(), "result")

    override fun fromJson(reader: JsonReader): MqttKeyResponse {
        var result: MqttKeyEntity? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Only result is recognised; other names are skipped, and a later result replaces an
            // earlier one.
            when (reader.selectName(options)) {
                0 -> result = mqttKeyEntityAdapter.fromJson(reader) ?: throw Util.unexpectedNull("result", "result", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Throws if result never appeared, because a JSON null for it was already rejected in the
        // loop.
        return MqttKeyResponse(
                result = result ?: throw Util.missingProperty("result", "result", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: MqttKeyResponse?) {
        // A null response throws instead of being written as null.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("result")
        mqttKeyEntityAdapter.toJson(writer, value.result)
        writer.endObject()
    }
}
