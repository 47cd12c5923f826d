/*
 * Adapts a lambda into a LiveData Observer that passes each changed value straight to it; equality
 * and hashing follow the wrapped function, so two wrappers of one lambda instance are equal.
 */
package il.co.calrivia.mcdonalds.activities

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

 internal class ObserverFunctionWrapper(private val function: (Any?) -> Unit) : Observer<Any?>, FunctionAdapter {
        override fun onChanged(value: Any?) {
            function(value)
        }

        override fun getFunctionDelegate(): Function<*> = function

        override fun equals(other: Any?): Boolean {
            // Any Observer that is also a FunctionAdapter with the same delegate matches, so a new
            // wrapper around the same function equals an earlier one.
            return other is Observer<*> && other is FunctionAdapter && this.functionDelegate == other.functionDelegate
        }

        override fun hashCode(): Int {
            return functionDelegate.hashCode()
        }
    }
