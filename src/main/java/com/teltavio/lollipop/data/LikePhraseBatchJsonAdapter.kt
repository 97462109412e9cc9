/*
 * Converts LikePhraseBatch to and from JSON with Moshi, where all ten fields are optional.
 * fromJson walks the object key by key, stores each matched value in a local and skips unknown
 * keys. It then builds the batch from whatever was found, so absent keys and JSON nulls both end
 * up as null. toJson writes all ten keys in a fixed order through the same delegate adapters.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class LikePhraseBatchJsonAdapter(moshi: Moshi) : JsonAdapter<LikePhraseBatch>() {
    /**
     * Index order must stay in step with the when branches in fromJson: camera_id is 0, message is
     * 9, and unmatched keys give -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("camera_id", "createdAt",
            "objectId", "phrase_id", "roles", "saved_at", "updatedAt", "users", "code", "message")

    /**
     * One nullable string adapter serves camera_id, createdAt, objectId, phrase_id, updatedAt and
     * message.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "camera_id")

    /**
     * Used for both roles and users, with each element read as a string.
     */
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
                    emptySet(), "roles")

    private val nullableSavedAtAdapter: JsonAdapter<SavedAt?> = moshi.adapter(SavedAt::class.java,
            emptySet(), "saved_at")

    /**
     * javaObjectType asks Moshi for the boxed Integer adapter, which accepts JSON null; the
     * primitive int adapter would reject it.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "code")

    override fun fromJson(reader: JsonReader): LikePhraseBatch {
        var cameraId: String? = null
        var createdAt: String? = null
        var objectId: String? = null
        var phraseId: String? = null
        var roles: List<String>? = null
        var savedAt: SavedAt? = null
        var updatedAt: String? = null
        var users: List<String>? = null
        var code: Int? = null
        var message: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // There is no null check here: unlike the item adapter, a JSON null is simply kept
                // as null.
                0 -> cameraId = nullableStringAdapter.fromJson(reader)
                1 -> createdAt = nullableStringAdapter.fromJson(reader)
                2 -> objectId = nullableStringAdapter.fromJson(reader)
                3 -> phraseId = nullableStringAdapter.fromJson(reader)
                4 -> roles = nullableListOfStringAdapter.fromJson(reader)
                5 -> savedAt = nullableSavedAtAdapter.fromJson(reader)
                6 -> updatedAt = nullableStringAdapter.fromJson(reader)
                7 -> users = nullableListOfStringAdapter.fromJson(reader)
                8 -> code = nullableIntAdapter.fromJson(reader)
                9 -> message = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"code": 1, "message": "m"} gives code 1 and message "m" with the other eight
        // fields null; an empty object {} gives a batch of all nulls.
        return LikePhraseBatch(
                camera_id = cameraId,
                createdAt = createdAt,
                objectId = objectId,
                phrase_id = phraseId,
                roles = roles,
                saved_at = savedAt,
                updatedAt = updatedAt,
                users = users,
                code = code,
                message = message
        )
    }

    override fun toJson(writer: JsonWriter, value_: LikePhraseBatch?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Null fields are passed on as null values; whether their keys appear in the output
        // depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("camera_id")
        nullableStringAdapter.toJson(writer, value_.camera_id)
        writer.name("createdAt")
        nullableStringAdapter.toJson(writer, value_.createdAt)
        writer.name("objectId")
        nullableStringAdapter.toJson(writer, value_.objectId)
        writer.name("phrase_id")
        nullableStringAdapter.toJson(writer, value_.phrase_id)
        writer.name("roles")
        nullableListOfStringAdapter.toJson(writer, value_.roles)
        writer.name("saved_at")
        nullableSavedAtAdapter.toJson(writer, value_.saved_at)
        writer.name("updatedAt")
        nullableStringAdapter.toJson(writer, value_.updatedAt)
        writer.name("users")
        nullableListOfStringAdapter.toJson(writer, value_.users)
        writer.name("code")
        nullableIntAdapter.toJson(writer, value_.code)
        writer.name("message")
        nullableStringAdapter.toJson(writer, value_.message)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(LikePhraseBatch)"
}
