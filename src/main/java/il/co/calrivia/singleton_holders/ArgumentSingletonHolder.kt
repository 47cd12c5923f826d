package il.co.calrivia.singleton_holders

/**
 * ArgumentSingletonHolder is a base class for implementing the Singleton pattern in a thread-safe manner.
 * It provides a way to create a single instance of a class and control its initialization process.
 *
 * The ArgumentSingletonHolder class should be used in cases where creating multiple instances of a
 * particular
 * class could result in unexpected behavior or decreased performance.
 *
 * @param T The type of the class that will be wrapped by the ArgumentSingletonHolder.
 * @param A The type of the argument passed to the constructor on first access.
 * @property constructor A lambda function that takes an argument of type A and returns an
 * instance of the class T.
 */
open class ArgumentSingletonHolder<out T : Any, in A>(private val constructor: (A) -> T) {
    /**
     * Volatile so a thread that skips the lock still sees a fully published instance written under
     * it.
     */
    @Volatile
    private var instance: T? = null

    fun getInstance(arg: A): T =
        instance ?: synchronized(this) {
            // Second check inside the lock: a thread that waited here must reuse the instance
            // built by the thread before it. The arg is ignored once an instance exists.
            instance ?: constructor(arg).also { instance = it }
        }

}
