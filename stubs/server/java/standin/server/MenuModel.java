// Stand-in for the app's backend: the menu, item builder and cart pricing of the stand-in server (menu.json).
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Categories of items; an item is a group (it has items) or a product with its price, sizes (extra
 * price per size), meal bundles (one option each, some with sub-condiments or grill options),
 * condiments and grill options. Renders the menu tree, the item builder's item and the cart, and
 * prices every line from these data.
 */
public final class MenuModel {
    final JsonObject data;
    final List<Category> categories = new ArrayList<>();
    final Map<String, Item> byGroupStr = new LinkedHashMap<>();
    final Map<String, Item> byCode = new LinkedHashMap<>();

    MenuModel(JsonObject data) {
        this.data = data;
        for (JsonObject c : Json.objects(data, "categories")) {
            Category cat = new Category();
            cat.id = Json.str(c, "id", "");
            cat.title = Json.str(c, "title", "");
            cat.subtitle = Json.str(c, "sub_title", "");
            cat.sort = Json.integer(c, "sort", 0);
            cat.unavailableOrderTypes = Json.integer(c, "unavailable_order_types", 0);
            for (JsonObject i : Json.objects(c, "items")) {
                cat.items.add(item(i, cat, new ArrayList<>()));
            }
            categories.add(cat);
        }
    }

    public String currency() {
        return Json.str(data, "currency", "");
    }

    public int maxDuplicate() {
        return Json.integer(data, "max_of_duplicate", 9);
    }

    // region model

    static final class Category {
        String id;
        String title;
        String subtitle;
        int sort;
        int unavailableOrderTypes;
        final List<Item> items = new ArrayList<>();
    }

    public static final class Item {
        String code;
        String meit;
        String title;
        String subtitle;
        String template;
        double price;
        int unavailableOrderTypes;
        int sort;
        int label;
        String grill;
        final List<JsonObject> sizes = new ArrayList<>();
        final List<Bundle> bundles = new ArrayList<>();
        final List<Condiment> condiments = new ArrayList<>();
        final List<Item> items = new ArrayList<>();
        Category category;
        /** Group codes from the category down to this item. */
        List<String> path;
        String groupStr;

        public boolean isGroup() {
            return !items.isEmpty();
        }

        /** Available for an order type (a channel bit) unless every bit of it is marked unavailable. */
        public boolean availableFor(int channel) {
            int na = unavailableOrderTypes | category.unavailableOrderTypes;
            return channel == 0 || (na & channel) != channel;
        }

        int defaultSize() {
            for (int k = 0; k < sizes.size(); k++) {
                if (Json.bool(sizes.get(k), "default", false)) {
                    return k;
                }
            }
            return 0;
        }
    }

    static final class Bundle {
        String id;
        String title;
        String subtitle;
        String slot;
        String defaultMeit;
        final List<Option> options = new ArrayList<>();
    }

    static final class Condiment {
        String id;
        String title;
        String subtitle;
        String slot;
        String defaultMeit;
        boolean required;
        final List<Option> options = new ArrayList<>();
    }

    static final class Option {
        String meit;
        double extra;
        String grill;
        final List<Condiment> condiments = new ArrayList<>();
    }

