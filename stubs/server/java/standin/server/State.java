// Stand-in for the app's backend: the shared state of the stand-in server.
package standin.server;

import com.google.gson.JsonObject;
import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.time.Clock;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.UnaryOperator;

/**
 * Everything the server knows: the data files, sessions, users, pending two-factor codes and the
 * counters for ids and item keys. Handlers run one at a time (StandInServer holds this object's lock).
 */
public final class State {
    public final JsonObject settings;
    public final JsonObject general;
    public final JsonObject versions;
    public final JsonObject home;
    public final Texts texts;
    public final MenuModel menu;
    public final StoreModel stores;

    public final Map<String, Session> sessions = new LinkedHashMap<>();
    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Challenge> challenges = new LinkedHashMap<>();
    /** Tokens handed out by applicationToken, with the udid they were given to. */
    public final Map<String, String> applicationTokens = new LinkedHashMap<>();
    /** Orders by id, made at the first doPayment (OrdersApi.place) and paid by CheckoutApi. */
    public final Map<String, Order> orders = new LinkedHashMap<>();
    /** Coins history, wallet, punch cards, games, friends codes, library, polls (Loyalty). */
    public final Loyalty loyalty = new Loyalty();
    private final Billing billing = new Billing();

    /** The server's time; tests may set a fixed or offset clock. */
    public volatile Clock clock = Clock.systemDefaultZone();

    /**
     * How the server reads values the app encrypts before sending (the e-mail and the code of
     * sign-in, the code of a phone change, silent login's user id and token: BaseEncryption.encryptAes).
     * By default with the app's own BaseEncryption.decryptAes when that class is on the class path;
     * a value it cannot decrypt (or any value, without the app) is read as sent.
     */
    public volatile UnaryOperator<String> decoder = State::appDecrypt;

    /** The API methods called, in the order they came (also printed on stdout), for whoever drives the app. */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    /** The last code "sent by SMS" (also printed on stdout), for whoever drives the app. */
    public volatile String lastSentCode;

    private final AtomicLong ids = new AtomicLong(1000);
    private final SecureRandom random = new SecureRandom();

    public State() {
        settings = Data.load("settings");
        general = Data.load("general");
        versions = Data.load("versions");
        home = Data.load("home");
        texts = new Texts(Data.load("texts"));
        menu = new MenuModel(Data.load("menu"));
        stores = new StoreModel(Data.load("stores"));
    }

    public long now() {
        return clock.millis();
    }

    /** Payments in progress and the tests' paid switches (billing answers unpaid unless a test sets paid). */
    public Billing billing() {
        return billing;
    }

    /** A new numeric id, unique within this server (users, cars, item keys). */
    public String nextId() {
        return Long.toString(ids.incrementAndGet());
    }

    public String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    /** A numeric code of the given length, as an SMS would carry it. */
    public String newCode(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    public String decode(String value) {
        if (value == null || value.isEmpty()) {
            return value;
        }
        String d = decoder.apply(value);
        return d == null || d.isEmpty() ? value : d;
    }

    private static volatile Object appEncryption;
    private static volatile Method appDecryptAes;
    private static volatile boolean appTried;

    /** The app's BaseEncryption.instance.decryptAes(value), or null when the app's class is not at hand. */
    static synchronized String appDecrypt(String value) {
        if (!appTried) {
            appTried = true;
            try {
                Class<?> c = Class.forName("il.co.calrivia.base.BaseEncryption", true, State.class.getClassLoader());
                Object companion = c.getField("Companion").get(null);
                appEncryption = companion.getClass().getMethod("getInstance").invoke(companion);
                appDecryptAes = c.getMethod("decryptAes", String.class);
                StandInServer.log("reading encrypted values with the app's BaseEncryption");
            } catch (Throwable t) {
                StandInServer.log("the app's BaseEncryption is not at hand (" + t + "): encrypted values are read as sent");
            }
        }
        if (appDecryptAes == null) {
            return null;
        }
        try {
            return (String) appDecryptAes.invoke(appEncryption, value);
        } catch (Throwable t) {
            return null;
        }
    }

    Session session(String id) {
        return sessions.computeIfAbsent(id, Session::new);
    }

    public User userByEmail(String email) {
        for (User u : users.values()) {
            if (!email.isEmpty() && email.equalsIgnoreCase(u.email)) {
                return u;
            }
        }
        return null;
    }

    public User userByPhone(String phone) {
        String p = digits(phone);
        for (User u : users.values()) {
            if (!p.isEmpty() && p.equals(digits(u.phone))) {
                return u;
            }
        }
        return null;
    }

    public static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    /** A code sent by "SMS" (printed on stdout), waiting for the app to send it back. */
    public static final class Challenge {
        public static final String LOGIN = "login";
        public static final String PHONE_CHANGE = "phone_change";

        public final String token;
        public final String purpose;
        public final String userId;
        public String code;
        public long expiresAt;
        public int attempts;
        public boolean registration;
        /** For a phone change: the new values, applied once the code is accepted. */
        public String newPhone;
        public String newFirstName;
        public String newLastName;

        Challenge(String token, String purpose, String userId) {
            this.token = token;
            this.purpose = purpose;
            this.userId = userId;
        }
    }
}
