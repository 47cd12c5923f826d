/*
 * Callbacks for a pinning check; both default to doing nothing.
 */
package il.co.calrivia.mcdonalds.utils

interface SSLValidationListener {

    fun onValid() {}

    fun onInvalid() {}

}
