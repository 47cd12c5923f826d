/*
 * Stores two server responses, the user's money and McCoins order details, as mutable nullable
 * fields that stay null until a caller assigns them.
 */
package il.co.calrivia.mcdonalds.managers

import il.co.calrivia.mcdonalds.server_responses.GetMcCoinsOrderDetailsResponse
import il.co.calrivia.mcdonalds.server_responses.GetUserMcMoneyResponse
import il.co.calrivia.singleton_holders.SingletonHolder

class UserMcCoinsManager : McBaseManager() {
    /**
     * The companion passes the constructor reference to SingletonHolder.
     */
    companion object : SingletonHolder<UserMcCoinsManager>(::UserMcCoinsManager)

    var getUserMcMoneyResponse: GetUserMcMoneyResponse? = null
    var getMcCoinsOrderDetailsResponse: GetMcCoinsOrderDetailsResponse? = null
}
