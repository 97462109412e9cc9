package app.classids

import jh.b0_2
import zh.b_2

object SupportedClassIds {
    val supportedClassIds: MutableSet<b_2>

    init {
        val ids = listOf(
            *arrayOf(
                b0_2.a,
                b0_2.h,
                b0_2.i,
                b0_2.c,
                b0_2.d,
                b0_2.f
            )
        )
        // Each id is converted through b_2.l, and the set collapses any duplicates.
        val names = mutableSetOf<b_2>()
        ids.forEach {
            names.add(b_2.l(it))
        }

        supportedClassIds = names
        b_2.l(b0_2.g)
    }
}
