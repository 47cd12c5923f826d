// Stand-in for the app's backend: the home screen methods of the stand-in server.
package standin.server;

import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

/**
 * homePageSale (a promotion of home.json: a group opens its menu group, an item goes into the tray)
 * and getRandomPopup (one of home.json's banners, chosen at random by weight).
 */
public final class HomeApi implements Api {
    static final int TYPE_GROUP = 1;
    static final int TYPE_ITEM = 2;

    @Override
    public void register(Registry registry) {
        registry.on("homePageSale", this::homePageSale);
        registry.on("getRandomPopup", this::getRandomPopup);
    }

    /** new_home_pages_salesArr of the general declaration; each shows a placeholder picture of the media server. */
    static List<Object> sales(State st, String lang) {
        List<Object> l = new ArrayList<>();
        for (JsonObject s : Json.objects(st.texts.localize(st.home, lang).getAsJsonObject(), "sales")) {
            l.add(Json.map("id", Json.integer(s, "id", 0), "type", Json.integer(s, "type", 0), "title", Json.str(s, "title", ""),
                    "image", "", "image_new_design", "sale_" + Json.integer(s, "id", 0) + ".png", "link", Json.str(s, "link", ""), "sort_order", Json.integer(s, "sort", 0)));
        }
        return l;
    }

    private Answer homePageSale(Request r) {
        String saleId = r.require("saleId");
        JsonObject sale = null;
        for (JsonObject s : Json.objects(r.state.texts.localize(r.state.home, r.lang()).getAsJsonObject(), "sales")) {
            if (Integer.toString(Json.integer(s, "id", 0)).equals(saleId)) {
                sale = s;
            }
        }
        if (sale == null) {
            throw Answer.fail(Texts.ERROR_ITEM_NOT_FOUND, r, "server_error_item_not_found");
        }
        String groupStr = Json.str(sale, "group", "");
        switch (Json.integer(sale, "type", 0)) {
            case TYPE_GROUP:
                MenuModel.Item group = r.state.menu.find(groupStr);
                return Answer.ok(Json.map("cartArr", r.state.menu.cartArr(r.session, r),
                        "response", Json.map("params", Json.map("groupStr", groupStr, "menu_title", group == null ? "" : group.title))));
            case TYPE_ITEM:
                MenuModel.Item item = CartApi.orderableItem(r, groupStr);
                Cart.Line line = r.state.menu.newLine(item, r.state.nextId());
                if (!r.state.menu.missingChoices(line, item).isEmpty()) {
                    throw Answer.fail(Texts.ERROR_REQUIRED_CHOICE, r, "server_error_required_choice",
                            String.join(", ", r.state.menu.missingChoices(line, item)));
                }
                line.verified = true;
                r.session.cart.add(line);
                return Answer.ok(Json.map("cartArr", r.state.menu.cartArr(r.session, r),
                        "response", Json.map("message", r.t("server_sale_added", item.title))));
            default:
                return Answer.ok(Json.map("cartArr", r.state.menu.cartArr(r.session, r)));
        }
    }

    private Answer getRandomPopup(Request r) {
        List<JsonObject> popups = Json.objects(r.state.texts.localize(r.state.home, r.lang()).getAsJsonObject(), "popups");
        int total = 0;
        for (JsonObject p : popups) {
            total += Json.integer(p, "weight", 1);
        }
        if (total == 0) {
            return Answer.ok(null);
        }
        int pick = ThreadLocalRandom.current().nextInt(total);
        JsonObject chosen = popups.get(0);
        for (JsonObject p : popups) {
            pick -= Json.integer(p, "weight", 1);
            if (pick < 0) {
                chosen = p;
                break;
            }
        }
        Map<String, Object> banner = Json.map("id", Json.str(chosen, "id", ""), "type", Json.integer(chosen, "type", 1));
        for (String key : new String[] {"title", "title_color", "content", "content_color", "content_image", "background_type",
                "background_color", "background_image", "button_content", "button_content_color", "button_background_color", "button_url"}) {
            banner.put(key, Json.str(chosen, key, ""));
        }
        return Answer.ok(banner);
    }
}
