/*
 * Converts UserInspiringPhrase to and from a JSON object with Moshi. Reading walks the object once
 * and matches each key by index against a fixed name list. Each value goes to a per-type adapter
 * taken from the Moshi instance. Every field is then checked as present before the object is
 * built. Writing emits the seven fields in declaration order through the same adapters. Unknown
 * keys are skipped, while explicit nulls and absent keys both throw.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class UserInspiringPhraseJsonAdapter(moshi: Moshi) : JsonAdapter<UserInspiringPhrase>() {
    /**
     * The index of each name here selects a branch in fromJson, so reordering these names without
     * renumbering the branches would store values in the wrong fields.
     */
    private val options = JsonReader.Options.of(
        "phraseId",
        "familyRole",
        "babyDaysLower",
        "babyDaysUpper",
        "serverUpdateAtSeconds",
        "phraseEnglish",
        "phraseTraditionalChinese"
    )
    /**
     * One String adapter serves phraseId and both phrase texts, and the single Int adapter below
     * serves both day bounds.
     */
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "phraseId")
    private val familyRoleAdapter = moshi.adapter<FamilyRole>(FamilyRole::class.java, emptySet(), "familyRole")
    private val intAdapter = moshi.adapter<Int>(Int::class.javaPrimitiveType!!, emptySet(), "babyDaysLower")
    private val longAdapter = moshi.adapter<Long>(Long::class.javaPrimitiveType!!, emptySet(), "serverUpdateAtSeconds")

    override fun toString(): String = "GeneratedJsonAdapter(UserInspiringPhrase)"

    /**
     * Every local starts null so a key never seen can be told apart from one that was read.
     */
    override fun fromJson(reader: JsonReader): UserInspiringPhrase {
        var phraseId: String? = null
        var familyRole: FamilyRole? = null
        var babyDaysLower: Int? = null
        var babyDaysUpper: Int? = null
        var serverUpdateAtSeconds: Long? = null
        var phraseEnglish: String? = null
        var phraseTraditionalChinese: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives the matching option index, or -1 for a name not in the list.
            when (reader.selectName(options)) {
                -1 -> { reader.skipName(); reader.skipValue() }
                // A key given a JSON null throws at once through unexpectedNull, and a repeated
                // key simply overwrites the earlier value, so the last one wins.
                0 -> phraseId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("phraseId", "phraseId", reader)
                1 -> familyRole = familyRoleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("familyRole", "familyRole", reader)
                2 -> babyDaysLower = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("babyDaysLower", "babyDaysLower", reader)
                3 -> babyDaysUpper = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("babyDaysUpper", "babyDaysUpper", reader)
                4 -> serverUpdateAtSeconds = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("serverUpdateAtSeconds", "serverUpdateAtSeconds", reader)
                5 -> phraseEnglish = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("phraseEnglish", "phraseEnglish", reader)
                6 -> phraseTraditionalChinese = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("phraseTraditionalChinese", "phraseTraditionalChinese", reader)
            }
        }
        reader.endObject()

        // Checks run in declaration order, so only the first missing key is reported; an object
        // lacking both babyDaysLower and phraseEnglish reports babyDaysLower.
        if (phraseId == null) throw Util.missingProperty("phraseId", "phraseId", reader)
        if (familyRole == null) throw Util.missingProperty("familyRole", "familyRole", reader)
        if (babyDaysLower == null) throw Util.missingProperty("babyDaysLower", "babyDaysLower", reader)
        if (babyDaysUpper == null) throw Util.missingProperty("babyDaysUpper", "babyDaysUpper", reader)
        if (serverUpdateAtSeconds == null) throw Util.missingProperty("serverUpdateAtSeconds", "serverUpdateAtSeconds", reader)
        if (phraseEnglish == null) throw Util.missingProperty("phraseEnglish", "phraseEnglish", reader)
        if (phraseTraditionalChinese == null) throw Util.missingProperty("phraseTraditionalChinese", "phraseTraditionalChinese", reader)

        return UserInspiringPhrase(
            phraseId = phraseId, familyRole = familyRole,
            babyDaysLower = babyDaysLower, babyDaysUpper = babyDaysUpper,
            serverUpdateAtSeconds = serverUpdateAtSeconds,
            phraseEnglish = phraseEnglish, phraseTraditionalChinese = phraseTraditionalChinese
        )
    }

    /**
     * Only a non-null phrase can be written, and callers needing null output must wrap the adapter
     * with nullSafe.
     */
    override fun toJson(writer: JsonWriter, phrase: UserInspiringPhrase?) {
        if (phrase == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Key names are written out again here rather than taken from options, so renaming a JSON
        // key means changing both places.
        writer.beginObject()
        writer.name("phraseId"); stringAdapter.toJson(writer, phrase.phraseId)
        writer.name("familyRole"); familyRoleAdapter.toJson(writer, phrase.familyRole)
        writer.name("babyDaysLower"); intAdapter.toJson(writer, phrase.babyDaysLower)
        writer.name("babyDaysUpper"); intAdapter.toJson(writer, phrase.babyDaysUpper)
        writer.name("serverUpdateAtSeconds"); longAdapter.toJson(writer, phrase.serverUpdateAtSeconds)
        writer.name("phraseEnglish"); stringAdapter.toJson(writer, phrase.phraseEnglish)
        writer.name("phraseTraditionalChinese"); stringAdapter.toJson(writer, phrase.phraseTraditionalChinese)
        writer.endObject()
    }
}
