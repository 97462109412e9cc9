/*
 * Converts SavedPhrase to and from a JSON object through Moshi. fromJson walks the object's keys
 * once and matches each against a fixed name table by index. It hands each value to a shared
 * string, string-list or SavedAt adapter, and builds the record only after the object closes, so a
 * key that never appeared can be reported. toJson writes all eight fields back in one fixed order
 * through the same adapters, so its output is accepted again by fromJson.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

class SavedPhraseJsonAdapter(moshi: Moshi) : JsonAdapter<SavedPhrase>() {

    /**
     * The order here is load-bearing: selectName returns a position in this list, and the when
     * branches in fromJson map 0 to camera_id through 7 to users, so reordering names without
     * renumbering the branches stores values in the wrong fields.
     */
    private val options = JsonReader.Options.of("camera_id", "createdAt", "objectId", "phrase_id", "roles", "saved_at", "updatedAt", "users")
    /**
     * This one String adapter serves all five string fields.
     */
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "camera_id")
    /**
     * Shared by both roles and users.
     */
    private val listOfStringAdapter = moshi.adapter<List<String>>(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "roles")
    private val savedAtAdapter = moshi.adapter<SavedPhrase.SavedAt>(SavedPhrase.SavedAt::class.java, emptySet(), "saved_at")

    override fun toString(): String {
        return "GeneratedJsonAdapter(SavedPhrase)"
    }

    /**
     * Values collect in nullable locals. A key seen twice keeps its last value, a JSON null throws
     * at once through unexpectedNull, and an absent key is only detected after endObject.
     */
    override fun fromJson(reader: JsonReader): SavedPhrase {
        var camera_id: String? = null
        var createdAt: String? = null
        var objectId: String? = null
        var phrase_id: String? = null
        var roles: List<String>? = null
        var saved_at: SavedPhrase.SavedAt? = null
        var updatedAt: String? = null
        var users: List<String>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> camera_id = stringAdapter.fromJson(reader) ?: throw unexpectedNull("camera_id", "camera_id", reader)
                1 -> createdAt = stringAdapter.fromJson(reader) ?: throw unexpectedNull("createdAt", "createdAt", reader)
                2 -> objectId = stringAdapter.fromJson(reader) ?: throw unexpectedNull("objectId", "objectId", reader)
                3 -> phrase_id = stringAdapter.fromJson(reader) ?: throw unexpectedNull("phrase_id", "phrase_id", reader)
                4 -> roles = listOfStringAdapter.fromJson(reader) ?: throw unexpectedNull("roles", "roles", reader)
                5 -> saved_at = savedAtAdapter.fromJson(reader) ?: throw unexpectedNull("saved_at", "saved_at", reader)
                6 -> updatedAt = stringAdapter.fromJson(reader) ?: throw unexpectedNull("updatedAt", "updatedAt", reader)
                7 -> users = listOfStringAdapter.fromJson(reader) ?: throw unexpectedNull("users", "users", reader)
                -1 -> {
                    // Unknown keys return -1; skipping both name and value consumes extra fields,
                    // including nested objects or arrays, so they are ignored rather than failing
                    // the parse.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The checks run in argument order, so the first missing field is the one reported; for
        // example {"camera_id":"a"} alone fails on createdAt.
        return SavedPhrase(camera_id = camera_id ?: throw missingProperty("camera_id", "camera_id", reader),
                createdAt = createdAt ?: throw missingProperty("createdAt", "createdAt", reader),
                objectId = objectId ?: throw missingProperty("objectId", "objectId", reader),
                phrase_id = phrase_id ?: throw missingProperty("phrase_id", "phrase_id", reader),
                roles = roles ?: throw missingProperty("roles", "roles", reader),
                saved_at = saved_at ?: throw missingProperty("saved_at", "saved_at", reader),
                updatedAt = updatedAt ?: throw missingProperty("updatedAt", "updatedAt", reader),
                users = users ?: throw missingProperty("users", "users", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: SavedPhrase?) {
        // A null top-level value throws instead of being written as JSON null.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All eight keys are always written under the same names fromJson accepts.
        writer.beginObject()
        writer.name("camera_id")
        stringAdapter.toJson(writer, value!!.camera_id)
        writer.name("createdAt")
        stringAdapter.toJson(writer, value!!.createdAt)
        writer.name("objectId")
        stringAdapter.toJson(writer, value!!.objectId)
        writer.name("phrase_id")
        stringAdapter.toJson(writer, value!!.phrase_id)
        writer.name("roles")
        listOfStringAdapter.toJson(writer, value!!.roles)
        writer.name("saved_at")
        savedAtAdapter.toJson(writer, value!!.saved_at)
        writer.name("updatedAt")
        stringAdapter.toJson(writer, value!!.updatedAt)
        writer.name("users")
        listOfStringAdapter.toJson(writer, value!!.users)
        writer.endObject()
    }
}
