/*
 * Room type converter that writes an ImageFileInfo to a JSON string through MoshiParser and reads
 * that string back into a nullable ImageFileInfo.
 */
package com.teltavio.lollipop.data.room.typeconverters

import androidx.room.TypeConverter
import app.json.MoshiParser
import app.json.toJsonString
import com.teltavio.lollipop.data.ui.StoryUploadMedia.ImageFileInfo

class ImageFileInfoConverter {
    @TypeConverter
    fun toData(jsonString: String): ImageFileInfo? {
        return MoshiParser.parseJson(ImageFileInfo::class.java, jsonString, false)
    }

    @TypeConverter
    fun toJson(data: ImageFileInfo): String? {
        return MoshiParser.toJsonString(data)
    }
}
