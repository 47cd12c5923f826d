// Stand-in for the app's backend: the coins, wallet and punch card methods of the stand-in server.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * getUserMcMoney, getMcCoinsOrderDetails, getUserMcWallet, getPunchCards, addPunchCode,
 * getPunchCardTransferCode, transferPunch, addMcMoneyItem. Coins come from orders (OrdersApi), games, friends'
 * codes and rewards, each a credit that ends (Loyalty); the wallet is the user's loads less what
 * was paid from it. Punch cards (loyalty.json) fill by punch codes (each used once) and by
 * stickers friends send: a spare sticker (a second copy) becomes a transfer code, which a friend
 * redeems once before it ends (then the sticker goes back).
 */
public final class LoyaltyApi implements Api {
    public static final int ERROR_PUNCH_CODE_WRONG = 7101;
    public static final int ERROR_PUNCH_CODE_USED = 7102;
    public static final int ERROR_NO_SPARE_STICKER = 7103;
    public static final int ERROR_TRANSFER_CODE_WRONG = 7017;
    public static final int ERROR_TRANSFER_OWN_CODE = 7018;
    public static final int ERROR_TRANSFER_CODE_USED = 7019;
    public static final int ERROR_TRANSFER_CODE_EXPIRED = 7020;

    static final int ACTIVE = 1;
    static final int INACTIVE = 2;
    static final int IMPLEMENTED = 3;
    static final int PARTIALLY_IMPLEMENTED = 4;
    static final int EXPIRED = 5;

    @Override
    public void register(Registry registry) {
        registry.on("getUserMcMoney", this::getUserMcMoney);
        registry.on("getMcCoinsOrderDetails", this::getMcCoinsOrderDetails);
        registry.on("getUserMcWallet", this::getUserMcWallet);
        registry.on("getPunchCards", this::getPunchCards);
        registry.on("addPunchCode", this::addPunchCode);
        registry.on("getPunchCardTransferCode", this::getPunchCardTransferCode);
        registry.on("transferPunch", this::transferPunch);
        registry.on("addMcMoneyItem", this::addMcMoneyItem);
    }

    static JsonObject data(State st) {
        return st.loyalty.data("loyalty");
    }

    // region coins

    /**
     * A coin item (general.json mcmoney_linked_itemsArr: menu item -> its MEIT and price in coins) into
     * the builder, priced in coins; the coins go when the order is paid (CheckoutApi).
     */
    private Answer addMcMoneyItem(Request r) {
        User user = r.requireUser();
        String meit = r.require("meitNumber");
        JsonObject coinItem = Json.obj(r.state.general, "mcmoney_linked_itemsArr").entrySet().stream().map(e -> e.getValue().getAsJsonObject())
                .filter(i -> meit.equals(Json.str(i, "mcmoney_item_meit_number", ""))).findFirst().orElse(null);
        MenuModel.Item item = r.state.menu.byCode.values().stream().filter(i -> meit.equals(i.meit) && !i.isGroup()).findFirst().orElse(null);
        if (coinItem == null || item == null) {
            throw Answer.fail(Texts.ERROR_ITEM_NOT_FOUND, r, "server_error_item_not_found");
        }
        item = CartApi.orderableItem(r, item.groupStr);
        int coins = Json.integer(coinItem, "mcmoney_price", 0);
        int inCart = r.session.cart.verified().stream().mapToInt(l -> l.coins).sum();
        if (user.coinsBalance < inCart + coins) {
            throw Answer.fail(CheckoutApi.ERROR_NOT_ENOUGH_COINS, r, "server_error_not_enough_coins");
        }
        Cart.Line line = r.state.menu.newLine(item, r.state.nextId());
        line.coins = coins;
        r.session.cart.add(line);
        Map<String, Object> data = Json.map("itemArr", r.state.menu.builderData(line));
        data.putAll(CartApi.cartData(r));
        return Answer.ok(data);
    }

    /** The user's coins, the history brought in line with the balance first. */
    static Loyalty.Account coins(Request r, User user) {
        OrdersApi.userOrders(r.state, user);
        r.state.loyalty.reconcile(r.state, user);
        return r.state.loyalty.account(user.id);
    }

