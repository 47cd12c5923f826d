/*
 * Holds one lazily created instance of T, built from the argument of the first getInstance call;
 * once it exists, later arguments are ignored.
 */
package com.renvavan.googlepayandroid.internal

/**
 * Lazily creates a single instance with double-checked locking.
 */
open class SingletonHolder<out T : Any, in A>(private val constructor: (A) -> T) {
    /**
     * Volatile makes a write by one thread visible to the unlocked read at the top of getInstance.
     */
    @Volatile
    private var instance: T? = null

    fun getInstance(arg: A): T {
        val checkInstance = instance
        if (checkInstance != null) {
            return checkInstance
        }

        // The second check under the lock stops two threads that both saw null from each running
        // constructor.
        return synchronized(this) {
            val checkInstanceAgain = instance
            if (checkInstanceAgain != null) {
                checkInstanceAgain
            } else {
                val created = constructor(arg)
                instance = created
                created
            }
        }
    }
}
