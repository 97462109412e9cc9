/*
 * Converts MqttKeyEntity to and from JSON by hand, reading each known name into a nullable local
 * and building the entity only after the whole object is read. One String adapter, fetched from
 * the Moshi instance at construction, serves all four fields. Reading demands that every field is
 * present and non-null, and writing emits all four names in a fixed order.
 */
package com.teltavio.lollipop.apis.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MqttKeyEntityJsonAdapter(moshi: Moshi) : JsonAdapter<MqttKeyEntity>() {
    override fun toString(): String = "GeneratedJsonAdapter(MqttKeyEntity)"

    /**
     * Index order here matches the branches in fromJson, so cert is 0 and keyChecksum is 3;
     * reordering this list without the branches would swap fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("cert",
            "certChecksum", "key", "keyChecksum")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "certificateUrl")

    override fun fromJson(reader: JsonReader): MqttKeyEntity {
        var certificateUrl: String? = null
        var certificateChecksum: String? = null
        var keyUrl: String? = null
        var keyChecksum: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns -1 for any name not in options, so extra fields are skipped
            // rather than failing the parse, and a repeated name overwrites the earlier value.
            when (reader.selectName(options)) {
                0 -> certificateUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("certificateUrl", "cert", reader)
                1 -> certificateChecksum = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("certificateChecksum", "certChecksum", reader)
                2 -> keyUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("keyUrl", "key", reader)
                3 -> keyChecksum = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("keyChecksum", "keyChecksum", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A field absent from the JSON is still null here and raises missingProperty, while an
        // explicit JSON null was already rejected inside the loop.
        return MqttKeyEntity(
                certificateUrl = certificateUrl ?: throw Util.missingProperty("certificateUrl", "cert", reader),
                certificateChecksum = certificateChecksum ?: throw Util.missingProperty("certificateChecksum", "certChecksum", reader),
                keyUrl = keyUrl ?: throw Util.missingProperty("keyUrl", "key", reader),
                keyChecksum = keyChecksum ?: throw Util.missingProperty("keyChecksum", "keyChecksum", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: MqttKeyEntity?) {
        // Null is refused rather than written as JSON null; callers who need that must wrap the
        // adapter with nullSafe.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("cert")
        stringAdapter.toJson(writer, value.certificateUrl)
        writer.name("certChecksum")
        stringAdapter.toJson(writer, value.certificateChecksum)
        writer.name("key")
        stringAdapter.toJson(writer, value.keyUrl)
        writer.name("keyChecksum")
        stringAdapter.toJson(writer, value.keyChecksum)
        writer.endObject()
    }
}
