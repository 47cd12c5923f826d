package com.renvavan.appratingsdk_android

// Lazily creates a single instance, using double-checked locking.
open class SingletonHolder<out T : Any, in A>(private val constructor: (A) -> T) {

    /**
     * Volatile makes a published instance visible to other threads on the unlocked first read.
     */
    @Volatile
    private var instance: T? = null

    fun getInstance(arg: A): T =
        instance ?: synchronized(this) {
            // Checked again under the lock so that two racing callers cannot both construct.
            instance ?: constructor(arg).also { instance = it }
        }
}
