// Stand-in for the app's backend: the menu and item builder methods of the stand-in server.
package standin.server;

import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * getStoreMenu, getItem, getItemInfo, addItem, addAdditionalItem, changeSize, setGrillOptions,
 * verifyItem. addItem opens a line in the builder; the additions, size and grill calls change it;
 * verifyItem checks its required choices and puts it (and count more units) in the tray.
 */
public final class MenuApi implements Api {
    @Override
    public void register(Registry registry) {
        registry.on("getStoreMenu", this::getStoreMenu);
        registry.on("getItem", r -> builderAnswer(r, CartApi.line(r, r.require("itemKey"))));
        registry.on("getItemInfo", r -> Answer.ok(r.state.menu.itemInfo(CartApi.line(r, r.require("itemKey")), r)));
        registry.on("addItem", this::addItem);
        registry.on("addAdditionalItem", this::addAdditionalItem);
        registry.on("changeSize", this::changeSize);
        registry.on("setGrillOptions", this::setGrillOptions);
        registry.on("verifyItem", this::verifyItem);
    }

    /** The menu of a store: categories, recommended, themed categories; the store's excluded items left out. */
    static Map<String, Object> menuData(Request r, JsonObject store) {
        MenuModel menu = r.state.menu;
        return Json.map("itemsArr", menu.menuTree(Json.strings(store, "menu_exclude")), "recommendedArr", menu.recommendedArr(),
                "theme_categoriesArr", menu.themedArr(r));
    }

    private Answer getStoreMenu(Request r) {
        String id = r.opt("storeId", r.session.storeId);
        JsonObject store = r.state.stores.get(id);
        if (store == null) {
            throw Answer.fail(Texts.ERROR_STORE_NOT_FOUND, r, "server_error_store_not_found");
        }
        return Answer.ok(menuData(r, store));
    }

    private static Answer builderAnswer(Request r, Cart.Line line) {
        Map<String, Object> data = r.state.menu.builderData(line);
        data.putAll(CartApi.cartData(r));
        return Answer.ok(data);
    }

    private Answer addItem(Request r) {
        MenuModel.Item item = CartApi.orderableItem(r, r.require("groupsStr"));
        Cart.Line line = r.state.menu.newLine(item, r.state.nextId());
        String size = r.get("size");
        if (size != null && !item.sizes.isEmpty()) {
            line.sizeKey = sizeKey(r, item, size);
        }
        line.label = r.opt("label", "");
        r.session.cart.add(line);
        return builderAnswer(r, line);
    }

    private static int sizeKey(Request r, MenuModel.Item item, String value) {
        try {
            int k = Integer.parseInt(value.trim());
            if (k >= 0 && k < item.sizes.size()) {
                return k;
            }
        } catch (NumberFormatException e) {
            // answered below
        }
        throw Answer.fail(Texts.ERROR_BAD_OPTION, r, "server_error_bad_option", value);
    }

    /**
     * additional_items[bundle][i][meitNubmer|groupsStr], [sub_condiment][bundle][condiment][condimentValue],
     * [condiment][c][condimentValue] (a condiment sent without a value is cleared).
     */
    private Answer addAdditionalItem(Request r) {
        Cart.Line line = CartApi.line(r, r.require("itemKey"));
        MenuModel menu = r.state.menu;
        MenuModel.Item item = menu.item(line);
        for (Map.Entry<String, Object> e : r.map("additional_items", "bundle").entrySet()) {
            Map<String, Object> b = asMap(e.getValue());
            int index = index(r, e.getKey(), item.bundles.size());
            String meit = str(b.get("meitNubmer"));
            if (meit.isEmpty()) {
                String group = str(b.get("groupsStr"));
                meit = group.substring(group.lastIndexOf('_') + 1);
            }
            if (MenuModel.option(item.bundles.get(index).options, meit) == null) {
                throw Answer.fail(Texts.ERROR_BAD_OPTION, r, "server_error_bad_option", meit);
            }
            menu.selectBundleOption(line, item, index, meit);
        }
        for (Map.Entry<String, Object> e : r.map("additional_items", "sub_condiment").entrySet()) {
            if ("null".equals(e.getKey())) {
                continue;
            }
            int bundle = index(r, e.getKey(), item.bundles.size());
            MenuModel.Option opt = MenuModel.option(item.bundles.get(bundle).options, line.bundles.getOrDefault(bundle, ""));
            if (opt == null) {
                throw Answer.fail(Texts.ERROR_REQUIRED_CHOICE, r, "server_error_required_choice", item.bundles.get(bundle).title);
            }
            for (Map.Entry<String, Object> c : asMap(e.getValue()).entrySet()) {
                if ("null".equals(c.getKey())) {
                    continue;
                }
                int cond = index(r, c.getKey(), opt.condiments.size());
                String value = str(asMap(c.getValue()).get("condimentValue"));
                if (MenuModel.option(opt.condiments.get(cond).options, value) == null) {
                    throw Answer.fail(Texts.ERROR_BAD_OPTION, r, "server_error_bad_option", value);
                }
                line.subCondiments.computeIfAbsent(bundle, k -> new LinkedHashMap<>()).put(cond, value);
            }
        }
        for (Map.Entry<String, Object> e : r.map("additional_items", "condiment").entrySet()) {
            int cond = index(r, e.getKey(), item.condiments.size());
            String value = str(asMap(e.getValue()).get("condimentValue"));
            if (value.isEmpty() || "null".equals(value)) {
                line.condiments.remove(cond);
            } else if (MenuModel.option(item.condiments.get(cond).options, value) == null) {
                throw Answer.fail(Texts.ERROR_BAD_OPTION, r, "server_error_bad_option", value);
            } else {
                line.condiments.put(cond, value);
            }
        }
        Map<String, Object> sizes = new LinkedHashMap<>();
        List<Object> options = menu.sizeOptions(item);
        for (int k = 0; k < options.size(); k++) {
            sizes.put(Integer.toString(k), options.get(k));
        }
        Map<String, Object> data = Json.map("item_key", line.key, "size_optionsArr", sizes, "itemArr", Json.map("MEIT_Size", line.sizeKey));
        data.putAll(CartApi.cartData(r));
        return Answer.ok(data);
    }

