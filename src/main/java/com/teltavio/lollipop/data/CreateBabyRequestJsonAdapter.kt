/*
 * Converts CreateBabyRequest to and from a JSON object with seven fixed keys. Reading walks the
 * object once, matching each key against the options table and keeping values in nullable locals.
 * The data class is built only after the object closes, so every key must appear with a non-null
 * value. Writing emits all seven keys in declaration order, reusing the two child adapters cached
 * at construction.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CreateBabyRequestJsonAdapter(moshi: Moshi) : JsonAdapter<CreateBabyRequest>() {
    /**
     * The position of each key here is the index selectName returns, and the when branches in
     * fromJson depend on it: 0 is ownerId, 3 is gender, 6 is pictureFile.
     */
    private val options: Options =
        Options.of("ownerId", "birthday", "dueDay", "gender", "name", "cameraId", "pictureFile")

    /**
     * This one adapter is resolved once and reused for all six String properties.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "ownerId")

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "gender")

    /**
     * Locals start as null to mean "not seen yet". A key that appears twice overwrites its earlier
     * value, so the last occurrence wins.
     */
    override fun fromJson(reader: JsonReader): CreateBabyRequest {
        var ownerId: String? = null
        var birthday: String? = null
        var dueDay: String? = null
        var gender: Int? = null
        var name: String? = null
        var cameraId: String? = null
        var pictureFile: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A JSON null for a known key fails here with unexpectedNull instead of counting as
            // absent.
            when (reader.selectName(options)) {
                0 -> ownerId = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("ownerId", "ownerId", reader)
                1 -> birthday = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("birthday", "birthday", reader)
                2 -> dueDay = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("dueDay", "dueDay", reader)
                3 -> gender = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("gender", "gender", reader)
                4 -> name = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("name", "name", reader)
                5 -> cameraId = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("cameraId", "cameraId", reader)
                6 -> pictureFile = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("pictureFile", "pictureFile", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // selectName returns -1 without consuming the name, so skipName must run
                    // first. skipValue then drops the whole value, including any nested object or
                    // array.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Missing keys are caught only here, after the whole object has been read. For example, a
        // body without dueDay reaches this point with dueDay still null and throws missingProperty
        // naming it.
        return CreateBabyRequest(
            ownerId = ownerId
                ?: throw Util.missingProperty("ownerId", "ownerId", reader),
            birthday = birthday
                ?: throw Util.missingProperty("birthday", "birthday", reader),
            dueDay = dueDay
                ?: throw Util.missingProperty("dueDay", "dueDay", reader),
            gender = gender
                ?: throw Util.missingProperty("gender", "gender", reader),
            name = name
                ?: throw Util.missingProperty("name", "name", reader),
            cameraId = cameraId
                ?: throw Util.missingProperty("cameraId", "cameraId", reader),
            pictureFile = pictureFile
                ?: throw Util.missingProperty("pictureFile", "pictureFile", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: CreateBabyRequest?) {
        // A null value is rejected; callers must wrap the adapter with nullSafe() to write null.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in this fixed order whatever order they were read in. For example,
        // gender 2 becomes "gender":2 between dueDay and name.
        writer.beginObject()
        writer.name("ownerId")
        stringAdapter.toJson(writer, value.ownerId)
        writer.name("birthday")
        stringAdapter.toJson(writer, value.birthday)
        writer.name("dueDay")
        stringAdapter.toJson(writer, value.dueDay)
        writer.name("gender")
        intAdapter.toJson(writer, value.gender)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("cameraId")
        stringAdapter.toJson(writer, value.cameraId)
        writer.name("pictureFile")
        stringAdapter.toJson(writer, value.pictureFile)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(CreateBabyRequest)"
}
