package app.json

import java.lang.reflect.Type

/**
 * The writing side of [MoshiParser], used by the Room type converters to store values as JSON
 * text. Values are written with the plain [MoshiParser.moshi] instance.
 */
fun <T> MoshiParser.toJsonString(type: Type, value: T): String =
    moshi.adapter<T>(type).toJson(value)

/** Writes [value] with the adapter of its own class. */
fun <T : Any> MoshiParser.toJsonString(value: T): String =
    moshi.adapter<T>(value.javaClass).toJson(value)
