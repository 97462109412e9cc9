/*
 * Room type converter that stores a ParsePrimaryUser as a JSON string column and parses it back
 * through MoshiParser using the class as target.
 */
package com.teltavio.lollipop.data.room.typeconverters

import androidx.room.TypeConverter
import app.json.MoshiParser
import app.json.toJsonString
import com.teltavio.lollipop.data.ParsePrimaryUser

class ParsePrimaryUserTypeConverter {
    @TypeConverter
    fun fromParsePrimaryUserToString(parsePrimaryUser: ParsePrimaryUser) : String {
        return MoshiParser.toJsonString(parsePrimaryUser)
    }

    @TypeConverter
    fun fromStringToParsePrimaryUser(jsonData: String) : ParsePrimaryUser {
        return MoshiParser.parseJson(ParsePrimaryUser::class.java, jsonData, true)
    }
}
