// Stand-in for the app's backend: the delivery and address methods of the stand-in server.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * getStoresByAddress, setStoreDelivery, AddFutureDeliveryTime, setUserAddress, updateUserAddress,
 * removeUserAddress, setDeliveryTip. delivery.json gives each delivering store its radius, fee,
 * minimum order and delivery hours, the future slots' lead time, length, window and capacity, and
 * the addresses the server can place without coordinates (a place id or the typed text).
 */
public final class DeliveryApi implements Api {
    public static final int ERROR_NO_DELIVERY = 3001;
    public static final int ERROR_ADDRESS_NOT_FOUND = 3002;
    public static final int ERROR_NO_ADDRESS = 3003;
    public static final int ERROR_SAVED_ADDRESS = 3004;
    public static final int ERROR_NOT_DELIVERY = 3005;
    public static final int ERROR_TIME_SLOT = 2007;
    public static final int ERROR_DELIVERY_MINIMUM = 2009;

    static final DateTimeFormatter SLOT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final DateTimeFormatter HOUR = DateTimeFormatter.ofPattern("HH:mm");

    private static JsonObject data;

    @Override
    public void register(Registry registry) {
        registry.on("getStoresByAddress", this::getStoresByAddress);
        registry.on("setStoreDelivery", this::setStoreDelivery);
        registry.on("AddFutureDeliveryTime", this::addFutureDeliveryTime);
        registry.on("setUserAddress", this::setUserAddress);
        registry.on("updateUserAddress", this::updateUserAddress);
        registry.on("removeUserAddress", this::removeUserAddress);
        registry.on("setDeliveryTip", this::setDeliveryTip);
    }

    static synchronized JsonObject data() {
        if (data == null) {
            data = Data.load("delivery");
        }
        return data;
    }

    /** A saved delivery address of a user, as SavedAddress reads it. */
    public static final class Address {
        public final String id;
        public String title = "";
        public String city = "";
        public String street = "";
        public String streetNum = "";
        public String placeId = "";
        public double lat;
        public double lng;
        /** 1 apartment, 2 house, 3 office, 4 other (AddressType). */
        public int type;
        public String apartment = "";
        public String floor = "";
        public String entrance = "";
        public String comments = "";
        public String phone = "";
        public String officeName = "";

        Address(String id) {
            this.id = id;
        }
    }

    // region addresses

    static Map<String, Object> addressJson(Address a, int sort) {
        return Json.map("address_id", a.id, "id", a.id, "title", a.title, "gps_point", a.lat + "," + a.lng,
                "apartment_num", a.apartment, "floor_num", a.floor, "enter_num", a.entrance, "comments", a.comments,
                "phone", a.phone, "office_name", a.officeName, "address_type", a.type, "kosher", false,
                "extra_details_text", extraDetails(a), "sort_order", sort);
    }

    private static String extraDetails(Address a) {
        List<String> parts = new ArrayList<>();
        for (String p : new String[] {a.officeName, a.entrance, a.floor, a.apartment}) {
            if (p != null && !p.isEmpty()) {
                parts.add(p);
            }
        }
        return String.join(", ", parts);
    }

    /** last_addressArr as an array (User, setUserAddress, removeUserAddress, setStoreDelivery read it so), newest first. */
    public static List<Object> addressesArr(User u) {
        List<Object> l = new ArrayList<>();
        for (int i = u.addresses.size() - 1; i >= 0; i--) {
            l.add(addressJson(u.addresses.get(i), l.size() + 1));
        }
        return l;
    }

    static Address address(User u, String id) {
        for (Address a : u.addresses) {
            if (a.id.equals(id)) {
                return a;
            }
        }
        return null;
    }

