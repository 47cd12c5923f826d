// Stand-in for the app's backend: order status, tracking, history and reorder methods of the stand-in server.
package standin.server;

import com.google.gson.JsonObject;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * getOrderStatus, getTrackerStatus, getGpsLocation, getUserLastOrders, getOrderItems,
 * loadFromUserLastOrder, makeOrder, confirmOrder, cancelOrder, setOrderTable, serveToCar.
 * Orders are made at the first doPayment (place) and placed when paid (CheckoutApi.complete);
 * their status moves on with the server's clock by the step lengths of orders.json. A restaurant
 * order waits ("2") until makeOrder ("I'm here"), then is made ("3"), ready ("5") and taken ("6");
 * a delivery is accepted ("1"), made ("2"), on its way ("3", the courier moving from the store to
 * the address until the time promised at payment) and delivered ("4"); a future delivery's steps
 * end at its slot's end. A pay-for-me order waiting for its payer stands at the first step. Only a
 * waiting restaurant order or an accepted delivery can be cancelled. The coins an order earns are
 * credited once it can no longer be cancelled.
 */
public final class OrdersApi implements Api {
    public static final int ERROR_ORDER_NOT_FOUND = 2201;
    public static final int ERROR_CANCEL_REFUSED = 2202;
    public static final int ERROR_NOT_WAITING = 2203;
    public static final int ERROR_NOT_MADE = 2204;
    public static final int ERROR_NO_TABLE_SERVICE = 2205;
    public static final int ERROR_TABLE_NUMBER = 2206;
    public static final int ERROR_NOT_TO_CAR = 2207;
    public static final int ERROR_NOTHING_TO_REORDER = 2208;
    public static final int ERROR_OTHER_STORE = 2209;

    static final String AWAITING_PAYMENT = "0";
    static final String WAITING = "2";
    static final String MAKE = "3";
    static final String READY = "5";
    static final String TAKEN = "6";
    static final String CANCELLED = "4";
    static final String NOT_TAKEN = "8";
    static final String DELIVERY_ACCEPTED = "1";
    static final String DELIVERY_MAKE = "2";
    static final String DELIVERY_DRIVE = "3";
    static final String DELIVERY_TAKEN = "4";
    static final String DELIVERY_CANCELLED = "9";

    @Override
    public void register(Registry registry) {
        registry.on("getOrderStatus", this::getOrderStatus);
        registry.on("getTrackerStatus", this::getTrackerStatus);
        registry.on("getGpsLocation", this::getGpsLocation);
        registry.on("getUserLastOrders", this::getUserLastOrders);
        registry.on("getOrderItems", r -> Answer.ok(Json.map("itemsArr", items(r, userOrder(r, r.require("orderId"))))));
        registry.on("loadFromUserLastOrder", this::loadFromUserLastOrder);
        registry.on("makeOrder", this::makeOrder);
        registry.on("confirmOrder", this::confirmOrder);
        registry.on("cancelOrder", this::cancelOrder);
        registry.on("setOrderTable", this::setOrderTable);
        registry.on("serveToCar", this::serveToCar);
    }

    // region orders (also for the payment methods)

    /** Makes the session's order at payment: its store, order type, packing and tray; the tray's total is the order's. */
    public static Order place(Request r, String paymentId) {
        User user = r.requireUser();
        Session s = r.session;
        Order o = new Order(r.state.nextId(), user.id);
        o.sessionId = s.id;
        o.storeId = s.storeId;
        o.pickupChannel = s.pickupChannel;
        o.packingId = s.packingId;
        o.packingChannel = s.customerChannel;
        for (Cart.Line line : s.cart.verified()) {
            o.lines.add(line.copy(line.key));
        }
        o.total = Double.parseDouble((String) r.state.menu.cartArr(s, r).get("total"));
        o.paymentId = paymentId == null ? "" : paymentId;
        o.coinsEarned = coinsFor(r.state, o.total);
        r.state.orders.put(o.id, o);
        return o;
    }

    /** The coins an order of this total earns (orders.json "coins": percent of the total, rounded down). */
    public static int coinsFor(State st, double total) {
        return (int) Math.floor(total * Json.num(Json.obj(data(st), "coins"), "percent", 0) / 100);
    }

