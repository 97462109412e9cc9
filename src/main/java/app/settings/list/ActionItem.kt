/*
 * List item that holds a resolved label string and a pending flag; its title always reads null and
 * ignores writes.
 */
package app.settings.list

import android.content.Context

class ActionItem(context: Context, labelRes: Int, viewType: Int) : ListItem(context, labelRes, viewType) {

    @JvmField
    var label: String? = null
    @JvmField
    var pending: Boolean = false

    init {
        // A zero resource id leaves label null.
        if (labelRes != 0) label = context.getString(labelRes)
    }

    override fun getTitle(): String? = null

    override fun setTitle(title: String?) {
    }
}
