// Stand-in for the app's backend: the coupon, benefit and upsale methods of the stand-in server.
package standin.server;

import com.google.gson.JsonObject;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * addCoupon, getUserCompensation, setCompensation, getUpsale, setUpsale, from coupons.json.
 * A coupon is a free item (its line and a discount line of the item's price), a fixed discount
 * (with a minimum of items) or a wallet load (the amount goes to the user's wallet, Loyalty, at once). A
 * single-use code is spent when the order that used it is paid (a wallet load at once). Benefits
 * (compensations, User.benefits) of coupons.json are given to every user, each valid for its days
 * from when the user first sees it; polls and login rewards add theirs; each is spent with the
 * order that used it. Upsales are offered at checkout by what the tray holds.
 */
public final class CouponsApi implements Api {
    public static final int ERROR_COUPON_UNKNOWN = 6001;
    public static final int ERROR_COUPON_MINIMUM = 6003;
    public static final int ERROR_BENEFIT_ITEM = 6004;
    public static final int ERROR_COUPON_USED = 6005;
    public static final int ERROR_COUPON_EXPIRED = 6006;
    public static final int ERROR_BENEFIT_UNKNOWN = 6101;
    public static final int ERROR_BENEFIT_EXPIRED = 6102;
    public static final int ERROR_UPSALE_UNKNOWN = 6201;

    static final String COUPON = "coupon:";
    static final String BENEFIT = "benefit:";

    private static JsonObject data;

    @Override
    public void register(Registry registry) {
        registry.on("addCoupon", this::addCoupon);
        registry.on("getUserCompensation", r -> Answer.ok(Json.map("compensationArr", compensationArr(r.requireUser(), r))));
        registry.on("setCompensation", this::setCompensation);
        registry.on("getUpsale", this::getUpsale);
        registry.on("setUpsale", this::setUpsale);
    }

    static synchronized JsonObject data() {
        if (data == null) {
            data = Data.load("coupons");
        }
        return data;
    }

    /** A benefit given to a user: valid from..until (epoch ms), spent when usedAt is set. */
    public static final class Benefit {
        public final String id;
        public final String title;
        public final String item;
        public final int sort;
        public final long from;
        public final long until;
        public long usedAt;

        Benefit(String id, String title, String item, int sort, long from, long until) {
            this.id = id;
            this.title = title;
            this.item = item;
            this.sort = sort;
            this.from = from;
            this.until = until;
        }
    }

    // region coupons

    static JsonObject coupon(String code) {
        for (JsonObject c : Json.objects(data(), "coupons")) {
            if (Json.str(c, "code", "").equalsIgnoreCase(code)) {
                return c;
            }
        }
        return null;
    }

    /** A coupon's last valid moment: the end of its valid_until day in the stores' time zone. */
    static boolean expired(State st, JsonObject coupon) {
        String until = Json.str(coupon, "valid_until", "");
        return !until.isEmpty() && st.now() >= LocalDate.parse(until).plusDays(1).atStartOfDay(st.stores.zone()).toInstant().toEpochMilli();
    }

    private static Cart.Line couponLine(Cart cart, String code) {
        for (Cart.Line l : cart.lines.values()) {
            if (l.ref != null && ((COUPON + code).equals(l.ref) || l.ref.startsWith(COUPON + code + ":"))) {
                return l;
            }
        }
        return null;
    }

    private static Cart.Line discountLine(Request r, String title, double amount, String ref) {
        Cart.Line d = new Cart.Line(r.state.nextId());
        d.kind = Cart.Line.KIND_DISCOUNT;
        d.label = title;
        d.amount = -Json.round(amount);
        d.ref = ref;
        d.verified = true;
        return r.session.cart.add(d);
    }

    /** A line of an item as the menu sets it up, in the tray when it needs no choice; the caller adds it. */
    private static Cart.Line itemLine(Request r, String groupStr) {
        MenuModel.Item item = CartApi.orderableItem(r, groupStr);
        Cart.Line line = r.state.menu.newLine(item, r.state.nextId());
        line.verified = r.state.menu.missingChoices(line, item).isEmpty();
        return line;
    }

    /** An unknown code 6001, a spent one (or one already in the tray) 6005, an expired one 6006 with is_expired. */
    private Answer addCoupon(Request r) {
        User user = r.requireUser();
        String code = r.require("couponId").trim().toUpperCase();
        JsonObject c = coupon(code);
        if (c == null) {
            throw Answer.fail(ERROR_COUPON_UNKNOWN, r, "server_error_coupon_unknown", code);
        }
        code = Json.str(c, "code", code);
        if (Json.bool(c, "single_use", true) && user.usedCoupons.contains(code)) {
            throw Answer.fail(ERROR_COUPON_USED, r, "server_error_coupon_used");
        }
        if (expired(r.state, c)) {
            Answer a = Answer.error(ERROR_COUPON_EXPIRED, "", r.t("server_error_coupon_expired"), null);
            a.error.put("is_expired", true);
            throw Answer.fail(a);
        }
        String kind = Json.str(c, "kind", "");
        String title = Json.str(c, "title", code);
        if ("wallet".equals(kind)) {
            double amount = Json.num(c, "amount", 0);
            r.state.loyalty.topUpWallet(r.state, user.id, amount, "server_wallet_source_coupon",
                    Json.integer(Json.obj(r.state.loyalty.data("loyalty"), "wallet"), "valid_days", 365));
            user.usedCoupons.add(code);
            double balance = r.state.loyalty.walletBalance(r.state, user.id);
            return Answer.ok(Json.map("status", "1", "err", "",
                    "couponArr", Json.map("status", true, "data", Json.map("type", 1, "method", ""), "message", "", "coupon_id", code, "amount", Json.money(amount),
                            "coupon_popup_title", r.t("server_wallet_loaded_title"),
                            "coupon_popup_content", r.t("server_wallet_loaded_content", Json.money(amount), Json.money(balance)),
                            "coupon_popup_button", r.t("server_button_ok"), "add_coupon_popup_image", ""),
                    "cartArr", r.state.menu.cartArr(r.session, r),
                    "mcwallet", MenuModel.mcwallet(r)));
        }
        CartApi.store(r);
        if (couponLine(r.session.cart, code) != null) {
            throw Answer.fail(ERROR_COUPON_USED, r, "server_error_coupon_in_tray");
        }
        if ("item".equals(kind)) {
            Cart.Line line = r.session.cart.add(itemLine(r, Json.str(c, "item", "")));
            discountLine(r, title, r.state.menu.unitPrice(line), COUPON + code + ":" + line.key);
        } else {
            discountLine(r, title, Json.num(c, "amount", 0), COUPON + code);
        }
        return Answer.ok(Json.map("status", "1", "err", "",
                "couponArr", Json.map("status", true, "data", Json.map("type", 1, "method", ""), "message", r.t("server_coupon_applied", code), "coupon_id", code, "amount", "0"),
                "cartArr", r.state.menu.cartArr(r.session, r),
                "mcwallet", MenuModel.mcwallet(r)));
    }

    // endregion

    // region benefits

    /** The user's benefits, giving those of coupons.json the user has not had yet (valid for their days from now). */
    static List<Benefit> benefits(State st, User u) {
        for (JsonObject b : Json.objects(data(), "benefits")) {
            String id = Json.str(b, "id", "");
            if (u.benefits.stream().noneMatch(x -> x.id.equals(id))) {
                u.benefits.add(new Benefit(id, Json.str(b, "title", ""), Json.str(b, "item", ""), Json.integer(b, "sort", 0),
                        st.now(), st.now() + Json.integer(b, "days_valid", 30) * 86_400_000L));
            }
        }
        return u.benefits;
    }

    private static Cart.Line benefitLine(Cart cart, String benefitId) {
        for (Cart.Line l : cart.lines.values()) {
            if (l.ref != null && l.ref.startsWith(BENEFIT + benefitId + ":")) {
                return l;
            }
        }
        return null;
    }

    /** compensationArr: the benefits still to use, valid now and not in this session's tray, as Compensation reads them. */
    public static List<Object> compensationArr(User u, Request r) {
        List<Object> l = new ArrayList<>();
        for (Benefit b : benefits(r.state, u)) {
            if (b.usedAt == 0 && r.state.now() >= b.from && r.state.now() < b.until && benefitLine(r.session.cart, b.id) == null) {
                l.add(Json.map("id", b.id, "title", b.title, "active_from_ts", b.from / 1000, "active_until_ts", b.until / 1000,
                        "sort_order", b.sort));
            }
        }
        return l;
    }

    /**
     * Puts a benefit's item in the tray with a discount line of its price. An item with a choice to
     * make stays in the builder and the answer sends the app to its additions (product_redirect).
     */
    private Answer setCompensation(Request r) {
        User user = r.requireUser();
        String id = r.require("compensationId");
        Benefit b = null;
        for (Benefit x : benefits(r.state, user)) {
            if (x.id.equals(id) && x.usedAt == 0 && benefitLine(r.session.cart, x.id) == null) {
                b = x;
            }
        }
        if (b == null) {
            throw Answer.fail(ERROR_BENEFIT_UNKNOWN, r, "server_error_benefit_unknown");
        }
        if (r.state.now() >= b.until || r.state.now() < b.from) {
            throw Answer.fail(ERROR_BENEFIT_EXPIRED, r, "server_error_benefit_expired");
        }
        CartApi.store(r);
        Cart.Line line = r.session.cart.add(itemLine(r, b.item));
        MenuModel.Item item = r.state.menu.item(line);
        Cart.Line d = discountLine(r, b.title, item.price + MenuModel.sizeExtra(item, line.sizeKey), BENEFIT + b.id + ":" + line.key);
        Map<String, Object> data = Json.map("cartArr", r.state.menu.cartArr(r.session, r), "compensationArr", compensationArr(user, r),
                "actionArr", Json.map("type", 1, "groups_value", line.groupStr, "menu_title", "", "product_redirect", !line.verified,
                        "alert", "", "product_item_key", line.key, "benefit_item_key", d.key));
        return Answer.ok(data, r.t("server_benefit_added", b.title));
    }

    // endregion

    /**
     * verifyCart's checks of the tray's coupons and benefits: a coupon whose minimum the items no
     * longer reach, or that expired, answers 6003; a benefit whose item is not in the tray, or that
     * expired, 6004. Both carry the discount line's item_key, which the app offers to remove.
     */
    static void checkBeforePayment(Request r) {
        Cart cart = r.session.cart;
        double items = r.state.menu.itemsTotal(cart);
        User user = r.user();
        for (Cart.Line l : cart.verified()) {
            if (l.ref == null || !Cart.Line.KIND_DISCOUNT.equals(l.kind)) {
                continue;
            }
            String[] ref = l.ref.split(":");
            if (l.ref.startsWith(COUPON)) {
                JsonObject c = coupon(ref[1]);
                double minimum = c == null ? 0 : Json.num(c, "min_subtotal", 0);
                Cart.Line item = ref.length > 2 ? cart.line(ref[2]) : null;
                if (c == null || expired(r.state, c)) {
                    throw unused(r, ERROR_COUPON_MINIMUM, l, r.t("server_error_coupon_expired"));
                }
                if (items < minimum) {
                    throw unused(r, ERROR_COUPON_MINIMUM, l, r.t("server_error_coupon_minimum", Json.money(minimum)));
                }
                if (ref.length > 2 && (item == null || !item.verified)) {
                    throw unused(r, ERROR_BENEFIT_ITEM, l, r.t("server_error_benefit_item"));
                }
            } else if (l.ref.startsWith(BENEFIT)) {
                Cart.Line item = cart.line(ref[2]);
                Benefit b = null;
                for (Benefit x : user == null ? new ArrayList<Benefit>() : user.benefits) {
                    b = x.id.equals(ref[1]) ? x : b;
                }
                if (b == null || r.state.now() >= b.until) {
                    throw unused(r, ERROR_BENEFIT_ITEM, l, r.t("server_error_benefit_expired"));
                }
                if (item == null || !item.verified) {
                    throw unused(r, ERROR_BENEFIT_ITEM, l, r.t("server_error_benefit_item"));
                }
            }
        }
    }

    private static Answer.Failure unused(Request r, int id, Cart.Line line, String text) {
        Answer a = Answer.error(id, "", text, null);
        a.error.put("item_key", line.key);
        return Answer.fail(a);
    }

    /** The tray's coupon codes and benefit ids, for the order that pays them. */
    static void collect(Cart cart, Order o) {
        for (Cart.Line l : cart.verified()) {
            if (l.ref != null && Cart.Line.KIND_DISCOUNT.equals(l.kind)) {
                String[] ref = l.ref.split(":");
                (l.ref.startsWith(COUPON) ? o.coupons : o.benefits).add(ref[1]);
            }
        }
    }

    /** Spends the order's single-use coupons and its benefits. */
    static void spend(State st, User u, Order o) {
        for (String code : o.coupons) {
            JsonObject c = coupon(code);
            if (c != null && Json.bool(c, "single_use", true)) {
                u.usedCoupons.add(code);
            }
        }
        for (Benefit b : u.benefits) {
            if (o.benefits.contains(b.id)) {
                b.usedAt = st.now();
            }
        }
    }

    // region upsale

    private static boolean cartHas(Cart cart, String prefix) {
        for (Cart.Line l : cart.verified()) {
            if (Cart.Line.KIND_ITEM.equals(l.kind) && (l.groupStr.equals(prefix) || l.groupStr.startsWith(prefix + "_"))) {
                return true;
            }
        }
        return false;
    }

    /** The upsales the tray calls for: its when_cart_has category is in the tray and its unless_cart_has one is not. */
    private Answer getUpsale(Request r) {
        Map<String, Object> items = new java.util.LinkedHashMap<>();
        Cart cart = r.session.cart;
        for (JsonObject u : Json.objects(data(), "upsales")) {
            String when = Json.str(u, "when_cart_has", "");
            String unless = Json.str(u, "unless_cart_has", "");
            if ((when.isEmpty() ? !cart.verified().isEmpty() : cartHas(cart, when)) && (unless.isEmpty() || !cartHas(cart, unless))) {
                String id = Json.str(u, "id", "");
                items.put(id, Json.map("id", id, "title", Json.str(u, "title", ""), "image", "upsale_" + id + ".png", "sort_order", Json.integer(u, "sort", 0)));
            }
        }
        return Answer.ok(Json.map("total_items", Integer.toString(items.size()), "item_to_show", Json.integer(data(), "item_to_show", 1),
                "itemsArr", items));
    }

    /** Type 1 puts the upsale's item in the tray; type 2 sends the app to its menu group to choose one. */
    private Answer setUpsale(Request r) {
        String id = r.require("upsaleId");
        JsonObject u = null;
        for (JsonObject x : Json.objects(data(), "upsales")) {
            u = Json.str(x, "id", "").equals(id) ? x : u;
        }
        if (u == null) {
            throw Answer.fail(ERROR_UPSALE_UNKNOWN, r, "server_error_upsale_unknown");
        }
        CartApi.store(r);
        if (Json.integer(u, "type", 1) == 1) {
            r.session.cart.add(itemLine(r, Json.str(u, "item", "")));
            return Answer.ok(Json.map("type", "1", "upsaleArr", Json.map(), "cartArr", r.state.menu.cartArr(r.session, r)));
        }
        return Answer.ok(Json.map("type", "2",
                "upsaleArr", Json.map("method", "getGroup", "params", Json.map("groupsStr", Json.str(u, "group", "")),
                        "menu_title", Json.str(u, "menu_title", "")),
                "cartArr", r.state.menu.cartArr(r.session, r)));
    }

    // endregion
}
