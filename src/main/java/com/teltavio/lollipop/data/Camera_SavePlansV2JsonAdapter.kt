/*
 * Maps a JSON object with LOLCARE and LOLDIARY keys to Camera.SavePlansV2 and back, handing each
 * nested object to the adapter Moshi supplies for SavePlans or DiarySavePlans. fromJson records
 * which keys appeared in a two-bit mask. It uses the direct constructor only when both keys
 * appeared, and the cached default-argument constructor otherwise; toJson writes both keys.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class Camera_SavePlansV2JsonAdapter(moshi: Moshi) : JsonAdapter<Camera.SavePlansV2>() {
    private val options: JsonReader.Options = JsonReader.Options.of("LOLCARE", "LOLDIARY")
    /**
     * Both nested adapters are nullable, so unlike in the flat adapters, no branch below rejects a
     * JSON null.
     */
    private val nullableSavePlansAdapter: JsonAdapter<Camera.SavePlans?> =
        moshi.adapter(Camera.SavePlans::class.java, emptySet(), "careSavePlan")

    private val nullableDiarySavePlansAdapter: JsonAdapter<Camera.DiarySavePlans?> =
        moshi.adapter(Camera.DiarySavePlans::class.java, emptySet(), "diarySavePlan")

    @Volatile
    private var constructorRef: Constructor<Camera.SavePlansV2>? = null

    override fun toString(): String = "GeneratedJsonAdapter(Camera.SavePlansV2)"

    override fun fromJson(reader: JsonReader): Camera.SavePlansV2 {
        // One bit per property; a bit is cleared once that property has been read
        var m = -1
        reader.beginObject()
        var careSavePlan: Camera.SavePlans? = null
        var diarySavePlan: Camera.DiarySavePlans? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    careSavePlan = nullableSavePlansAdapter.fromJson(reader)
                    // The bit is cleared even when the value was null, so a key present as null
                    // yields null rather than the constructor default.
                    m = m and 0xfffffffe.toInt()
                }
                1 -> {
                    diarySavePlan = nullableDiarySavePlansAdapter.fromJson(reader)
                    m = m and 0xfffffffd.toInt()
                }
                else -> {
                }
            }
        }
        reader.endObject()
        // Clearing both bits turns -1 into -4. With only LOLCARE present, m is -2, so LOLDIARY
        // takes its default through the reflective path.
        if (m == -4) {
            return Camera.SavePlansV2(
                careSavePlan,
                diarySavePlan
            )
        }
        var constructor: Constructor<Camera.SavePlansV2>? = this.constructorRef
        if (constructor == null) {
            // The parameter list is the two nested types, then the Int mask and the marker,
            // matching the synthetic constructor Kotlin emits for defaulted parameters.
            constructor = Camera.SavePlansV2::class.java.getDeclaredConstructor(
                Camera.SavePlans::class.java,
                Camera.DiarySavePlans::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            )
            this.constructorRef = constructor
        }
        return constructor.newInstance(
            careSavePlan,
            diarySavePlan,
            m,
            null
        )
    }

    override fun toJson(writer: JsonWriter, savePlans: Camera.SavePlansV2?) {
        if (savePlans == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("LOLCARE")
        nullableSavePlansAdapter.toJson(writer, savePlans.careSavePlan)
        writer.name("LOLDIARY")
        nullableDiarySavePlansAdapter.toJson(writer, savePlans.diarySavePlan)
        writer.endObject()
    }
}