    private Item item(JsonObject o, Category cat, List<String> parentPath) {
        Item it = new Item();
        it.code = Json.str(o, "code", "");
        it.meit = Json.str(o, "meit", "");
        it.title = Json.str(o, "title", productName(it.meit));
        it.subtitle = Json.str(o, "sub_title", Json.str(product(it.meit), "description", ""));
        it.template = Json.str(o, "template", "");
        it.price = Json.num(o, "price", 0);
        it.unavailableOrderTypes = Json.integer(o, "unavailable_order_types", 0);
        it.sort = Json.integer(o, "sort", 0);
        it.label = Json.integer(o, "label", 0);
        it.grill = Json.str(o, "grill", null);
        it.category = cat;
        it.path = new ArrayList<>(parentPath);
        it.path.add(it.code);
        it.groupStr = cat.id + "_" + String.join("_", it.path);
        String sizes = Json.str(o, "sizes", null);
        if (sizes != null) {
            it.sizes.addAll(Json.objects(Json.obj(data, "sizes"), sizes));
        }
        for (JsonObject b : Json.objects(o, "bundles")) {
            Bundle bundle = new Bundle();
            bundle.id = Json.str(b, "id", "");
            bundle.title = Json.str(b, "title", "");
            bundle.subtitle = Json.str(b, "sub_title", "");
            bundle.slot = Json.str(b, "slot", "");
            bundle.defaultMeit = Json.str(b, "default", null);
            bundle.options.addAll(options(b));
            it.bundles.add(bundle);
        }
        it.condiments.addAll(condiments(o));
        for (JsonObject child : Json.objects(o, "items")) {
            it.items.add(item(child, cat, it.path));
        }
        if (it.isGroup() && !o.has("price")) {
            it.price = it.items.stream().mapToDouble(c -> c.price).min().orElse(0);
        }
        byGroupStr.put(it.groupStr, it);
        byCode.put(it.code, it);
        return it;
    }

    private List<Condiment> condiments(JsonObject o) {
        List<Condiment> l = new ArrayList<>();
        for (JsonObject c : Json.objects(o, "condiments")) {
            Condiment cond = new Condiment();
            cond.id = Json.str(c, "id", "");
            cond.title = Json.str(c, "title", "");
            cond.subtitle = Json.str(c, "sub_title", "");
            cond.slot = Json.str(c, "slot", "");
            cond.defaultMeit = Json.str(c, "default", null);
            cond.required = Json.bool(c, "required", false);
            cond.options.addAll(options(c));
            l.add(cond);
        }
        return l;
    }

    private List<Option> options(JsonObject o) {
        List<Option> l = new ArrayList<>();
        for (JsonObject p : Json.objects(o, "options")) {
            Option opt = new Option();
            opt.meit = Json.str(p, "meit", "");
            opt.extra = Json.num(p, "extra", 0);
            opt.grill = Json.str(p, "grill", null);
            opt.condiments.addAll(condiments(p));
            l.add(opt);
        }
        return l;
    }

    public JsonObject product(String meit) {
        return Json.obj(Json.obj(data, "products"), meit);
    }

    public String productName(String meit) {
        return Json.str(product(meit), "name", "");
    }

    List<JsonObject> grillSet(String name) {
        return name == null ? new ArrayList<>() : Json.objects(Json.obj(data, "grill"), name);
    }

    static Option option(List<Option> options, String meit) {
        for (Option o : options) {
            if (o.meit.equals(meit)) {
                return o;
            }
        }
        return null;
    }

    /** The item a group string names ("category_group[_group…]"); a path the menu lacks falls back to its last code. */
    public Item find(String groupStr) {
        if (groupStr == null) {
            return null;
        }
        Item it = byGroupStr.get(groupStr);
        if (it == null) {
            String[] parts = groupStr.split("_");
            it = byCode.get(parts[parts.length - 1]);
        }
        return it;
    }

    public Item item(Cart.Line line) {
        return find(line.groupStr);
    }

    // endregion

    // region lines and prices

    /** A new line of an item with its defaults: the default size, preset bundle and condiment options and grill values. */
    public Cart.Line newLine(Item item, String key) {
        Cart.Line line = new Cart.Line(key);
        line.groupStr = item.groupStr;
        line.sizeKey = item.sizes.isEmpty() ? 0 : item.defaultSize();
        for (int b = 0; b < item.bundles.size(); b++) {
            Bundle bundle = item.bundles.get(b);
            String preset = bundle.defaultMeit != null ? bundle.defaultMeit
                    : bundle.options.size() == 1 ? bundle.options.get(0).meit : null;
            if (preset != null) {
                selectBundleOption(line, item, b, preset);
            }
        }
        for (int c = 0; c < item.condiments.size(); c++) {
            Condiment cond = item.condiments.get(c);
            if (cond.defaultMeit != null) {
                line.condiments.put(c, cond.defaultMeit);
            }
        }
        for (JsonObject g : grillSet(item.grill)) {
            line.grill.put(Json.str(g, "code", ""), Json.integer(g, "default", 1));
        }
        return line;
    }

