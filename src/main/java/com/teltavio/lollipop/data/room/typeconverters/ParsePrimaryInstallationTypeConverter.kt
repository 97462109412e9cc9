/*
 * Room type converter that stores a ParsePrimaryInstallation as a JSON string column and rebuilds
 * it from that string, both through MoshiParser with the class as the target type.
 */
package com.teltavio.lollipop.data.room.typeconverters

import androidx.room.TypeConverter
import app.json.MoshiParser
import app.json.toJsonString
import com.teltavio.lollipop.data.ParsePrimaryInstallation

class ParsePrimaryInstallationTypeConverter {
    @TypeConverter
    fun fromParsePrimaryInstallationToString(parsePrimaryInstallation: ParsePrimaryInstallation) : String {
        return MoshiParser.toJsonString(parsePrimaryInstallation)
    }

    @TypeConverter
    fun fromStringToParsePrimaryInstallation(jsonData: String) : ParsePrimaryInstallation {
        return MoshiParser.parseJson(ParsePrimaryInstallation::class.java, jsonData, false)
    }
}
