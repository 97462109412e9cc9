/*
 * Turns JSON text into typed objects through two Moshi instances that share one adapter list, one
 * of which also puts a fallback adapter ahead of them. Callers pick the instance on each call, and
 * a null parse result becomes a JsonDataException carrying the raw JSON.
 */
package app.json

import app.json.adapter.FallbackMoshiAdapter
import com.teltavio.lollipop.apis.moshi.adapter.Auth2FAStatusMoshiAdapter
import com.teltavio.lollipop.apis.moshi.adapter.JSONObjectMoshiAdapter
import com.teltavio.lollipop.apis.moshi.adapter.ParseGenderMoshiAdapter
import com.teltavio.lollipop.apis.moshi.adapter.TaskCollectionStatusMoshiAdapter
import com.teltavio.lollipop.apis.moshi.adapter.TemperatureUnitMoshiAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import java.lang.reflect.Type

object MoshiParser {
    /**
     * Both builders register these in list order, so an adapter added here reaches both instances.
     */
    val adapters = arrayListOf(
        TaskCollectionStatusMoshiAdapter(),
        TemperatureUnitMoshiAdapter(),
        Auth2FAStatusMoshiAdapter(),
        ParseGenderMoshiAdapter(),
        JSONObjectMoshiAdapter()
    )

    val moshi: Moshi

    val fallbackMoshi: Moshi

    /** The parser itself, for callers that reach it as MoshiParser.instance. */
    val instance: MoshiParser get() = this

    init {
        moshi = Moshi.Builder().also { builder ->
            adapters.forEach { builder.add(it) }
        }.build()

        // Adding FallbackMoshiAdapter first means Moshi consults it before the shared adapters.
        fallbackMoshi = Moshi.Builder().also { builder ->
            builder.add(FallbackMoshiAdapter())
            adapters.forEach { builder.add(it) }
        }.build()
    }

    /**
     * Takes a plain class; parseJsonType accepts any Type, including parameterized ones such as
     * lists.
     */
    fun <T> parseJson(rawType: Class<T>, jsonData: String, useFallback: Boolean): T =
        if (useFallback) {
            fallbackMoshi.adapter<T>(rawType).fromJson(jsonData)
                ?: throw JsonDataException("Parsing Error, jsonData: $jsonData")
        } else {
            moshi.adapter<T>(rawType).fromJson(jsonData)
                ?: throw JsonDataException("Parsing Error, jsonData: $jsonData")
        }

    fun <T> parseJsonType(type: Type, jsonData: String, useFallback: Boolean): T =
        if (useFallback) {
            fallbackMoshi.adapter<T>(type).fromJson(jsonData)
                ?: throw JsonDataException("Parsing Error, jsonData: $jsonData")
        } else {
            moshi.adapter<T>(type).fromJson(jsonData)
                ?: throw JsonDataException("Parsing Error, jsonData: $jsonData")
        }
}
