// Stand-in for the app's backend: the cart (tray) of a session of the stand-in server.
package standin.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lines keyed by item_key. addItem creates a line being built (not verified); verifyItem puts it in
 * the tray. Only verified lines count, show and are priced in the totals (MenuModel.cartArr).
 */
public final class Cart {
    public final Map<String, Line> lines = new LinkedHashMap<>();
    public double deliveryFee;
    public double tip;
    /** The delivery address and future time slot of this order (DeliveryApi). */
    public String addressId;
    public String timeSlot;
    /** The cart as the last verifyCart answered it, and the order its payment made (CheckoutApi). */
    public String verifiedSnapshot;
    public String orderId;
    int nextSort;

    /** Adds a line at the end of the tray's order. */
    public Line add(Line line) {
        line.sort = ++nextSort;
        lines.put(line.key, line);
        return line;
    }

    public List<Line> verified() {
        List<Line> l = new ArrayList<>();
        for (Line line : lines.values()) {
            if (line.verified) {
                l.add(line);
            }
        }
        return l;
    }

    public Line line(String key) {
        return lines.get(key);
    }

    /** One unit of an item as the builder set it up: the item, its size and its chosen additions. */
    public static final class Line {
        public static final String KIND_ITEM = "item";
        public static final String KIND_SOLDIER = "soldier";
        /** A coupon or benefit line: a fixed amount (negative), its source in ref ("coupon:CODE", "benefit:ID:ITEM_KEY"). */
        public static final String KIND_DISCOUNT = "discount";

        public final String key;
        public String kind = KIND_ITEM;
        /** The menu item's group path, "category_group[_group…]". */
        public String groupStr = "";
        public int sizeKey;
        public String label = "";
        public boolean verified;
        public int sort;
        public double amount;
        public String ref;
        /** Coins this unit costs instead of money (addMcMoneyItem); paid with the order. */
        public int coins;
        /** Bundle index -> chosen option (MEIT number). */
        public final Map<Integer, String> bundles = new LinkedHashMap<>();
        /** Bundle index -> condiment index of the chosen option -> chosen sub-condiment (MEIT number). */
        public final Map<Integer, Map<Integer, String>> subCondiments = new LinkedHashMap<>();
        /** Condiment index -> chosen option (MEIT number). */
        public final Map<Integer, String> condiments = new LinkedHashMap<>();
        /** Grill condiment code -> option code, for the main item. */
        public final Map<String, Integer> grill = new LinkedHashMap<>();
        /** Bundle index -> grill condiment code -> option code, for the chosen bundle options. */
        public final Map<Integer, Map<String, Integer>> bundleGrill = new LinkedHashMap<>();

        Line(String key) {
            this.key = key;
        }

        /** A copy under a new key (duplicateItem, verifyItem's extra units). */
        Line copy(String newKey) {
            Line c = new Line(newKey);
            c.kind = kind;
            c.groupStr = groupStr;
            c.sizeKey = sizeKey;
            c.label = label;
            c.verified = verified;
            c.amount = amount;
            c.ref = ref;
            c.coins = coins;
            c.bundles.putAll(bundles);
            subCondiments.forEach((k, v) -> c.subCondiments.put(k, new LinkedHashMap<>(v)));
            c.condiments.putAll(condiments);
            c.grill.putAll(grill);
            bundleGrill.forEach((k, v) -> c.bundleGrill.put(k, new LinkedHashMap<>(v)));
            return c;
        }
    }
}