    /** The signed-in user's order, or the order-not-found error answer. */
    static Order userOrder(Request r, String id) {
        User user = r.requireUser();
        Order o = r.state.orders.get(id);
        if (o == null || !o.userId.equals(user.id) || !o.placed()) {
            throw Answer.fail(ERROR_ORDER_NOT_FOUND, r, "server_error_order_not_found");
        }
        settle(r.state, o);
        return o;
    }

    /** The user's orders, newest first. */
    static List<Order> userOrders(State st, User user) {
        List<Order> l = new ArrayList<>();
        for (Order o : st.orders.values()) {
            if (o.userId.equals(user.id) && o.placed()) {
                settle(st, o);
                l.add(o);
            }
        }
        l.sort(Comparator.comparingLong((Order o) -> o.placedAt).reversed());
        return l;
    }

    /**
     * Numbers a started order (the number the restaurant calls it by) and credits its coins once it
     * can no longer be cancelled (a restaurant order once started, a delivery once accepted), once.
     */
    public static void settle(State st, Order o) {
        if (o.displayId.isEmpty() && startTime(o) > 0) {
            long number = Json.integer(data(st), "display_id_start", 1);
            for (Order other : st.orders.values()) {
                number += other.displayId.isEmpty() ? 0 : 1;
            }
            o.displayId = Long.toString(number);
        }
        User user = st.users.get(o.userId);
        long from = o.isDelivery() ? deliveryStart(st, o) + seconds(st, "delivery_steps", "accepted_seconds") : o.startedAt;
        if (o.coinsCredited || o.cancelledAt > 0 || !o.paid || user == null || from == 0 || st.now() < from) {
            return;
        }
        if (o.coinsEarned < 0) {
            o.coinsEarned = coinsFor(st, o.total);
        }
        o.coinsCredited = true;
        if (o.coinsEarned > 0) {
            st.loyalty.credit(st, user, o.coinsEarned, o.id, "server_coins_source_order",
                    Json.integer(Json.obj(data(st), "coins"), "valid_days", 90));
        }
    }

    static JsonObject data(State st) {
        return st.loyalty.data("orders");
    }

    private static long seconds(State st, String group, String key) {
        return Json.integer(Json.obj(data(st), group), key, 0) * 1000L;
    }

    /** When the order's steps start counting: makeOrder for a restaurant order, the payment for a delivery; 0 before. */
    static long startTime(Order o) {
        return !o.paid ? 0 : o.isDelivery() ? o.placedAt : o.startedAt;
    }

    /** When a delivery's steps start: at payment, or for a future slot so that they end at the slot's end. */
    static long deliveryStart(State st, Order o) {
        long steps = seconds(st, "delivery_steps", "accepted_seconds") + seconds(st, "delivery_steps", "make_seconds")
                + seconds(st, "delivery_steps", "drive_seconds");
        return o.timeSlot == null ? o.placedAt : Math.max(o.placedAt, o.deliverBy - steps);
    }

    /** When the courier leaves the store. */
    static long driveStart(State st, Order o) {
        return deliveryStart(st, o) + seconds(st, "delivery_steps", "accepted_seconds") + seconds(st, "delivery_steps", "make_seconds");
    }

    /** The order's status now (Order's status codes in the app). */
    public static String status(State st, Order o) {
        if (o.cancelledAt > 0) {
            return o.isDelivery() ? DELIVERY_CANCELLED : CANCELLED;
        }
        if (!o.paid) {
            return o.externalKey == null ? AWAITING_PAYMENT : o.isDelivery() ? DELIVERY_ACCEPTED : WAITING;
        }
        long now = st.now();
        if (o.isDelivery()) {
            long accepted = deliveryStart(st, o) + seconds(st, "delivery_steps", "accepted_seconds");
            return now < accepted ? DELIVERY_ACCEPTED : now < driveStart(st, o) ? DELIVERY_MAKE : now < endTime(st, o) ? DELIVERY_DRIVE : DELIVERY_TAKEN;
        }
        if (o.startedAt == 0) {
            return now < o.placedAt + Json.integer(data(st), "waiting_minutes", 0) * 60_000L ? WAITING : NOT_TAKEN;
        }
        long t = now - o.startedAt;
        long make = seconds(st, "restaurant_steps", "make_seconds");
        return t < make ? MAKE : t < make + seconds(st, "restaurant_steps", "ready_seconds") ? READY : TAKEN;
    }

