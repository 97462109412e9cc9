/*
 * Room type converter that stores a list of AlbumData.StoryMonthData as a JSON array string
 * through MoshiParser, with one parameterized List type shared by both directions.
 */
package com.teltavio.lollipop.data.room.typeconverters

import androidx.room.TypeConverter
import app.json.MoshiParser
import app.json.toJsonString
import com.teltavio.lollipop.data.ui.AlbumData
import com.squareup.moshi.Types
import java.lang.reflect.Type

class StoryMonthDataListConverter {

    // type for toJsonString and parseJsonType
    val type: Type = Types.newParameterizedType(MutableList::class.java, AlbumData.StoryMonthData::class.java)

    @TypeConverter
    fun fromStoryMonthDataListToString(storyMonthDataList: List<AlbumData.StoryMonthData>) : String {
        return MoshiParser.toJsonString(type, storyMonthDataList)
    }

    @TypeConverter
    fun fromStringToStoryMonthDataList(storyMonthDataListJson: String) : List<AlbumData.StoryMonthData> {
        // An empty column string yields an empty list instead of being handed to the parser.
        return if (storyMonthDataListJson.isNotEmpty()) {
            MoshiParser.parseJsonType(type, storyMonthDataListJson, false)
        } else {
            emptyList()
        }
    }
}
