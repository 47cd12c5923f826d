/*
 * Adapts a plain function into a lifecycle Observer and forwards each change to it. Equality and
 * hash come from the wrapped function, so two adapters around the same function compare equal.
 */
package il.co.calrivia.mcdonalds.fragments

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class AdditionsPickerFragmentObserver(private val function: (Any) -> Unit) : Observer<Any>, FunctionAdapter {

    override fun onChanged(t: Any) { function(t)}

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Observer<*>) return false
        if (other !is FunctionAdapter) return false
        return functionDelegate == other.functionDelegate
    }

    override fun getFunctionDelegate(): Function<*>
        = function

    override fun hashCode(): Int {
        return functionDelegate.hashCode()
    }
}
