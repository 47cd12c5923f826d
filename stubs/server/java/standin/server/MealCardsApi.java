// Stand-in for the app's backend: the saved payment means and meal-card methods of the stand-in server.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * getUserCards, editUserCard, removeToken, addMealsCard. A user's means are credit cards and PayPal
 * accounts (kept when a card or PayPal page payment is paid), meal cards and gift cards (added by
 * addMealsCard; kept only when saveCard is 1). The meal-card types, their fields and the gift-card
 * type ("12") are the general declaration's meal_cards_typesArr, which the app shows too.
 */
public final class MealCardsApi implements Api {
    public static final String CARD = "1";
    public static final String PAYPAL = "2";
    public static final String MEAL_CARD = "32";
    public static final String TYPE_GIFT_CARD = "12";
    public static final String TYPE_WALLET = "11";
    public static final String TYPE_CIBUS = "2";

    public static final int ERROR_CARD_FIELD = 8001;
    public static final int ERROR_CARD_TYPE = 8002;
    public static final int ERROR_CARD_NOT_FOUND = 8003;
    public static final int ERROR_CARD_TITLE = 8004;

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    @Override
    public void register(Registry registry) {
        registry.on("getUserCards", this::getUserCards);
        registry.on("editUserCard", this::editUserCard);
        registry.on("removeToken", this::removeToken);
        registry.on("addMealsCard", this::addMealsCard);
    }

    /** A saved payment means: a card or PayPal token, a meal card or a gift card. */
    public static final class Means {
        public final String id;
        /** "1" card, "2" PayPal, "32" meal or gift card. */
        public final String paymentId;
        /** For meal and gift cards: the meal_cards_typesArr id ("12" gift card) and the sub type sent with it. */
        public String typeId = "";
        public String subTypeId = "";
        public String title = "";
        public String mask = "";
        /** A gift card's code, by which the app pays with it. */
        public String code = "";
        /** Epoch ms after which the means is expired; 0 when it does not expire. */
        public long expiresAt;
        /** Shown in the user's lists; an unsaved meal or gift card serves only the payment it was added for. */
        public boolean saved;
        /** A card whose issuer asks for 3-D Secure on every payment. */
        public boolean threeDs;

        Means(String id, String paymentId) {
            this.id = id;
            this.paymentId = paymentId;
        }
    }

    /** Keeps a saved means for a user (a card or PayPal account a paid page took, or a test's own). */
    public static Means addSavedMeans(State st, User u, String paymentId, String title, String mask, long expiresAt) {
        Means m = new Means(st.nextId(), paymentId);
        m.title = title;
        m.mask = mask;
        m.expiresAt = expiresAt;
        m.saved = true;
        u.means.add(m);
        return m;
    }

    /** A means of the user by id, or a gift card by its code. */
    static Means means(User u, String idOrCode) {
        for (Means m : u.means) {
            if (m.id.equals(idOrCode) || !m.code.isEmpty() && m.code.equals(idOrCode)) {
                return m;
            }
        }
        return null;
    }

    /** The saved means of one kind as PaymentToken reads them: CARD, PAYPAL or MEAL_CARD (meal cards without gift cards). */
    public static List<Object> tokens(Request r, User u, String kind) {
        List<Object> l = new ArrayList<>();
        for (Means m : u.means) {
            if (!m.saved || !m.paymentId.equals(kind) || TYPE_GIFT_CARD.equals(m.typeId)) {
                continue;
            }
            l.add(Json.map("id", m.id, "title", m.title, "card_mask", m.mask, "image", "", "branch_features", 0,
                    "type_id", m.typeId, "sort_order", l.size() + 1, "is_expired", m.expiresAt > 0 && m.expiresAt < r.state.now()));
        }
        return l;
    }

    /** getPaymentOptions' mint_cards: the gift-card type and the user's saved gift cards by code (their balance is the card issuer's, not known here). */
    static Map<String, Object> mintCards(Request r, User u) {
        JsonObject type = type(r.state, TYPE_GIFT_CARD);
        Map<String, Object> cards = new java.util.LinkedHashMap<>();
        for (Means m : u.means) {
            if (m.saved && TYPE_GIFT_CARD.equals(m.typeId)) {
                cards.put(m.code, Json.map("code", m.code, "balance", "", "load_amount", "",
                        "expiration_date", m.expiresAt == 0 ? "" : DATE.format(Instant.ofEpochMilli(m.expiresAt).atZone(r.state.stores.zone()))));
            }
        }
        return Json.map("id", TYPE_GIFT_CARD, "sub_type_id", type == null ? "" : Json.str(type, "payment_type", ""), "cards", cards);
    }

