/*
 * Converts string lists and JSONArray values to single strings and back.
 */
package com.teltavio.lollipop.data

import org.json.JSONArray

class Converters {
    /**
     * toString gives [a, b]; every whitespace character is then removed, including any inside
     * elements, and the brackets are cut off, giving a,b. An empty list gives an empty string.
     */
    fun stringListToString(list: List<String>): String {
        return list.toString().filterNot { it.isWhitespace() }.let {
            if (it.isNotEmpty()) it.substring(1, it.length - 1) // remove [ ] char
            else it
        }
    }

    fun JSONArrayToString(array: JSONArray): String {
        return array.toString()
    }

    fun stringToJSONArray(string: String): JSONArray {
        return JSONArray(string)
    }

    /**
     * Splitting an empty string returns a list holding one empty string, not an empty list.
     */
    fun stringToStringList(string: String): List<String> {
        return string.split(",").toList()
    }
}
