/*
 * Converts Camera.SetupStatus to and from a JSON object with binding, setupType, setupFinished and
 * session keys. fromJson reads each key through a shared String or Boolean adapter, throws on
 * explicit nulls, skips unknown keys and clears one mask bit per key read. The mask chooses the
 * direct constructor when all four keys arrived, and the cached reflective default-argument
 * constructor otherwise. toJson writes all four keys back under the same names.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class Camera_SetupStatusJsonAdapter(moshi: Moshi) : JsonAdapter<Camera.SetupStatus>() {
    /**
     * Index order here fixes both the when branch and the mask bit; setupFinished feeds the
     * property isSetupFinished.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("binding", "setupType", "setupFinished", "session")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "binding")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "isSetupFinished")

    @Volatile
    private var constructorRef: Constructor<Camera.SetupStatus>? = null

    override fun toString(): String = "GeneratedJsonAdapter(Camera.SetupStatus)"
    override fun fromJson(reader: JsonReader): Camera.SetupStatus {
        // One bit per property; a bit is cleared once that property has been read
        var m = -1
        reader.beginObject()
        var state: String? = null
        var state2: String? = null
        var isSetupFinished: Boolean? = false
        var state3: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    state = stringAdapter.fromJson(reader)
                    if (state == null) {
                        throw Util.unexpectedNull("binding", "binding", reader)
                    }
                    m = m and 0xfffffffe.toInt()
                }
                1 -> {
                    state2 = stringAdapter.fromJson(reader)
                    if (state2 == null) {
                        throw Util.unexpectedNull("setupType", "setupType", reader)
                    }
                    m = m and 0xfffffffd.toInt()
                }
                2 -> {
                    isSetupFinished = booleanAdapter.fromJson(reader)
                    if (isSetupFinished == null) {
                        // The message names the property first and the JSON key second, and in
                        // this adapter the two differ only here.
                        throw Util.unexpectedNull("isSetupFinished", "setupFinished", reader)
                    }
                    m = m and 0xfffffffb.toInt()
                }
                3 -> {
                    state3 = stringAdapter.fromJson(reader)
                    if (state3 == null) {
                        throw Util.unexpectedNull("session", "session", reader)
                    }
                    m = m and 0xfffffff7.toInt()
                }
                else -> {
                }
            }
        }
        reader.endObject()
        // Four cleared bits turn -1 into -16. If session is missing, bit 3 stays set and m is -8,
        // which sends construction down the reflective path.
        if (m == -16) {
            return Camera.SetupStatus(
                binding = state as String,
                setupType = state2 as String,
                isSetupFinished = isSetupFinished!!,
                session = state3 as String
            )
        }
        var constructor: Constructor<Camera.SetupStatus>? = this.constructorRef
        if (constructor == null) {
            // The signature is the four property types in declaration order, then the Int mask and
            // the marker. A change to the primary constructor of SetupStatus must be mirrored
            // here, or the lookup throws NoSuchMethodException.
            constructor = Camera.SetupStatus::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                Boolean::class.javaPrimitiveType,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            )
            this.constructorRef = constructor
        }
        // Set bits in m make the constructor use its defaults for those parameters, so the initial
        // null or false locals of missing keys do not reach the object.
        return constructor.newInstance(state, state2, isSetupFinished, state3, m, null)
    }

    override fun toJson(writer: JsonWriter, status: Camera.SetupStatus?) {
        if (status == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("binding")
        stringAdapter.toJson(writer, status.binding)
        writer.name("setupType")
        stringAdapter.toJson(writer, status.setupType)
        writer.name("setupFinished")
        booleanAdapter.toJson(writer, status.isSetupFinished)
        writer.name("session")
        stringAdapter.toJson(writer, status.session)
        writer.endObject()
    }
}