    /**
     * When the order is (or will be) taken: a delivery at the time promised at payment (never before
     * its drive's length); for a waiting restaurant order, when its wait ends; an unpaid one when its link ends.
     */
    static long endTime(State st, Order o) {
        if (!o.paid) {
            return o.externalExpiresAt;
        }
        if (o.isDelivery()) {
            return Math.max(o.deliverBy, driveStart(st, o) + seconds(st, "delivery_steps", "drive_seconds"));
        }
        if (o.startedAt == 0) {
            return o.placedAt + Json.integer(data(st), "waiting_minutes", 0) * 60_000L;
        }
        return o.startedAt + seconds(st, "restaurant_steps", "make_seconds") + seconds(st, "restaurant_steps", "ready_seconds");
    }

    /** Until when (s) the app follows the order. */
    static long sampleUntil(State st, Order o) {
        return (endTime(st, o) + Json.integer(data(st), "follow_after_taken_minutes", 0) * 60_000L) / 1000;
    }

    /** Until when (s) the order can be cancelled; 0 once it can't. */
    static long cancelUntil(State st, Order o) {
        String s = status(st, o);
        if (!o.paid) {
            return o.cancelledAt > 0 ? 0 : o.externalExpiresAt / 1000;
        }
        if (o.isDelivery()) {
            return DELIVERY_ACCEPTED.equals(s) ? (deliveryStart(st, o) + seconds(st, "delivery_steps", "accepted_seconds")) / 1000 : 0;
        }
        return WAITING.equals(s) ? endTime(st, o) / 1000 : 0;
    }

    /** The preparation time in minutes (a delivery: until it arrives). */
    static long prepareMinutes(State st, Order o) {
        long ms = o.isDelivery() ? endTime(st, o) - o.placedAt : seconds(st, "restaurant_steps", "make_seconds");
        return (ms + 59_999) / 60_000;
    }

    static boolean tableService(State st, Order o) {
        return !o.isDelivery() && listed(data(st), "table_service_packing_channels", o.packingChannel);
    }

    static boolean toCar(State st, Order o) {
        return !o.isDelivery() && listed(data(st), "car_packing_channels", o.packingChannel);
    }

    private static boolean listed(JsonObject data, String key, int value) {
        for (com.google.gson.JsonElement e : Json.arr(data, key)) {
            if (e.getAsInt() == value) {
                return true;
            }
        }
        return false;
    }

    static String statusTitle(Request r, Order o) {
        return r.t((o.isDelivery() ? "server_delivery_status_" : "server_order_status_") + status(r.state, o));
    }

    static String storeName(State st, Order o) {
        return Json.str(st.stores.get(o.storeId), "name", "");
    }

    static String date(State st, long ms, String pattern) {
        return DateTimeFormatter.ofPattern(pattern).format(Instant.ofEpochMilli(ms).atZone(st.stores.zone()));
    }

    // endregion

    // region status and tracking

    private Answer getOrderStatus(Request r) {
        Order o = userOrder(r, r.require("orderId"));
        String status = status(r.state, o);
        long left = Math.max(0, endTime(r.state, o) - r.state.now());
        return Answer.ok(Json.map("order_status_title", statusTitle(r, o), "order_status", Json.map(
                "store_id", o.storeId,
                "prepare_time", Long.toString(prepareMinutes(r.state, o)),
                "table_service_enabled", tableService(r.state, o),
                "table_number", o.tableNumber,
                "tracker_status", status,
                "mcdonalds_order_id", o.displayId,
                "status", status,
                "sample_until_ts", sampleUntil(r.state, o),
                "verify_3ds_for_soldier", false,
                "estimated_delivery_time", o.isDelivery() ? (left + 59_999) / 60_000 : 0)));
    }

