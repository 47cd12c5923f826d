/*
 * Keeps one-shot saved-state bundles keyed by a class's simple name, where each stored bundle can
 * be read back once.
 */
package il.co.calrivia.managers

import android.os.Bundle
import il.co.calrivia.singleton_holders.SingletonHolder

class FragmentManager {

    companion object : SingletonHolder<FragmentManager>(::FragmentManager)

    private val saveStateMap = HashMap<String, Bundle>()

    /**
     * A second bundle stored under the same key overwrites the first.
     */
    fun addToBundle(simpleClassName: String, bundle: Bundle){
        saveStateMap[simpleClassName] = bundle
    }

    /**
     * Removes the entry as it reads it, so a second call for the same key returns null.
     */
    fun getBundle(simpleNameClass: String) : Bundle?{
        var bundle: Bundle? = null
        if(saveStateMap.containsKey(simpleNameClass)){
            bundle = saveStateMap[simpleNameClass]
            saveStateMap.remove(simpleNameClass)
        }
       return bundle
    }
}
