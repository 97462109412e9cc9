/*
 * Sets a caller-owned boolean flag when visiting the repeatable-annotation container
 * meta-annotation; the caller reads the flag after visiting ends.
 */
package app.classids

import kotlin.jvm.internal.Ref
import kotlin.reflect.jvm.internal.impl.descriptors.SourceElement
import kotlin.reflect.jvm.internal.impl.load.java.JvmAbi
import kotlin.reflect.jvm.internal.impl.load.kotlin.KotlinJvmBinaryClass
import kotlin.reflect.jvm.internal.impl.name.ClassId

class ClassIdFlagVisitor(
    val found: Ref.BooleanRef
) : KotlinJvmBinaryClass.AnnotationVisitor {
    override fun visitEnd() {
    }

    override fun visitAnnotation(classId: ClassId, source: SourceElement): KotlinJvmBinaryClass.AnnotationArgumentVisitor? {
        // Only records whether the matching class id was seen; no arguments are visited
        if (classId == JvmAbi.INSTANCE.getREPEATABLE_ANNOTATION_CONTAINER_META_ANNOTATION()) {
            // The flag is only ever set to true and never reset, so one match among several
            // annotations keeps it true.
            found.element = true
        }

        return null
    }
}
