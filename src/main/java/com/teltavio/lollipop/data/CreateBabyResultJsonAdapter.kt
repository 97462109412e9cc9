/*
 * Converts CreateBabyResult objects to and from JSON for Moshi. The constructor asks the given
 * Moshi for one delegate adapter per value type. fromJson reads names in any order, matches each
 * against options by index, keeps each value in a local, and only builds the result after the
 * object closes. toJson writes all twelve keys in the fixed options order. Every property except
 * baby_picture_file must be present and non-null when reading.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class CreateBabyResultJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CreateBabyResult>() {
    /**
     * The position of each name here is the index that selectName returns and that the when
     * branches in fromJson match on. For example, "baby_gender" is index 2 and is read with
     * intAdapter. Reordering or inserting a name means renumbering those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("__type", "baby_birthday",
        "baby_gender", "baby_name", "baby_picture_file", "className", "createdAt", "creationId",
        "due_day", "objectId", "owner_ids", "updatedAt")

    /**
     * A single String adapter serves all nine string properties. The "__type" argument only labels
     * the lookup and does not limit which fields use it.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "__type")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
        "baby_gender")

    /**
     * This is the only adapter whose result may be null, matching baby_picture_file, the only
     * optional property.
     */
    private val nullableBabyPictureFileAdapter: JsonAdapter<BabyPictureFile?> =
        moshi.adapter(BabyPictureFile::class.java, emptySet(), "baby_picture_file")

    /**
     * The parameterized List<String> type makes Moshi resolve a list adapter whose elements are
     * read as strings. A bare List class would lose the element type.
     */
    private val listOfStringAdapter: JsonAdapter<List<String>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "owner_ids")

    override fun toString(): String = "GeneratedJsonAdapter(CreateBabyResult)"

    /**
     * Each local starts as null, meaning "not seen yet". If a key appears twice, the later value
     * overwrites the earlier one.
     */
    override fun fromJson(reader: JsonReader): CreateBabyResult {
        var __type: String? = null
        var baby_birthday: String? = null
        var baby_gender: Int? = null
        var baby_name: String? = null
        var baby_picture_file: BabyPictureFile? = null
        var className: String? = null
        var createdAt: String? = null
        var creationId: String? = null
        var due_day: String? = null
        var objectId: String? = null
        var owner_ids: List<String>? = null
        var updatedAt: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the matching index into options, or -1 for a name not listed.
            when (reader.selectName(options)) {
                // An explicit JSON null for a required field throws here at once. This is a
                // different error from the key being absent, which is caught after the loop.
                0 -> __type = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("__type", "__type", reader)
                1 -> baby_birthday = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("baby_birthday", "baby_birthday", reader)
                // baby_gender is the only Int field, so a non-numeric value fails inside
                // intAdapter rather than here.
                2 -> baby_gender = intAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("baby_gender", "baby_gender", reader)
                3 -> baby_name = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("baby_name", "baby_name", reader)
                // Neither branch throws for this field. An explicit null is stored as null, and a
                // later null overwrites an earlier picture.
                4 -> baby_picture_file = nullableBabyPictureFileAdapter.fromJson(reader)
                5 -> className = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("className", "className", reader)
                6 -> createdAt = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("createdAt", "createdAt", reader)
                7 -> creationId = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("creationId", "creationId", reader)
                8 -> due_day = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("due_day", "due_day", reader)
                9 -> objectId = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("objectId", "objectId", reader)
                10 -> owner_ids = listOfStringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("owner_ids", "owner_ids", reader)
                11 -> updatedAt = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("updatedAt", "updatedAt", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both the name and its value must be skipped. Skipping only the name would
                    // leave the reader before an unread value and break the next selectName call.
                    reader.skipValue()
                }
            }
        }
        // endObject consumes the closing brace so the caller's reader is positioned after this
        // object.
        reader.endObject()
        // Arguments are checked in the order written, so the first absent required key is the one
        // reported. For example, {"__type":"x"} fails on baby_birthday. A missing
        // baby_picture_file passes through as null.
        return CreateBabyResult(
            __type = __type ?: throw Util.missingProperty("__type", "__type", reader),
            baby_birthday = baby_birthday ?: throw Util.missingProperty("baby_birthday",
                "baby_birthday", reader),
            baby_gender = baby_gender ?: throw Util.missingProperty("baby_gender",
                "baby_gender", reader),
            baby_name = baby_name ?: throw Util.missingProperty("baby_name", "baby_name", reader),
            baby_picture_file = baby_picture_file,
            className = className ?: throw Util.missingProperty("className", "className", reader),
            createdAt = createdAt ?: throw Util.missingProperty("createdAt", "createdAt", reader),
            creationId = creationId ?: throw Util.missingProperty("creationId", "creationId", reader),
            due_day = due_day ?: throw Util.missingProperty("due_day", "due_day", reader),
            objectId = objectId ?: throw Util.missingProperty("objectId", "objectId", reader),
            owner_ids = owner_ids ?: throw Util.missingProperty("owner_ids", "owner_ids", reader),
            updatedAt = updatedAt ?: throw Util.missingProperty("updatedAt", "updatedAt", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: CreateBabyResult?) {
        if (value == null) {
            // Writing a null CreateBabyResult is rejected here. Callers needing that must wrap
            // this adapter with nullSafe().
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written, including baby_picture_file when it is null. Whether that null
        // appears in the output is decided by the writer's null-serialization setting.
        writer.beginObject()
        writer.name("__type")
        stringAdapter.toJson(writer, value.__type)
        writer.name("baby_birthday")
        stringAdapter.toJson(writer, value.baby_birthday)
        writer.name("baby_gender")
        intAdapter.toJson(writer, value.baby_gender)
        writer.name("baby_name")
        stringAdapter.toJson(writer, value.baby_name)
        writer.name("baby_picture_file")
        nullableBabyPictureFileAdapter.toJson(writer, value.baby_picture_file)
        writer.name("className")
        stringAdapter.toJson(writer, value.className)
        writer.name("createdAt")
        stringAdapter.toJson(writer, value.createdAt)
        writer.name("creationId")
        stringAdapter.toJson(writer, value.creationId)
        writer.name("due_day")
        stringAdapter.toJson(writer, value.due_day)
        writer.name("objectId")
        stringAdapter.toJson(writer, value.objectId)
        writer.name("owner_ids")
        listOfStringAdapter.toJson(writer, value.owner_ids)
        writer.name("updatedAt")
        stringAdapter.toJson(writer, value.updatedAt)
        writer.endObject()
    }
}
