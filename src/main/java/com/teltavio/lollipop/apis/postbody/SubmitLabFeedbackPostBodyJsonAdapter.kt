/*
 * Maps SubmitLabFeedbackPostBody to and from JSON, translating labFeatureOid, feature, version,
 * content and cancel to featureLabObjectId, featureName, featureVersion, content and isCancelled.
 * Three delegate adapters, for String, Int and Boolean, are fetched from Moshi when this adapter
 * is built and reused in both directions. fromJson gathers values into locals and tracks which
 * keys are present in a five-bit mask. It then picks either the direct constructor or the cached
 * reflective defaults constructor. toJson emits all five keys every time.
 */
package com.teltavio.lollipop.apis.postbody

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SubmitLabFeedbackPostBodyJsonAdapter(moshi: Moshi) : JsonAdapter<SubmitLabFeedbackPostBody>() {
    /**
     * Position in this list is the value selectName returns, so reordering it requires renumbering
     * the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
            "labFeatureOid",
            "feature",
            "version",
            "content",
            "cancel")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "featureLabObjectId")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
            emptySet(), "featureVersion")

    private val booleanAdapter: JsonAdapter<Boolean> =
            moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "isCancelled")

    @Volatile
    private var constructorRef: Constructor<SubmitLabFeedbackPostBody>? = null

    override fun fromJson(reader: JsonReader): SubmitLabFeedbackPostBody {
        reader.beginObject()
        var _mask = -1
        var featureLabObjectId: String? = null
        var featureName: String? = null
        // The primitive locals start at 0 and false only as placeholders. A missing version or
        // cancel keeps its mask bit set, and the constructor then applies the declared default of
        // 0 or false.
        var featureVersion = 0
        var content: String? = null
        var isCancelled = false
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    featureLabObjectId = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("featureLabObjectId",
                                    "labFeatureOid", reader)
                    _mask = _mask and (1.inv())
                }
                1 -> {
                    featureName = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("featureName", "feature", reader)
                    _mask = _mask and (2.inv())
                }
                2 -> {
                    featureVersion = intAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("featureVersion", "version", reader)
                    _mask = _mask and (4.inv())
                }
                3 -> {
                    content = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("content", "content", reader)
                    _mask = _mask and (8.inv())
                }
                4 -> {
                    // A JSON null for cancel throws rather than being read as false, just as a
                    // null does for the other four keys.
                    isCancelled = booleanAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("isCancelled", "cancel", reader)
                    _mask = _mask and (16.inv())
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xffffffe0 is -1 with the low five bits cleared, reached only when all five keys were
        // read. Example: {"feature":"x","version":2} clears bits 1 and 2, giving 0xfffffff9, so
        // labFeatureOid and content become empty strings and cancel becomes false.
        return if (_mask == 0xffffffe0.toInt()) {
            SubmitLabFeedbackPostBody(
                    featureLabObjectId = featureLabObjectId!!,
                    featureName = featureName!!,
                    featureVersion = featureVersion,
                    content = content!!,
                    isCancelled = isCancelled
            )
        } else {
            // The parameter types must match the data class order, followed by the Int mask and
            // the marker, or getDeclaredConstructor throws NoSuchMethodException.
            val localConstructor = constructorRef ?:
            SubmitLabFeedbackPostBody::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, Int::class.javaPrimitiveType, String::class.java,
                    Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER)!!.also {
                constructorRef = it
            }
            localConstructor.newInstance(
                    featureLabObjectId,
                    featureName,
                    featureVersion,
                    content,
                    isCancelled,
                    _mask,
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: SubmitLabFeedbackPostBody?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable " +
                    "values.")
        }
        writer.beginObject()
        writer.name("labFeatureOid")
        stringAdapter.toJson(writer, value_.featureLabObjectId)
        writer.name("feature")
        stringAdapter.toJson(writer, value_.featureName)
        writer.name("version")
        intAdapter.toJson(writer, value_.featureVersion)
        writer.name("content")
        stringAdapter.toJson(writer, value_.content)
        writer.name("cancel")
        booleanAdapter.toJson(writer, value_.isCancelled)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(SubmitLabFeedbackPostBody)"
    }
}
