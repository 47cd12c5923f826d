// Stand-in for the app's backend: sign-in and profile methods of the stand-in server (the SMS is printed).
package standin.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * authUser, validateTwoFactorAuthLogin, resendTwoFactorAuthLogin, silentLogin, logout,
 * editUserInformationByCellPhone, validationNewCellPhone, updateBirthday, userNewsletter.
 * Sign-in: authUser finds the user by e-mail (or cellphone) or registers a new one (first name,
 * last name and cellphone are required: error 4001 lists the missing ones), then "sends" a code,
 * printed on stdout; validateTwoFactorAuthLogin with that code signs the session in.
 */
public final class UserApi implements Api {
    private static final String NAME = "^[\\p{L}][\\p{L} '\\-]*$";

    @Override
    public void register(Registry registry) {
        registry.on("authUser", this::authUser);
        registry.on("validateTwoFactorAuthLogin", this::validateTwoFactorAuthLogin);
        registry.on("resendTwoFactorAuthLogin", this::resend);
        registry.on("silentLogin", this::silentLogin);
        registry.on("logout", r -> {
            r.session.userId = null;
            r.session.resetOrder();
            return Answer.ok(null);
        });
        registry.on("editUserInformationByCellPhone", this::editUserInformation);
        registry.on("validationNewCellPhone", this::validationNewCellPhone);
        registry.on("updateBirthday", this::updateBirthday);
        registry.on("userNewsletter", r -> {
            r.requireUser().newsletter = "1".equals(r.require("newsletter"));
            return Answer.ok(null);
        });
    }

    /** The user as User.createResponse reads it (also the data of a successful sign-in). */
    public static Map<String, Object> userData(User u, Request r) {
        List<Object> cars = new ArrayList<>();
        for (User.Car c : u.cars) {
            cars.add(StoresApi.carJson(c));
        }
        Map<String, Object> data = Json.map(
                "user_id", u.id,
                "user_infoArr", userInfo(u),
                "meal_cardsArr", MealCardsApi.tokens(r, u, MealCardsApi.MEAL_CARD),
                "amount_orders", u.orderCount,
                "mcmoney_balance", Integer.toString(u.coinsBalance),
                "show_dev_mode_option", Json.bool(r.state.settings, "show_dev_mode_option", false),
                "dev_modeArr", environments(r),
                "show_call_log", Json.strings(r.state.settings, "call_log_users").contains(u.email) ? "1" : "0",
                "carsArr", cars,
                "last_addressArr", DeliveryApi.addressesArr(u),
                "user_history", Json.map("groupsArr", new ArrayList<>(), "meitArr", new ArrayList<>()),
                "user_cardArr", MealCardsApi.tokens(r, u, MealCardsApi.CARD),
                "paypal_cardArr", MealCardsApi.tokens(r, u, MealCardsApi.PAYPAL),
                "compensationArr", CouponsApi.compensationArr(u, r),
                "mcmoney_menu_categoryArr", new LinkedHashMap<>(),
                "favoritesItemsArr", FavoritesApi.itemsArr(r, u));
        return data;
    }

    /** The servers the app's environment switcher offers: this one, then settings.json's "environments". */
    static List<Object> environments(Request r) {
        List<Object> l = new ArrayList<>();
        l.add(Json.map("host_url", r.origin, "media_server", r.origin + "/media/", "is_dev_url", true));
        for (JsonObject e : Json.objects(r.state.settings, "environments")) {
            l.add(Json.map("host_url", Json.str(e, "host_url", ""), "media_server", Json.str(e, "media_server", ""),
                    "is_dev_url", Json.bool(e, "is_dev_url", true)));
        }
        return l;
    }

    static Map<String, Object> userInfo(User u) {
        return Json.map("email", u.email, "full_name", u.fullName(), "first_name", u.firstName, "last_name", u.lastName,
                "phone", u.phone, "newsletter", u.newsletter, "user_type", 0, "birth_date", u.birthday,
                "security_code", "", "security_code_type", "0", "security_code_set_ts", 0);
    }

    /** Creates a code for a user, "sends" it (prints it) and answers its token. */
    private static State.Challenge sendCode(Request r, User u, String purpose, String to) {
        State st = r.state;
        JsonObject tf = Json.obj(st.settings, "two_factor");
        State.Challenge c = new State.Challenge(st.newToken(), purpose, u.id);
        c.code = st.newCode(Json.integer(tf, "code_length", 4));
        c.expiresAt = st.now() + Json.integer(tf, "ttl_seconds", 600) * 1000L;
        st.challenges.put(c.token, c);
        st.lastSentCode = c.code;
        StandInServer.log("SMS to " + (to.isEmpty() ? u.email : to) + ": your code is " + c.code + " (" + purpose + ", token " + c.token + ")");
        return c;
    }

