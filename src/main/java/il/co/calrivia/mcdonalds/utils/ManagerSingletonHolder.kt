/*
 * A lazy shared-instance holder. The first getInstance call runs the creator with its argument
 * under a lock, and every later call returns that instance whatever argument it gets.
 */
package il.co.calrivia.mcdonalds.utils

open class ManagerSingletonHolder<out T:Any, in A> (creator:(A) ->T) {
    private val creator: (A) -> T = creator
    @Volatile private var instance: T? = null

    fun getInstance(arg:A): T {
        val i = instance
        if(i!=null){
            return i
        }

        return synchronized(this){
            val i2 = instance
            if(i2!=null){
                i2
            }else{
                val created = creator(arg)
                instance =created
                created
            }
        }
    }
}
