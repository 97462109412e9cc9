/*
 * Room type converter that stores a list of Ints as a JSON array string through MoshiParser, using
 * one List<Integer> type for both directions.
 */
package com.teltavio.lollipop.data.room.typeconverters

import androidx.room.TypeConverter
import app.json.MoshiParser
import app.json.toJsonString
import com.squareup.moshi.Types
import java.lang.reflect.Type

class IntListConverter {
    // type for toJsonString and parseJsonType
    val type: Type = Types.newParameterizedType(MutableList::class.java, Int::class.javaObjectType)

    @TypeConverter
    fun fromIntListToString(intList: List<Int>) : String {
        return MoshiParser.toJsonString(type, intList)
    }

    @TypeConverter
    fun fromStringToIntList(intListJson: String) : List<Int> {
        // An empty column string yields an empty list without reaching the parser.
        return if (intListJson.isNotEmpty()) {
            MoshiParser.parseJsonType(type, intListJson, false)
        } else {
            emptyList()
        }
    }
}
