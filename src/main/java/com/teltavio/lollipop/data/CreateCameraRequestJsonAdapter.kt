/*
 * Converts CreateCameraRequest objects to and from JSON for Moshi. fromJson collects each known
 * key into a nullable local, matched by its index in options. It checks that all six fields
 * arrived only after the object has been fully read. toJson writes the six keys in the same fixed
 * order. A single String adapter handles every field, because all of them are non-null strings.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CreateCameraRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CreateCameraRequest>() {
    /**
     * Index order here must match the when branches in fromJson. For example, "hash_mac" is index
     * 3.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "timezone",
        "bluetooth_name", "hash_mac", "model", "babyId")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "name")

    override fun toString(): String = "GeneratedJsonAdapter(CreateCameraRequest)"

    /**
     * A duplicate key leaves the last value read. Keys not in options are discarded.
     */
    override fun fromJson(reader: JsonReader): CreateCameraRequest {
        var name: String? = null
        var timezone: String? = null
        var bluetooth_name: String? = null
        var hash_mac: String? = null
        var model: String? = null
        var babyId: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for any field throws at once as unexpected null. An absent
                // key is only caught when the object is built.
                0 -> name = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("name", "name", reader)
                1 -> timezone = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("timezone", "timezone", reader)
                2 -> bluetooth_name = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("bluetooth_name", "bluetooth_name", reader)
                3 -> hash_mac = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("hash_mac", "hash_mac", reader)
                4 -> model = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("model", "model", reader)
                5 -> babyId = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("babyId", "babyId", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The unknown key's value is consumed as well, so nested objects or arrays
                    // under unlisted names are skipped whole.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Fields are checked in argument order, so a body with only "name" fails on timezone
        // first.
        return CreateCameraRequest(
            name = name ?: throw Util.missingProperty("name", "name", reader),
            timezone = timezone ?: throw Util.missingProperty("timezone", "timezone", reader),
            bluetooth_name = bluetooth_name ?: throw Util.missingProperty("bluetooth_name",
                "bluetooth_name", reader),
            hash_mac = hash_mac ?: throw Util.missingProperty("hash_mac", "hash_mac", reader),
            model = model ?: throw Util.missingProperty("model", "model", reader),
            babyId = babyId ?: throw Util.missingProperty("babyId", "babyId", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: CreateCameraRequest?) {
        if (value == null) {
            // Null requests are not written. Wrap the adapter in nullSafe() to allow them.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Writes all six keys in options order, so the output reads back through fromJson without
        // reordering.
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("timezone")
        stringAdapter.toJson(writer, value.timezone)
        writer.name("bluetooth_name")
        stringAdapter.toJson(writer, value.bluetooth_name)
        writer.name("hash_mac")
        stringAdapter.toJson(writer, value.hash_mac)
        writer.name("model")
        stringAdapter.toJson(writer, value.model)
        writer.name("babyId")
        stringAdapter.toJson(writer, value.babyId)
        writer.endObject()
    }
}
