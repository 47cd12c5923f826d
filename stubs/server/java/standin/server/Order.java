// Stand-in for the app's backend: an order of the stand-in server, made at payment.
package standin.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An order as the server keeps it (State.orders, by id). The first doPayment of a verified cart
 * makes it (OrdersApi.place takes the session's store, order type, packing and tray; CheckoutApi
 * adds the delivery, coupons and benefits); a paid payment completes it (CheckoutApi.complete).
 * Its status steps follow from its times and the server's clock (OrdersApi.status).
 */
public final class Order {
    public final String id;
    public final String userId;
    /** The session that paid it (its tray is emptied when paid). */
    public String sessionId;
    public String storeId;
    /** The order type: 1 restaurant, 4 delivery, 16 future delivery. */
    public int pickupChannel;
    public String packingId;
    /** The packing option's channel (Session.customerChannel): 1 eat here, 2 take away, 8 to the car. */
    public int packingChannel;
    /** The tray's verified lines at payment. */
    public final List<Cart.Line> lines = new ArrayList<>();
    public double total;
    public double deliveryFee;
    public double tip;
    /** The delivery address (DeliveryApi.Address id) and the future slot ("yyyy-MM-dd HH:mm"), when a delivery. */
    public String addressId;
    public String timeSlot;
    /** Coupon codes and benefit ids the cart used; spent when the order is paid. */
    public final List<String> coupons = new ArrayList<>();
    public final List<String> benefits = new ArrayList<>();
    /** The payment method id (PaymentMethodType ids: "1" card … "16" coins, "4096" wallet, "8192" KashCash). */
    public String paymentId = "";
    public boolean paid;
    /** What each method paid, by method id (coins are "16"). */
    public final Map<String, Double> payments = new LinkedHashMap<>();
    /** Server time (ms) of the payment (of the pay-for-me link while it waits). */
    public long placedAt;
    /** When the kitchen started a restaurant order (makeOrder, "I'm here"); 0 before. A delivery starts at placedAt. */
    public long startedAt;
    /** When a delivery is promised at the door (DeliveryApi.estimatedDelivery, ms); 0 before payment. */
    public long deliverBy;
    /** The number the restaurant calls the order by, given once it starts; "" before. */
    public String displayId = "";
    /** 0 unless cancelled. */
    public long cancelledAt;
    /** Coins this order earns; -1 when not set at payment (OrdersApi then takes them from orders.json). Credited once it starts. */
    public int coinsEarned = -1;
    public boolean coinsCredited;
    /** Coins and wallet money the payment took from the user's balances. */
    public int coinsSpent;
    public double walletSpent;
    public String tableNumber = "";
    /** When the user said the car arrived (serveToCar); 0 before. */
    public long carArrivedAt;
    /** Where a delivery goes (the order's address); 0, 0 when unknown. */
    public double destLat;
    public double destLon;
    /** Set while the order is a favourite of the older favourites screen. */
    public String favoriteId = "";
    public String favoriteTitle = "";
    /** Pay-for-me: the link's payment key, its expiry, and the final state (3 approved, 4 declined, 5 expired; 0 while open). */
    public String externalKey;
    public long externalExpiresAt;
    public int externalStatus;

    public Order(String id, String userId) {
        this.id = id;
        this.userId = userId;
    }

    public boolean isDelivery() {
        return pickupChannel == 4 || pickupChannel == 16;
    }

    /** Paid, or waiting for its pay-for-me payer: an order the user follows (history, tracker, cancel). */
    public boolean placed() {
        return paid || externalKey != null;
    }
}
