// Stand-in for the app's backend: the tray methods of the stand-in server.
package standin.server;

import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * removeItem, duplicateItem, emptyCart, verifyCart; every answer carries the whole cart with the
 * totals the server computes (MenuModel.cartArr). Also the checks the menu methods share.
 */
public final class CartApi implements Api {
    @Override
    public void register(Registry registry) {
        registry.on("removeItem", this::removeItem);
        registry.on("duplicateItem", this::duplicateItem);
        registry.on("emptyCart", this::emptyCart);
        registry.on("verifyCart", this::verifyCart);
    }

    /** {"cartArr": …} */
    static Map<String, Object> cartData(Request r) {
        return Json.map("cartArr", r.state.menu.cartArr(r.session, r));
    }

    /** The session's store, or the no-store error answer. */
    static JsonObject store(Request r) {
        JsonObject store = r.state.stores.get(r.session.storeId);
        if (store == null) {
            throw Answer.fail(Texts.ERROR_NO_STORE, r, "server_error_no_store");
        }
        return store;
    }

    /** An item the session's order may take: found, not a group, sold at the store and for the order type. */
    static MenuModel.Item orderableItem(Request r, String groupStr) {
        JsonObject store = store(r);
        MenuModel.Item item = r.state.menu.find(groupStr);
        if (item == null || item.isGroup() || Json.strings(store, "menu_exclude").contains(item.code)) {
            throw Answer.fail(Texts.ERROR_ITEM_NOT_FOUND, r, "server_error_item_not_found");
        }
        if (!item.availableFor(r.session.customerChannel)) {
            throw Answer.fail(Texts.ERROR_ORDER_TYPE, r, "server_error_item_order_type", item.title);
        }
        return item;
    }

    /** A line of the session's cart by item_key, or the not-in-cart error answer. */
    static Cart.Line line(Request r, String key) {
        Cart.Line line = r.session.cart.line(key);
        if (line == null || !Cart.Line.KIND_ITEM.equals(line.kind)) {
            throw Answer.fail(Texts.ERROR_NOT_IN_CART, r, "server_error_not_in_cart");
        }
        return line;
    }

    /** The keys of one comma-separated "itemKey". */
    private Answer removeItem(Request r) {
        List<String> removed = new ArrayList<>();
        for (String key : r.require("itemKey").split(",")) {
            Cart.Line line = r.session.cart.lines.remove(key.trim());
            if (line != null) {
                removed.add(line.key);
                if (Cart.Line.KIND_SOLDIER.equals(line.kind)) {
                    r.session.soldier = false;
                }
            }
        }
        if (removed.isEmpty()) {
            throw Answer.fail(Texts.ERROR_NOT_IN_CART, r, "server_error_not_in_cart");
        }
        return Answer.ok(cartData(r));
    }

    /** count more units of a tray line, each its own line; answers the last one as the builder shows it. */
    private Answer duplicateItem(Request r) {
        Cart.Line line = line(r, r.require("itemKey"));
        int count = r.integer("count", 1);
        int max = r.state.menu.maxDuplicate();
        if (count < 1 || count > max) {
            throw Answer.fail(Texts.ERROR_AMOUNT, r, "server_error_amount", max);
        }
        List<Object> keys = new ArrayList<>();
        Cart.Line copy = line;
        for (int i = 0; i < count; i++) {
            copy = r.session.cart.add(line.copy(r.state.nextId()));
            keys.add(copy.key);
        }
        Map<String, Object> data = r.state.menu.builderData(copy);
        data.put("new_item_key_array", Json.indexed(keys));
        data.putAll(cartData(r));
        return Answer.ok(data);
    }

    /** force=1 starts a new order (store, order type, packing, car and discount go too); else only the lines go. */
    private Answer emptyCart(Request r) {
        if ("1".equals(r.get("force"))) {
            r.session.resetOrder();
        } else {
            r.session.cart.lines.clear();
            r.session.soldier = false;
        }
        return Answer.ok(cartData(r));
    }

    /** Before payment: a store that is open now and at least one item in the tray; then CheckoutApi's checks. */
    private Answer verifyCart(Request r) {
        JsonObject store = store(r);
        if (!r.state.stores.isOpen(store, r.state.now())) {
            throw Answer.fail(Texts.ERROR_STORE_CLOSED, r, "server_error_store_closed", Json.str(store, "name", ""));
        }
        boolean hasItem = r.session.cart.verified().stream().anyMatch(l -> Cart.Line.KIND_ITEM.equals(l.kind));
        if (!hasItem) {
            throw Answer.fail(Texts.ERROR_CART_EMPTY, r, "server_error_cart_empty");
        }
        return CheckoutApi.verified(r);
    }
}
