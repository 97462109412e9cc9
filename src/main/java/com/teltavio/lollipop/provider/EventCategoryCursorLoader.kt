/*
 * Loads event rows for a camera as a cursor sorted newest first, optionally narrowed to one event
 * type. Callers set the camera uid and the type on the loader. When the loader runs in the
 * background, queryEvents fills in the projection, URI, selection and arguments from that state
 * and then hands off to the standard CursorLoader query. The selection text and its argument array
 * are built by two separate methods, which must emit placeholders and values in the same order.
 */
package com.teltavio.lollipop.provider

import android.content.Context
import android.database.Cursor
import androidx.loader.content.CursorLoader
import android.text.TextUtils
import android.util.Log

class EventCategoryCursorLoader(context: Context, private var cameraUid: String) : CursorLoader(context) {
    private val logTag = EventCategoryCursorLoader::class.java.simpleName
    private val selectedTypes = ArrayList<String>()

    override fun onLoadInBackground(): Cursor? {
        return queryEvents()
    }

    fun setCameraUid(uId: String) {
        cameraUid = uId
    }

    /**
     * Passing -1 clears the type filter so every type matches. Any other value replaces the
     * previous choice, so the list never holds more than one type.
     */
    fun setSelectedType(type: Int){
        selectedTypes.clear()
        if(type != -1) {
            selectedTypes.add(type.toString())
        }
    }

    /**
     * With uid "cam1" and type 2 set, this yields "delete_flag = 0 AND camera_id=? AND (type_bits
     * & ? > 0)". An empty uid drops the camera clause.
     */
    private fun buildSelection(): String {
        var selection = "delete_flag = 0"
        if (!TextUtils.isEmpty(cameraUid)) {
            selection += " AND "
            selection += "camera_id=?"
        }

        if (selectedTypes.size > 0) {
            selection += " AND ("
            // one "type_bits & ? > 0" clause per selected type, joined with OR
            val sz = selectedTypes.size
            for (i in 0..sz - 1) {
                if (i > 0) {
                    selection += " OR "
                }
                selection += "type_bits & ? > 0"
            }
            selection += ")"
        }

        Log.d(logTag, "generateSelection() = " + selection)
        return selection
    }

    private fun buildSelectionArgs(): Array<String> {
        val selectionArgs = ArrayList<String>()

        // camera uid first, only when the selection filters on it
        if (!TextUtils.isEmpty(cameraUid)) {
            selectionArgs.add(cameraUid)
        }
        // then the bit value (1 << type) of each selected type
        if (selectedTypes.size > 0) {
            val sz = selectedTypes.size
            for (i in 0..sz - 1) {
                val type = Integer.parseInt(selectedTypes[i])
                // The type is a bit position in type_bits, so type 2 becomes 4 and type 0 becomes
                // 1.
                val typeBit = 1 shl type
                selectionArgs.add(typeBit.toString())
            }
        }

        val mtypes = selectionArgs.toTypedArray<String>()

        //log the selection args to check
        var values = "generateSelectionArgs() = "
        for (i in mtypes.indices) {
            values += mtypes[i] + ", "
        }
        Log.d(logTag, values)

        return mtypes
    }

    protected fun queryEvents(): Cursor? {
        //setting the columns we want to query
        projection = arrayOf("event_time", "Count(*)")

        uri = LollipopContent.Event.CONTENT_URI_I
        selection = buildSelection()
        selectionArgs = buildSelectionArgs()

        //set descending order for the loaded results
        sortOrder = "event_time desc"

        return super.loadInBackground()
    }
}
