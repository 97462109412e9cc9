/*
 * Orders sleep records newest first by comparing o2's timestamp against o1's.
 */
package app.cameraview

import com.teltavio.lollipop.data.VelteNia
import java.util.Comparator

internal class VelteNiaTimestampComparator<T> : Comparator<VelteNia> {

    override fun compare(o1: VelteNia?, o2: VelteNia?): Int {
        return java.lang.Long.compare(o2!!.timestamp, o1!!.timestamp)
    }
}
