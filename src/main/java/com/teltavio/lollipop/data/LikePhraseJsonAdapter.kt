/*
 * Maps the ten-key JSON form of a LikePhrase to and from the class. Every key is required and none
 * may be null. fromJson keeps each value in a local variable while it streams the object, then
 * builds LikePhrase after the object closes, failing if any key was never seen. String fields
 * share one adapter, roles and users share a list adapter, and saved_at goes through the SavedAt
 * adapter from Moshi. toJson writes all ten keys back in a fixed order.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class LikePhraseJsonAdapter(moshi: Moshi) : JsonAdapter<LikePhrase>() {
    /**
     * Each name's position here is the index selectName returns, so the branches in fromJson must
     * match this order; for example "roles" is index 6 and "users" is index 9.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "__type",
        "camera_id",
        "className",
        "createdAt",
        "objectId",
        "phrase_id",
        "roles",
        "saved_at",
        "updatedAt",
        "users"
    )
    /**
     * One instance reads and writes all seven string-valued keys, not only __type.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "__type")
    /**
     * Shared by roles and users, which both hold arrays of strings.
     */
    private val listOfStringAdapter: JsonAdapter<List<String>> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                String::class.java
            ), emptySet(), "roles"
        )
    /**
     * Obtained from Moshi, so the encoding of saved_at depends on the adapter registered for
     * SavedAt.
     */
    private val savedAtAdapter: JsonAdapter<SavedAt> =
        moshi.adapter(SavedAt::class.java, emptySet(), "saved_at")

    /**
     * Always returns a LikePhrase; a top-level JSON null fails at beginObject, so callers that
     * need null must wrap this adapter with nullSafe().
     */
    override fun fromJson(reader: JsonReader): LikePhrase {
        // Each local stays null until its key is read, which is how the final check tells a
        // missing key from a present one.
        var __type: String? = null
        var camera_id: String? = null
        var className: String? = null
        var createdAt: String? = null
        var objectId: String? = null
        var phrase_id: String? = null
        var roles: List<String>? = null
        var saved_at: SavedAt? = null
        var updatedAt: String? = null
        var users: List<String>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // If the input repeats a key, it is read again and the later value overwrites the
            // earlier one.
            when (reader.selectName(options)) {
                0 -> __type =
                    stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "__type",
                        "__type",
                        reader
                    )
                1 -> camera_id =
                    stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "camera_id",
                        "camera_id",
                        reader
                    )
                2 -> className =
                    stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "className",
                        "className",
                        reader
                    )
                3 -> createdAt =
                    stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "createdAt",
                        "createdAt",
                        reader
                    )
                4 -> objectId =
                    stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "objectId",
                        "objectId",
                        reader
                    )
                5 -> phrase_id =
                    stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "phrase_id",
                        "phrase_id",
                        reader
                    )
                // A JSON null for roles is rejected here, while an empty array passes and yields
                // an empty list.
                6 -> roles = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "roles",
                    "roles",
                    reader
                )
                7 -> saved_at = savedAtAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "saved_at",
                    "saved_at",
                    reader
                )
                8 -> updatedAt =
                    stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "updatedAt",
                        "updatedAt",
                        reader
                    )
                9 -> users = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "users",
                    "users",
                    reader
                )
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue also consumes any nested object or array under the unknown key,
                    // leaving the reader on the next name.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Runs after endObject; each missing key throws missingProperty naming that key, and the
        // keys are checked in argument order, so the first missing one in this list is the one
        // reported.
        return LikePhrase(
            __type = __type ?: throw Util.missingProperty("__type", "__type", reader),
            camera_id = camera_id ?: throw Util.missingProperty(
                "camera_id",
                "camera_id",
                reader
            ),
            className = className ?: throw Util.missingProperty(
                "className",
                "className",
                reader
            ),
            createdAt = createdAt ?: throw Util.missingProperty(
                "createdAt",
                "createdAt",
                reader
            ),
            objectId = objectId ?: throw Util.missingProperty("objectId", "objectId", reader),
            phrase_id = phrase_id ?: throw Util.missingProperty(
                "phrase_id",
                "phrase_id",
                reader
            ),
            roles = roles ?: throw Util.missingProperty("roles", "roles", reader),
            saved_at = saved_at ?: throw Util.missingProperty(
                "saved_at",
                "saved_at",
                reader
            ),
            updatedAt = updatedAt ?: throw Util.missingProperty(
                "updatedAt",
                "updatedAt",
                reader
            ),
            users = users ?: throw Util.missingProperty("users", "users", reader)
        )
    }

    /**
     * A null value throws; wrapping with nullSafe() makes Moshi write JSON null instead.
     */
    override fun toJson(writer: JsonWriter, value: LikePhrase?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All ten keys are written every time, in the same order as the options list, so fromJson
        // can read this output back.
        writer.beginObject()
        writer.name("__type")
        stringAdapter.toJson(writer, value.__type)
        writer.name("camera_id")
        stringAdapter.toJson(writer, value.camera_id)
        writer.name("className")
        stringAdapter.toJson(writer, value.className)
        writer.name("createdAt")
        stringAdapter.toJson(writer, value.createdAt)
        writer.name("objectId")
        stringAdapter.toJson(writer, value.objectId)
        writer.name("phrase_id")
        stringAdapter.toJson(writer, value.phrase_id)
        writer.name("roles")
        listOfStringAdapter.toJson(writer, value.roles)
        writer.name("saved_at")
        savedAtAdapter.toJson(writer, value.saved_at)
        writer.name("updatedAt")
        stringAdapter.toJson(writer, value.updatedAt)
        writer.name("users")
        listOfStringAdapter.toJson(writer, value.users)
        writer.endObject()
    }

    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("LikePhrase").append(')')
    }
}
