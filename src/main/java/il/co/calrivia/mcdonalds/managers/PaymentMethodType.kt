/*
 * Maps each kind of payment method to its server id string, with helpers that test a raw id
 * against these values.
 */
package il.co.calrivia.mcdonalds.managers

enum class PaymentMethodType(val id: String) {
    CREDIT_CARD("1"),
    PAYPAL("2"),
    CLUB_COUPON("8"),
    MCDONALDS_MONEY("16"),
    MEAL_CARDS("32"),
    BIT("64"),
    GIFT_CARD("512"),
    GOOGLE_PAY("1024"),
    PAY_FOR_ME("2048"),
    MC_WALLET("4096"),
    KASH_CASH("8192");

    companion object {
        /**
         * The ids are matched as exact strings, so "01" matches no type.
         */
        fun isPaymentPaypalOrCredit(paymentMethodId: String) = (paymentMethodId == PAYPAL.id || paymentMethodId == CREDIT_CARD.id)
        fun isPaymentPaypalCreditOrClub(paymentMethodId: String) = (isPaymentPaypalOrCredit(paymentMethodId) || paymentMethodId == CLUB_COUPON.id)
    }
}