    /** Chooses a bundle option; its sub-condiments and grill values start from their defaults. */
    public void selectBundleOption(Cart.Line line, Item item, int bundleIndex, String meit) {
        Bundle bundle = item.bundles.get(bundleIndex);
        Option opt = option(bundle.options, meit);
        if (opt == null) {
            throw new IllegalArgumentException(meit);
        }
        if (meit.equals(line.bundles.get(bundleIndex))) {
            return;
        }
        line.bundles.put(bundleIndex, meit);
        Map<Integer, String> subs = new LinkedHashMap<>();
        for (int c = 0; c < opt.condiments.size(); c++) {
            if (opt.condiments.get(c).defaultMeit != null) {
                subs.put(c, opt.condiments.get(c).defaultMeit);
            }
        }
        line.subCondiments.put(bundleIndex, subs);
        Map<String, Integer> grill = new LinkedHashMap<>();
        for (JsonObject g : grillSet(opt.grill)) {
            grill.put(Json.str(g, "code", ""), Json.integer(g, "default", 1));
        }
        line.bundleGrill.put(bundleIndex, grill);
    }

    /** The choices still missing (bundle, its sub-condiments, required condiments), as their titles. */
    public List<String> missingChoices(Cart.Line line, Item item) {
        List<String> missing = new ArrayList<>();
        for (int b = 0; b < item.bundles.size(); b++) {
            Bundle bundle = item.bundles.get(b);
            Option opt = option(bundle.options, line.bundles.getOrDefault(b, ""));
            if (opt == null) {
                missing.add(bundle.title);
                continue;
            }
            Map<Integer, String> subs = line.subCondiments.getOrDefault(b, new LinkedHashMap<>());
            for (int c = 0; c < opt.condiments.size(); c++) {
                if (option(opt.condiments.get(c).options, subs.getOrDefault(c, "")) == null) {
                    missing.add(opt.condiments.get(c).title);
                }
            }
        }
        for (int c = 0; c < item.condiments.size(); c++) {
            Condiment cond = item.condiments.get(c);
            if (cond.required && option(cond.options, line.condiments.getOrDefault(c, "")) == null) {
                missing.add(cond.title);
            }
        }
        return missing;
    }

    static double grillExtra(List<JsonObject> set, Map<String, Integer> chosen) {
        double extra = 0;
        for (JsonObject g : set) {
            JsonObject opt = grillOption(g, chosen.get(Json.str(g, "code", "")));
            extra += Json.num(opt, "extra", 0);
        }
        return extra;
    }

    static JsonObject grillOption(JsonObject grill, Integer code) {
        if (code == null) {
            return null;
        }
        for (JsonObject o : Json.objects(grill, "options")) {
            if (Json.str(o, "code", "").equals(code.toString())) {
                return o;
            }
        }
        return null;
    }

    /** The price of one unit: item price, size, bundle options with their sub-condiments and grill, condiments, grill. */
    public double unitPrice(Cart.Line line) {
        Item item = item(line);
        if (item == null || line.coins > 0) {
            return 0;
        }
        double price = item.price + sizeExtra(item, line.sizeKey) + grillExtra(grillSet(item.grill), line.grill);
        for (Map.Entry<Integer, String> b : line.bundles.entrySet()) {
            Option opt = option(item.bundles.get(b.getKey()).options, b.getValue());
            if (opt == null) {
                continue;
            }
            price += opt.extra + grillExtra(grillSet(opt.grill), line.bundleGrill.getOrDefault(b.getKey(), new LinkedHashMap<>()));
            for (Map.Entry<Integer, String> s : line.subCondiments.getOrDefault(b.getKey(), new LinkedHashMap<>()).entrySet()) {
                if (s.getKey() < opt.condiments.size()) {
                    Option so = option(opt.condiments.get(s.getKey()).options, s.getValue());
                    price += so == null ? 0 : so.extra;
                }
            }
        }
        for (Map.Entry<Integer, String> c : line.condiments.entrySet()) {
            Option co = option(item.condiments.get(c.getKey()).options, c.getValue());
            price += co == null ? 0 : co.extra;
        }
        return Json.round(price);
    }

