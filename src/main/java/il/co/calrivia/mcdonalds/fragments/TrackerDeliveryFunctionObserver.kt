/*
 * Wraps a Kotlin function as a LiveData Observer that passes each change to it. Equality and hash
 * code follow the wrapped function, so two wrappers of one function count as the same observer.
 */
package il.co.calrivia.mcdonalds.fragments

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class TrackerDeliveryFunctionObserver internal constructor(private val function: (Any?) -> Unit) : Observer<Any?>, FunctionAdapter {
    override fun onChanged(t: Any?) {
        function(t)
    }

    override fun getFunctionDelegate(): Function<*> =
        function

    override fun equals(other: Any?): Boolean {
        return if (other is Observer<*> && other is FunctionAdapter) {
            functionDelegate == other.functionDelegate
        } else false
    }

    override fun hashCode(): Int {
        return functionDelegate.hashCode()
    }

}
