/*
 * Wraps a one-argument function as a LiveData Observer. Equality and hash follow the wrapped
 * function, so two wrappers of the same function compare equal.
 */
package il.co.calrivia.mcdonalds.fragments

import androidx.lifecycle.Observer

import kotlin.jvm.internal.FunctionAdapter

class ObserverFunctionAdapter(private val function: Function1<*, Unit?>) : Observer<Any?>,
    FunctionAdapter
{
    override fun getFunctionDelegate(): Function1<*, Unit?> = function;

    override fun onChanged(value: Any?)
    {

        ((function as? Function1<Any?, Unit>)?.invoke(value))
    }

    override fun equals(other: Any?): Boolean
    {
        // Any Observer that is also a FunctionAdapter is compared by its function delegate.
        if (other !is Observer<*> || other !is FunctionAdapter)
        {
            return false
        }
        return functionDelegate == other.functionDelegate
    }

    override fun hashCode(): Int
    {
        return functionDelegate.hashCode()
    }
}