    private Answer getTrackerStatus(Request r) {
        Order o = userOrder(r, r.require("orderId"));
        String status = status(r.state, o);
        return Answer.ok(Json.map("tracker_status", status, "tracker_statusArr", Json.map(
                "status", status,
                "store_id", o.storeId,
                "prepare_time", Long.toString(prepareMinutes(r.state, o)),
                "mcdonalds_order_id", o.displayId,
                "estimated_delivery_time", date(r.state, endTime(r.state, o), "HH:mm"))));
    }

    /** The courier: at the store until the drive starts, then on the straight way to the address, there once delivered. */
    private Answer getGpsLocation(Request r) {
        Order o = userOrder(r, r.require("order_id"));
        if (!o.isDelivery()) {
            throw Answer.fail(ERROR_ORDER_NOT_FOUND, r, "server_error_order_not_found");
        }
        JsonObject store = r.state.stores.get(o.storeId);
        double lat = Json.num(store, "lat", 0);
        double lon = Json.num(store, "lng", 0);
        if (o.destLat != 0 || o.destLon != 0) {
            long driveStart = driveStart(r.state, o);
            long drive = endTime(r.state, o) - driveStart;
            double f = drive <= 0 ? 1 : Math.min(1, Math.max(0, (r.state.now() - driveStart) / (double) drive));
            if (o.cancelledAt > 0) {
                f = 0;
            }
            lat += (o.destLat - lat) * f;
            lon += (o.destLon - lon) * f;
        }
        return Answer.ok(Json.map("lat", lat, "lon", lon));
    }

    // endregion

    // region history and reorder

    private Answer getUserLastOrders(Request r) {
        User user = r.requireUser();
        List<Object> items = new ArrayList<>();
        int limit = Json.integer(data(r.state), "last_orders_limit", 20);
        for (Order o : userOrders(r.state, user)) {
            if (items.size() < limit) {
                items.add(orderJson(r, o, items.size() + 1));
            }
        }
        return Answer.ok(Json.map("itemsArr", items));
    }

    /** An order as Order(JSONObject) reads it. */
    static Map<String, Object> orderJson(Request r, Order o, int sort) {
        State st = r.state;
        String status = status(st, o);
        int storeId;
        try {
            storeId = Integer.parseInt(o.storeId);
        } catch (NumberFormatException e) {
            storeId = -1;
        }
        int packing;
        try {
            packing = Integer.parseInt(o.packingId);
        } catch (NumberFormatException e) {
            packing = -1;
        }
        return Json.map(
                "id", o.id,
                "order_id", o.id,
                "mcdonalds_order_id", o.displayId,
                "sort_order", Integer.toString(sort),
                "order_status", status,
                "last_update", date(st, Math.min(st.now(), Math.max(o.placedAt, endTime(st, o))), "dd.MM.yyyy HH:mm"),
                "status_title", statusTitle(r, o),
                "channel_id", Integer.toString(o.pickupChannel),
                "store_id", storeId,
                "store_name", storeName(st, o),
                "sample_until_ts", sampleUntil(st, o),
                "favorite_id", o.favoriteId.isEmpty() ? "0" : o.favoriteId,
                "order_date", date(st, o.placedAt, "dd.MM.yyyy HH:mm"),
                "title", o.favoriteTitle,
                "payment_id", o.paymentId,
                "order_status_url", "",
                "mcmoney_accumulation_amount", Integer.toString(Math.max(0, o.coinsEarned)),
                "order_ts", o.placedAt / 1000,
                "eligible_for_summer_sale", false,
                "is_soldier_order", o.lines.stream().anyMatch(l -> Cart.Line.KIND_SOLDIER.equals(l.kind)),
                "table_service_enabled", tableService(st, o),
                "prepare_time", Long.toString(prepareMinutes(st, o)),
                "table_number", o.tableNumber,
                "packing_id", packing,
                "cancel_until_ts", cancelUntil(st, o),
                "future_delivery_ts", -1,
                "car_arrival_ts", (int) (o.carArrivedAt / 1000),
                "addressArr", Json.map(),
                "verify_3ds_for_soldier", false,
                "estimated_delivery_time", o.isDelivery() ? date(st, endTime(st, o), "HH:mm") : "",
                "itemsArr", items(r, o),
                "show_action_buttons", true);
    }

