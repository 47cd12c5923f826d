package il.co.calrivia.singleton_holders

import javax.inject.Singleton

/**
 * SingletonHolder is a base class for implementing the Singleton pattern in a thread-safe manner.
 * It provides a way to create a single instance of a class and control its initialization process.
 *
 * The SingletonHolder class should be used in cases where creating multiple instances of a
 * particular
 * class could result in unexpected behavior or decreased performance.
 *
 * @param T The type of the class that will be wrapped by the SingletonHolder.
 * @property constructor A lambda function that takes no arguments and returns an instance of the class T.
 */
@Singleton
open class SingletonHolder<out T : Any>(private val constructor: () -> T) {
    /**
     * Volatile so the unlocked first read sees the instance published by another thread.
     */
    @Volatile
    private var instanceValue: T? = null

    fun getInstance(): T =
        instanceValue ?: synchronized(this) {
            // Rechecked under the lock so the constructor runs at most once between resets.
            instanceValue ?: constructor().also { instanceValue = it }
        }

    val instance: T
        @JvmName("instance") get() = getInstance()

    /**
     * Not synchronized; a getInstance running concurrently may still return the old instance, and
     * the next call builds a new one.
     */
    fun resetInstance() {
        instanceValue = null
    }
}
