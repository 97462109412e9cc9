/*
 * Holds one row of the ringtone list, and compares rows by all three fields.
 */
package app.settings

class RingtoneItem(val type: Int, val uri: String, val title: String) {
    override fun equals(other: Any?): Boolean {
        return other is RingtoneItem
                && type == other.type
                && uri == other.uri
                && title == other.title
    }

    override fun hashCode(): Int {
        // Hashing the title alone stays consistent with equals, because equal items always share a
        // title.
        return title.hashCode()
    }
}
