// Stand-in for the app's backend: one PHPSESSID session of the stand-in server.
package standin.server;

/** What the server keeps per app session: its token and version, the signed-in user and the order being set up. */
public final class Session {
    public final String id;
    public String applicationToken;
    public String udid;
    public String applicationVersion;
    public String userId;
    public String storeId;
    /** The order type the app chose with setPickupChannel (1 restaurant, 4 delivery, 16 future delivery); 0 before. */
    public int pickupChannel;
    public String packingId;
    /** The channel the packing choice gives (customer_pickupChannel_NA), used to check item availability; 0 before. */
    public int customerChannel;
    /** The car of this order (setCar), saved or not. */
    public User.Car car;
    public boolean soldier;
    public Cart cart = new Cart();
    public long lastSeen;

    Session(String id) {
        this.id = id;
    }

    /** clearSession: the app starts over; the session keeps its id, everything else goes. */
    void clear() {
        applicationToken = null;
        applicationVersion = null;
        userId = null;
        resetOrder();
    }

    /** A new order: no store, order type, packing, car or soldier discount, and an empty cart. */
    void resetOrder() {
        storeId = null;
        pickupChannel = 0;
        packingId = null;
        customerChannel = 0;
        car = null;
        soldier = false;
        cart = new Cart();
    }
}
