/*
 * Converts LikePhraseBatchItem to and from a JSON object, handing each value to a Moshi adapter
 * for its type. fromJson matches keys against the options list, parks values in locals, skips
 * unknown keys, and builds the item only once the object is fully read. It fails if any of the six
 * fields is null or absent. toJson writes all six keys in one fixed order.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class LikePhraseBatchItemJsonAdapter(moshi: Moshi) : JsonAdapter<LikePhraseBatchItem>() {
    /**
     * Positions must line up with the when branches in fromJson: selectName yields 0 for camera_id
     * up to 5 for user_id, and -1 for any other key. Reordering only one side sends values to the
     * wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("camera_id", "like_mark",
            "phrase_id", "role", "saved_at", "user_id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "camera_id")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
            emptySet(), "like_mark")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java,
            emptySet(), "saved_at")

    override fun fromJson(reader: JsonReader): LikePhraseBatchItem {
        // Nullable locals let fromJson tell absent keys from present ones; a repeated key simply
        // overwrites its earlier value.
        var cameraId: String? = null
        var likeMark: Boolean? = null
        var phraseId: String? = null
        var role: String? = null
        var savedAt: Long? = null
        var userId: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null is rejected for every field, so the parse stops at the
                // first one it meets.
                0 -> cameraId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "camera_id", "camera_id", reader)
                1 -> likeMark = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "like_mark", "like_mark", reader)
                2 -> phraseId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "phrase_id", "phrase_id", reader)
                3 -> role = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("role",
                        "role", reader)
                4 -> savedAt = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("saved_at",
                        "saved_at", reader)
                5 -> userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("user_id",
                        "user_id", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue also consumes nested objects and arrays, so an extra key such as
                    // "x": {"a": [1]} leaves the result unchanged.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: an object with all six keys and saved_at 5 yields an item with saved_at = 5L.
        // The same object without "role" throws the missing-property error here.
        return LikePhraseBatchItem(
                camera_id = cameraId ?: throw Util.missingProperty("camera_id", "camera_id",
                        reader),
                like_mark = likeMark ?: throw Util.missingProperty("like_mark", "like_mark",
                        reader),
                phrase_id = phraseId ?: throw Util.missingProperty("phrase_id", "phrase_id",
                        reader),
                role = role ?: throw Util.missingProperty("role", "role", reader),
                saved_at = savedAt ?: throw Util.missingProperty("saved_at", "saved_at", reader),
                user_id = userId ?: throw Util.missingProperty("user_id", "user_id", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: LikePhraseBatchItem?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys go out in this order whatever the input order was, and unknown keys read earlier
        // are not written back.
        writer.beginObject()
        writer.name("camera_id")
        stringAdapter.toJson(writer, value_.camera_id)
        writer.name("like_mark")
        booleanAdapter.toJson(writer, value_.like_mark)
        writer.name("phrase_id")
        stringAdapter.toJson(writer, value_.phrase_id)
        writer.name("role")
        stringAdapter.toJson(writer, value_.role)
        writer.name("saved_at")
        longAdapter.toJson(writer, value_.saved_at)
        writer.name("user_id")
        stringAdapter.toJson(writer, value_.user_id)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(LikePhraseBatchItem)"
}
