package app.listeners

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/**
 * [Observer] that passes every value to [function]. Two such observers are equal when they
 * wrap the same function.
 */
class FunctionObserver2<T>(
    val function: (T) -> Unit
) : Observer<T>, FunctionAdapter {

    /**
     * Exposing the wrapped function through FunctionAdapter lets two wrappers of the same function
     * compare equal, for example when removing an observer.
     */
    override fun getFunctionDelegate(): Function<*> {
        return function
    }

    override fun onChanged(t: T) {
        function(t)
    }

    override fun equals(other: Any?): Boolean {
        return (other is Observer<*>
                && other is FunctionAdapter
                && getFunctionDelegate() == other.getFunctionDelegate())
    }

    /**
     * The hash comes from the same function that equals compares, so equal observers hash alike.
     */
    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }
}
