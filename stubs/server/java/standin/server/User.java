// Stand-in for the app's backend: a user account of the stand-in server.
package standin.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** An account, found or created by authUser and confirmed by the two-factor code. */
public final class User {
    public final String id;
    /** The e-mail as the server reads it: decoded when a decoder is set (State.decoder), else as sent. */
    public String email = "";
    public String phone = "";
    public String firstName = "";
    public String lastName = "";
    public String birthday = "";
    public boolean newsletter;
    public boolean terms;
    /** Set once a two-factor code of this user was accepted. */
    public boolean verified;
    public int coinsBalance;
    public int orderCount;
    public final List<Car> cars = new ArrayList<>();
    public final Set<String> favoriteStores = new LinkedHashSet<>();
    /** Favourite items (FavoritesApi): favourite id -> a copy of the tray line saved. */
    public final Map<String, Cart.Line> favoriteItems = new LinkedHashMap<>();
    public final List<DeliveryApi.Address> addresses = new ArrayList<>();
    /** Cards, PayPal accounts, meal cards and gift cards (MealCardsApi). */
    public final List<MealCardsApi.Means> means = new ArrayList<>();
    /** Benefits (compensations): those of coupons.json, of polls and of login rewards. */
    public final List<CouponsApi.Benefit> benefits = new ArrayList<>();
    public final Set<String> usedCoupons = new LinkedHashSet<>();

    User(String id) {
        this.id = id;
    }

    public String fullName() {
        return (firstName + " " + lastName).trim();
    }

    /** The registration fields still missing, by the names the app's form knows. */
    public List<String> missingFields() {
        List<String> missing = new ArrayList<>();
        if (firstName.isEmpty()) {
            missing.add("first_name");
        }
        if (lastName.isEmpty()) {
            missing.add("last_name");
        }
        if (phone.isEmpty()) {
            missing.add("cellphone");
        }
        return missing;
    }

    public Car car(String carId) {
        for (Car c : cars) {
            if (c.id.equals(carId)) {
                return c;
            }
        }
        return null;
    }

    /** A car for order-to-car pickup; carNum is the plate number. */
    public static final class Car {
        public final String id;
        public String title;
        public String carNum;
        public String color;
        public String notes;
        public boolean saved;

        Car(String id) {
            this.id = id;
        }
    }
}
