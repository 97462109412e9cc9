/*
 * Reads and writes Camera.SceneClassificationPointer as a JSON object whose only known key is
 * objectId, a non-null string. Other keys are skipped and an explicit null throws. A missing
 * objectId sends construction through the cached reflective default-argument constructor instead
 * of the direct call.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class Camera_SceneClassificationPointerJsonAdapter(moshi: Moshi) : JsonAdapter<Camera.SceneClassificationPointer>() {
    private val options: JsonReader.Options = JsonReader.Options.of("objectId")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "objectId")

    @Volatile
    private var constructorRef: Constructor<Camera.SceneClassificationPointer>? = null

    override fun toString(): String = "GeneratedJsonAdapter(Camera.SceneClassificationPointer)"

    override fun fromJson(reader: JsonReader): Camera.SceneClassificationPointer {
        // One bit per property; a bit is cleared once that property has been read
        var m = -1
        reader.beginObject()
        var state: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    state = stringAdapter.fromJson(reader)
                    // A null value fails at once instead of leaving objectId to its default.
                    if (state == null) {
                        throw Util.unexpectedNull("objectId", "objectId", reader)
                    }
                    m = m and 0xfffffffe.toInt()
                }
                else -> {
                }
            }
        }
        reader.endObject()
        // Reading objectId clears bit 0, turning -1 into -2; any other value means the key never
        // appeared.
        if (m == -2) {
            return Camera.SceneClassificationPointer(objectId = state as String)
        }
        // The constructor is looked up once and cached in constructorRef; its signature is the
        // String, then the Int mask, then the marker.
        var constructor: Constructor<Camera.SceneClassificationPointer>? = this.constructorRef
        if (constructor == null) {
            constructor = Camera.SceneClassificationPointer::class.java.getDeclaredConstructor(
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            )
            this.constructorRef = constructor
        }
        // With objectId absent, m is still -1, so the constructor uses the default for objectId
        // and ignores the null state.
        return constructor.newInstance(state, m, null)
    }

    override fun toJson(writer: JsonWriter, pointer: Camera.SceneClassificationPointer?) {
        // A null pointer object throws; use nullSafe() to write JSON null.
        if (pointer == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("objectId")
        stringAdapter.toJson(writer, pointer.objectId)
        writer.endObject()
    }
}
