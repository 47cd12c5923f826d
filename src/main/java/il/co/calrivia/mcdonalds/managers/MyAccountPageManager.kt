/*
 * Declares a single shared manager for the account page, created through its companion
 * SingletonHolder. The methods it exposes cover saved addresses, payment cards, PayPal, payment
 * tokens, meal cards, the lock screen and language change. The companion also holds a sort-order
 * constant and a credit-card lock flag that starts as true.
 */
package il.co.calrivia.mcdonalds.managers

import il.co.calrivia.managers.BaseManager
import il.co.calrivia.singleton_holders.SingletonHolder

class MyAccountPageManager : BaseManager() {

    companion object : SingletonHolder<MyAccountPageManager>(::MyAccountPageManager) {
        private const val SORT_ORDER = 1038
        private var isCreditCardLocked: Boolean = true
    }


    private fun checkBitwiseIsShow(store: Int, mealCard: Int): Boolean = ((store and mealCard) > 1)

    fun attemptToLaunchSavedAddressesFragment() {
    }

    fun launchSavedCreditCardFragment() {
    }

    fun launchSavedPaypalFragment() {
    }

    private fun launchSavedPaymentTokens(
        paymentTokenType: String,
        isPersonalZone: Boolean
    ) {
    }

    private fun showLockScreen(isUserGold: Int, lockScreenMessageKey: String?) {
    }

    fun launchSavedMealCards() {
    }

    fun launchSavedPaymentCardFragment(
        paymentType: String,
        notCardMessage: String,
        personalZone: Boolean
    ) {
    }

    fun pushChangeLanguageFragment() {
    }

}