    static JsonObject type(State st, String typeId) {
        JsonElement e = Json.obj(st.general, "meal_cards_typesArr").get(typeId);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    private Answer getUserCards(Request r) {
        User u = r.requireUser();
        return Answer.ok(Json.map("cardsArr", Json.map(CARD, tokens(r, u, CARD), PAYPAL, tokens(r, u, PAYPAL), MEAL_CARD, tokens(r, u, MEAL_CARD)),
                "user_cardArr", tokens(r, u, CARD)));
    }

    private static Means savedMeans(Request r, User u, String paymentId, String id) {
        Means m = means(u, id);
        if (m == null || !m.saved || !m.paymentId.equals(paymentId)) {
            throw Answer.fail(ERROR_CARD_NOT_FOUND, r, "server_error_card_not_found");
        }
        return m;
    }

    /** A new name for a saved card, PayPal account or meal card: answers that kind's list (itemsArr) and the meal cards. */
    private Answer editUserCard(Request r) {
        User u = r.requireUser();
        String paymentId = r.require("payment_id");
        Means m = savedMeans(r, u, paymentId, r.require("card_id"));
        String title = r.opt("title", "").trim();
        if (title.isEmpty()) {
            throw Answer.fail(ERROR_CARD_TITLE, r, "server_error_card_title");
        }
        m.title = title;
        return Answer.ok(Json.map("itemsArr", tokens(r, u, paymentId), "meal_cardsArr", tokens(r, u, MEAL_CARD)));
    }

    /** Removes a saved means; a payment still waiting on it is then declined when it is charged. */
    private Answer removeToken(Request r) {
        User u = r.requireUser();
        Means m = savedMeans(r, u, r.require("payment_id"), r.require("token_id"));
        u.means.remove(m);
        return Answer.ok(Json.map("user_cardArr", tokens(r, u, CARD), "meal_cardsArr", tokens(r, u, MEAL_CARD),
                "paypal_cardArr", tokens(r, u, PAYPAL)));
    }

    /**
     * A meal or gift card of a type in meal_cards_typesArr, its fields (fieldsArr[key], encrypted by
     * the app) checked against the type's fields: present, digits for a number field, within the
     * field's min_length and limit. Answers its card_id, by which doPayment pays with it.
     */
    private Answer addMealsCard(Request r) {
        User u = r.requireUser();
        String typeId = r.require("typeId");
        JsonObject type = type(r.state, typeId);
        if (type == null || TYPE_WALLET.equals(typeId)) {
            throw Answer.fail(ERROR_CARD_TYPE, r, "server_error_card_type");
        }
        Map<String, Object> sent = r.map("fieldsArr");
        String number = "";
        for (Map.Entry<String, JsonElement> e : Json.obj(type, "fieldsArr").entrySet()) {
            JsonObject field = e.getValue().getAsJsonObject();
            String key = Json.str(field, "key", "");
            Object raw = sent.get(key);
            String value = raw instanceof String ? r.state.decode(((String) raw).trim()) : null;
            value = value == null ? "" : value.trim();
            int limit = Json.integer(field, "limit", -1);
            boolean text = "TEXT".equals(Json.str(field, "type", ""));
            if (value.isEmpty() || !text && !value.matches("[0-9]+") || limit > 0 && value.length() > limit
                    || value.length() < Json.integer(field, "min_length", 1)) {
                throw Answer.fail(ERROR_CARD_FIELD, r, "server_error_card_field", Json.str(field, "title", key));
            }
            if (number.isEmpty()) {
                number = value;
            }
        }
        String mask = number.length() > 4 ? number.substring(number.length() - 4) : number;
        Means m = TYPE_GIFT_CARD.equals(typeId) ? means(u, number) : null;
        if (m == null) {
            m = new Means(r.state.nextId(), MEAL_CARD);
            m.typeId = typeId;
            m.subTypeId = r.opt("subTypeId", "");
            m.title = Json.str(type, "title", "");
            m.mask = mask;
            m.code = TYPE_GIFT_CARD.equals(typeId) ? number : "";
            u.means.add(m);
        }
        m.saved = m.saved || "1".equals(r.get("saveCard"));
        return Answer.ok(Json.map("card_id", m.id, "sms_validation", false, "meal_cardsArr", tokens(r, u, MEAL_CARD)));
    }
}
