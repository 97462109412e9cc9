/*
 * Maps SignData to and from a JSON object of twelve string fields using Moshi. fromJson reads
 * names in any order, matches each against options, skips unknown keys, and rejects an explicit
 * null at once. After the object closes, it builds SignData and throws if any of the twelve keys
 * never appeared. toJson writes all twelve keys in a fixed order. Both directions share the single
 * stringAdapter.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SignDataJsonAdapter(moshi: Moshi) : JsonAdapter<SignData>() {
    /**
     * selectName returns a name's position in this list, and the when branches in fromJson depend
     * on that exact order: "date" gives 3 and "uuid" gives 11. Inserting a name mid-list shifts
     * every later index.
     */
    private val options: Options = Options.of("alg", "contentType", "cred", "date", "enc", "name", "nameNew", "policy", "postUrl", "prefix", "sign",
            "uuid")

    /**
     * A single String adapter from moshi reads and writes all twelve fields.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "alg")

    override fun fromJson(reader: JsonReader): SignData {
        reader.beginObject()
        // Every field starts as null so the final build can tell a key that never appeared from
        // one that did.
        var alg: String? = null
        var contentType: String? = null
        var cred: String? = null
        var date: String? = null
        var enc: String? = null
        var name: String? = null
        var nameNew: String? = null
        var policy: String? = null
        var postUrl: String? = null
        var prefix: String? = null
        var sign: String? = null
        var uuid: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // For a key not in options (-1), both the name and its whole value are skipped
                    // so the reader stays aligned on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
                // A JSON null for a known key throws here, before the missing-key check. A
                // duplicate key simply overwrites the earlier value.
                0 -> alg = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("alg", "alg", reader)
                1 -> contentType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("contentType", "contentType", reader)
                2 -> cred = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cred", "cred", reader)
                3 -> date = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("date", "date", reader)
                4 -> enc = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("enc", "enc", reader)
                5 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                6 -> nameNew = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("nameNew", "nameNew", reader)
                7 -> policy = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("policy", "policy", reader)
                8 -> postUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("postUrl", "postUrl", reader)
                9 -> prefix = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("prefix", "prefix", reader)
                10 -> sign = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sign", "sign", reader)
                11 -> uuid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uuid", "uuid", reader)
            }
        }
        // The whole object is consumed before required fields are checked.
        reader.endObject()
        // Arguments are checked in order, so input {"alg":"x"} fails on contentType, the first
        // still-null field.
        return SignData(
                alg = alg ?: throw Util.missingProperty("alg", "alg", reader),
                contentType = contentType ?: throw Util.missingProperty("contentType", "contentType", reader),
                cred = cred ?: throw Util.missingProperty("cred", "cred", reader),
                date = date ?: throw Util.missingProperty("date", "date", reader),
                enc = enc ?: throw Util.missingProperty("enc", "enc", reader),
                name = name ?: throw Util.missingProperty("name", "name", reader),
                nameNew = nameNew ?: throw Util.missingProperty("nameNew", "nameNew", reader),
                policy = policy ?: throw Util.missingProperty("policy", "policy", reader),
                postUrl = postUrl ?: throw Util.missingProperty("postUrl", "postUrl", reader),
                prefix = prefix ?: throw Util.missingProperty("prefix", "prefix", reader),
                sign = sign ?: throw Util.missingProperty("sign", "sign", reader),
                uuid = uuid ?: throw Util.missingProperty("uuid", "uuid", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: SignData?) {
        // A null SignData is rejected rather than written as JSON null; nullable writes need the
        // adapter wrapped with nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in the same order as options, and every field is always emitted.
        writer.beginObject()
        writer.name("alg")
        stringAdapter.toJson(writer, value.alg)
        writer.name("contentType")
        stringAdapter.toJson(writer, value.contentType)
        writer.name("cred")
        stringAdapter.toJson(writer, value.cred)
        writer.name("date")
        stringAdapter.toJson(writer, value.date)
        writer.name("enc")
        stringAdapter.toJson(writer, value.enc)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("nameNew")
        stringAdapter.toJson(writer, value.nameNew)
        writer.name("policy")
        stringAdapter.toJson(writer, value.policy)
        writer.name("postUrl")
        stringAdapter.toJson(writer, value.postUrl)
        writer.name("prefix")
        stringAdapter.toJson(writer, value.prefix)
        writer.name("sign")
        stringAdapter.toJson(writer, value.sign)
        writer.name("uuid")
        stringAdapter.toJson(writer, value.uuid)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(SignData)"
}
