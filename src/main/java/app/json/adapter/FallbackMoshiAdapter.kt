package app.json.adapter

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Type

/**
 * Wraps the adapter Moshi would otherwise use for each type, so that a value the server sends in
 * an unexpected shape falls back to null instead of failing the whole document: a nullable field
 * then keeps null and the parse goes on. Writing is left to the wrapped adapter.
 */
class FallbackMoshiAdapter : JsonAdapter.Factory {

    override fun create(type: Type, annotations: MutableSet<out Annotation>, moshi: Moshi): JsonAdapter<*> {
        val delegate = moshi.nextAdapter<Any?>(this, type, annotations)
        return object : JsonAdapter<Any?>() {
            override fun fromJson(reader: JsonReader): Any? {
                // Parse a peeked copy, then step over the value in the real reader either way.
                val value = try {
                    reader.peekJson().use { delegate.fromJson(it) }
                } catch (e: JsonDataException) {
                    null
                }
                reader.skipValue()
                return value
            }

            override fun toJson(writer: JsonWriter, value: Any?) = delegate.toJson(writer, value)

            override fun toString() = "$delegate.fallback()"
        }
    }
}
