package com.teltavio.lollipop.adapter.item

import android.content.res.TypedArray

/**
 * One row of the camera feature menu, read from a resource array in the constructor (the caller
 * recycles the array).
 *
 * An entry is [label string, icon drawable].
 * The id of a row is its label string id, which tells the clicked action apart.
 */
class MenuItem {
    val labelResId: Int
    val title: String
    val iconRes: Int
    val id: Int
        get() = labelResId

    constructor(typedArray: TypedArray) {
        labelResId = typedArray.getResourceId(0, 0)
        title = typedArray.getString(0) ?: ""
        iconRes = typedArray.getResourceId(1, 0)
    }
}
