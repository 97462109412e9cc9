/*
 * Compares babies by createdAt parsed through MiscUtils.parseIsoDate, in ascending order; both
 * strings are parsed again on every comparison.
 */
package app.homepage.actions

import app.util.MiscUtils
import com.teltavio.lollipop.data.Baby
import java.util.Comparator

internal class BabyCreatedAtComparator : Comparator<Baby> {
    override fun compare(o1: Baby, o2: Baby): Int {
        return compareValues(MiscUtils.parseIsoDate(o1.createdAt), MiscUtils.parseIsoDate(o2.createdAt))
    }

}