    /** The order's items as SavedOrderItem reads them: each unit, its meal options as sub-items. */
    static List<Object> items(Request r, Order o) {
        MenuModel menu = r.state.menu;
        List<Object> l = new ArrayList<>();
        int sort = 0;
        for (Cart.Line line : o.lines) {
            MenuModel.Item item = menu.item(line);
            if (!Cart.Line.KIND_ITEM.equals(line.kind) || item == null) {
                continue;
            }
            List<Object> subs = new ArrayList<>();
            int sub = 0;
            for (String meit : line.bundles.values()) {
                subs.add(Json.map("meal_key", line.key + "_" + meit, "item_type", "bundle", "title", menu.productName(meit),
                        "ex_title", "", "sub_sort_order", ++sub));
            }
            l.add(Json.map("meal_key", line.key, "item_type", "item", "title", item.title,
                    "ex_title", String.join(",", menu.choiceTitles(line, item)), "image", "", "sub_sort_order", ++sort,
                    "price", Json.money(menu.unitPrice(line)), "favorite_id", "", "category_title", item.category.title,
                    "sub_itemsArr", subs, "show_action_buttons", true));
        }
        return l;
    }

    /**
     * orderId's units (one, by mealKey, or all) into the tray at the session's store, each a new
     * line; items the store or order type can't take are left out. Answers the last line as the
     * builder shows it, with the cart.
     */
    private Answer loadFromUserLastOrder(Request r) {
        Order o = userOrder(r, r.require("orderId"));
        String mealKey = r.get("mealKey");
        if (mealKey != null && !mealKey.isEmpty() && o.lines.stream().noneMatch(l -> l.key.equals(mealKey))) {
            throw Answer.fail(Texts.ERROR_ITEM_NOT_FOUND, r, "server_error_item_not_found");
        }
        Cart.Line last = null;
        for (Cart.Line line : o.lines) {
            if (!Cart.Line.KIND_ITEM.equals(line.kind) || (mealKey != null && !mealKey.isEmpty() && !mealKey.equals(line.key))) {
                continue;
            }
            try {
                CartApi.orderableItem(r, line.groupStr);
            } catch (Answer.Failure f) {
                if (r.state.stores.get(r.session.storeId) == null) {
                    throw f;
                }
                StandInServer.log("reorder: " + line.groupStr + " left out (" + f.getMessage() + ")");
                continue;
            }
            Cart.Line copy = line.copy(r.state.nextId());
            copy.verified = true;
            last = r.session.cart.add(copy);
        }
        if (last == null) {
            throw Answer.fail(ERROR_NOTHING_TO_REORDER, r, "server_error_nothing_to_reorder");
        }
        Map<String, Object> data = r.state.menu.builderData(last);
        data.putAll(CartApi.cartData(r));
        return Answer.ok(data);
    }

    // endregion

    // region the restaurant order's steps

    /**
     * "I'm here, start my order": a paid, waiting restaurant order at its own store, while the store
     * is open. Again on an order it started (a retried request) answers the same.
     */
    private Answer makeOrder(Request r) {
        Order o = userOrder(r, r.require("orderId"));
        if (!o.paid) {
            throw Answer.fail(CheckoutApi.ERROR_ORDER_STATE, r, "server_error_order_not_paid");
        }
        boolean again = o.startedAt > 0 && MAKE.equals(status(r.state, o));
        if (o.isDelivery() || !again && !WAITING.equals(status(r.state, o))) {
            throw Answer.fail(ERROR_NOT_WAITING, r, "server_error_order_not_waiting");
        }
        String storeId = r.opt("storeId", "");
        if (!storeId.isEmpty() && !storeId.equals(o.storeId)) {
            throw Answer.fail(ERROR_OTHER_STORE, r, "server_error_other_store", storeName(r.state, o));
        }
        JsonObject store = r.state.stores.get(o.storeId);
        if (store == null || !r.state.stores.isOpen(store, r.state.now())) {
            throw Answer.fail(Texts.ERROR_STORE_CLOSED, r, "server_error_store_closed", storeName(r.state, o));
        }
        if (!again) {
            o.startedAt = r.state.now();
        }
        settle(r.state, o);
        User user = r.state.users.get(o.userId);
        return Answer.ok(Json.map(
                "status", "1",
                "message_txt", r.t("server_order_started", o.displayId),
                "seconds", Long.toString(seconds(r.state, "restaurant_steps", "make_seconds") / 1000),
                "mcmoney_balance", Integer.toString(user.coinsBalance),
                "mcmoney_accumulation_amount", Integer.toString(Math.max(0, o.coinsEarned)),
                "table_service_enabled", tableService(r.state, o),
                "3ds_url", "",
                "external_payment_link", ""));
    }