    static double sizeExtra(Item item, int sizeKey) {
        return sizeKey >= 0 && sizeKey < item.sizes.size() ? Json.num(item.sizes.get(sizeKey), "extra", 0) : 0;
    }

    /** The sum of the verified item lines, before the discount. */
    public double itemsTotal(Cart cart) {
        double sum = 0;
        for (Cart.Line l : cart.verified()) {
            if (Cart.Line.KIND_ITEM.equals(l.kind)) {
                sum += unitPrice(l);
            }
        }
        return Json.round(sum);
    }

    /** The soldier discount: a share of the items' total, as a negative amount. */
    public double soldierDiscount(Cart cart, double percent) {
        return -Json.round(itemsTotal(cart) * percent / 100);
    }

    public double linePrice(Cart.Line line, Cart cart, double soldierPercent) {
        if (Cart.Line.KIND_DISCOUNT.equals(line.kind)) {
            return line.amount;
        }
        return Cart.Line.KIND_SOLDIER.equals(line.kind) ? soldierDiscount(cart, soldierPercent) : unitPrice(line);
    }

    // endregion

    // region rendering

    /** The menu tree (itemsArr of setStore and getStoreMenu): category id -> category, item code -> item. */
    public Map<String, Object> menuTree(List<String> excluded) {
        Map<String, Object> cats = new LinkedHashMap<>();
        for (Category c : categories) {
            Map<String, Object> items = new LinkedHashMap<>();
            for (Item i : c.items) {
                if (!excluded.contains(i.code)) {
                    items.put(i.code, menuItem(i, excluded));
                }
            }
            cats.put(c.id, Json.map("id", c.id, "title", c.title, "sub_title", c.subtitle, "image", "",
                    "PickUpChannel_NA", c.unavailableOrderTypes, "sort", c.sort, "itemsArr", items));
        }
        return cats;
    }

    private Map<String, Object> menuItem(Item i, List<String> excluded) {
        List<Object> children = new ArrayList<>();
        for (Item c : i.items) {
            if (!excluded.contains(c.code)) {
                children.add(menuItem(c, excluded));
            }
        }
        List<Object> grill = new ArrayList<>();
        for (JsonObject g : grillSet(i.grill)) {
            Map<String, Object> gj = grillJson(g);
            // the menu tree's reader takes sort_order as a number, the item builder's as text
            gj.put("sort_order", Json.integer(g, "sort", 0));
            grill.add(gj);
        }
        // G1 is the category, then the group codes above the item (getFullGroup rebuilds the group string from them)
        String g2 = i.path.size() >= 2 ? i.path.get(0) : "0";
        String g3 = i.path.size() == 2 ? i.code : i.path.size() >= 3 ? i.path.get(1) : "0";
        return Json.map(
                "G1", Integer.parseInt(i.category.id), "G2", Integer.parseInt(g2), "G3", Integer.parseInt(g3),
                "title", i.title, "sub_title", i.subtitle,
                "MEIT_Number", i.meit, "MEIT_Name", i.title,
                "Price_McMoney", "", "is_mcmoney_item", false,
                "PickUpChannel_NA", i.unavailableOrderTypes, "sort", i.sort, "image", "",
                "GroupCode", i.code, "GroupName", i.title,
                "GrillsDefualt", "", "Icons", "", "Template", i.template, "MEIT_WithAddition", "",
                "price", i.price, "label", i.label,
                "itemsArr", children, "grill_optionsArr", grill);
    }

    /** recommendedArr: the recommended category with the MEIT numbers of its items. */
    public Map<String, Object> recommendedArr() {
        JsonObject r = Json.obj(data, "recommended");
        return Json.map("id", Json.str(r, "id", "999"), "title", Json.str(r, "title", ""), "sub_title", Json.str(r, "sub_title", ""),
                "image", "", "sort", Integer.toString(Json.integer(r, "sort", 0)), "meit_number_arr", Json.strings(r, "meits"),
                "itemsArr", new LinkedHashMap<>());
    }

