/*
 * Mutable diary entry fields for display, defaulting to empty strings and errorCode -1.
 */
package com.teltavio.lollipop.data

data class DiaryUiData(
    var objectId: String = "",
    var imageUrl: String = "",
    var title: String = "",
    var content: String = "",
    var errorCode: Int = -1
)