    /** The challenge of a token, checked against the code the app sent; a wrong code counts an attempt. */
    private static State.Challenge checkCode(Request r, String purpose) {
        State st = r.state;
        State.Challenge c = st.challenges.get(r.require("token"));
        if (c == null || !c.purpose.equals(purpose) || st.now() > c.expiresAt) {
            if (c != null) {
                st.challenges.remove(c.token);
            }
            throw Answer.fail(Texts.ERROR_CODE_EXPIRED, r, "server_error_code_expired");
        }
        String sent = r.require("code");
        if (!c.code.equals(sent) && !c.code.equals(st.decode(sent))) {
            c.attempts++;
            if (c.attempts >= Json.integer(Json.obj(st.settings, "two_factor"), "max_attempts", 3)) {
                st.challenges.remove(c.token);
                throw Answer.fail(Texts.ERROR_CODE_EXPIRED, r, "server_error_code_attempts");
            }
            throw Answer.fail(Texts.ERROR_WRONG_CODE, r, "server_error_wrong_code");
        }
        st.challenges.remove(c.token);
        return c;
    }

    private static void checkNames(Request r, String first, String last) {
        if (first != null && !first.isEmpty() && !first.trim().matches(NAME)) {
            throw Answer.fail(Texts.ERROR_FIRST_NAME, r, "server_error_first_name");
        }
        if (last != null && !last.isEmpty() && !last.trim().matches(NAME)) {
            throw Answer.fail(Texts.ERROR_LAST_NAME, r, "server_error_last_name");
        }
    }

    private Answer authUser(Request r) {
        State st = r.state;
        String email = st.decode(r.get("servicePayload", "email"));
        email = email == null ? "" : email.trim();
        String phone = r.get("servicePayload", "cellphone");
        phone = phone == null ? "" : phone.trim();
        if (email.isEmpty() && phone.isEmpty()) {
            throw Answer.fail(Texts.ERROR_MISSING_PARAMETER, r, "server_error_missing_parameter", "email");
        }
        User user = !email.isEmpty() ? st.userByEmail(email) : st.userByPhone(phone);
        if (user == null) {
            user = new User(st.nextId());
            user.email = email;
            st.users.put(user.id, user);
        }
        boolean registration = !user.verified;
        if (registration) {
            String first = r.get("servicePayload", "first_name");
            String last = r.get("servicePayload", "last_name");
            checkNames(r, first, last);
            if (!phone.isEmpty()) {
                User other = st.userByPhone(phone);
                if (other != null && other != user && other.verified && !"1".equals(r.get("servicePayload", "approved_continuation"))) {
                    throw Answer.fail(Texts.ERROR_LOGIN_CONFLICT, r, "server_error_login_conflict");
                }
                user.phone = phone;
            }
            if (first != null && !first.isEmpty()) {
                user.firstName = first.trim();
            }
            if (last != null && !last.isEmpty()) {
                user.lastName = last.trim();
            }
            user.newsletter = "1".equals(r.get("servicePayload", "newsletter"));
            user.terms = "1".equals(r.get("servicePayload", "terms"));
            List<String> missing = user.missingFields();
            if (!missing.isEmpty()) {
                throw Answer.fail(Answer.error(Texts.ERROR_MISSING_FIELDS, "", r.t("server_error_missing_fields"), missing));
            }
        }
        State.Challenge c = sendCode(r, user, State.Challenge.LOGIN, user.phone);
        c.registration = registration;
        return Answer.ok(Json.map("two_factor_auth", Json.map("cellphone", user.phone, "token", c.token, "first_name", user.firstName),
                "is_registration", registration));
    }

    private Answer validateTwoFactorAuthLogin(Request r) {
        State.Challenge c = checkCode(r, State.Challenge.LOGIN);
        User user = r.state.users.get(c.userId);
        List<String> missing = user.missingFields();
        if (!missing.isEmpty()) {
            throw Answer.fail(Answer.error(Texts.ERROR_MISSING_FIELDS, "", r.t("server_error_missing_fields"), missing));
        }
        user.verified = true;
        r.session.userId = user.id;
        return Answer.ok(userData(user, r));
    }

    /** A new code and token for the same user and purpose; the old token ends. */
    private Answer resend(Request r) {
        State.Challenge old = r.state.challenges.remove(r.require("token"));
        if (old == null) {
            throw Answer.fail(Texts.ERROR_CODE_EXPIRED, r, "server_error_code_expired");
        }
        User user = r.state.users.get(old.userId);
        State.Challenge c = sendCode(r, user, old.purpose, old.newPhone != null ? old.newPhone : user.phone);
        c.registration = old.registration;
        c.newPhone = old.newPhone;
        c.newFirstName = old.newFirstName;
        c.newLastName = old.newLastName;
        return Answer.ok(Json.map("two_factor_auth", Json.map("cellphone", user.phone, "token", c.token, "first_name", user.firstName)));
    }

