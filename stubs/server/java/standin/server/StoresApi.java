// Stand-in for the app's backend: the store and order set-up methods of the stand-in server.
package standin.server;

import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * getStores, getStore, addStoreToFavorites, getUserFavoritesStores, setStore, getPackingOptions,
 * setPackingOptions, setPickupChannel, setCar, removeUserCar, soliderOrder, getEstimatedArrivalTimeToStore.
 */
public final class StoresApi implements Api {
    @Override
    public void register(Registry registry) {
        registry.on("getStores", this::getStores);
        registry.on("getStore", r -> Answer.ok(Json.map("stores", r.state.stores.render(existing(r, r.require("storeId")), r.state.now()))));
        registry.on("addStoreToFavorites", this::addStoreToFavorites);
        registry.on("getUserFavoritesStores", this::getUserFavoritesStores);
        registry.on("setStore", this::setStore);
        registry.on("getPackingOptions", r -> Answer.ok(Json.map("itemsArr", r.state.stores.packingArr(existing(r, r.opt("storeId", r.session.storeId))))));
        registry.on("setPackingOptions", this::setPackingOptions);
        registry.on("setPickupChannel", this::setPickupChannel);
        registry.on("setCar", this::setCar);
        registry.on("removeUserCar", this::removeUserCar);
        registry.on("soliderOrder", this::soldierOrder);
        registry.on("getEstimatedArrivalTimeToStore", this::estimatedArrival);
    }

    static JsonObject existing(Request r, String storeId) {
        JsonObject store = r.state.stores.get(storeId);
        if (store == null) {
            throw Answer.fail(Texts.ERROR_STORE_NOT_FOUND, r, "server_error_store_not_found");
        }
        return store;
    }

    /** All stores; nearest first, with their distance, when the call carries lat and lng (the app's own call does not). */
    private Answer getStores(Request r) {
        List<JsonObject> stores = r.state.stores.all();
        String lat = r.get("lat");
        String lng = r.get("lng");
        List<Object> list = new ArrayList<>();
        if (lat != null && lng != null) {
            double la = Double.parseDouble(lat);
            double ln = Double.parseDouble(lng);
            stores.sort((a, b) -> Double.compare(
                    StoreModel.distance(la, ln, Json.num(a, "lat", 0), Json.num(a, "lng", 0)),
                    StoreModel.distance(la, ln, Json.num(b, "lat", 0), Json.num(b, "lng", 0))));
        }
        for (JsonObject s : stores) {
            Map<String, Object> m = r.state.stores.render(s, r.state.now());
            if (lat != null && lng != null) {
                m.put("distance", Math.round(StoreModel.distance(Double.parseDouble(lat), Double.parseDouble(lng),
                        Json.num(s, "lat", 0), Json.num(s, "lng", 0))));
            }
            list.add(m);
        }
        return Answer.ok(Json.map("stores", list));
    }

    private Answer addStoreToFavorites(Request r) {
        User user = r.requireUser();
        user.favoriteStores.add(Json.str(existing(r, r.require("storeId")), "id", ""));
        return Answer.ok(null);
    }

    private Answer getUserFavoritesStores(Request r) {
        User user = r.requireUser();
        List<Object> items = new ArrayList<>();
        for (String id : user.favoriteStores) {
            items.add(Json.map("store_id", id));
        }
        return Answer.ok(Json.map("itemsArr", Json.indexed(items)));
    }

    /** The store of the order, open now; answers it with its menu and packing options. Another store empties the tray. */
    private Answer setStore(Request r) {
        JsonObject store = existing(r, r.require("storeId"));
        String id = Json.str(store, "id", "");
        if (!r.state.stores.isOpen(store, r.state.now())) {
            throw Answer.fail(Texts.ERROR_STORE_CLOSED, r, "server_error_store_closed", Json.str(store, "name", ""));
        }
        int na = Json.integer(store, "unavailable_order_types", 0);
        if (r.session.pickupChannel != 0 && (na & r.session.pickupChannel) == r.session.pickupChannel) {
            throw Answer.fail(Texts.ERROR_ORDER_TYPE, r, "server_error_store_order_type", Json.str(store, "name", ""));
        }
        if (!id.equals(r.session.storeId)) {
            r.session.cart.lines.clear();
            r.session.soldier = false;
            r.session.packingId = null;
            r.session.customerChannel = 0;
        }
        r.session.storeId = id;
        Map<String, Object> data = Json.map("store_id", id, "show_meal_card_info_popup", false,
                "storeArr", r.state.stores.render(store, r.state.now()),
                "meal_card_infoArr", new LinkedHashMap<>(),
                "packing_optionsArr", Json.map("itemsArr", r.state.stores.packingArr(store)));
        data.putAll(MenuApi.menuData(r, store));
        return Answer.ok(data);
    }

    /** Eat here, take away, to the car…: the option's channel becomes the order's customer channel. */
    private Answer setPackingOptions(Request r) {
        JsonObject store = CartApi.store(r);
        JsonObject option = r.state.stores.packingOption(store, r.require("packingId"));
        if (option == null) {
            throw Answer.fail(Texts.ERROR_BAD_OPTION, r, "server_error_bad_option", r.get("packingId"));
        }
        r.session.packingId = Json.str(option, "id", "");
        r.session.customerChannel = Json.integer(option, "channel", 0);
        return Answer.ok(Json.map("customer_pickupChannel_NA", r.session.customerChannel, "compensation_expire", false));
    }

