/*
 * Converts UserSavedPhrase to and from a JSON object with Moshi. Reading collects each known field
 * into a local and records in a bitmask which defaulted fields appeared. It then builds the object
 * through the primary constructor, or, when a defaulted field is absent, through a reflectively
 * found constructor that applies the Kotlin defaults. Writing passes all seven fields in a fixed
 * order. The delegate adapters are fetched from the Moshi instance once, when the adapter is
 * built.
 */
package com.teltavio.lollipop.data

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class UserSavedPhraseJsonAdapter(moshi: Moshi) : JsonAdapter<UserSavedPhrase>() {

    /**
     * Caches the lookup of the defaults-applying constructor. Volatile makes a value stored by one
     * thread visible to others; two threads racing here each look it up once.
     */
    @Volatile
    private var constructorRef: Constructor<UserSavedPhrase>? = null

    /**
     * The order of these names fixes the indexes selectName returns, so the when branches 0 to 6
     * in fromJson must follow the same order.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "cameraId", "userId", "phraseId", "familyRole", "isLike", "serverSavedAtSeconds",
            "pendingSavedAtSeconds"
        )

    /**
     * One String adapter serves cameraId, userId and phraseId.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "cameraId")
    private val familyRoleAdapter: JsonAdapter<FamilyRole> =
        moshi.adapter(FamilyRole::class.java, emptySet(), "familyRole")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "isLike")
    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter(Long::class.java, emptySet(), "serverSavedAtSeconds")
    /**
     * The boxed Long type lets a JSON null reach the field as null instead of failing.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> =
        moshi.adapter(Long::class.javaObjectType, emptySet(), "pendingSavedAtSeconds")

    override fun fromJson(reader: JsonReader): UserSavedPhrase {
        var cameraId: String? = null
        var userId: String? = null
        var phraseId: String? = null
        var familyRole: FamilyRole? = null
        // These starting values are placeholders. When the matching mask bit stays set, the final
        // constructor call replaces them with the class defaults, so JSON without
        // serverSavedAtSeconds gets the current time, not 0.
        var isLike: Boolean? = false
        var serverSavedAtSeconds: Long? = 0L
        var pendingSavedAtSeconds: Long? = null
        // A cleared bit marks a parameter with a default value that was present in the JSON.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for a required field throws here, while a field that never
                // appears is caught after the loop as a missing property.
                0 -> cameraId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cameraId", "cameraId", reader)
                1 -> userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId", "userId", reader)
                2 -> phraseId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("phraseId", "phraseId", reader)
                3 -> familyRole = familyRoleAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("familyRole", "familyRole", reader)
                4 -> {
                    isLike = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isLike", "isLike", reader)
                    // Bit positions follow parameter positions. isLike is parameter index 4, so it
                    // clears 0x10; serverSavedAtSeconds clears 0x20 and pendingSavedAtSeconds
                    // clears 0x40.
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    serverSavedAtSeconds = longAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("serverSavedAtSeconds", "serverSavedAtSeconds", reader)
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    // Null is accepted here and still clears the bit, so an explicit null counts
                    // as present and stays null rather than being defaulted.
                    pendingSavedAtSeconds = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0x40.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: JSON with only isLike among the defaulted fields leaves mask0 as ~0x10, with
        // 0x20 and 0x40 still set. That differs from ~0x70, so the reflective path runs and fills
        // serverSavedAtSeconds and pendingSavedAtSeconds from their defaults.
        if (mask0 == 0x70.inv()) {
            // Every parameter with a default value was read, so the primary constructor can be used.
            return UserSavedPhrase(
                    cameraId ?: throw Util.missingProperty("cameraId", "cameraId", reader),
                    userId ?: throw Util.missingProperty("userId", "userId", reader),
                    phraseId ?: throw Util.missingProperty("phraseId", "phraseId", reader),
                    familyRole ?: throw Util.missingProperty("familyRole", "familyRole", reader),
                    isLike as Boolean,
                    serverSavedAtSeconds as Long,
                    pendingSavedAtSeconds
            )
        }
        // Missing values are filled in by the synthetic constructor that applies the defaults.
        val localConstructor: Constructor<UserSavedPhrase> = this.constructorRef
                ?: UserSavedPhrase::class.java.getDeclaredConstructor(
                        String::class.java, String::class.java, String::class.java, FamilyRole::class.java,
                        Boolean::class.javaPrimitiveType, Long::class.javaPrimitiveType, Long::class.javaObjectType,
                        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
        // The trailing mask and null marker arguments tell the constructor which parameters to
        // default, and the required fields are checked for null first.
        return localConstructor.newInstance(
                cameraId ?: throw Util.missingProperty("cameraId", "cameraId", reader),
                userId ?: throw Util.missingProperty("userId", "userId", reader),
                phraseId ?: throw Util.missingProperty("phraseId", "phraseId", reader),
                familyRole ?: throw Util.missingProperty("familyRole", "familyRole", reader),
                isLike,
                serverSavedAtSeconds,
                pendingSavedAtSeconds,
                mask0,
                null
        )
    }

    /**
     * A null value throws instead of writing JSON null. Each of the seven names is then written in
     * the same order as the constructor parameters.
     */
    override fun toJson(writer: JsonWriter, value: UserSavedPhrase?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("cameraId")
        stringAdapter.toJson(writer, value.cameraId)
        writer.name("userId")
        stringAdapter.toJson(writer, value.userId)
        writer.name("phraseId")
        stringAdapter.toJson(writer, value.phraseId)
        writer.name("familyRole")
        familyRoleAdapter.toJson(writer, value.familyRole)
        writer.name("isLike")
        booleanAdapter.toJson(writer, value.isLike)
        writer.name("serverSavedAtSeconds")
        longAdapter.toJson(writer, value.serverSavedAtSeconds)
        writer.name("pendingSavedAtSeconds")
        nullableLongAdapter.toJson(writer, value.pendingSavedAtSeconds)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(" + "UserSavedPhrase" + ")"
    }
}