    private Answer confirmOrder(Request r) {
        Order o = userOrder(r, r.require("orderId"));
        if (!o.isDelivery() && o.startedAt == 0) {
            throw Answer.fail(ERROR_NOT_MADE, r, "server_error_order_not_made");
        }
        return Answer.ok(Json.map(
                "status", "1",
                "err", "",
                "message", "",
                "mcdonalds_order_id", o.displayId,
                "timeout", "",
                "order_status", status(r.state, o),
                "table_service_enabled", tableService(r.state, o)));
    }

    /** Only a waiting restaurant order or an accepted delivery; the coins and wallet money it took go back. */
    private Answer cancelOrder(Request r) {
        Order o = userOrder(r, r.require("orderId"));
        String status = status(r.state, o);
        boolean open = o.isDelivery() ? DELIVERY_ACCEPTED.equals(status) : WAITING.equals(status);
        if (!open) {
            throw Answer.fail(ERROR_CANCEL_REFUSED, r, "server_error_cancel_refused", statusTitle(r, o));
        }
        if ("1".equals(r.get("fromTimeout"))) {
            StandInServer.log("order " + o.id + " cancelled by the app's timeout");
        }
        User user = r.state.users.get(o.userId);
        o.cancelledAt = r.state.now();
        JsonObject coins = Json.obj(data(r.state), "coins");
        if (o.coinsSpent > 0) {
            r.state.loyalty.credit(r.state, user, o.coinsSpent, o.id, "server_coins_source_refund", Json.integer(coins, "valid_days", 90));
        }
        if (o.walletSpent > 0) {
            r.state.loyalty.topUpWallet(r.state, user.id, o.walletSpent, "server_wallet_source_refund",
                    Json.integer(Json.obj(r.state.loyalty.data("loyalty"), "wallet"), "valid_days", 365));
        }
        r.state.loyalty.reconcile(r.state, user);
        return Answer.ok(Json.map("mcmoney_balance", Integer.toString(user.coinsBalance)));
    }

    /** With tableNumber: the table of an eat-in order being made or ready; without: clears it. */
    private Answer setOrderTable(Request r) {
        Order o = userOrder(r, r.require("orderId"));
        String status = status(r.state, o);
        if (!tableService(r.state, o) || !(MAKE.equals(status) || READY.equals(status))) {
            throw Answer.fail(ERROR_NO_TABLE_SERVICE, r, "server_error_no_table_service");
        }
        String table = r.get("tableNumber");
        if (table == null || table.isEmpty()) {
            o.tableNumber = "";
            return Answer.ok(Json.map("table_number", ""));
        }
        JsonObject range = Json.obj(data(r.state), "table_numbers");
        int min = Json.integer(range, "min", 1);
        int max = Json.integer(range, "max", 1);
        int n;
        try {
            n = Integer.parseInt(table.trim());
        } catch (NumberFormatException e) {
            n = min - 1;
        }
        if (n < min || n > max) {
            throw Answer.fail(ERROR_TABLE_NUMBER, r, "server_error_table_number", min, max);
        }
        o.tableNumber = Integer.toString(n);
        return Answer.ok(Json.map("table_number", o.tableNumber));
    }

    /** The car arrived: an order packed to the car, being made or ready. */
    private Answer serveToCar(Request r) {
        Order o = userOrder(r, r.require("orderId"));
        String status = status(r.state, o);
        if (!toCar(r.state, o) || !(MAKE.equals(status) || READY.equals(status))) {
            throw Answer.fail(ERROR_NOT_TO_CAR, r, "server_error_not_to_car");
        }
        o.carArrivedAt = r.state.now();
        StandInServer.log("order " + o.id + ": the car arrived at " + storeName(r.state, o));
        return Answer.ok(null);
    }

    // endregion
}