    /**
     * theme_categoriesArr ("@key" texts translated); each theme's sound is served by the stand-in's media path,
     * named relative to the general declaration's media_server, which the app puts before it.
     */
    public List<Object> themedArr(Request r) {
        List<Object> l = new ArrayList<>();
        for (JsonElement e : Json.arr(data, "themed")) {
            JsonObject t = r.state.texts.localize(e, r.lang()).getAsJsonObject();
            String sound = Json.str(t, "sound", "");
            l.add(Json.map("category_id", Json.integer(t, "category_id", 0), "title", Json.str(t, "title", ""),
                    "subtitle", Json.str(t, "subtitle", ""), "is_hierarchy", Json.bool(t, "is_hierarchy", false),
                    "show_play_button", !sound.isEmpty(), "music_on_button_text", Json.str(t, "music_on", ""),
                    "music_off_button_text", Json.str(t, "music_off", ""), "show_animation", false, "animation", "",
                    "logo", "", "audio_url", sound));
        }
        return l;
    }

    private Map<String, Object> grillJson(JsonObject g) {
        String code = Json.str(g, "code", "");
        Map<String, Object> options = new LinkedHashMap<>();
        int s = 0;
        for (JsonObject o : Json.objects(g, "options")) {
            String oc = Json.str(o, "code", "");
            options.put(oc, Json.map("condiment_code", code, "option_code", oc, "option_title", Json.str(o, "title", ""),
                    "extra_price", Json.num(o, "extra", 0), "sort_order", Integer.toString(++s)));
        }
        return Json.map("title", Json.str(g, "title", ""), "type_id", Json.str(g, "type", "1"), "condiment_code", code,
                "default_value", Json.integer(g, "default", 1), "screenNumber", Json.str(g, "screen", "1"),
                "sort_order", Integer.toString(Json.integer(g, "sort", 0)), "image", "", "optionsArr", options);
    }

