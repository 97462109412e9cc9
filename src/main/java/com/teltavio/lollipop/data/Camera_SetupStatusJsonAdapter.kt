package com.teltavio.lollipop.data

import bg.EmptySet
import pf.JsonAdapter
import pf.JsonReader
import pf.JsonWriter
import pf.Moshi
import qf.Util
import java.lang.reflect.Constructor

/**
 * "setupFinished" in JSON maps to isSetupFinished. The other three names match their properties.
 */
class Camera_SetupStatusJsonAdapter(moshi: Moshi) : JsonAdapter<Camera.SetupStatus>() {
    /**
     * Positions 0–3 here are the case numbers and the bit positions used in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("binding", "setupType", "setupFinished", "session")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, EmptySet, "binding")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, EmptySet, "isSetupFinished")

    @Volatile
    private var constructorRef: Constructor<Camera.SetupStatus>? = null

    override fun toString(): String = "GeneratedJsonAdapter(Camera.SetupStatus)"
    override fun fromJson(reader: JsonReader): Camera.SetupStatus {
        // One bit per property; a bit is cleared once that property has been read
        var m = -1
        reader.c()
        var state: String? = null
        var state2: String? = null
        // false only reaches the defaults constructor. There bit 2 is still set when the key was
        // absent, so the value is not used.
        var isSetupFinished: Boolean? = false
        var state3: String? = null
        while (reader.h()) {
            when (reader.R(options)) {
                -1 -> {
                    reader.a0()
                    reader.c0()
                }
                0 -> {
                    state = stringAdapter.fromJson(reader)
                    if (state == null) {
                        throw Util.n("binding", "binding", reader)
                    }
                    m = m and 0xfffffffe.toInt()
                }
                1 -> {
                    state2 = stringAdapter.fromJson(reader)
                    if (state2 == null) {
                        throw Util.n("setupType", "setupType", reader)
                    }
                    m = m and 0xfffffffd.toInt()
                }
                2 -> {
                    isSetupFinished = booleanAdapter.fromJson(reader)
                    // An explicit null is rejected for every key. Only absent keys are left to
                    // defaults.
                    if (isSetupFinished == null) {
                        throw Util.n("isSetupFinished", "setupFinished", reader)
                    }
                    m = m and 0xfffffffb.toInt()
                }
                3 -> {
                    state3 = stringAdapter.fromJson(reader)
                    if (state3 == null) {
                        throw Util.n("session", "session", reader)
                    }
                    m = m and 0xfffffff7.toInt()
                }
                else -> {
                }
            }
        }
        reader.e()
        // -16 is -1 with bits 0–3 cleared (0xFFFFFFF0), meaning all four keys were read.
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
            // The four properties in order, then the mask, then the marker. This must match the
            // synthetic defaults constructor.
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
        return constructor.newInstance(state, state2, isSetupFinished, state3, m, null)
    }

    override fun toJson(writer: JsonWriter, status: Camera.SetupStatus?) {
        if (status == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.c()
        writer.j("binding")
        stringAdapter.toJson(writer, status.binding)
        writer.j("setupType")
        stringAdapter.toJson(writer, status.setupType)
        // Written under the JSON name from options, not the property name, so the output reads
        // back through fromJson.
        writer.j("setupFinished")
        booleanAdapter.toJson(writer, status.isSetupFinished)
        writer.j("session")
        stringAdapter.toJson(writer, status.session)
        writer.g()
    }
}
