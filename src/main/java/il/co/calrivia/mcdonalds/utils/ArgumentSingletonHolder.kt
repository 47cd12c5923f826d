/*
 * Lazily builds one shared instance from the creator. A volatile field and double-checked locking
 * make concurrent first calls create it only once, and later calls ignore their argument.
 */
package il.co.calrivia.mcdonalds.utils

open class ArgumentSingletonHolder<out T: Any, in A>(creator: (A) -> T) {
    private val creator: (A) -> T = creator
    @Volatile
    private var instance: T? = null

    fun getInstance(arg: A): T {
        val i = instance
        if (i != null) {
            return i
        }

        return synchronized(this) {
            val i2 = instance
            if (i2 != null) {
                i2
            } else {
                val created = creator(arg)
                instance = created
                created
            }
        }
    }
}