    static Map<String, Object> source(Request r, Loyalty.Credit c) {
        String title = c.source.isEmpty() ? "" : r.t(c.source);
        Order o = c.orderId == null ? null : r.state.orders.get(c.orderId);
        if (o != null && "server_coins_source_order".equals(c.source)) {
            title = title + " " + OrdersApi.storeName(r.state, o);
        }
        return Json.map("icon", "", "title", title.trim());
    }

    static int status(Loyalty.Credit c) {
        return c.isExpired() ? EXPIRED : c.spent == 0 ? ACTIVE : c.rest() == 0 ? IMPLEMENTED : PARTIALLY_IMPLEMENTED;
    }

    static int orderNumber(String orderId) {
        try {
            return orderId == null ? 0 : Integer.parseInt(orderId);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private Answer getUserMcMoney(Request r) {
        User user = r.requireUser();
        Loyalty.Account a = coins(r, user);
        List<Object> available = new ArrayList<>();
        List<Object> expired = new ArrayList<>();
        Map<String, Object> summaries = new LinkedHashMap<>();
        for (Loyalty.Credit c : a.credits) {
            Order o = c.orderId == null ? null : r.state.orders.get(c.orderId);
            Map<String, Object> m = Json.map("order_id", orderNumber(c.orderId), "amount", c.amount, "amount_spent", c.spent,
                    "status", status(c), "credit_status", status(c), "valid_from_ts", c.from / 1000, "valid_until_ts", c.until / 1000,
                    "store_name", o == null ? "" : OrdersApi.storeName(r.state, o), "source", source(r, c));
            (c.isExpired() ? expired : available).add(m);
            if (o != null) {
                @SuppressWarnings("unchecked")
                Map<String, Object> s = (Map<String, Object>) summaries.computeIfAbsent(o.id, k -> Json.map("amount_total", 0,
                        "order_id", orderNumber(o.id), "order_date", o.placedAt / 1000, "store_name", OrdersApi.storeName(r.state, o),
                        "sourceArr", new ArrayList<>()));
                s.put("amount_total", (Integer) s.get("amount_total") + c.amount);
                @SuppressWarnings("unchecked")
                List<Object> sources = (List<Object>) s.get("sourceArr");
                sources.add(detailsItem(r, c));
            }
        }
        List<Object> redemptions = new ArrayList<>();
        for (Order o : OrdersApi.userOrders(r.state, user)) {
            if (o.coinsSpent > 0 && o.cancelledAt == 0) {
                redemptions.add(Json.map("usage_order_id", orderNumber(o.id), "usage_ts", o.placedAt / 1000, "amount_spent", o.coinsSpent,
                        "source", Json.map("icon", "", "title", OrdersApi.storeName(r.state, o))));
            }
        }
        boolean infoPage = a.credits.isEmpty() && Json.bool(data(r.state), "coins_info_page_without_coins", false);
        return Answer.ok(Json.map("show_info_page", infoPage, "total", user.coinsBalance, "available_coins", available,
                "expired_coins", expired, "my_redemptions", redemptions, "order_summaries", summaries));
    }

    static Map<String, Object> detailsItem(Request r, Loyalty.Credit c) {
        return Json.map("amount", c.amount, "status", status(c), "valid_from_ts", c.from / 1000, "valid_until_ts", c.until / 1000,
                "source", source(r, c));
    }

    /** The coins of one order: credited (by the order, its game) or still to come. */
    private Answer getMcCoinsOrderDetails(Request r) {
        Order o = OrdersApi.userOrder(r, r.require("orderId"));
        User user = r.state.users.get(o.userId);
        Loyalty.Account a = coins(r, user);
        List<Object> sources = new ArrayList<>();
        int total = 0;
        for (Loyalty.Credit c : a.credits) {
            if (o.id.equals(c.orderId)) {
                sources.add(detailsItem(r, c));
                total += c.amount;
            }
        }
        if (!o.coinsCredited && o.cancelledAt == 0) {
            int coming = o.coinsEarned >= 0 ? o.coinsEarned : OrdersApi.coinsFor(r.state, o.total);
            sources.add(Json.map("amount", coming, "status", INACTIVE, "valid_from_ts", 0, "valid_until_ts", 0,
                    "source", Json.map("icon", "", "title", (r.t("server_coins_source_order") + " " + OrdersApi.storeName(r.state, o)).trim())));
            total += coming;
        }
        return Answer.ok(Json.map("sources", sources, "total", total));
    }

    // endregion

    // region wallet

    private Answer getUserMcWallet(Request r) {
        User user = r.requireUser();
        Loyalty.Account a = r.state.loyalty.account(user.id);
        long now = r.state.now();
        List<Object> balances = new ArrayList<>();
        List<Object> expired = new ArrayList<>();
        for (Loyalty.WalletLoad l : a.walletLoads) {
            Map<String, Object> m = Json.map("original_amount", Json.money(l.amount),
                    "expiration_date", OrdersApi.date(r.state, l.until, "dd.MM.yyyy"),
                    "source", Json.map("icon", "", "title", r.t(l.source)));
            (l.until > now ? balances : expired).add(m);
        }
        List<Object> usages = new ArrayList<>();
        for (Loyalty.WalletUsage u : a.walletUsages) {
            Order o = u.orderId == null ? null : r.state.orders.get(u.orderId);
            usages.add(Json.map("amount_spent", Json.money(u.amount),
                    "usage_text", u.text == null || u.text.isEmpty() ? OrdersApi.date(r.state, u.at, "dd.MM.yyyy HH:mm") : u.text,
                    "source", Json.map("icon", "", "title", o == null ? "" : OrdersApi.storeName(r.state, o)), "tag_name", ""));
        }
        JsonObject wallet = Json.obj(data(r.state), "wallet");
        return Answer.ok(Json.map(
                "content", Json.map("translations", r.state.texts.localize(Json.obj(wallet, "translations"), r.lang()),
                        "media", Json.obj(wallet, "media")),
                "total", Json.money(r.state.loyalty.walletBalance(r.state, user.id)),
                "balances", balances, "usages", usages, "expired", expired));
    }

    // endregion

    // region punch cards

    static List<JsonObject> sections(State st) {
        return Json.objects(Json.obj(data(st), "punch_cards"), "sections");
    }

    static JsonObject card(State st, String cardId) {
        for (JsonObject s : sections(st)) {
            for (JsonObject c : Json.objects(s, "cards")) {
                if (Json.str(c, "id", "").equals(cardId)) {
                    return c;
                }
            }
        }
        return null;
    }

    static JsonObject sectionOf(State st, String cardId) {
        for (JsonObject s : sections(st)) {
            for (JsonObject c : Json.objects(s, "cards")) {
                if (Json.str(c, "id", "").equals(cardId)) {
                    return s;
                }
            }
        }
        return null;
    }

    /** A card of several stickers fills with one of each; a card of one punch fills with total_punches of it. */
    static int current(JsonObject card, Loyalty.PunchProgress p) {
        if (p == null) {
            return 0;
        }
        List<JsonObject> punches = Json.objects(card, "punches");
        int n = 0;
        for (JsonObject punch : punches) {
            int count = p.counters.getOrDefault(Json.str(punch, "key", ""), 0);
            n += punches.size() > 1 ? Math.min(count, 1) : count;
        }
        return Math.min(n, Json.integer(card, "total_punches", 0));
    }

    static Loyalty.PunchProgress active(Loyalty.Account a, String cardId) {
        List<Loyalty.PunchProgress> l = a.punchCards.get(cardId);
        if (l == null || l.isEmpty() || l.get(l.size() - 1).completedAt > 0) {
            return null;
        }
        return l.get(l.size() - 1);
    }

    /** One punch of key on the user's active card of cardId (a new card when none); completes the card when full. */
    static void punch(State st, String userId, String cardId, String key) {
        Loyalty.Account a = st.loyalty.account(userId);
        JsonObject card = card(st, cardId);
        Loyalty.PunchProgress p = active(a, cardId);
        if (p == null) {
            p = new Loyalty.PunchProgress(st.nextId(), cardId, st.now());
            a.punchCards.computeIfAbsent(cardId, k -> new ArrayList<>()).add(p);
        }
        p.counters.merge(key, 1, Integer::sum);
        p.lastPunch.put(key, st.now());
        if (current(card, p) >= Json.integer(card, "total_punches", 0)) {
            p.completedAt = st.now();
            p.rewardCode = Json.str(Json.obj(card, "reward"), "code_prefix", "PC") + p.progressId;
            StandInServer.log("punch card " + cardId + " of user " + userId + " completed: reward code " + p.rewardCode);
        }
    }

    /** Transfer codes not redeemed in time: the sticker goes back to its sender. */
    static void returnExpired(State st) {
        long valid = Json.integer(Json.obj(data(st), "transfer"), "valid_hours", 48) * 3_600_000L;
        for (Loyalty.Transfer t : st.loyalty.transfers.values()) {
            if (t.usedBy == null && !t.returned && st.now() >= t.createdAt + valid) {
                t.returned = true;
                punch(st, t.fromUserId, t.cardId, t.punchKey);
            }
        }
    }

    static Map<String, Object> cardJson(Request r, JsonObject card, Loyalty.PunchProgress p) {
        String cardId = Json.str(card, "id", "");
        List<Object> punches = new ArrayList<>();
        int counter = 0;
        for (JsonObject punch : Json.objects(card, "punches")) {
            String key = Json.str(punch, "key", "");
            punches.add(Json.map("id", key, "punch_card_id", cardId, "punch_key", key, "punch_name", Json.str(punch, "name", ""),
                    "counter", p == null ? 0 : p.counters.getOrDefault(key, 0),
                    "last_punch", p == null ? 0 : p.lastPunch.getOrDefault(key, 0L) / 1000, "image", Json.str(punch, "image", "")));
            counter++;
        }
        JsonObject reward = Json.obj(card, "reward");
        boolean completed = p != null && p.completedAt > 0;
        long start = p == null ? r.state.now() : p.startedAt;
        long last = 0;
        if (p != null) {
            for (long t : p.lastPunch.values()) {
                last = Math.max(last, t);
            }
        }
        int days = Json.integer(reward, "days_to_use", 0);
        return Json.map(
                "punch_card_title", Json.str(card, "title", ""),
                "punch_card_id", cardId,
                "current_number_of_punches", current(card, p),
                "total_punches", Json.integer(card, "total_punches", counter),
                "is_history", completed,
                "display_as_equation", Json.bool(card, "display_as_equation", false),
                "reward_info", Json.map("is_rewarded", false, "is_completed", completed, "prize_type", Json.integer(reward, "prize_type", 0),
                        "code_prize", completed ? p.rewardCode : "", "days_to_use_until_expiration", days),
                "dates", Json.map("punch_card_available_until", (start + Json.integer(card, "available_days", 365) * 86_400_000L) / 1000,
                        "punch_card_rewarded_date", completed ? p.completedAt / 1000 : 0,
                        "punch_card_last_punch_date", last / 1000,
                        "punch_card_reward_code_expiration_date", completed ? (p.completedAt + days * 86_400_000L) / 1000 : 0),
                "media", Json.map("off_icon", "", "on_icon", "", "reward_off_icon", "", "reward_on_icon", ""),
                "progress_id", p == null ? 0 : orderNumber(p.progressId),
                "punches", punches);
    }

    private Answer getPunchCards(Request r) {
        User user = r.requireUser();
        returnExpired(r.state);
        Loyalty.Account a = r.state.loyalty.account(user.id);
        List<Object> allActive = new ArrayList<>();
        List<Object> allHistory = new ArrayList<>();
        List<Object> sections = new ArrayList<>();
        for (JsonObject s : sections(r.state)) {
            List<Object> active = new ArrayList<>();
            List<Object> history = new ArrayList<>();
            Map<String, Object> defaultCard = null;
            int completed = 0;
            int total = 0;
            int current = 0;
            for (JsonObject card : Json.objects(s, "cards")) {
                String cardId = Json.str(card, "id", "");
                Loyalty.PunchProgress open = active(a, cardId);
                for (Loyalty.PunchProgress p : a.punchCards.getOrDefault(cardId, new ArrayList<>())) {
                    if (p.completedAt > 0) {
                        history.add(cardJson(r, card, p));
                        completed++;
                    }
                }
                if (open != null) {
                    active.add(cardJson(r, card, open));
                }
                if (defaultCard == null) {
                    defaultCard = cardJson(r, card, null);
                    total = Json.integer(card, "total_punches", 0);
                    current = current(card, open);
                }
            }
            allActive.addAll(active);
            allHistory.addAll(history);
            sections.add(Json.map(
                    "section_name", Json.str(s, "name", ""),
                    "page_title", Json.str(s, "page_title", ""),
                    "is_transferable", Json.bool(s, "is_transferable", false),
                    "design_key", Json.str(s, "design_key", "regular"),
                    "general_info", Json.str(s, "general_info", ""),
                    "punch_cards", Json.map("active_punch_cards", active, "history_punch_cards", history,
                            "default_punch_card", defaultCard == null ? Json.map() : defaultCard),
                    "logo", Json.str(s, "logo", ""),
                    "punches_left", total - current,
                    "punch_cards_completed", completed,
                    "total_punch_cards", completed + active.size(),
                    "content_page_id", Json.integer(s, "content_page_id", 0),
                    "total_number_of_punches", total,
                    "current_number_of_punches", current,
                    "punch_code_popup_icon", Json.str(s, "punch_code_popup_icon", ""),
                    "punch_code_mode", Json.bool(s, "punch_code_mode", false)));
        }
        JsonObject info = Json.obj(Json.obj(data(r.state), "punch_cards"), "general_information");
        return Answer.ok(Json.map("active_punch_cards", allActive, "history_punch_cards", allHistory,
                "general_information", r.state.texts.localize(info, r.lang()), "punch_cardsArr", sections));
    }

    /** A punch code of loyalty.json: a wrong code and a code already used are refused. */
    private Answer addPunchCode(Request r) {
        User user = r.requireUser();
        String code = r.require("punch_code").trim().toUpperCase(java.util.Locale.ROOT);
        JsonObject codes = Json.obj(Json.obj(data(r.state), "punch_cards"), "codes");
        JsonElement e = codes.get(code);
        if (e == null || !e.isJsonObject()) {
            throw Answer.fail(ERROR_PUNCH_CODE_WRONG, r, "server_error_punch_code_wrong");
        }
        if (r.state.loyalty.usedPunchCodes.containsKey(code)) {
            throw Answer.fail(ERROR_PUNCH_CODE_USED, r, "server_error_punch_code_used");
        }
        JsonObject target = e.getAsJsonObject();
        r.state.loyalty.usedPunchCodes.put(code, user.id);
        punch(r.state, user.id, Json.str(target, "card", ""), Json.str(target, "punch_key", ""));
        return Answer.ok(null);
    }

    /** A spare copy (counter of 2 or more) of a sticker of a transferable card leaves the card as a code. */
    private Answer getPunchCardTransferCode(Request r) {
        User user = r.requireUser();
        String key = r.require("punch_key");
        String progressId = r.opt("progress_id", "");
        Loyalty.PunchProgress found = null;
        for (List<Loyalty.PunchProgress> l : r.state.loyalty.account(user.id).punchCards.values()) {
            for (Loyalty.PunchProgress p : l) {
                if (p.progressId.equals(progressId) || (progressId.isEmpty() || "0".equals(progressId)) && p.completedAt == 0) {
                    if (p.counters.getOrDefault(key, 0) >= 2 && Json.bool(sectionOf(r.state, p.cardId), "is_transferable", false)) {
                        found = p;
                    }
                }
            }
        }
        if (found == null) {
            throw Answer.fail(ERROR_NO_SPARE_STICKER, r, "server_error_no_spare_sticker");
        }
        found.counters.merge(key, -1, Integer::sum);
        int length = Json.integer(Json.obj(data(r.state), "transfer"), "code_length", 8);
        String code;
        do {
            code = EngagementApi.code(r.state, length);
        } while (r.state.loyalty.transfers.containsKey(code));
        r.state.loyalty.transfers.put(code, new Loyalty.Transfer(user.id, found.cardId, key, r.state.now()));
        return Answer.ok(Json.map("transfer_code", code));
    }

    private Answer transferPunch(Request r) {
        User user = r.requireUser();
        returnExpired(r.state);
        String code = r.opt("transfer_code", "").trim().toUpperCase(java.util.Locale.ROOT);
        Loyalty.Transfer t = r.state.loyalty.transfers.get(code);
        if (t == null) {
            throw Answer.fail(ERROR_TRANSFER_CODE_WRONG, r, "server_error_transfer_code_wrong");
        }
        if (t.fromUserId.equals(user.id)) {
            throw Answer.fail(ERROR_TRANSFER_OWN_CODE, r, "server_error_transfer_own_code");
        }
        if (t.usedBy != null) {
            throw Answer.fail(ERROR_TRANSFER_CODE_USED, r, "server_error_transfer_code_used");
        }
        if (t.returned) {
            throw Answer.fail(ERROR_TRANSFER_CODE_EXPIRED, r, "server_error_transfer_code_expired");
        }
        t.usedBy = user.id;
        punch(r.state, user.id, t.cardId, t.punchKey);
        return Answer.ok(null);
    }

    // endregion
}
