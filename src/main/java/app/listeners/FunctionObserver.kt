/*
 * Wraps a Kotlin function as a LiveData Observer and forwards each emitted value to it.
 */
package app.listeners

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class FunctionObserver<T>(private val function: (T) -> Unit, val kind : Int) :
    Observer<T>, FunctionAdapter {
    override fun onChanged(value: T) {
        when(kind) {
            0 -> (function as Function1<T, Unit>).invoke(value)
            else ->  (function as Function1<T, Unit>).invoke(value)
        }
    }

    /**
     * Equality goes through the wrapped function, so two wrappers around the same lambda compare
     * equal. This lets an observer lookup by equality, such as removeObserver, match a wrapper
     * other than the one that was registered.
     */
    override fun equals(other: Any?): Boolean {
        return when(kind) {
            0 ->
                (other is Observer<*> && other is FunctionAdapter
                        && getFunctionDelegate() == other.getFunctionDelegate())
            else -> (other is Observer<*> && other is FunctionAdapter
                    && getFunctionDelegate() == other.getFunctionDelegate())
        }
    }
    /**
     * Hashes the same delegate that equals compares, which keeps the equals and hashCode contract.
     */
    override fun hashCode(): Int {
        return when(kind) {
            0 -> getFunctionDelegate().hashCode()
            else -> getFunctionDelegate().hashCode()
        }
    }
    override fun getFunctionDelegate(): Function<*> =
        when(kind) {
            0 ->
                function
            else ->
                function
        }
}