    /**
     * The address the request names: a saved one by addressId, else the new one it describes,
     * placed by its coordinates, or by its place id or typed text among delivery.json's addresses
     * (a saved address of the same place stands for it). The caller keeps a new one (remember).
     */
    private static Address requestAddress(Request r, User user) {
        String savedId = r.get("addressId");
        if (savedId != null && !savedId.isEmpty()) {
            Address a = address(user, savedId);
            if (a == null) {
                throw Answer.fail(ERROR_SAVED_ADDRESS, r, "server_error_saved_address");
            }
            return a;
        }
        Address a = new Address(r.state.nextId());
        a.title = r.opt("address", "").trim();
        a.city = r.opt("cityName", "");
        a.street = r.opt("street", "");
        a.streetNum = r.opt("streetNum", "");
        a.placeId = r.opt("google_place_id", "");
        Double lat = number(r.get("lat"));
        Double lng = number(r.get("lng"));
        JsonObject known = knownAddress(a.placeId, a.title);
        if (lat == null || lng == null) {
            if (known == null) {
                throw Answer.fail(ERROR_ADDRESS_NOT_FOUND, r, "server_error_address_not_found");
            }
            lat = Json.num(known, "lat", 0);
            lng = Json.num(known, "lng", 0);
        }
        if (known != null) {
            a.title = a.title.isEmpty() ? Json.str(known, "title", "") : a.title;
            a.city = a.city.isEmpty() ? Json.str(known, "city", "") : a.city;
            a.street = a.street.isEmpty() ? Json.str(known, "street", "") : a.street;
            a.streetNum = a.streetNum.isEmpty() ? Json.str(known, "number", "") : a.streetNum;
        }
        if (a.title.isEmpty()) {
            a.title = (a.street + " " + a.streetNum + ", " + a.city).trim();
        }
        a.lat = lat;
        a.lng = lng;
        for (Address old : user.addresses) {
            if (old.title.equalsIgnoreCase(a.title) && StoreModel.distance(old.lat, old.lng, a.lat, a.lng) < 30) {
                return old;
            }
        }
        return a;
    }

    private static void remember(User user, Address a) {
        if (!user.addresses.contains(a)) {
            user.addresses.add(a);
        }
    }