    /** The order type (1 restaurant, 4 delivery, 16 future delivery); settings.json says whether it needs a signed-in user. */
    private Answer setPickupChannel(Request r) {
        if (Json.bool(r.state.settings, "order_requires_login", true)) {
            r.requireUser();
        }
        int channel = r.integer("pickupChannel", 0);
        if (channel <= 0) {
            throw Answer.fail(Texts.ERROR_MISSING_PARAMETER, r, "server_error_missing_parameter", "pickupChannel");
        }
        r.session.pickupChannel = channel;
        return Answer.ok(Json.map("customer_pickupChannel_NA", channel, "compensation_expire", false, "mcmoney_alert", ""));
    }

    static Map<String, Object> carJson(User.Car c) {
        return Json.map("id", c.id, "title", c.title, "car_id", c.carNum, "color", c.color, "notes", c.notes == null ? "" : c.notes);
    }

    static Map<String, Object> carsArr(User user) {
        List<Object> cars = new ArrayList<>();
        if (user != null) {
            for (User.Car c : user.cars) {
                cars.add(carJson(c));
            }
        }
        return Json.indexed(cars);
    }

    /**
     * The car of this order: carId picks (and updates) a saved car; saveCar=1 keeps a new one in the
     * user's cars (signed in only); otherwise the car is for this order only.
     */
    private Answer setCar(Request r) {
        User user = r.user();
        String carId = r.get("carId");
        boolean save = "1".equals(r.get("saveCar"));
        User.Car car;
        if (carId != null && !carId.isEmpty()) {
            car = r.requireUser().car(carId);
            if (car == null) {
                throw Answer.fail(Texts.ERROR_CAR_NOT_FOUND, r, "server_error_car_not_found");
            }
        } else {
            if (save) {
                user = r.requireUser();
            }
            car = new User.Car(r.state.nextId());
        }
        car.title = r.require("title");
        car.carNum = r.require("carNum");
        car.color = r.opt("color", "");
        car.notes = r.opt("notes", car.notes == null ? "" : car.notes);
        if (save && !car.saved) {
            car.saved = true;
            user.cars.add(car);
        }
        r.session.car = car;
        return Answer.ok(Json.map("car_id", car.id, "carsArr", carsArr(user)));
    }

    private Answer removeUserCar(Request r) {
        User user = r.requireUser();
        User.Car car = user.car(r.require("carId"));
        if (car == null) {
            throw Answer.fail(Texts.ERROR_CAR_NOT_FOUND, r, "server_error_car_not_found");
        }
        user.cars.remove(car);
        if (r.session.car == car) {
            r.session.car = null;
        }
        return Answer.ok(Json.map("carsArr", carsArr(user)));
    }

    /** isSoldier "true" adds the soldier discount line to the tray (settings.json's percent of the items), "false" takes it out. */
    private Answer soldierOrder(Request r) {
        boolean soldier = "true".equalsIgnoreCase(r.require("isSoldier")) || "1".equals(r.get("isSoldier"));
        Cart cart = r.session.cart;
        Cart.Line existing = null;
        for (Cart.Line l : cart.lines.values()) {
            if (Cart.Line.KIND_SOLDIER.equals(l.kind)) {
                existing = l;
            }
        }
        if (soldier && existing == null) {
            existing = new Cart.Line(r.state.nextId());
            existing.kind = Cart.Line.KIND_SOLDIER;
            existing.verified = true;
            cart.add(existing);
        } else if (!soldier && existing != null) {
            cart.lines.remove(existing.key);
        }
        r.session.soldier = soldier;
        Map<String, Object> data = Json.map("item_key", existing == null ? "" : existing.key);
        data.putAll(CartApi.cartData(r));
        return Answer.ok(data);
    }

    /** Road distance taken as settings.json's factor times the straight line, at its average driving speed. */
    private Answer estimatedArrival(Request r) {
        double[] from = point(r, "user_cor");
        String storeId = r.get("store_id");
        double[] to = storeId != null && r.state.stores.get(storeId) != null
                ? new double[] {Json.num(r.state.stores.get(storeId), "lat", 0), Json.num(r.state.stores.get(storeId), "lng", 0)}
                : point(r, "store_cor");
        JsonObject s = r.state.settings;
        double meters = StoreModel.distance(from[0], from[1], to[0], to[1]) * Json.num(s, "road_factor", 1.3);
        double speed = Json.num(s, "driving_speed_kmh", 40) / 3.6;
        return Answer.ok(Json.map("distance", Math.round(meters), "duration", Math.round(meters / speed), "url", "", "token", ""));
    }

    private static double[] point(Request r, String key) {
        String[] p = r.require(key).split(",");
        try {
            return new double[] {Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
        } catch (RuntimeException e) {
            throw Answer.fail(Texts.ERROR_BAD_VALUE, r, "server_error_bad_value", key);
        }
    }
}
