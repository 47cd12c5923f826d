/*
 * Keeps one shared session instance through SingletonHolder and adds observable ongoing orders
 * keyed by string, which keep insertion order and start empty.
 */
package il.co.calrivia.mcdonalds.data

import androidx.lifecycle.MutableLiveData
import il.co.calrivia.data.BaseSessionData
import il.co.calrivia.singleton_holders.SingletonHolder

class SessionData : BaseSessionData() {
    companion object : SingletonHolder<SessionData>({ SessionData() })

    var ongoingOrdersLiveData = MutableLiveData<LinkedHashMap<String, Order>>(LinkedHashMap())
}
