package app.classids

import bh.r0_2
import jh.a0_2
import kotlin.jvm.internal.Ref
import sh.j_2
import zh.b_2

class ClassIdFlagVisitor(
    val found: Ref.BooleanRef
) : j_2.c_2 {
    override fun a() {
    }

    override fun b(classId: b_2, source: r0_2): j_2.a_2? {
        // Only records whether the matching class id was seen; no arguments are visited
        if (classId == a0_2.c) {
            // Never cleared here, so once set it stays true.
            found.element = true
        }

        return null
    }
}
