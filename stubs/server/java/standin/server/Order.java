// Stand-in for the app's backend: an order of the stand-in server, as payment made it.
package standin.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A plain record, kept in State.orders by id. CheckoutApi makes it at the first doPayment of a
 * verified cart and completes it when the payment is paid; status is the app's order_status code
 * ("2" pending until makeOrder at the restaurant, "3" in the making; "1" accepted for delivery;
 * "4" cancelled). What happens after payment (tracker, confirmOrder, cancelOrder) reads and moves
 * these fields.
 */
public final class Order {
    public final String id;
    /** The short number the restaurant calls out. */
    public final String displayId;
    public final String userId;
    public final String sessionId;
    public final String storeId;
    /** 1 restaurant, 4 delivery, 16 future delivery (setPickupChannel). */
    public final int pickupChannel;
    public final String packingId;
    public final long createdAt;
    /** The cart's lines as its cartArr showed them at payment (item_key, MEIT_Number, MEIT_Name, price, type). */
    public final List<Map<String, Object>> lines = new ArrayList<>();
    public double total;
    public double deliveryFee;
    public double tip;
    /** The delivery address (DeliveryApi.Address id) and the future slot ("yyyy-MM-dd HH:mm"), when a delivery. */
    public String addressId;
    public String timeSlot;
    /** Coupon codes and benefit ids the cart used; spent when the order is paid. */
    public final List<String> coupons = new ArrayList<>();
    public final List<String> benefits = new ArrayList<>();

    public String status = STATUS_AWAITING_PAYMENT;
    public boolean paid;
    public long paidAt;
    /** The payment method id that completed the order (PaymentMethodType ids: "1" card … "8192" KashCash). */
    public String paymentMethod = "";
    /** What each method paid, by method id (coins are "16"). */
    public final Map<String, Double> payments = new LinkedHashMap<>();
    public int coinsSpent;
    public long madeAt;
    /** Pay-for-me: the link's payment key, its expiry, and the final state (3 approved, 4 declined, 5 expired; 0 while open). */
    public String externalKey;
    public long externalExpiresAt;
    public int externalStatus;

    public static final String STATUS_AWAITING_PAYMENT = "0";
    public static final String STATUS_ACCEPTED = "1";
    public static final String STATUS_PENDING = "2";
    public static final String STATUS_MAKE = "3";
    public static final String STATUS_CANCELLED = "4";

    Order(String id, String displayId, String userId, Session s, long now) {
        this.id = id;
        this.displayId = displayId;
        this.userId = userId;
        this.sessionId = s.id;
        this.storeId = s.storeId;
        this.pickupChannel = s.pickupChannel;
        this.packingId = s.packingId;
        this.createdAt = now;
    }

    public boolean isDelivery() {
        return pickupChannel == 4 || pickupChannel == 16;
    }
}
