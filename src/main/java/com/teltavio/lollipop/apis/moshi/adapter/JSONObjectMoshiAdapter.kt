/*
 * Lets Moshi carry an org.json JSONObject as a plain JSON object by copying raw text: reading
 * hands the whole object's source to the JSONObject parser, and writing streams toString() output
 * back unparsed.
 */
package com.teltavio.lollipop.apis.moshi.adapter

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson
import okio.Buffer
import org.json.JSONObject

class JSONObjectMoshiAdapter {
    // Convert stream into a JSONObject.
    @FromJson
    fun fromJson(reader: JsonReader): JSONObject {
        // Any other token, JSON null included, fails here before the reader consumes anything.
        if (reader.peek() != JsonReader.Token.BEGIN_OBJECT)
            throw Exception("Expected BEGIN_OBJECT but was " + reader.peek())

        return JSONObject(reader.nextSource().use { it.readUtf8() })
    }

    // Write [value] into [writer] as a raw JSON value.
    @ToJson
    fun toJson(writer: JsonWriter, value: JSONObject) {
        writer.value(Buffer().apply {
            writeUtf8(value.toString())
        })
    }
}
