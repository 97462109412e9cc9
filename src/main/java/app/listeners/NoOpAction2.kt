/*
 * A shared zero-argument callback that does nothing when invoked.
 */
package app.listeners

import kotlin.jvm.internal.Lambda

internal object NoOpAction2 : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {}
}
