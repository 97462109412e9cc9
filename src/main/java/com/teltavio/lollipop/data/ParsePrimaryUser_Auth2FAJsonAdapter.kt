/*
 * Converts the two-factor object, with keys status and expire, into ParsePrimaryUser.Auth2FA and
 * back. status goes through Moshi's adapter for the Status type, and expire goes through a Long
 * adapter into the expireTime property. Parsing records the seen keys in a mask. If either key is
 * missing, it uses a cached reflective default-arguments constructor so the missing property takes
 * its default. toJson always writes both keys.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ParsePrimaryUser_Auth2FAJsonAdapter(moshi: Moshi) : JsonAdapter<ParsePrimaryUser.Auth2FA>() {
    /**
     * The JSON key is expire while the property is expireTime. toJson writes it back as expire, so
     * the output reads back through this table.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("status", "expire")
    private val statusAdapter: JsonAdapter<ParsePrimaryUser.Auth2FA.Status> =
            moshi.adapter(ParsePrimaryUser.Auth2FA.Status::class.java, emptySet(), "status")
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "expireTime")

    @Volatile
    private var constructorRef: Constructor<ParsePrimaryUser.Auth2FA>? = null

    override fun fromJson(reader: JsonReader): ParsePrimaryUser.Auth2FA {
        var status: ParsePrimaryUser.Auth2FA.Status? = null
        // 0L is a placeholder, since the reflective constructor's second parameter is a primitive
        // long and cannot take null. A missing expire keeps bit 1 set, and the default replaces
        // the placeholder.
        var expireTime: Long? = 0L
        // Bit 0 tracks status and bit 1 tracks expire; seeing both leaves 0xfffffffc.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A status present as JSON null throws rather than falling back to the
                    // default.
                    status = statusAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("status", "status", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    expireTime = longAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("expireTime", "expire", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
            }
        }
        reader.endObject()
        // Example: an object with status but no expire clears only bit 0, giving mask0 =
        // 0xfffffffe. The reflective path runs and expireTime takes its default.
        return if (mask0 == 0xfffffffc.toInt()) {
            ParsePrimaryUser.Auth2FA(
                    status = status!!,
                    expireTime = expireTime!!
            )
        } else {
            // The lookup result is stored in constructorRef, so only the first partial object pays
            // for reflection.
            val localConstructor: Constructor<ParsePrimaryUser.Auth2FA> = this.constructorRef ?:
            ParsePrimaryUser.Auth2FA::class.java.getDeclaredConstructor(
                    ParsePrimaryUser.Auth2FA.Status::class.java,
                    Long::class.java,
                    Int::class.java,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
            // The trailing null fills the marker parameter that follows the Int mask.
            localConstructor.newInstance(
                    status,
                    expireTime,
                    mask0,
                    null
            )
        }
    }

    /**
     * Refuses a null value; otherwise it writes both keys with the same nested adapters used for
     * reading.
     */
    override fun toJson(writer: JsonWriter, value: ParsePrimaryUser.Auth2FA?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("status")
        statusAdapter.toJson(writer, value.status)
        writer.name("expire")
        longAdapter.toJson(writer, value.expireTime)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(ParsePrimaryUser.Auth2FA)"
    }
}
