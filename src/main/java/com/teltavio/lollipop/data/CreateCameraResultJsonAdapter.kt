/*
 * Converts between JSON objects and CreateCameraResult for Moshi. fromJson reads the object's keys
 * once and matches each against options by index. It sends the value to stringAdapter or
 * intAdapter, then builds the result only after the object is closed. toJson writes the same seven
 * keys back in a fixed order. All seven properties are required and non-null, so a null value or a
 * missing key stops reading with an exception and no partial object is returned.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CreateCameraResultJsonAdapter(moshi: Moshi) : JsonAdapter<CreateCameraResult>() {
    /**
     * The key order here fixes the indexes matched in fromJson: selectName returns 0 for "__type"
     * through 6 for "updatedAt", and -1 for any other key.
     */
    private val options = JsonReader.Options.of(
        "__type", "bluetooth_name",
        "className", "createdAt", "not_rm_baby", "objectId", "updatedAt"
    )
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "__type")
    /**
     * not_rm_baby is the only numeric property; every other property goes through stringAdapter.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "not_rm_baby")
    override fun fromJson(reader: JsonReader): CreateCameraResult {
        reader.beginObject()
        // Each local starts null, so after the loop a null means the key never appeared; a
        // repeated key simply overwrites the earlier value.
        var __type: String? = null
        var bluetooth_name: String? = null
        var className: String? = null
        var createdAt: String? = null
        var not_rm_baby: Int? = null
        var objectId: String? = null
        var updatedAt: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for a key that is present fails here at once, with the reader's path
                // in the message, rather than later as a missing property.
                0 -> __type = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("__type", "__type", reader)
                1 -> bluetooth_name = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("bluetooth_name", "bluetooth_name", reader)
                2 -> className = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("className", "className", reader)
                3 -> createdAt = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("createdAt", "createdAt", reader)
                4 -> not_rm_baby = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("not_rm_baby", "not_rm_baby", reader)
                5 -> objectId = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("objectId", "objectId", reader)
                6 -> updatedAt = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("updatedAt", "updatedAt", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping both the name and the value keeps the reader on the next key, so
                    // extra fields in the object are ignored.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Properties are checked in parameter order, so when several keys are absent the exception
        // names the first of them, e.g. __type before updatedAt.
        return CreateCameraResult(
            __type = __type ?: throw Util.missingProperty("__type", "__type", reader),
            bluetooth_name = bluetooth_name
                ?: throw Util.missingProperty("bluetooth_name", "bluetooth_name", reader),
            className = className
                ?: throw Util.missingProperty("className", "className", reader),
            createdAt = createdAt
                ?: throw Util.missingProperty("createdAt", "createdAt", reader),
            not_rm_baby = not_rm_baby
                ?: throw Util.missingProperty("not_rm_baby", "not_rm_baby", reader),
            objectId = objectId
                ?: throw Util.missingProperty("objectId", "objectId", reader),
            updatedAt = updatedAt
                ?: throw Util.missingProperty("updatedAt", "updatedAt", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: CreateCameraResult?) {
        if (value_ == null) {
            // A null value is rejected instead of written as JSON null; an adapter wrapped with
            // nullSafe() deals with null before this method is reached.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("__type")
        stringAdapter.toJson(writer, value_.__type)
        writer.name("bluetooth_name")
        stringAdapter.toJson(writer, value_.bluetooth_name)
        writer.name("className")
        stringAdapter.toJson(writer, value_.className)
        writer.name("createdAt")
        stringAdapter.toJson(writer, value_.createdAt)
        writer.name("not_rm_baby")
        intAdapter.toJson(writer, value_.not_rm_baby)
        writer.name("objectId")
        stringAdapter.toJson(writer, value_.objectId)
        writer.name("updatedAt")
        stringAdapter.toJson(writer, value_.updatedAt)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(CreateCameraResult)"
    }
}