    private static Double number(String v) {
        try {
            return v == null || v.isEmpty() || "null".equals(v) ? null : Double.valueOf(v.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static JsonObject knownAddress(String placeId, String text) {
        for (JsonObject k : Json.objects(data(), "addresses")) {
            if (!placeId.isEmpty() && placeId.equals(Json.str(k, "place_id", ""))) {
                return k;
            }
        }
        String t = text.trim().toLowerCase();
        for (JsonObject k : Json.objects(data(), "addresses")) {
            String title = Json.str(k, "title", "").toLowerCase();
            if (!t.isEmpty() && (title.equals(t) || title.startsWith(t))) {
                return k;
            }
        }
        return null;
    }

    // endregion

    // region stores

    /** The delivery settings of a store, or null when it does not deliver (no entry, or delivery is among its unavailable order types). */
    static JsonObject delivery(JsonObject store) {
        if ((Json.integer(store, "unavailable_order_types", 0) & 4) == 4) {
            return null;
        }
        JsonElement e = Json.obj(data(), "stores").get(Json.str(store, "id", ""));
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    /** The store's delivery hours in the form StoreModel reads store hours, with the store's active flag. */
    private static JsonObject hours(JsonObject store, JsonObject delivery) {
        JsonObject h = new JsonObject();
        h.add("hours", delivery.get("hours"));
        h.addProperty("active", Json.bool(store, "active", true));
        return h;
    }

    static boolean delivers(JsonObject store, Address a) {
        JsonObject d = delivery(store);
        return d != null && StoreModel.distance(a.lat, a.lng, Json.num(store, "lat", 0), Json.num(store, "lng", 0)) <= Json.num(d, "radius_m", 0);
    }

    /** DeliveryStore's status: 1 open, 2 closed now, 3 temporarily closed (store not active), 4 too busy. */
    private static int status(State st, JsonObject store, JsonObject d) {
        if (!Json.bool(store, "active", true)) {
            return 3;
        }
        if (!st.stores.isOpen(hours(store, d), st.now())) {
            return 2;
        }
        return Json.bool(d, "congested", false) ? 4 : 1;
    }

    private static Map<String, Object> deliveryStore(Request r, JsonObject store, JsonObject d, Address a) {
        State st = r.state;
        int status = status(st, store, d);
        LocalDate today = Instant.ofEpochMilli(st.now()).atZone(st.stores.zone()).toLocalDate();
        long[] span = st.stores.span(hours(store, d), today);
        String open = span[2] == 1 ? "00:00" : HOUR.format(Instant.ofEpochSecond(span[0]).atZone(st.stores.zone()));
        String close = span[2] == 1 ? "23:59" : HOUR.format(Instant.ofEpochSecond(span[1]).atZone(st.stores.zone()));
        String hoursText = span[2] == 1 ? r.t("server_delivery_all_day")
                : span[0] == span[1] ? r.t("server_delivery_closed_today") : r.t("server_delivery_hours", open, close);
        String[] statusKeys = {"", "server_delivery_open", "server_delivery_closed", "server_delivery_temporarily_closed", "server_delivery_congested"};
        return Json.map("store_index", Json.str(store, "id", ""), "store_name", Json.str(store, "name", ""),
                "open_hour", open, "close_hour", close, "status_text", r.t(statusKeys[status]), "store_hours_text", hoursText,
                "lat", Json.num(store, "lat", 0), "lng", Json.num(store, "lng", 0), "status", status,
                "distance", Math.round(StoreModel.distance(a.lat, a.lng, Json.num(store, "lat", 0), Json.num(store, "lng", 0))));
    }

    /** The stores that deliver to the address, nearest first (the address is kept); none is an error answer. */
    private Answer getStoresByAddress(Request r) {
        User user = r.requireUser();
        Address a = requestAddress(r, user);
        List<JsonObject> stores = new ArrayList<>();
        for (JsonObject s : r.state.stores.all()) {
            if (delivers(s, a)) {
                stores.add(s);
            }
        }
        if (stores.isEmpty()) {
            throw Answer.fail(ERROR_NO_DELIVERY, r, "server_error_no_delivery");
        }
        remember(user, a);
        stores.sort((x, y) -> Double.compare(
                StoreModel.distance(a.lat, a.lng, Json.num(x, "lat", 0), Json.num(x, "lng", 0)),
                StoreModel.distance(a.lat, a.lng, Json.num(y, "lat", 0), Json.num(y, "lng", 0))));
        List<Object> list = new ArrayList<>();
        for (JsonObject s : stores) {
            list.add(deliveryStore(r, s, delivery(s), a));
        }
        r.session.cart.addressId = a.id;
        return Answer.ok(Json.map("stores", list, "message_title_text", r.t("server_delivery_stores_title", a.title),
                "address_id", Integer.parseInt(a.id)));
    }

    static void requireDeliveryOrder(Request r) {
        if (r.session.pickupChannel != 4 && r.session.pickupChannel != 16) {
            throw Answer.fail(ERROR_NOT_DELIVERY, r, "server_error_not_delivery");
        }
    }

    /**
     * The store of a delivery order to the address of the last getStoresByAddress: it must deliver
     * there, and deliver now for an order now. Another store empties the tray. The delivery fee goes
     * into the cart; a future order answers its time slots.
     */
    private Answer setStoreDelivery(Request r) {
        User user = r.requireUser();
        requireDeliveryOrder(r);
        JsonObject store = StoresApi.existing(r, r.require("storeId"));
        Address a = r.session.cart.addressId == null ? null : address(user, r.session.cart.addressId);
        if (a == null) {
            throw Answer.fail(ERROR_NO_ADDRESS, r, "server_error_no_address");
        }
        if (!delivers(store, a)) {
            throw Answer.fail(ERROR_NO_DELIVERY, r, "server_error_no_delivery");
        }
        JsonObject d = delivery(store);
        int status = status(r.state, store, d);
        if (r.session.pickupChannel == 4 && status != 1) {
            throw Answer.fail(Texts.ERROR_STORE_CLOSED, r, "server_error_store_closed", Json.str(store, "name", ""));
        }
        String id = Json.str(store, "id", "");
        if (!id.equals(r.session.storeId)) {
            r.session.cart.lines.clear();
            r.session.soldier = false;
            r.session.cart.timeSlot = null;
        }
        r.session.storeId = id;
        r.session.customerChannel = r.session.pickupChannel;
        r.session.cart.deliveryFee = Json.num(d, "fee", 0);
        Map<String, Object> slots = r.session.pickupChannel == 16 ? slotsArr(r, store) : Json.map();
        return Answer.ok(Json.map("last_addressArr", addressesArr(user), "storeArr", r.state.stores.render(store, r.state.now()),
                "future_delivery_time_slotsArr", slots, "cartArr", r.state.menu.cartArr(r.session, r)));
    }

    // region time slots

    /**
     * The future slots of a store: start ("yyyy-MM-dd HH:mm") -> full, starting at least lead
     * minutes from now, within its delivery hours and the window.
     */
    static Map<String, Boolean> slots(State st, JsonObject store, String lead) {
        Map<String, Boolean> slots = new java.util.LinkedHashMap<>();
        JsonObject d = delivery(store);
        if (d == null || !Json.bool(store, "active", true)) {
            return slots;
        }
        JsonObject f = Json.obj(data(), "future");
        int step = Json.integer(f, "slot_minutes", 30);
        long stepMs = step * 60_000L;
        long from = st.now() + Json.integer(f, lead, 60) * 60_000L;
        long start = (from + stepMs - 1) / stepMs * stepMs;
        long end = st.now() + Json.integer(f, "window_hours", 6) * 3_600_000L;
        int capacity = Json.integer(f, "slot_capacity", 20);
        String storeId = Json.str(store, "id", "");
        for (long t = start; t + stepMs <= end; t += stepMs) {
            if (!st.stores.isOpen(hours(store, d), t) || !st.stores.isOpen(hours(store, d), t + stepMs - 1)) {
                continue;
            }
            String slot = SLOT.format(Instant.ofEpochMilli(t).atZone(st.stores.zone()));
            long taken = st.orders.values().stream()
                    .filter(o -> o.paid && slot.equals(o.timeSlot) && storeId.equals(o.storeId) && o.cancelledAt == 0).count();
            slots.put(slot, taken >= capacity);
        }
        return slots;
    }

    /** A slot still open for orders at the session's store: not full, and starting at least cutoff_minutes from now (offered slots start lead_minutes on). */
    static boolean slotAvailable(Request r, String slot) {
        JsonObject store = r.state.stores.get(r.session.storeId);
        return slot != null && store != null && Boolean.FALSE.equals(slots(r.state, store, "cutoff_minutes").get(slot));
    }

    /** future_delivery_time_slotsArr: "0", "1", … -> {time_slot, title, disabled, selected}. */
    static Map<String, Object> slotsArr(Request r, JsonObject store) {
        List<Object> l = new ArrayList<>();
        LocalDate today = Instant.ofEpochMilli(r.state.now()).atZone(r.state.stores.zone()).toLocalDate();
        int step = Json.integer(Json.obj(data(), "future"), "slot_minutes", 30);
        for (Map.Entry<String, Boolean> e : slots(r.state, store, "lead_minutes").entrySet()) {
            ZonedDateTime t = java.time.LocalDateTime.parse(e.getKey(), SLOT).atZone(r.state.stores.zone());
            String title = HOUR.format(t) + "-" + HOUR.format(t.plusMinutes(step));
            if (!t.toLocalDate().equals(today)) {
                title = r.t("server_slot_tomorrow", title);
            }
            l.add(Json.map("time_slot", e.getKey(), "title", title, "disabled", e.getValue(),
                    "selected", e.getKey().equals(r.session.cart.timeSlot)));
        }
        return Json.indexed(l);
    }

    private Answer addFutureDeliveryTime(Request r) {
        r.requireUser();
        JsonObject store = CartApi.store(r);
        if (r.session.pickupChannel != 16) {
            throw Answer.fail(ERROR_NOT_DELIVERY, r, "server_error_not_delivery");
        }
        String slot = r.require("timeSlot");
        if (!slotAvailable(r, slot)) {
            throw Answer.fail(ERROR_TIME_SLOT, r, "server_error_time_slot");
        }
        r.session.cart.timeSlot = slot;
        return Answer.ok(Json.map("time_slot", slot, "future_delivery_time_slotsArr", slotsArr(r, store)));
    }

    /** verifyCart's delivery checks: an address, a future slot still open, the store's minimum order. */
    static void checkBeforePayment(Request r) {
        if (r.session.pickupChannel != 4 && r.session.pickupChannel != 16) {
            return;
        }
        User user = r.requireUser();
        if (r.session.cart.addressId == null || address(user, r.session.cart.addressId) == null) {
            throw Answer.fail(ERROR_NO_ADDRESS, r, "server_error_no_address");
        }
        if (r.session.pickupChannel == 16 && !slotAvailable(r, r.session.cart.timeSlot)) {
            throw Answer.fail(ERROR_TIME_SLOT, r, "server_error_time_slot");
        }
        JsonObject d = delivery(CartApi.store(r));
        double minimum = d == null ? 0 : Json.num(d, "min_order", 0);
        if (r.state.menu.itemsTotal(r.session.cart) < minimum) {
            throw Answer.fail(ERROR_DELIVERY_MINIMUM, r, "server_error_delivery_minimum", Json.money(minimum));
        }
    }

    /** Minutes from payment to the door: the store's delivery time, or to the slot's end for a future order. */
    static long estimatedDelivery(State st, Order o) {
        JsonObject store = st.stores.get(o.storeId);
        JsonObject d = store == null ? null : delivery(store);
        if (o.timeSlot != null) {
            int step = Json.integer(Json.obj(data(), "future"), "slot_minutes", 30);
            return java.time.LocalDateTime.parse(o.timeSlot, SLOT).atZone(st.stores.zone()).plusMinutes(step).toEpochSecond();
        }
        return st.now() / 1000 + (d == null ? 35 : Json.integer(d, "delivery_minutes", 35)) * 60L;
    }

    // endregion

    // region address methods

    private Answer setUserAddress(Request r) {
        User user = r.requireUser();
        remember(user, requestAddress(r, user));
        return Answer.ok(Json.map("last_addressArr", addressesArr(user)));
    }

    /** The details of a saved address (the checkout's confirmation); it becomes the order's address. updateUserAddress reads last_addressArr as an object. */
    private Answer updateUserAddress(Request r) {
        User user = r.requireUser();
        Address a = address(user, r.require("addressId"));
        if (a == null) {
            throw Answer.fail(ERROR_SAVED_ADDRESS, r, "server_error_saved_address");
        }
        int type = r.integer("addressType", a.type);
        if (type < 0 || type > 4) {
            throw Answer.fail(Texts.ERROR_BAD_VALUE, r, "server_error_bad_value", "addressType");
        }
        a.type = type;
        a.phone = r.opt("phone", a.phone).trim();
        a.apartment = r.opt("apartmentNum", a.apartment).trim();
        a.entrance = r.opt("enterNum", a.entrance).trim();
        a.floor = r.opt("floorNum", a.floor).trim();
        a.comments = r.opt("comments", a.comments).trim();
        a.officeName = r.opt("officeName", a.officeName).trim();
        if (r.session.pickupChannel == 4 || r.session.pickupChannel == 16) {
            r.session.cart.addressId = a.id;
        }
        return Answer.ok(Json.map("address_id", Integer.parseInt(a.id), "last_addressArr", Json.indexed(addressesArr(user))));
    }

    private Answer removeUserAddress(Request r) {
        User user = r.requireUser();
        Address a = address(user, r.require("addressId"));
        if (a == null) {
            throw Answer.fail(ERROR_SAVED_ADDRESS, r, "server_error_saved_address");
        }
        user.addresses.remove(a);
        if (a.id.equals(r.session.cart.addressId)) {
            r.session.cart.addressId = null;
        }
        return Answer.ok(Json.map("last_addressArr", addressesArr(user)));
    }

    // endregion

    /** The courier's tip of a delivery order, between the general declaration's DELIVERY_TIP_MIN_AMOUNT and _MAX_AMOUNT; it enters the cart's total. */
    private Answer setDeliveryTip(Request r) {
        requireDeliveryOrder(r);
        CartApi.store(r);
        double min = Json.num(r.state.general, "DELIVERY_TIP_MIN_AMOUNT", 0);
        double max = Json.num(r.state.general, "DELIVERY_TIP_MAX_AMOUNT", 50);
        double amount;
        try {
            amount = Double.parseDouble(r.require("amount").trim());
        } catch (NumberFormatException e) {
            throw Answer.fail(Texts.ERROR_BAD_VALUE, r, "server_error_tip", Json.money(min), Json.money(max));
        }
        if (amount < 0 || amount > 0 && (amount < min || amount > max)) {
            throw Answer.fail(Texts.ERROR_BAD_VALUE, r, "server_error_tip", Json.money(min), Json.money(max));
        }
        r.session.cart.tip = Json.round(amount);
        return Answer.ok(CartApi.cartData(r));
    }
}