    private Map<String, Object> grillSetJson(String set) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (JsonObject g : grillSet(set)) {
            m.put(Json.str(g, "code", ""), grillJson(g));
        }
        return m;
    }

    private Map<String, Object> condimentJson(Condiment c, String selected, String key) {
        List<Object> options = new ArrayList<>();
        Map<String, Object> indexed = new LinkedHashMap<>();
        int i = 0;
        for (Option o : c.options) {
            Map<String, Object> oj = Json.map("item_id", o.meit, "title", productName(o.meit), "image", "", "extra_money", o.extra);
            options.add(oj);
            indexed.put(Integer.toString(i++), oj);
        }
        return Json.map("id", c.id, "MEIM_AddChangeName", c.title, "MEIM_Subtitle", c.subtitle, "in_cart", "1",
                "item_key", key, "MEIC_Continer", c.slot, "MEIS_MEIM_ID", c.id, "optionsArr", options,
                "itemArr", Json.map("MEIT_Number", selected == null ? "" : selected));
    }

    /** The sizes as SizeOption reads them; size_key is the position, as the app's builder indexes by it. */
    public List<Object> sizeOptions(Item item) {
        List<Object> l = new ArrayList<>();
        for (int k = 0; k < item.sizes.size(); k++) {
            JsonObject s = item.sizes.get(k);
            l.add(Json.map("price", Json.num(s, "extra", 0), "size", Json.str(s, "size", ""), "size_key", k,
                    "title", Json.str(s, "title", ""), "sub_title", Json.str(s, "sub_title", ""), "image", "",
                    "sort_order", k, "image_selected", "", "currency", currency()));
        }
        return l;
    }

    /** The item builder's view of a line (AddItemResponse: item_key, itemArr, max/min_of_duplicate). */
    public Map<String, Object> builderData(Cart.Line line) {
        Item item = item(line);
        List<Object> condiments = new ArrayList<>();
        for (int c = 0; c < item.condiments.size(); c++) {
            condiments.add(condimentJson(item.condiments.get(c), line.condiments.get(c), line.key));
        }
        List<Object> bundles = new ArrayList<>();
        for (int b = 0; b < item.bundles.size(); b++) {
            bundles.add(bundleJson(item, b, line));
        }
        Map<String, Object> grill = new LinkedHashMap<>();
        int g = 0;
        for (Map.Entry<String, Integer> e : line.grill.entrySet()) {
            grill.put(Integer.toString(g++), Json.map("condiment_code", e.getKey(), "option_code", e.getValue()));
        }
        JsonObject product = product(item.meit);
        Map<String, Object> itemArr = Json.map(
                "MEIT_Number", item.meit, "MEIT_Name", item.title, "MainMEIT_APPName", item.title, "sub_title", item.subtitle,
                "image", "", "Template", item.template, "label", item.label, "MEIT_Display", 0,
                "show_nutrition_table", product.has("nutrition"),
                "Price_In", item.price, "Price_McMoney", Integer.toString(line.coins), "is_mcmoney_item", line.coins > 0,
                "MEIT_Size", line.sizeKey, "size_options", sizeOptions(item),
                "bundle", Json.indexed(bundles), "condiment", condiments,
                "grill_optionsArr", grillSetJson(item.grill), "grill", grill);
        return Json.map("item_key", line.key, "new_item_key", line.key, "max_of_duplicate", maxDuplicate(),
                "min_of_duplicate", 1, "itemArr", itemArr);
    }

    private Map<String, Object> bundleJson(Item item, int b, Cart.Line line) {
        Bundle bundle = item.bundles.get(b);
        String chosen = line.bundles.get(b);
        List<Object> options = new ArrayList<>();
        int sort = 0;
        for (Option o : bundle.options) {
            List<Object> conds = new ArrayList<>();
            Map<Integer, String> subs = o.meit.equals(chosen) ? line.subCondiments.getOrDefault(b, new LinkedHashMap<>()) : new LinkedHashMap<>();
            for (int c = 0; c < o.condiments.size(); c++) {
                conds.add(condimentJson(o.condiments.get(c), subs.get(c), line.key));
            }
            options.add(Json.map("item_id", o.meit, "name", productName(o.meit), "group_key", item.groupStr + "_" + o.meit,
                    "extra_money", o.extra, "MEIT_WithAddition", "", "MEIS_APP_Default", o.meit.equals(bundle.defaultMeit) ? "1" : "0",
                    "sort", ++sort, "image", "", "condiment", Json.indexed(conds), "grill_optionsArr", grillSetJson(o.grill)));
        }
        // the chosen option and its chosen sub-condiments, as MealBundle presets them
        Map<String, Object> chosenConds = new LinkedHashMap<>();
        Option opt = chosen == null ? null : option(bundle.options, chosen);
        if (opt != null) {
            Map<Integer, String> subs = line.subCondiments.getOrDefault(b, new LinkedHashMap<>());
            for (int c = 0; c < opt.condiments.size(); c++) {
                Map<String, Object> idx = new LinkedHashMap<>();
                int i = 0;
                for (Option so : opt.condiments.get(c).options) {
                    idx.put(Integer.toString(i++), Json.map("item_id", so.meit));
                }
                chosenConds.put(Integer.toString(c), Json.map("optionsArr", idx, "itemArr", Json.map("MEIT_Number", subs.getOrDefault(c, ""))));
            }
        }
        Map<String, Object> m = Json.map("id", bundle.id, "MEIM_AddChangeName", bundle.title, "MEIM_Subtitle", bundle.subtitle,
                "item_key", line.key, "in_cart", "1", "MECN_APPGrouping", bundle.title, "MECN_MEIM_ID", bundle.id,
                "MECN_SortOrder", bundle.slot, "optionsArr", options,
                "itemArr", Json.map("MEIT_Number", chosen == null ? "" : chosen, "condiment", chosenConds));
        Map<String, Integer> grill = line.bundleGrill.get(b);
        if (grill != null && !grill.isEmpty()) {
            List<Object> g = new ArrayList<>();
            grill.forEach((code, value) -> g.add(Json.map("condiment_code", code, "option_code", value.toString())));
            m.put("grill", g);
        }
        return m;
    }

    /** The additions of a line as the tray shows them under its title. */
    List<String> choiceTitles(Cart.Line line, Item item) {
        List<String> titles = new ArrayList<>();
        if (item.sizes.size() > 1 && line.sizeKey < item.sizes.size()) {
            titles.add(Json.str(item.sizes.get(line.sizeKey), "title", ""));
        }
        line.bundles.forEach((b, meit) -> {
            titles.add(productName(meit));
            Option opt = option(item.bundles.get(b).options, meit);
            line.subCondiments.getOrDefault(b, new LinkedHashMap<>()).values().forEach(s -> titles.add(productName(s)));
            if (opt != null) {
                titles.addAll(grillChanges(grillSet(opt.grill), line.bundleGrill.getOrDefault(b, new LinkedHashMap<>())));
            }
        });
        line.condiments.values().forEach(c -> titles.add(productName(c)));
        titles.addAll(grillChanges(grillSet(item.grill), line.grill));
        return titles;
    }

    private static List<String> grillChanges(List<JsonObject> set, Map<String, Integer> chosen) {
        List<String> l = new ArrayList<>();
        for (JsonObject g : set) {
            Integer v = chosen.get(Json.str(g, "code", ""));
            if (v != null && v != Json.integer(g, "default", 1)) {
                l.add(Json.str(g, "title", "") + " " + Json.str(grillOption(g, v), "title", ""));
            }
        }
        return l;
    }

    private double calories(String meit) {
        return Json.num(Json.obj(product(meit), "nutrition"), "calory", 0);
    }

    /** The cart as Cart.createResponse reads it ("cartArr"), totals computed from the lines. */
    public Map<String, Object> cartArr(Session s, Request r) {
        Cart cart = s.cart;
        double soldierPercent = Json.num(r.state.settings, "soldier_discount_percent", 0);
        Map<String, Object> items = new LinkedHashMap<>();
        double subtotal = 0;
        int count = 0;
        int coins = 0;
        for (Cart.Line line : cart.verified()) {
            double price = linePrice(line, cart, soldierPercent);
            subtotal += price;
            if (Cart.Line.KIND_SOLDIER.equals(line.kind) || Cart.Line.KIND_DISCOUNT.equals(line.kind)) {
                // shown last, not counted, not editable, not a favourite
                String title = Cart.Line.KIND_DISCOUNT.equals(line.kind) ? line.label : r.t("server_soldier_discount_title");
                items.put(line.key, Json.map("item_key", line.key, "MEIT_Number", "", "MEIT_Name", title,
                        "extra_title", "", "image", "", "price", Json.money(price), "item_total_price", Json.money(price),
                        "type", "discount", "itemsArr", new LinkedHashMap<>(), "calories", "", "sort_order", Integer.toString(100000 + line.sort),
                        "MEIT_Display", 32 | 8 | 16 | 128 | 256, "show_favorite", false, "is_mcmoney_item", false, "price_mcmoney", 0));
                continue;
            }
            Item item = item(line);
            count++;
            List<Object> subs = new ArrayList<>();
            double calories = calories(item.meit);
            int i = 0;
            for (Map.Entry<Integer, String> b : line.bundles.entrySet()) {
                Option opt = option(item.bundles.get(b.getKey()).options, b.getValue());
                double extra = opt == null ? 0 : opt.extra;
                calories += calories(b.getValue());
                subs.add(Json.map("item_key", line.key, "MEIT_Number", b.getValue(), "MEIT_Name", productName(b.getValue()),
                        "extra_title", "", "image", "", "price", Json.money(extra), "item_total_price", Json.money(extra),
                        "type", "bundle", "sort_order", Integer.toString(++i), "MEIT_Display", 0));
            }
            items.put(line.key, Json.map("item_key", line.key, "MEIT_Number", item.meit, "MEIT_Name", item.title,
                    "extra_title", String.join(",", choiceTitles(line, item)), "image", "",
                    "price", Json.money(line.coins > 0 ? 0 : item.price + sizeExtra(item, line.sizeKey)), "item_total_price", Json.money(price),
                    "type", "item", "itemsArr", Json.indexed(subs), "calories", calories > 0 ? Json.money(calories) : "",
                    "sort_order", Integer.toString(line.sort), "MEIT_Display", 0, "show_favorite", true,
                    "is_mcmoney_item", line.coins > 0, "price_mcmoney", line.coins));
            coins += line.coins;
        }
        double total = Json.round(subtotal + cart.deliveryFee + cart.tip);
        double vatPercent = Json.num(data, "vat_percent", 0);
        double vat = Json.round(total * vatPercent / (100 + vatPercent));
        return Json.map(
                "total", Json.money(total),
                "subtotal", Json.money(subtotal),
                "total_vat", Json.money(vat),
                "total_items", Integer.toString(count),
                "delivery", Json.map("pickup_channel", Integer.toString(s.pickupChannel), "show_price", cart.deliveryFee > 0 ? 1 : 0,
                        "price", Json.money(cart.deliveryFee), "title", ""),
                "delivery_price", Json.money(cart.deliveryFee),
                "tip", Json.money(cart.tip),
                "itemsArr", items,
                "mcmoneyArr", new LinkedHashMap<>(),
                "total_mcmoney", coins,
                "hide_coupons", false,
                "hide_mcoins", false,
                "mcwallet", mcwallet(r));
    }

    /** The user's wallet (Loyalty) as the cart and coupon answers show it. */
    static Map<String, Object> mcwallet(Request r) {
        double balance = r.user() == null ? 0 : r.state.loyalty.walletBalance(r.state, r.user().id);
        return Json.map("balance", Json.money(balance), "is_active", balance > 0);
    }

    /** getItemInfo's data: the nutrition and allergens of the line's item and chosen bundle options. */
    public Map<String, Object> itemInfo(Cart.Line line, Request r) {
        Item item = item(line);
        List<String> meits = new ArrayList<>();
        meits.add(item.meit);
        meits.addAll(line.bundles.values());
        Map<String, Object> items = new LinkedHashMap<>();
        Map<String, Double> totals = new LinkedHashMap<>();
        int i = 0;
        for (String meit : meits) {
            JsonObject p = product(meit);
            JsonObject n = Json.obj(p, "nutrition");
            List<Object> nutrition = new ArrayList<>();
            for (Map.Entry<String, JsonElement> e : n.entrySet()) {
                nutrition.add(Json.map("key", e.getKey(), "title", r.t("server_nutrition_" + e.getKey()), "value", e.getValue().getAsString(),
                        "units", r.t("server_unit_" + e.getKey()), "priority", 1, "show_points_after_dot", false));
                totals.merge(e.getKey(), e.getValue().getAsDouble(), Double::sum);
            }
            List<Object> allergens = new ArrayList<>();
            for (String a : Json.strings(p, "allergens")) {
                allergens.add(Json.map("key", a, "title", r.t("server_allergen_" + a), "value", "1", "units", "", "priority", 2,
                        "show_points_after_dot", false));
            }
            items.put(Integer.toString(i), Json.map("MEIT_Name", productName(meit), "calc_in_nutriation_table", 1, "sort_order", ++i,
                    "infoArr", Json.map("allergenic", allergens, "nutritiona", nutrition)));
        }
        double weight = totals.getOrDefault("Weight", 0.0);
        Map<String, Object> values = new LinkedHashMap<>();
        int v = 0;
        for (Map.Entry<String, Double> e : totals.entrySet()) {
            values.put(Integer.toString(v++), Json.map("key", e.getKey(), "title", r.t("server_nutrition_" + e.getKey()),
                    "per_100", weight > 0 ? Json.money(e.getValue() * 100 / weight) : "", "value", Json.money(e.getValue()),
                    "units", r.t("server_unit_" + e.getKey()), "is_bold", "calory".equals(e.getKey()), "sub_itemsArr", new LinkedHashMap<>()));
        }
        return Json.map("status", "1",
                "response", Json.map("total_calories", Json.money(totals.getOrDefault("calory", 0.0)), "item_title", item.title,
                        "item_description", item.subtitle, "hide_nutrition_values", !totals.isEmpty(), "nutritional_values_url", "",
                        "itemsArr", items),
                "nutritions", Json.map("Remark", r.t("server_nutrition_remark"), "image", "", "nutritions", values));
    }

    // endregion
}
