/*
 * Converts between a JSON object and an InspirePhrase, reading sixteen known keys and writing them
 * back in the same fixed order. fromJson matches each key against the options table, decodes its
 * value with the int, string, nullable-string or boolean adapter chosen for that property, and
 * holds it in a local until the object ends; only then is the InspirePhrase built. Nine properties
 * are required and seven translations, lang_es through lang_ko, are optional. toJson uses the same
 * four adapters, so a phrase read and written again keeps all its known properties, but unknown
 * keys skipped on reading are not written back.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class InspirePhraseJsonAdapter(moshi: Moshi) : JsonAdapter<InspirePhrase>() {

    /**
     * The position of each name here is the index selectName returns, so the when branches in
     * fromJson depend on this order: "objectId" sits at 12 and is handled by branch 12, and
     * inserting a key in the middle would shift every later branch.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("baby_days_lower", "baby_days_upper",
            "createdAt", "lang_en", "lang_zh_tw", "lang_es", "lang_fr",
            "lang_de", "lang_it", "lang_ja", "lang_ru",
            "lang_ko",
            "objectId", "role", "updatedAt",
            "visible")

    /**
     * One adapter serves both day bounds.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(), "baby_days_lower")

    /**
     * Serves every non-nullable string: createdAt, updatedAt, lang_en, lang_zh_tw, objectId and
     * role.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(), "createdAt")

    /**
     * Used for the seven optional translations from lang_es to lang_ko, whose values may be null
     * or absent.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(
            String::class.java,
            emptySet(), "lang_es")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.java,
            emptySet(), "visible")

    /**
     * Reads one object key by key: a required key that is present but null fails at once through
     * unexpectedNull, while a required key never seen fails after the object closes through
     * missingProperty. Unknown keys are skipped, and a repeated key keeps its last value because
     * each branch overwrites the local.
     */
    override fun fromJson(reader: JsonReader): InspirePhrase? {
        // A null local means the property has not been read yet; for required properties that null
        // is what triggers missingProperty below.
        var baby_days_lower: Int? = null
        var baby_days_upper: Int? = null
        var createdAt: String? = null
        var lang_en: String? = null
        var lang_zh_tw: String? = null
        var lang_es: String? = null
        var lang_fr: String? = null
        var lang_de: String? = null
        var lang_it: String? = null
        var lang_ja: String? = null
        var lang_ru: String? = null
        var lang_ko: String? = null
        var objectId: String? = null
        var role: String? = null
        var updatedAt: String? = null
        var visible: Boolean? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // For an unknown key both the name and its whole value must be consumed, or
                    // the reader would be left partway into the object.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    baby_days_lower = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "baby_days_lower", "baby_days_lower", reader)
                }
                1 -> {
                    baby_days_upper = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "baby_days_upper", "baby_days_upper", reader)
                }
                2 -> {
                    createdAt = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("createdAt", "createdAt",
                            reader)
                }
                3 -> {
                    lang_en = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lang_en", "lang_en",
                            reader)
                }
                4 -> {
                    lang_zh_tw = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lang_zh_tw",
                            "lang_zh_tw", reader)
                }
                // No null check here: an explicit JSON null and a missing key both leave lang_es
                // null, and the same holds for every branch through lang_ko.
                5 -> {
                    lang_es = nullableStringAdapter.fromJson(reader)
                }
                6 -> {
                    lang_fr = nullableStringAdapter.fromJson(reader)
                }
                7 -> {
                    lang_de = nullableStringAdapter.fromJson(reader)
                }
                8 -> {
                    lang_it = nullableStringAdapter.fromJson(reader)
                }
                9 -> {
                    lang_ja = nullableStringAdapter.fromJson(reader)
                }
                10 -> {
                    lang_ru = nullableStringAdapter.fromJson(reader)
                }
                11 -> {
                    lang_ko = nullableStringAdapter.fromJson(reader)
                }
                12 -> {
                    objectId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("objectId", "objectId",
                            reader)
                }
                13 -> {
                    role =
                            stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("role", "role", reader)
                }
                14 -> {
                    updatedAt = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("updatedAt",
                            "updatedAt", reader)
                }
                15 -> {
                    visible = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("visible", "visible",
                            reader)
                }
            }
        }
        // The object is closed before building so the reader is left just past it for the caller.
        reader.endObject()
        // Each required local is checked here, so JSON lacking only a "role" key still fails on
        // role.
        return InspirePhrase(
                baby_days_lower = baby_days_lower ?: throw Util.missingProperty("baby_days_lower",
                        "baby_days_lower", reader),
                baby_days_upper = baby_days_upper ?: throw Util.missingProperty("baby_days_upper",
                        "baby_days_upper", reader),
                createdAt = createdAt ?: throw Util.missingProperty("createdAt", "createdAt", reader),
                lang_en = lang_en ?: throw Util.missingProperty("lang_en", "lang_en", reader),
                lang_zh_tw = lang_zh_tw ?: throw Util.missingProperty("lang_zh_tw", "lang_zh_tw", reader),
                lang_es = lang_es, lang_fr = lang_fr, lang_de = lang_de, lang_it = lang_it,
                lang_ja = lang_ja,
                lang_ru = lang_ru, lang_ko = lang_ko,
                objectId = objectId ?: throw Util.missingProperty("objectId", "objectId", reader),
                role = role ?: throw Util.missingProperty("role", "role", reader),
                updatedAt = updatedAt ?: throw Util.missingProperty("updatedAt", "updatedAt", reader),
                visible = visible ?: throw Util.missingProperty("visible", "visible", reader))
    }

    /**
     * Writes all sixteen keys in the order of options, passing the optional translations to the
     * writer even when they are null.
     */
    override fun toJson(writer: JsonWriter, value: InspirePhrase?) {
        // A null phrase cannot be written directly; callers that need to write one wrap the
        // adapter with nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("baby_days_lower")
        intAdapter.toJson(writer, value.baby_days_lower)
        writer.name("baby_days_upper")
        intAdapter.toJson(writer, value.baby_days_upper)
        writer.name("createdAt")
        stringAdapter.toJson(writer, value.createdAt)
        writer.name("lang_en")
        stringAdapter.toJson(writer, value.lang_en)
        writer.name("lang_zh_tw")
        stringAdapter.toJson(writer, value.lang_zh_tw)
        writer.name("lang_es")
        nullableStringAdapter.toJson(writer, value.lang_es)
        writer.name("lang_fr")
        nullableStringAdapter.toJson(writer, value.lang_fr)
        writer.name("lang_de")
        nullableStringAdapter.toJson(writer, value.lang_de)
        writer.name("lang_it")
        nullableStringAdapter.toJson(writer, value.lang_it)
        writer.name("lang_ja")
        nullableStringAdapter.toJson(writer, value.lang_ja)
        writer.name("lang_ru")
        nullableStringAdapter.toJson(writer, value.lang_ru)
        writer.name("lang_ko")
        nullableStringAdapter.toJson(writer, value.lang_ko)
        writer.name("objectId")
        stringAdapter.toJson(writer, value.objectId)
        writer.name("role")
        stringAdapter.toJson(writer, value.role)
        writer.name("updatedAt")
        stringAdapter.toJson(writer, value.updatedAt)
        writer.name("visible")
        booleanAdapter.toJson(writer, value.visible)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(" + "InspirePhrase" + ')'.toString()
    }
}
