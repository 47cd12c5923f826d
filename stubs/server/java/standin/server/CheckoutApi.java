// Stand-in for the app's backend: the checkout and payment methods of the stand-in server.
package standin.server;

import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * verifyCart's checks (through CartApi), getPaymentOptions, doPayment, getPaymentStatus,
 * finishBitPayment, cancelBitPayment, getExternalPaymentStatus (payments.json); makeOrder and what
 * follows the payment are OrdersApi's.
 * <ul>
 * <li>verifyCart keeps the cart as it answered it; getPaymentOptions and doPayment refuse a cart
 * that changed since (2008), so the app verifies again.</li>
 * <li>The first doPayment of a verified cart makes its Order (OrdersApi.place, State.orders); a
 * paid payment completes it (placed: its status steps start, OrdersApi), spends its coupons and
 * benefits, counts it for the user and empties the session's tray.</li>
 * <li>Coins ("16", and useMcMoney with another method), the wallet (meal-card sub type "11",
 * Loyalty's loads) and coupons ("8", a tray the coupons brought to 0) pay from the user's own
 * balances: more than the balance is refused.</li>
 * <li>Everything else is billing (Billing): unpaid unless a test set it paid. A new card or PayPal
 * account, a saved card from three_ds_from up or marked threeDs (3-D Secure), and a Cibus meal card go through a
 * page of PaymentPages that ends on a success or failure URL; Bit and KashCash wait for their app until they expire;
 * meal cards, gift cards and Google Pay are declined; a pay-for-me link waits for its payer until it
 * expires.</li>
 * </ul>
 */
public final class CheckoutApi implements Api {
    public static final int ERROR_CART_CHANGED = 2008;
    public static final int ERROR_DECLINED = 7001;
    public static final int ERROR_CARD_EXPIRED = 7004;
    public static final int ERROR_PAYMENT_NOT_FOUND = 7005;
    public static final int ERROR_GOOGLE_PAY = 7006;
    public static final int ERROR_METHOD = 7007;
    public static final int ERROR_ORDER_STATE = 7008;
    public static final int ERROR_NOT_ENOUGH_COINS = 7111;
    public static final int ERROR_COUPONS_SHORT = 7112;
    public static final int ERROR_NOT_ENOUGH_WALLET = 7113;

    static final String COINS = "16";
    static final String COUPONS = "8";
    static final String WALLET = "4096";

    private static JsonObject data;

    @Override
    public void register(Registry registry) {
        registry.on("getPaymentOptions", this::getPaymentOptions);
        registry.on("doPayment", this::doPayment);
        registry.on("getPaymentStatus", this::getPaymentStatus);
        registry.on("finishBitPayment", this::finishBitPayment);
        registry.on("cancelBitPayment", this::cancelBitPayment);
        registry.on("getExternalPaymentStatus", this::getExternalPaymentStatus);
    }

    static synchronized JsonObject data() {
        if (data == null) {
            data = Data.load("payments");
        }
        return data;
    }

    // region verify

    /** The cart as its cartArr shows it, less the wallet balance (which paying changes). */
    private static String snapshot(Request r) {
        Map<String, Object> cart = r.state.menu.cartArr(r.session, r);
        cart.remove("mcwallet");
        return Json.GSON.toJson(cart);
    }

    /** verifyCart after CartApi's checks: the delivery, coupon and benefit checks, then the cart is kept as verified. */
    static Answer verified(Request r) {
        DeliveryApi.checkBeforePayment(r);
        CouponsApi.checkBeforePayment(r);
        String snapshot = snapshot(r);
        Cart cart = r.session.cart;
        if (!snapshot.equals(cart.verifiedSnapshot)) {
            cart.orderId = null;
        }
        cart.verifiedSnapshot = snapshot;
        return Answer.ok(CartApi.cartData(r));
    }

    /** A cart that verifyCart did not see as it is now is refused: the app verifies it again. */
    private static void requireVerified(Request r) {
        boolean hasItem = r.session.cart.verified().stream().anyMatch(l -> Cart.Line.KIND_ITEM.equals(l.kind));
        if (!hasItem) {
            throw Answer.fail(Texts.ERROR_CART_EMPTY, r, "server_error_cart_empty");
        }
        if (!snapshot(r).equals(r.session.cart.verifiedSnapshot)) {
            throw Answer.fail(ERROR_CART_CHANGED, r, "server_error_cart_changed");
        }
    }

    // endregion

    // region orders

    /** The order this checkout pays: the one its verified cart made, else a new one from the cart. */
    private static Order order(Request r, User user, String paymentId) {
        requireVerified(r);
        Cart cart = r.session.cart;
        Order o = cart.orderId == null ? null : r.state.orders.get(cart.orderId);
        if (o != null && !o.paid && o.externalKey == null && o.cancelledAt == 0) {
            o.paymentId = paymentId;
            return o;
        }
        o = OrdersApi.place(r, paymentId);
        o.deliveryFee = cart.deliveryFee;
        o.tip = cart.tip;
        if (o.isDelivery()) {
            o.addressId = cart.addressId;
            o.timeSlot = o.pickupChannel == 16 ? cart.timeSlot : null;
            DeliveryApi.Address a = DeliveryApi.address(user, cart.addressId);
            if (a != null) {
                o.destLat = a.lat;
                o.destLon = a.lng;
            }
        }
        CouponsApi.collect(cart, o);
        cart.orderId = o.id;
        return o;
    }

    private static double coinValue() {
        return Json.num(data(), "coin_value", 1);
    }

    /** Coins that pay an amount: whole coins, rounded up. */
    private static int coinsFor(double amount) {
        return (int) Math.ceil(Json.round(amount / coinValue()) - 1e-9);
    }

    /**
     * A paid order: its payment method, placed now (its status steps start; a delivery's time at
     * the door promised), the coins that went with it, its coupons and benefits spent, the user's
     * order count, and the session's tray emptied (store and order type stay). Answers its
     * doPayment fields.
     */
    static Map<String, Object> complete(State st, Order o, String method, int coins) {
        if (!o.paid) {
            User u = st.users.get(o.userId);
            o.paid = true;
            o.placedAt = st.now();
            o.paymentId = method;
            if (o.isDelivery()) {
                o.deliverBy = DeliveryApi.estimatedDelivery(st, o) * 1000;
            }
            u.coinsBalance -= itemCoins(o);
            o.coinsSpent += itemCoins(o);
            int spent = Math.min(coins, u.coinsBalance);
            u.coinsBalance -= spent;
            o.coinsSpent += spent;
            double byCoins = COINS.equals(method) ? o.total : Math.min(o.total, Json.round(spent * coinValue()));
            if (byCoins > 0) {
                o.payments.put(COINS, byCoins);
            }
            if (!COINS.equals(method)) {
                o.payments.put(method, Json.round(o.total - byCoins));
            }
            CouponsApi.spend(st, u, o);
            u.orderCount++;
            Session s = st.sessions.get(o.sessionId);
            if (s != null && o.id.equals(s.cart.orderId)) {
                s.cart = new Cart();
            }
        }
        return orderAnswer(st, o);
    }

    /** The coins the order's coin items cost. */
    static int itemCoins(Order o) {
        return o.lines.stream().mapToInt(l -> l.coins).sum();
    }

    /** The order's fields as DoPaymentResponse reads them (top level, or in the json= of a page's URL). */
    static Map<String, Object> orderAnswer(State st, Order o) {
        User u = st.users.get(o.userId);
        return Json.map("order_id", o.id, "order_status", OrdersApi.status(st, o), "prepare_time", Long.toString(OrdersApi.prepareMinutes(st, o)),
                "order_status_url", "", "eligible_for_summer_sale", false, "mcmoney_balance", Integer.toString(u.coinsBalance),
                "amount_due", 0, "mcmoney_accumulation_amount", Math.max(0, o.coinsEarned), "estimated_delivery_time", estimatedDelivery(st, o));
    }

    private static String estimatedDelivery(State st, Order o) {
        if (!o.isDelivery() || !o.paid) {
            return "";
        }
        return OrdersApi.date(st, OrdersApi.endTime(st, o), "HH:mm");
    }

    // endregion

    // region payment options

    /** The same items paid by the user within duplicate_order_minutes. */
    private static boolean duplicate(Request r, User user) {
        List<Object> now = new ArrayList<>();
        for (Cart.Line l : r.session.cart.verified()) {
            if (Cart.Line.KIND_ITEM.equals(l.kind)) {
                now.add(r.state.menu.item(l).meit);
            }
        }
        now.sort(null);
        long since = r.state.now() - Json.integer(data(), "duplicate_order_minutes", 10) * 60_000L;
        for (Order o : r.state.orders.values()) {
            if (!o.userId.equals(user.id) || !o.paid || o.placedAt < since) {
                continue;
            }
            List<Object> then = new ArrayList<>();
            for (Cart.Line l : o.lines) {
                if (Cart.Line.KIND_ITEM.equals(l.kind)) {
                    then.add(r.state.menu.item(l).meit);
                }
            }
            then.sort(null);
            if (then.equals(now)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The methods for this cart: one payment id to pay at once when coupons brought it to 0
     * (coupons), or use_payment_id 16 when the coins the user chose to use cover it; else the
     * methods, less the wallet without a balance, KashCash without its flag, pay-for-me on a
     * continued payment. A duplicate of a recent order asks first.
     */
    private Answer getPaymentOptions(Request r) {
        User user = r.requireUser();
        CartApi.store(r);
        requireVerified(r);
        boolean continuation = "1".equals(r.get("isContinuationPayment"));
        String approve = r.opt("approveDuplicateOrder", "");
        Map<String, Object> data = Json.map("use_payment_id", 0, "payment_infoArr", Json.map("sub_type_id", "", "card_id", ""),
                "solider_popup", false, "show_duplicate_order_popup", false, "mint_cards", MealCardsApi.mintCards(r, user));
        if (!continuation && !"1".equals(approve) && !"true".equals(approve) && duplicate(r, user)) {
            data.put("show_duplicate_order_popup", true);
            data.put("duplicate_order_popupArr", Json.map("content", r.t("server_duplicate_order"),
                    "right_btn_text", r.t("server_duplicate_yes"), "left_btn_text", r.t("server_duplicate_no")));
            data.put("itemsArr", Json.map());
            return Answer.ok(data);
        }
        double due = Double.parseDouble((String) r.state.menu.cartArr(r.session, r).get("total"));
        if (due <= 0) {
            data.put("itemsArr", Json.map("payment_id", COUPONS, "message", r.t("server_paid_by_coupons")));
            return Answer.ok(data);
        }
        if ("1".equals(r.get("useMcMoney")) && user.coinsBalance >= coinsFor(due)) {
            data.put("use_payment_id", Integer.parseInt(COINS));
            data.put("itemsArr", Json.map());
            return Answer.ok(data);
        }
        Map<String, Object> methods = new java.util.LinkedHashMap<>();
        for (JsonObject m : Json.objects(data(), "methods")) {
            String needs = Json.str(m, "needs", "");
            if ("wallet".equals(needs) && r.state.loyalty.walletBalance(r.state, user.id) <= 0
                    || "kashcash_flag".equals(needs) && !Json.bool(r.state.general, "mobile_kashcash_feature_flag", false)
                    || "first_payment".equals(needs) && continuation) {
                continue;
            }
            String id = Json.str(m, "id", "");
            Map<String, Object> method = Json.map("id", id, "title", Json.str(m, "title", ""), "sub_title", Json.str(m, "sub_title", ""),
                    "image", "", "sort_order", Json.str(m, "sort_order", ""), "payment_type", id);
            if (WALLET.equals(id)) {
                method.put("mcwallet_balance", r.state.loyalty.walletBalance(r.state, user.id));
            }
            methods.put(id, method);
        }
        data.put("itemsArr", methods);
        return Answer.ok(data);
    }

    // endregion

    // region doPayment

    private static String token(Request r) {
        String t = r.get("tokenId");
        return t == null || t.isEmpty() || "null".equals(t) || "0".equals(t) ? null : t;
    }

    private static Billing.Payment newPayment(Request r, Order o, String method, double amount, int coins, long ttlSeconds) {
        Billing.Payment p = new Billing.Payment(r.state.newToken(), o.id, method, amount);
        p.coins = coins;
        p.lang = r.lang();
        p.expiresAt = ttlSeconds > 0 ? r.state.now() + ttlSeconds * 1000 : 0;
        r.state.billing().payments.put(p.key, p);
        return p;
    }

    private Answer doPayment(Request r) {
        User user = r.requireUser();
        CartApi.store(r);
        String pid = r.require("paymentId");
        Order o = order(r, user, pid);
        double due = o.total;
        int coins = 0;
        int forItems = itemCoins(o);
        if (user.coinsBalance < forItems) {
            throw Answer.fail(ERROR_NOT_ENOUGH_COINS, r, "server_error_not_enough_coins");
        }
        if ("1".equals(r.get("useMcMoney")) && !COINS.equals(pid)) {
            coins = Math.min(user.coinsBalance - forItems, coinsFor(due));
            due = Json.round(Math.max(0, due - coins * coinValue()));
        }
        Billing billing = r.state.billing();
        switch (pid) {
            case COINS: {
                int need = coinsFor(o.total);
                if (user.coinsBalance < need + forItems) {
                    throw Answer.fail(ERROR_NOT_ENOUGH_COINS, r, "server_error_not_enough_coins");
                }
                return Answer.ok(complete(r.state, o, COINS, need));
            }
            case COUPONS:
                if (due > 0) {
                    throw Answer.fail(ERROR_COUPONS_SHORT, r, "server_error_coupons_short");
                }
                return Answer.ok(complete(r.state, o, COUPONS, coins));
            case MealCardsApi.MEAL_CARD:
                return mealCardPayment(r, user, o, due, coins);
            case Billing.CARD:
            case Billing.PAYPAL:
                return pagePayment(r, user, o, pid, due, coins);
            case Billing.BIT: {
                Billing.Payment p = newPayment(r, o, Billing.BIT, due, coins, Json.integer(r.state.general, "bit_sampling_max_time", 60));
                return Answer.ok(Json.map("url", "", "amount_due", 0, "bit_payment_answerArr",
                        Json.map("payment_id", p.key, "application_link", Json.str(data(), "bit_app_link", "") + p.key)));
            }
            case Billing.GOOGLE_PAY: {
                String t = token(r);
                if (t == null || Billing.GOOGLE_PAY.equals(t)) {
                    throw Answer.fail(ERROR_GOOGLE_PAY, r, "server_error_google_pay");
                }
                if (!billing.isPaid(Billing.GOOGLE_PAY)) {
                    throw Answer.fail(ERROR_DECLINED, r, "server_error_payment_declined");
                }
                return Answer.ok(complete(r.state, o, Billing.GOOGLE_PAY, coins));
            }
            case Billing.KASH_CASH:
                return kashCashPayment(r, o, due, coins);
            case Billing.PAY_FOR_ME:
                return payForMe(r, user, o, due);
            default:
                throw Answer.fail(ERROR_METHOD, r, "server_error_payment_method");
        }
    }

    /** Meal and gift cards by their id (a gift card also by its code); sub type "11" is the wallet, "2" (Cibus) its page. */
    private static Answer mealCardPayment(Request r, User user, Order o, double due, int coins) {
        String sub = r.opt("subPaymentId", "");
        if (MealCardsApi.TYPE_WALLET.equals(sub)) {
            Loyalty loyalty = r.state.loyalty;
            if (due > 0 && !loyalty.spendWallet(r.state, user.id, due, o.id, "")) {
                throw Answer.fail(ERROR_NOT_ENOUGH_WALLET, r, "server_error_not_enough_wallet", Json.money(loyalty.walletBalance(r.state, user.id)));
            }
            o.walletSpent = due;
            Map<String, Object> answer = complete(r.state, o, WALLET, coins);
            double balance = loyalty.walletBalance(r.state, user.id);
            answer.put("balance_popupArr", Json.map("title", r.t("server_wallet_paid_title"),
                    "top_content", r.t("server_wallet_paid_top", Json.money(due)),
                    "bottom_content", r.t("server_wallet_paid_bottom", Json.money(balance)), "button_text", r.t("server_button_ok")));
            answer.put("mcwallet", MenuModel.mcwallet(r));
            return Answer.ok(answer);
        }
        String t = token(r);
        if (t == null && MealCardsApi.TYPE_CIBUS.equals(sub)) {
            // Cibus: no card is sent; its page (PaymentPages) takes the card and decides the payment
            Billing.Payment p = newPayment(r, o, Billing.MEAL_CARD, due, coins, 0);
            return Answer.ok(Json.map("url", PaymentPages.pageUrl(r.origin, p), "amount_due", 0));
        }
        MealCardsApi.Means m = t == null ? null : MealCardsApi.means(user, t);
        if (m == null || !MealCardsApi.MEAL_CARD.equals(m.paymentId)) {
            throw Answer.fail(MealCardsApi.ERROR_CARD_NOT_FOUND, r, "server_error_card_not_found");
        }
        boolean gift = MealCardsApi.TYPE_GIFT_CARD.equals(m.typeId);
        if (!r.state.billing().isPaid(gift ? Billing.GIFT_CARD : Billing.MEAL_CARD)) {
            throw Answer.fail(ERROR_DECLINED, r, "server_error_payment_declined");
        }
        return Answer.ok(complete(r.state, o, gift ? Billing.GIFT_CARD : Billing.MEAL_CARD, coins));
    }

    /**
     * Card and PayPal: a new one (no token) goes to its page, where the payment is decided and
     * the means kept when paid; a saved one is charged here, or on its 3-D Secure page from
     * three_ds_from up or when the card is marked threeDs.
     */
    private static Answer pagePayment(Request r, User user, Order o, String pid, double due, int coins) {
        String t = token(r);
        if (t == null) {
            Billing.Payment p = newPayment(r, o, pid, due, coins, 0);
            p.saveMeans = true;
            return Answer.ok(Json.map("url", PaymentPages.pageUrl(r.origin, p), "3ds_url", "", "amount_due", 0));
        }
        MealCardsApi.Means m = MealCardsApi.means(user, t);
        if (m == null || !m.saved || !pid.equals(m.paymentId)) {
            throw Answer.fail(MealCardsApi.ERROR_CARD_NOT_FOUND, r, "server_error_card_not_found");
        }
        if (m.expiresAt > 0 && m.expiresAt < r.state.now()) {
            throw Answer.fail(ERROR_CARD_EXPIRED, r, "server_error_card_expired");
        }
        if (m.threeDs || due >= Json.num(data(), "three_ds_from", 100)) {
            Billing.Payment p = newPayment(r, o, pid, due, coins, 0);
            String url = PaymentPages.pageUrl(r.origin, p);
            return Answer.ok(Json.map("url", url, "3ds_url", url, "amount_due", 0));
        }
        if (!r.state.billing().isPaid(pid)) {
            throw Answer.fail(ERROR_DECLINED, r, "server_error_payment_declined");
        }
        Billing.Payment p = newPayment(r, o, pid, due, coins, 0);
        p.status = Billing.Payment.PAID;
        return Answer.ok(Json.map("url", PaymentPages.successUrl(r.origin, p, complete(r.state, o, pid, coins), false), "3ds_url", "", "amount_due", 0));
    }

    /** KashCash: the first call opens the transaction (its hidden page and the app's intent); the second, with the transaction id, pays it. */
    private static Answer kashCashPayment(Request r, Order o, double due, int coins) {
        String t = token(r);
        if (t == null) {
            Billing.Payment p = newPayment(r, o, Billing.KASH_CASH, due, coins, Json.integer(Json.obj(data(), "kashcash"), "ttl_seconds", 180));
            return Answer.ok(Json.map("url", PaymentPages.kashCashUrl(r.origin, p), "amount_due", 0,
                    "intent_url", Json.str(Json.obj(data(), "kashcash"), "intent", "") + p.key));
        }
        Billing.Payment p = r.state.billing().payment(t);
        if (p == null || !Billing.KASH_CASH.equals(p.method) || !p.orderId.equals(o.id)) {
            throw Answer.fail(ERROR_PAYMENT_NOT_FOUND, r, "server_error_payment_not_found");
        }
        PaymentPages.settle(r.state, p);
        if (!Billing.Payment.PAID.equals(p.status)) {
            throw Answer.fail(ERROR_DECLINED, r, "server_error_payment_declined");
        }
        return Answer.ok(complete(r.state, o, Billing.KASH_CASH, p.coins));
    }

    /**
     * Pay-for-me: the order waits for the link's payer (getExternalPaymentStatus) and the tray is
     * emptied; the user owes nothing now (amount_due 0), the SMS text carries the amount.
     */
    private static Answer payForMe(Request r, User user, Order o, double due) {
        if ("1".equals(r.get("isContinuationPayment"))) {
            throw Answer.fail(ERROR_METHOD, r, "server_error_payment_method");
        }
        int ttl = Json.integer(Json.obj(Json.obj(r.state.general, "external_payment_content"), "settings"), "total_session_time", 300);
        Billing.Payment p = newPayment(r, o, Billing.PAY_FOR_ME, o.total, 0, ttl);
        o.externalKey = p.key;
        o.externalExpiresAt = p.expiresAt;
        o.placedAt = r.state.now();
        r.session.cart = new Cart();
        Map<String, Object> answer = orderAnswer(r.state, o);
        answer.put("external_payment", externalJson(r, o, p));
        return Answer.ok(answer);
    }

    private static Map<String, Object> externalJson(Request r, Order o, Billing.Payment p) {
        return Json.map("payment_link", PaymentPages.externalUrl(r.origin, p), "external_id", p.key,
                "time_left", Math.max(0, (p.expiresAt - r.state.now()) / 1000), "sms_message", r.t("server_pay_for_me_sms", Json.money(o.total)));
    }

    // endregion

    // region Bit

    private static Billing.Payment bitPayment(Request r, String key) {
        r.requireUser();
        Billing.Payment p = r.state.billing().payment(key);
        if (p == null || !Billing.BIT.equals(p.method)) {
            throw Answer.fail(ERROR_PAYMENT_NOT_FOUND, r, "server_error_payment_not_found");
        }
        return p;
    }

    /** payment_status 1 paid, 2 failed (declined, cancelled or expired), 0 still waiting for the Bit app. */
    private Answer getPaymentStatus(Request r) {
        Billing.Payment p = r.state.billing().payment(r.require("bit_payment_id"));
        r.requireUser();
        if (p == null) {
            throw Answer.fail(ERROR_PAYMENT_NOT_FOUND, r, "server_error_payment_not_found");
        }
        PaymentPages.settle(r.state, p);
        int status = Billing.Payment.PAID.equals(p.status) ? 1 : Billing.Payment.PENDING.equals(p.status) ? 0 : 2;
        return Answer.ok(Json.map("payment_status", status));
    }

    private Answer finishBitPayment(Request r) {
        Billing.Payment p = bitPayment(r, r.require("tokenId"));
        PaymentPages.settle(r.state, p);
        if (!Billing.Payment.PAID.equals(p.status)) {
            throw Answer.fail(ERROR_DECLINED, r, "server_error_payment_declined");
        }
        return Answer.ok(complete(r.state, r.state.orders.get(p.orderId), Billing.BIT, p.coins));
    }

    private Answer cancelBitPayment(Request r) {
        Billing.Payment p = bitPayment(r, r.require("bit_payment_id"));
        if (Billing.Payment.PAID.equals(p.status)) {
            throw Answer.fail(ERROR_ORDER_STATE, r, "server_error_payment_done");
        }
        p.status = Billing.Payment.CANCELLED;
        return Answer.ok(Json.map("mcmoney_balance", Integer.toString(r.requireUser().coinsBalance)));
    }

    // endregion

    /**
     * external_payment_status 1 awaiting, 3 approved (the order is paid), 4 declined, 5 expired
     * (the order is cancelled): the payer's answer is the test's PAY_FOR_ME switch (none by
     * default), the expiry the server's clock against the link's time.
     */
    private Answer getExternalPaymentStatus(Request r) {
        Order o = OrdersApi.userOrder(r, r.require("order_id"));
        Billing.Payment p = r.state.billing().payment(o.externalKey);
        if (p == null) {
            throw Answer.fail(ERROR_PAYMENT_NOT_FOUND, r, "server_error_payment_not_found");
        }
        if (o.externalStatus == 0) {
            PaymentPages.settle(r.state, p);
            if (Billing.Payment.PAID.equals(p.status)) {
                complete(r.state, o, Billing.PAY_FOR_ME, 0);
                o.externalStatus = 3;
            } else if (!Billing.Payment.PENDING.equals(p.status)) {
                o.externalStatus = Billing.Payment.EXPIRED.equals(p.status) ? 5 : 4;
                if (o.cancelledAt == 0) {
                    o.cancelledAt = r.state.now();
                }
            }
        }
        int status = o.externalStatus == 0 ? 1 : o.externalStatus;
        String[] keys = {"", "server_external_awaiting", "", "server_external_approved", "server_external_declined", "server_external_expired"};
        Map<String, Object> answer = orderAnswer(r.state, o);
        answer.putAll(externalJson(r, o, p));
        answer.put("external_payment_status", status);
        answer.put("time_left", status == 1 ? Math.max(0, (p.expiresAt - r.state.now()) / 1000) : 0);
        answer.put("content", Json.map("title", r.t(keys[status] + "_title"), "message", r.t(keys[status] + "_message"),
                "button", r.t("server_button_ok"), "icon", "", "personal_message", ""));
        String orderStatus = OrdersApi.status(r.state, o);
        answer.put("status", orderStatus);
        answer.put("tracker_status", "");
        answer.put("tracker_statusArr", Json.map("status", orderStatus, "store_id", o.storeId, "prepare_time", answer.get("prepare_time"),
                "mcdonalds_order_id", o.displayId, "estimated_delivery_time", answer.get("estimated_delivery_time")));
        return Answer.ok(answer);
    }
}
