/*
 * Routes a payment method chosen on the tray screen to the matching action on McPaymentManager.
 * The selected id is compared against each PaymentMethodType id in turn; the first match decides
 * the call, and an id that matches none does nothing. Some branches add their own guards: the
 * McDonald's money payment is skipped during a continued payment, meal cards depend on saved
 * cards, pay-for-me depends on session state and stored values, and Kash Cash depends on a general
 * flag.
 */
package il.co.calrivia.mcdonalds.managers

import il.co.calrivia.mcdonalds.activities.UnifiedMcActivity
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.bottom_sheets.external_payment.ExternalPaymentOrderPreventionBottomSheet
import il.co.calrivia.mcdonalds.data.PaymentToken
import il.co.calrivia.mcdonalds.fragments.MyTrayFragment
import il.co.calrivia.mcdonalds.fragments.SavedMealCardsFragment
import il.co.calrivia.mcdonalds.server_responses.GetPaymentOptionsResponse

/**
 * The constructor values feed only the McDonald's money and Bit branches; the pay-for-me branch
 * reads its own values from the app.
 */
class PaymentMethodTypeListener(
    private val manager: McPaymentManager,
    private val isContinuePayment: Boolean,
    private val baseResponse: GetPaymentOptionsResponse,
    private val shouldUseMccoins: Boolean
) :
    MyTrayFragment.OnPaymentMethodTypeSelectedListener {
    override fun onPaymentMethodTypeSelected(activity: UnifiedMcActivity?, paymentMethodId: String) {
        if (paymentMethodId == PaymentMethodType.CREDIT_CARD.id) {
            manager.onCreditCardMethodSelected()
        } else if (paymentMethodId == PaymentMethodType.PAYPAL.id) {
            manager.onPayPalMethodSelected()
        } else if (paymentMethodId ==
            PaymentMethodType.CLUB_COUPON.id
        ) {
            manager.onCouponPaymentMethodSelected(PaymentMethodType.CLUB_COUPON.id)
        } else if (paymentMethodId == PaymentMethodType.MCDONALDS_MONEY.id) {
            // When isContinuePayment is true, choosing McDonald's money sends nothing.
            if (!isContinuePayment) {
                manager.sendDoPaymentMccoinsOnly(
                    baseResponse.usePaymentId.toString(),
                    baseResponse.cardType.isEmpty().let {
                        if (it) null else baseResponse.cardType
                    },
                    shouldUseMccoins,
                    baseResponse.subTypeId.isEmpty().let {
                        if (it) null else baseResponse.subTypeId
                    },
                    isContinuePayment
                )
            }
        } else if (paymentMethodId == PaymentMethodType.MEAL_CARDS.id) {
            // A missing user or card list compares as not true, so it falls through to the
            // meal-cards screen just as an empty list does.
            if (manager.app().userManager.user?.savedMealCardsList?.isNotEmpty() == true) {
                // Showing the saved-cards list is wrapped as a task gated by the CreditCard lock
                // type.
                manager.app().userManager.startPinLockDependentTask(
                    UserManager.LockType
                        .CreditCard
                ) {
                    val savedMealCardsFragment = SavedMealCardsFragment(true)
                    savedMealCardsFragment.onMealCardSelected = object :
                        SavedMealCardsFragment.OnMealCardSelected {
                        override fun onMealCardSelected(item: PaymentToken) {
                            // The selected token's id and its numeric typeID, as a string,
                            // identify the card for payment.
                            manager.sendDoPaymentMealCards(item.id, item.typeID.toString())
                        }
                    }
                    manager.app().currentActivity?.pushFragment(savedMealCardsFragment)
                }
            } else {
                McApplication.app.mealCardsManager.pushMealCardsFragment()
            }
        } else if (paymentMethodId == PaymentMethodType.BIT.id) {
            manager.payWithBit(shouldUseMccoins, isContinuePayment)
        } else if (paymentMethodId == PaymentMethodType.GIFT_CARD.id) {
            manager.payWithGiftCard()
        } else if (paymentMethodId == PaymentMethodType.GOOGLE_PAY.id) {
            manager.onGooglePayMethodSelected(PaymentMethodType.GOOGLE_PAY.id)
        } else if (paymentMethodId == PaymentMethodType.PAY_FOR_ME.id) {
            if (manager.isThereExternalPaymentOrderInSession) {
                // Only one external-payment order is allowed per session; a second attempt shows a
                // prevention sheet instead.
                ExternalPaymentOrderPreventionBottomSheet().show()
            } else {
                // This local value shadows the constructor's shouldUseMccoins; if either stored
                // value is null, the branch returns without sending a request.
                val shouldUseMccoins = manager.app()
                    .mcPaymentManager.shouldUseMccoins.value ?: return
                manager.sendDoPaymentExternalPayment(
                    PaymentMethodType.PAY_FOR_ME.id,
                    shouldUseMccoins, manager.app().mcPaymentManager.isContinuePayment.value ?: return
                )
            }
        } else if (paymentMethodId == PaymentMethodType.MC_WALLET.id) {
            // Uses the same empty id and fixed type as the wallet path in CheckoutLoginListener.
            manager.app().mcPaymentManager.sendDoPaymentMealCards("", "11")
        } else if (paymentMethodId == PaymentMethodType.KASH_CASH.id) {
            // A null general declaration or a false flag leaves the selection with no effect.
            if (manager.app().generalDeclaration?.shouldShowKashCashPayment == true) {
                manager.onKashCashMethodSelected()
            }
        }
    }
}
