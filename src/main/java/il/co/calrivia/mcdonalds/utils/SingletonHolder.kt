/*
 * Holds a lazily made shared instance from a no-argument creator. The volatile read skips locking
 * once the instance is set, and the re-check under the lock stops two threads from both creating
 * it.
 */
package il.co.calrivia.mcdonalds.utils

open class SingletonHolder<out T:Any> (creator:() ->T) {
    private val creator: () -> T = creator
    @Volatile private var instance: T? = null

    fun getInstance(): T {
        val i = instance
        if(i!=null){
            return i
        }

        return synchronized(this){
            val i2 = instance
            if(i2!=null){
                i2
            }else{
                val created = creator()
                instance =created
                created
            }
        }
    }
}
