/*
 * Room type converter that stores a String-keyed map of FeatureLabData.FeatureDetail as one JSON
 * string column. Both directions go through MoshiParser with the same parameterized Map type, so
 * the column's map generics must match that type.
 */
package com.teltavio.lollipop.data.room.typeconverters

import androidx.room.TypeConverter
import app.json.MoshiParser
import app.json.toJsonString
import com.teltavio.lollipop.data.ui.FeatureLabData
import com.squareup.moshi.Types
import java.lang.reflect.Type

class FeatureDetailMapTypeConverter {

    val type: Type = Types.newParameterizedType(Map::class.java, String::class.java, FeatureLabData.FeatureDetail::class.java)

    @TypeConverter
    fun fromFeatureDetailMapToString(featureDetailMap: Map<String, FeatureLabData.FeatureDetail>) : String {
        return MoshiParser.toJsonString(type, featureDetailMap)
    }

    @TypeConverter
    fun fromStringToFeatureDetailMap(featureDetailMapJson: String) : Map<String, FeatureLabData.FeatureDetail> {
        return MoshiParser.parseJsonType(type, featureDetailMapJson, true)
    }
}
