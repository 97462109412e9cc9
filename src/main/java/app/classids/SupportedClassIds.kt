/*
 * Builds, on first access to the object, one set of top-level class ids from six names in
 * JvmAnnotationNames; callers share that set.
 */
package app.classids

import kotlin.reflect.jvm.internal.impl.load.java.JvmAnnotationNames
import kotlin.reflect.jvm.internal.impl.name.ClassId

object SupportedClassIds {
    /**
     * Declared as MutableSet, so any caller can change the shared set that init assigns.
     */
    val supportedClassIds: MutableSet<ClassId>

    init {
        val ids = listOf(
            *arrayOf(
                JvmAnnotationNames.METADATA_FQ_NAME,
                JvmAnnotationNames.JETBRAINS_NOT_NULL_ANNOTATION,
                JvmAnnotationNames.JETBRAINS_NULLABLE_ANNOTATION,
                JvmAnnotationNames.TARGET_ANNOTATION,
                JvmAnnotationNames.RETENTION_ANNOTATION,
                JvmAnnotationNames.DOCUMENTED_ANNOTATION
            )
        )
        // Each id is converted through ClassId.topLevel, and the set collapses any duplicates.
        val names = mutableSetOf<ClassId>()
        // Each name is treated as a top-level class, with no outer class, when building its id.
        ids.forEach {
            names.add(ClassId.topLevel(it))
        }

        supportedClassIds = names
        ClassId.topLevel(JvmAnnotationNames.REPEATABLE_ANNOTATION)
    }
}