    /**
     * user_id and silent_login_token as UserCacheManager builds them (each encrypted): the token is
     * base64(json with the e-mail) "." seconds "." a hash; the e-mail in it must be the user's.
     */
    private Answer silentLogin(Request r) {
        State st = r.state;
        User user = st.users.get(st.decode(r.require("user_id")));
        String token = st.decode(r.require("silent_login_token"));
        String[] parts = token.split("\\.");
        if (user == null || !user.verified || parts.length < 3) {
            throw Answer.fail(Texts.ERROR_SILENT_LOGIN, r, "server_error_silent_login");
        }
        String email;
        try {
            JsonObject json = JsonParser.parseString(new String(Base64.getMimeDecoder().decode(parts[0].trim()),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            email = st.decode(Json.str(json, "email", ""));
        } catch (RuntimeException e) {
            throw Answer.fail(Texts.ERROR_SILENT_LOGIN, r, "server_error_silent_login");
        }
        if (!email.equalsIgnoreCase(user.email)) {
            throw Answer.fail(Texts.ERROR_SILENT_LOGIN, r, "server_error_silent_login");
        }
        r.session.userId = user.id;
        return Answer.ok(userData(user, r));
    }

    /** Names change at once; a new cellphone changes only after its code (validationNewCellPhone). */
    private Answer editUserInformation(Request r) {
        User user = r.requireUser();
        String first = r.require("first_name");
        String last = r.require("last_name");
        String phone = r.require("phone");
        checkNames(r, first, last);
        if (State.digits(phone).equals(State.digits(user.phone))) {
            user.firstName = first.trim();
            user.lastName = last.trim();
            return Answer.ok(Json.map("user_infoArr", userInfo(user)));
        }
        User other = r.state.userByPhone(phone);
        if (other != null && other != user) {
            throw Answer.fail(Texts.ERROR_USER_ALREADY_EXISTS, r, "server_error_phone_in_use");
        }
        State.Challenge c = sendCode(r, user, State.Challenge.PHONE_CHANGE, phone);
        c.newPhone = phone.trim();
        c.newFirstName = first.trim();
        c.newLastName = last.trim();
        return Answer.ok(Json.map("user_infoArr", userInfo(user), "two_factor_auth", Json.map("token", c.token)));
    }

    private Answer validationNewCellPhone(Request r) {
        User user = r.requireUser();
        State.Challenge c = checkCode(r, State.Challenge.PHONE_CHANGE);
        if (!c.userId.equals(user.id)) {
            throw Answer.fail(Texts.ERROR_CODE_EXPIRED, r, "server_error_code_expired");
        }
        user.phone = c.newPhone;
        user.firstName = c.newFirstName;
        user.lastName = c.newLastName;
        return Answer.ok(Json.map("user_infoArr", userInfo(user)));
    }

    private static final DateTimeFormatter[] DATES = {
        strict("dd/MM/uuuu"), strict("d/M/uuuu"), strict("dd.MM.uuuu"), strict("dd-MM-uuuu"), DateTimeFormatter.ISO_LOCAL_DATE
    };

    private static DateTimeFormatter strict(String pattern) {
        return DateTimeFormatter.ofPattern(pattern).withResolverStyle(ResolverStyle.STRICT);
    }

    /** A real past date within the general declaration's birthday years; kept as dd/MM/yyyy. */
    private Answer updateBirthday(Request r) {
        User user = r.requireUser();
        String value = r.require("birth_date").trim();
        LocalDate date = null;
        for (DateTimeFormatter f : DATES) {
            try {
                date = LocalDate.parse(value, f);
                break;
            } catch (DateTimeParseException e) {
                // try the next form
            }
        }
        int min = Json.integer(r.state.general, "birthday_minimum_year", 0);
        int max = Json.integer(r.state.general, "birthday_maximum_year", 0);
        LocalDate today = LocalDate.ofInstant(java.time.Instant.ofEpochMilli(r.state.now()), r.state.stores.zone());
        if (date == null || !date.isBefore(today) || (min > 0 && date.getYear() < min) || (max > 0 && date.getYear() > max)) {
            throw Answer.fail(Texts.ERROR_BAD_VALUE, r, "server_error_birthday");
        }
        user.birthday = date.format(DATES[0]);
        return Answer.ok(userData(user, r));
    }
}
