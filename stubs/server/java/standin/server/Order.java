// Stand-in for the app's backend: an order of the stand-in server, placed at payment.
package standin.server;

import java.util.ArrayList;
import java.util.List;

/**
 * An order as the server keeps it (State.orders, by id): placed at payment (OrdersApi.place takes
 * the session's store, order type, packing and tray); its status steps follow from its times and
 * the server's clock (OrdersApi.status).
 */
public final class Order {
    public final String id;
    public final String userId;
    public String storeId;
    /** The order type: 1 restaurant, 4 delivery, 16 future delivery. */
    public int pickupChannel;
    public String packingId;
    /** The packing option's channel (Session.customerChannel): 1 eat here, 2 take away, 8 to the car. */
    public int packingChannel;
    /** The tray's verified lines at payment. */
    public final List<Cart.Line> lines = new ArrayList<>();
    public double total;
    public String paymentId = "";
    /** Server time (ms) of the payment. */
    public long placedAt;
    /** When the kitchen started a restaurant order (makeOrder, "I'm here"); 0 before. A delivery starts at placedAt. */
    public long startedAt;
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

    public Order(String id, String userId) {
        this.id = id;
        this.userId = userId;
    }

    public boolean isDelivery() {
        return pickupChannel == 4 || pickupChannel == 16;
    }
}
