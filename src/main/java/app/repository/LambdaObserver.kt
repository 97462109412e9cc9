package app.repository

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/**
 * Wraps a lambda as an observer. A call to equals() compares the wrapped lambda, so an equal wrapper can be used to unsubscribe.
 */
class LambdaObserver<T>(private val delegate: (T) -> Unit) : Observer<T>, FunctionAdapter {

    override fun onChanged(value: T) = delegate.invoke(value)

    override fun getFunctionDelegate(): Function<*> = delegate

    /**
     * Hash matches equals because both use only the delegate.
     */
    override fun hashCode() = delegate.hashCode()

    override fun equals(other: Any?) : Boolean {
        // Only another FunctionAdapter observer can be equal, since the comparison needs its
        // delegate.
        if (other !is Observer<*> || other !is FunctionAdapter) return false
        return delegate == other.getFunctionDelegate()
    }
}
