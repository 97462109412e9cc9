/*
 * Converts Video objects to and from JSON with Moshi, mapping keys such as camera_id, preview_file
 * and delete_flag onto Video properties. fromJson reads keys in any order into local nullable
 * variables through the Options table, then builds the Video once the object is closed, so
 * required fields are checked in one place at the end. The delegate adapters are obtained once
 * from the Moshi instance in the constructor and shared by both directions. toJson writes the nine
 * keys in a fixed order.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class VideoJsonAdapter(moshi: Moshi) : JsonAdapter<Video>() {
    /**
     * The position of each name in this list is the case number matched in fromJson, so reordering
     * names requires renumbering the cases to match.
     */
    private val options: Options = Options.of("objectId", "createdAt", "updatedAt", "camera_id",
            "name", "preview_file", "video_file", "favorite", "delete_flag")

    /**
     * Serves the four required string fields; a JSON null read through it is rejected by the
     * caller with unexpectedNull.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "objectId")

    /**
     * Same String type as stringAdapter but used for the optional name, whose null is kept as is.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "name")

    /**
     * Shared by preview_file and video_file; an explicit null or an absent key leaves the property
     * null.
     */
    private val nullableFileAdapter: JsonAdapter<Video.File?> =
            moshi.adapter(Video.File::class.java, emptySet(), "previewFile")

    /**
     * Serves favorite and delete_flag, both required, so a null from it is turned into an error.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
            "favorite")

    /**
     * Example:
     * {"objectId":"a","createdAt":"c","updatedAt":"u","camera_id":"k","favorite":true,"delete_flag":false}
     * yields a Video with name, previewFile and videoFile null; removing favorite throws
     * missingProperty after the object closes.
     */
    override fun fromJson(reader: JsonReader): Video {
        reader.beginObject()
        // Each local stays null until its key is seen; if a key repeats, the later value
        // overwrites the earlier one.
        var objectId: String? = null
        var createdAt: String? = null
        var updatedAt: String? = null
        var cameraId: String? = null
        var name: String? = null
        var previewFile: Video.File? = null
        var videoFile: Video.File? = null
        var favorite: Boolean? = null
        var deleteFlag: Boolean? = null
        while (reader.hasNext()) {
            // selectName returns the index in options, or -1 for any key not listed there.
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit null for a required key fails at once, naming both the property
                    // and the JSON key.
                    objectId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "objectId", "objectId", reader)
                }
                1 -> {
                    createdAt = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "createdAt", "createdAt", reader)
                }
                2 -> {
                    updatedAt = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "updatedAt", "updatedAt", reader)
                }
                3 -> {
                    cameraId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "cameraId", "camera_id", reader)
                }
                4 -> {
                    name = nullableStringAdapter.fromJson(reader)
                }
                5 -> {
                    previewFile = nullableFileAdapter.fromJson(reader)
                }
                6 -> {
                    videoFile = nullableFileAdapter.fromJson(reader)
                }
                7 -> {
                    favorite = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "favorite", "favorite", reader)
                }
                8 -> {
                    deleteFlag = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "deleteFlag", "delete_flag", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both the name and its value must be consumed, otherwise the next selectName
                    // would be positioned on the value instead of a key.
                    reader.skipValue()
                }
            }
        }
        // The object is closed before the required fields are checked.
        reader.endObject()
        // missingProperty covers keys absent from the object, while unexpectedNull above covers
        // keys present with null.
        return Video(
                objectId = objectId ?: throw Util.missingProperty("objectId", "objectId", reader),
                createdAt = createdAt
                        ?: throw Util.missingProperty("createdAt", "createdAt", reader),
                updatedAt = updatedAt
                        ?: throw Util.missingProperty("updatedAt", "updatedAt", reader),
                cameraId = cameraId
                        ?: throw Util.missingProperty("cameraId", "camera_id", reader),
                name = name,
                previewFile = previewFile,
                videoFile = videoFile,
                favorite = favorite
                        ?: throw Util.missingProperty("favorite", "favorite", reader),
                deleteFlag = deleteFlag
                        ?: throw Util.missingProperty("deleteFlag", "delete_flag", reader)
        )
    }

    /**
     * A null value is rejected here; callers must wrap the adapter with nullSafe to write null.
     */
    override fun toJson(writer: JsonWriter, value: Video?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // These key strings match the options names, so the output can be read back by fromJson.
        writer.name("objectId")
        stringAdapter.toJson(writer, value.objectId)
        writer.name("createdAt")
        stringAdapter.toJson(writer, value.createdAt)
        writer.name("updatedAt")
        stringAdapter.toJson(writer, value.updatedAt)
        writer.name("camera_id")
        stringAdapter.toJson(writer, value.cameraId)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value.name)
        writer.name("preview_file")
        nullableFileAdapter.toJson(writer, value.previewFile)
        writer.name("video_file")
        nullableFileAdapter.toJson(writer, value.videoFile)
        writer.name("favorite")
        booleanAdapter.toJson(writer, value.favorite)
        writer.name("delete_flag")
        booleanAdapter.toJson(writer, value.deleteFlag)
        writer.endObject()
    }

    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("Video").append(')')
    }
}
