// Stand-in for the app's backend: the billing side of the stand-in server (card, PayPal, Bit, Google Pay, meal card, gift card, KashCash, pay-for-me).
package standin.server;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * No payment service can be reached here, so every billed payment answers unpaid: a card or
 * PayPal page (and a Cibus meal card's) ends on its failure page, Bit and KashCash stay waiting until they expire, meal
 * cards, gift cards and Google Pay are declined, and a pay-for-me link is never paid (it expires).
 * Only a test's own call changes that: {@code server.state().billing().setPaidForTest(Billing.CARD, true)}
 * makes the method's payments from then on paid; {@code setPaidForTest(method, false)} makes the
 * waiting ones (Bit, KashCash, the pay-for-me link's payer) answer declined at once instead of
 * waiting until they expire. Coins, wallet and coupons are not billing: CheckoutApi pays them from
 * the user's own balances.
 */
public final class Billing {
    public static final String CARD = "1";
    public static final String PAYPAL = "2";
    public static final String MEAL_CARD = "32";
    public static final String BIT = "64";
    public static final String GIFT_CARD = "512";
    public static final String GOOGLE_PAY = "1024";
    public static final String PAY_FOR_ME = "2048";
    public static final String KASH_CASH = "8192";

    private final Map<String, Boolean> switches = new LinkedHashMap<>();
    /** Payments by key: card and PayPal pages, Bit, KashCash and pay-for-me links. */
    final Map<String, Payment> payments = new LinkedHashMap<>();

    /** For tests only: from now on the method's payments are paid (true) or declined (false). */
    public synchronized void setPaidForTest(String method, boolean paid) {
        switches.put(method, paid);
    }

    /** For tests only: back to the default, unpaid (and, for pay-for-me, no answer from the payer). */
    public synchronized void clearForTest(String method) {
        switches.remove(method);
    }

    /** Whether the method's payment goes through: false unless a test set it paid. */
    public synchronized boolean isPaid(String method) {
        return Boolean.TRUE.equals(switches.get(method));
    }

    /** The answer to a payment that waits for someone (Bit, KashCash, pay-for-me): true, false, or null while nobody answered. */
    public synchronized Boolean answer(String method) {
        return switches.get(method);
    }

    public synchronized Payment payment(String key) {
        return key == null ? null : payments.get(key);
    }

    /** One billed payment of an order: a page, a Bit or KashCash transaction or a pay-for-me link. */
    public static final class Payment {
        public static final String PENDING = "pending";
        public static final String PAID = "paid";
        public static final String DECLINED = "declined";
        public static final String CANCELLED = "cancelled";
        public static final String EXPIRED = "expired";

        public final String key;
        public final String orderId;
        /** The billing method (CARD, PAYPAL, …) and the payment id the app sent (e.g. "1", "64"). */
        public final String method;
        public final double amount;
        public String status = PENDING;
        public long expiresAt;
        /** Coins the user chose to spend with this payment (useMcMoney), taken when it is paid. */
        public int coins;
        /** A saved means to keep when the page pays (a new card or PayPal account), and the language of its texts. */
        public boolean saveMeans;
        public String lang = "1";

        Payment(String key, String orderId, String method, double amount) {
            this.key = key;
            this.orderId = orderId;
            this.method = method;
            this.amount = amount;
        }
    }
}
