/*
 * Reads and writes IosDeviceNameMapping, whose three string properties all have defaults, so any
 * of them may be absent from the JSON. fromJson records which keys arrived in a bit mask. When all
 * three arrived it calls the normal constructor; otherwise it calls the Kotlin default-argument
 * constructor, found by reflection and cached, and the mask tells that constructor which defaults
 * to apply.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class IosDeviceNameMappingJsonAdapter(moshi: Moshi) : JsonAdapter<IosDeviceNameMapping>() {

    /**
     * Filled on first use; if two threads race, both resolve the same declared constructor and
     * either result may be kept.
     */
    @Volatile
    private var constructorRef: Constructor<IosDeviceNameMapping>? = null

    private val options: JsonReader.Options = JsonReader.Options.of("platform", "model", "modelName")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(),
            "platform")

    override fun fromJson(reader: JsonReader): IosDeviceNameMapping? {
        var platform: String? = null
        var model: String? = null
        var modelName: String? = null
        // Each cleared bit marks a property that was present in the JSON
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    platform = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("platform",
                            "platform", reader)
                    // Bit 0 belongs to platform, bit 1 to model and bit 2 to modelName.
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    model =
                            stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("model", "model", reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    modelName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("modelName",
                            "modelName", reader)
                    mask0 = mask0 and 4.inv()
                }
            }
        }
        reader.endObject()
        // -8 is -1 with its low three bits cleared, which means all three keys were read, so the
        // casts below cannot meet a null.
        if (mask0 == -8) {
            return IosDeviceNameMapping(platform = platform as String, model = model as String,
                    modelName = modelName as String)
        }
        // Some properties are missing: use the synthetic constructor so defaults apply
        val localConstructor: Constructor<IosDeviceNameMapping> = this.constructorRef
                ?: IosDeviceNameMapping::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                        String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                        .also { this.constructorRef = it }
        // Example: with only platform and model present, mask0 is -1 and ~1 and ~2 = -4, so bit 2
        // stays set and modelName, passed as null, takes its default. The arguments follow the
        // parameter order given to getDeclaredConstructor.
        return localConstructor.newInstance(platform, model, modelName, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value: IosDeviceNameMapping?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("platform")
        stringAdapter.toJson(writer, value.platform)
        writer.name("model")
        stringAdapter.toJson(writer, value.model)
        writer.name("modelName")
        stringAdapter.toJson(writer, value.modelName)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(IosDeviceNameMapping)"
    }
}