    private Answer changeSize(Request r) {
        Cart.Line line = CartApi.line(r, r.require("itemKey"));
        MenuModel.Item item = r.state.menu.item(line);
        if (item.sizes.isEmpty()) {
            throw Answer.fail(Texts.ERROR_BAD_OPTION, r, "server_error_bad_option", r.opt("newSize", ""));
        }
        line.sizeKey = sizeKey(r, item, r.require("newSize"));
        return Answer.ok(CartApi.cartData(r));
    }

    /** grill_items[main][CODE] = option code; grill_items[bundle][INDEX][CODE] for a bundle's chosen option. */
    private Answer setGrillOptions(Request r) {
        Cart.Line line = CartApi.line(r, r.require("itemKey"));
        MenuModel menu = r.state.menu;
        MenuModel.Item item = menu.item(line);
        setGrill(r, menu.grillSet(item.grill), r.map("grill_items", "main"), line.grill);
        for (Map.Entry<String, Object> e : r.map("grill_items", "bundle").entrySet()) {
            int b = index(r, e.getKey(), item.bundles.size());
            MenuModel.Option opt = MenuModel.option(item.bundles.get(b).options, line.bundles.getOrDefault(b, ""));
            if (opt == null) {
                throw Answer.fail(Texts.ERROR_REQUIRED_CHOICE, r, "server_error_required_choice", item.bundles.get(b).title);
            }
            setGrill(r, menu.grillSet(opt.grill), asMap(e.getValue()), line.bundleGrill.computeIfAbsent(b, k -> new LinkedHashMap<>()));
        }
        return Answer.ok(CartApi.cartData(r));
    }

    private static void setGrill(Request r, List<JsonObject> set, Map<String, Object> values, Map<String, Integer> into) {
        for (Map.Entry<String, Object> v : values.entrySet()) {
            JsonObject grill = null;
            for (JsonObject g : set) {
                if (Json.str(g, "code", "").equals(v.getKey())) {
                    grill = g;
                }
            }
            Integer code = null;
            try {
                code = Integer.valueOf(str(v.getValue()).trim());
            } catch (NumberFormatException e) {
                // answered below
            }
            if (grill == null || MenuModel.grillOption(grill, code) == null) {
                throw Answer.fail(Texts.ERROR_BAD_OPTION, r, "server_error_bad_option", v.getKey() + "=" + v.getValue());
            }
            into.put(v.getKey(), code);
        }
    }

    /** count is the number of units beyond the first (the app sends amount - 1). */
    private Answer verifyItem(Request r) {
        Cart.Line line = CartApi.line(r, r.require("itemKey"));
        MenuModel.Item item = r.state.menu.item(line);
        List<String> missing = r.state.menu.missingChoices(line, item);
        if (!missing.isEmpty()) {
            throw Answer.fail(Texts.ERROR_REQUIRED_CHOICE, r, "server_error_required_choice", String.join(", ", missing));
        }
        int extra = r.integer("count", 0);
        if (extra < 0 || extra + 1 > r.state.menu.maxDuplicate()) {
            throw Answer.fail(Texts.ERROR_AMOUNT, r, "server_error_amount", r.state.menu.maxDuplicate());
        }
        line.verified = true;
        List<Object> keys = new ArrayList<>();
        keys.add(line.key);
        for (int i = 0; i < extra; i++) {
            keys.add(r.session.cart.add(line.copy(r.state.nextId())).key);
        }
        Map<String, Object> data = CartApi.cartData(r);
        data.put("item_keysArr", keys);
        return Answer.ok(data);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
    }

    private static String str(Object o) {
        return o instanceof String ? (String) o : "";
    }

    private static int index(Request r, String key, int size) {
        try {
            int i = Integer.parseInt(key.trim());
            if (i >= 0 && i < size) {
                return i;
            }
        } catch (NumberFormatException e) {
            // answered below
        }
        throw Answer.fail(Texts.ERROR_BAD_OPTION, r, "server_error_bad_option", key);
    }
}
