/*
 * Adapts a lambda into a LiveData Observer; equality follows the wrapped function, so wrappers of
 * equal functions count as one observer.
 */
package app.breathing.ui

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class FunctionObserver<T>(private val function: (T) -> Unit, private val kind: Int) : Observer<T>,
    FunctionAdapter {

    override fun getFunctionDelegate(): Function<*> {
        return function
    }

    override fun onChanged(t: T) {
        function(t)
    }

    /**
     * Any Observer that is also a FunctionAdapter compares by its delegate.
     */
    override fun equals(other: Any?): Boolean {
        return (other is Observer<*> && other is FunctionAdapter) &&
                getFunctionDelegate() == other.getFunctionDelegate()
    }

    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }
}
