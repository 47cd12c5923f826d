// Stand-in for the app's backend: the coins game, friends code, login reward and rating methods of the stand-in server.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * isValidGame, StartGame, StartTriviaGame, StartAllOrNothingGame, getMcFriendsCode,
 * getBenefitFromMcFriendsCode, getRewardsForLoginPopup, rateApplication (engagement.json).
 * The coins game of an order opens when the order starts and stays open for the data's minutes;
 * once started it runs for its play time: a trivia question (two tries), then the wheel (the
 * server draws the sector and its coins), then keep the coins or play all or nothing (double or
 * none). A game finished, timed out or past its window answers 7010.
 */
public final class EngagementApi implements Api {
    public static final int ERROR_GAME_NOT_VALID = 7010;
    public static final int ERROR_GAME_STEP = 7011;
    public static final int ERROR_FRIENDS_CODE_WRONG = 7201;
    public static final int ERROR_FRIENDS_OWN_CODE = 7202;
    public static final int ERROR_FRIENDS_CODE_REDEEMED = 7203;
    public static final int ERROR_RATING = 7401;

    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    @Override
    public void register(Registry registry) {
        registry.on("isValidGame", r -> Answer.ok(gameData(r, game(r, false))));
        registry.on("StartGame", this::startGame);
        registry.on("StartTriviaGame", this::startTriviaGame);
        registry.on("StartAllOrNothingGame", this::startAllOrNothingGame);
        registry.on("getMcFriendsCode", this::getMcFriendsCode);
        registry.on("getBenefitFromMcFriendsCode", this::getBenefitFromMcFriendsCode);
        registry.on("getRewardsForLoginPopup", this::getRewardsForLoginPopup);
        registry.on("rateApplication", this::rateApplication);
    }

    static JsonObject data(State st) {
        return st.loyalty.data("engagement");
    }

    /** A new code of letters and digits (no look-alikes), as friends and transfer codes are. */
    static String code(State st, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(CODE_CHARS.charAt(st.loyalty.random.nextInt(CODE_CHARS.length())));
        }
        return sb.toString();
    }

    static int coinsValidDays(State st) {
        return Json.integer(Json.obj(OrdersApi.data(st), "coins"), "valid_days", 90);
    }

    // region coins game

    private static JsonObject gameRules(State st) {
        return Json.obj(data(st), "game");
    }

    /**
     * The open game of order_id (null when not started yet and start is false), or 7010: an order
     * not started or cancelled, a game finished, timed out or past its window.
     */
    private static Loyalty.Game game(Request r, boolean start) {
        Order o = OrdersApi.userOrder(r, r.require("order_id"));
        JsonObject rules = gameRules(r.state);
        long now = r.state.now();
        Loyalty.Game g = r.state.loyalty.games.get(o.id);
        long opened = OrdersApi.startTime(o);
        if (g != null && !g.finished && g.startedAt > 0 && now >= g.startedAt + Json.integer(rules, "play_seconds", 0) * 1000L) {
            g.finished = true;
            StandInServer.log("coins game of order " + o.id + " timed out");
        }
        boolean closed = g == null && (opened == 0 || now >= opened + Json.integer(rules, "minutes", 0) * 60_000L);
        if (o.cancelledAt > 0 || closed || g != null && g.finished) {
            throw Answer.fail(ERROR_GAME_NOT_VALID, r, "server_error_game_not_valid");
        }
        if (g == null && start) {
            g = new Loyalty.Game(o.id);
            g.level = 1;
            g.startedAt = now;
            g.question = r.state.loyalty.random.nextInt(Math.max(1, Json.objects(rules, "questions").size()));
            r.state.loyalty.games.put(o.id, g);
        }
        return g;
    }

    /** McCoinsGameResponse's keys: the texts, the time left (minutes.seconds), the question and the step's result. */
    private static Map<String, Object> gameData(Request r, Loyalty.Game g) {
        JsonObject rules = gameRules(r.state);
        JsonObject texts = r.state.texts.localize(Json.obj(rules, "texts"), r.lang()).getAsJsonObject();
        long play = Json.integer(rules, "play_seconds", 0);
        long left = g == null ? play : Math.max(0, play - (r.state.now() - g.startedAt) / 1000);
        Map<String, Object> m = Json.map("level", g == null ? 0 : g.level,
                "game_time", left / 60 + (left % 60) / 100.0,
                "explanation_trigger_count", Json.integer(rules, "explanation_trigger_count", 0));
        for (String key : new String[] {"time_text", "legal_notes", "end_text", "end_button", "start_button", "explain_button",
                "explain_game", "skip_button", "all_or_nothing_button", "wheel_button", "explain_all_or_nothing"}) {
            m.put(key, Json.str(texts, key, ""));
        }
        Map<String, Object> question = Json.map();
        List<JsonObject> questions = Json.objects(rules, "questions");
        if (g != null && g.question >= 0 && g.question < questions.size()) {
            JsonObject q = questions.get(g.question);
            question.put("question", Json.str(q, "question", ""));
            for (Map.Entry<String, JsonElement> a : Json.obj(q, "answers").entrySet()) {
                question.put(a.getKey(), a.getValue().getAsString());
            }
        }
        m.put("question", question);
        String result = g == null ? "" : g.lastResult;
        m.put("correct_answer", "correct".equals(result) ? Json.str(texts, "correct_answer", "") : "");
        m.put("wrong_answer1", "wrong1".equals(result) ? Json.str(texts, "wrong_answer1", "") : "");
        m.put("wrong_answer2", "wrong2".equals(result) ? Json.str(texts, "wrong_answer2", "") : "");
        boolean wheel = g != null && g.level >= 2;
        m.put("lucky_number", wheel ? g.luckyNumber : 0);
        m.put("winning_title", wheel ? Json.str(texts, "winning_title", "") : "");
        m.put("winning_sub_title", wheel ? r.state.texts.t(r.lang(), "server_game_winning_sub_title", g.wheelCoins) : "");
        m.put("winning_text", wheel ? Json.str(texts, "winning_text", "") : "");
        m.put("win_all_or_nothing", g != null && g.allOrNothing == 1 ? r.t("server_game_all_or_nothing_won", g.wheelCoins * 2) : "");
        m.put("loss_all_or_nothing", g != null && g.allOrNothing == 2 ? r.t("server_game_all_or_nothing_lost") : "");
        return m;
    }

    private Answer startGame(Request r) {
        return Answer.ok(gameData(r, game(r, true)));
    }

    /** The trivia answer: right opens the wheel (the server draws its sector), wrong twice ends the game. */
    private Answer startTriviaGame(Request r) {
        Loyalty.Game g = game(r, false);
        if (g == null || g.level != 1) {
            throw Answer.fail(ERROR_GAME_STEP, r, "server_error_game_step");
        }
        JsonObject rules = gameRules(r.state);
        JsonObject q = Json.objects(rules, "questions").get(g.question);
        if (Json.str(q, "correct", "").equals(r.opt("user_guess", ""))) {
            g.lastResult = "correct";
            g.level = 2;
            List<JsonObject> sectors = Json.objects(rules, "wheel");
            int total = 0;
            for (JsonObject s : sectors) {
                total += Json.integer(s, "weight", 1);
            }
            int pick = r.state.loyalty.random.nextInt(Math.max(1, total));
            for (JsonObject s : sectors) {
                pick -= Json.integer(s, "weight", 1);
                if (pick < 0) {
                    g.luckyNumber = Json.integer(s, "number", 0);
                    g.wheelCoins = Json.integer(s, "coins", 0);
                    break;
                }
            }
        } else {
            g.wrongAnswers++;
            g.lastResult = g.wrongAnswers >= 2 ? "wrong2" : "wrong1";
            g.finished = g.wrongAnswers >= 2;
        }
        return Answer.ok(gameData(r, g));
    }

    /** After the wheel: all_or_nothing 0 keeps its coins, 1 doubles them or loses them; the game ends either way. */
    private Answer startAllOrNothingGame(Request r) {
        Loyalty.Game g = game(r, false);
        if (g == null || g.level != 2) {
            throw Answer.fail(ERROR_GAME_STEP, r, "server_error_game_step");
        }
        int coins = g.wheelCoins;
        if ("1".equals(r.get("all_or_nothing"))) {
            g.level = 3;
            boolean won = r.state.loyalty.random.nextInt(100) < Json.integer(gameRules(r.state), "all_or_nothing_win_percent", 50);
            g.allOrNothing = won ? 1 : 2;
            coins = won ? coins * 2 : 0;
        }
        g.finished = true;
        if (coins > 0) {
            r.state.loyalty.credit(r.state, r.requireUser(), coins, g.orderId, "server_coins_source_game", coinsValidDays(r.state));
        }
        return Answer.ok(gameData(r, g));
    }

    // endregion

    // region friends, rewards, rating

    private Answer getMcFriendsCode(Request r) {
        User user = r.requireUser();
        Loyalty.Account a = r.state.loyalty.account(user.id);
        if (a.friendsCode == null) {
            int length = Json.integer(Json.obj(data(r.state), "friends"), "code_length", 8);
            String code;
            do {
                code = code(r.state, length);
            } while (r.state.loyalty.friendCodes.containsKey(code));
            a.friendsCode = code;
            r.state.loyalty.friendCodes.put(code, user.id);
        }
        return Answer.ok(Json.map("code", a.friendsCode));
    }

    /** A friend's code, once per user: coins for the user and for the friend (told at the friend's next login pop-up). */
    private Answer getBenefitFromMcFriendsCode(Request r) {
        User user = r.requireUser();
        String code = r.opt("code", "").trim().toUpperCase(Locale.ROOT);
        String friendId = r.state.loyalty.friendCodes.get(code);
        User friend = friendId == null ? null : r.state.users.get(friendId);
        if (friend == null) {
            throw Answer.fail(ERROR_FRIENDS_CODE_WRONG, r, "server_error_friends_code_wrong");
        }
        if (friend == user) {
            throw Answer.fail(ERROR_FRIENDS_OWN_CODE, r, "server_error_friends_own_code");
        }
        Loyalty.Account a = r.state.loyalty.account(user.id);
        if (a.redeemedFriendsCode != null) {
            throw Answer.fail(ERROR_FRIENDS_CODE_REDEEMED, r, "server_error_friends_code_redeemed");
        }
        a.redeemedFriendsCode = code;
        JsonObject rules = Json.obj(data(r.state), "friends");
        int days = coinsValidDays(r.state);
        r.state.loyalty.credit(r.state, user, Json.integer(rules, "benefit_coins", 0), null, "server_coins_source_friend", days);
        int friendCoins = Json.integer(rules, "inviter_coins", 0);
        r.state.loyalty.credit(r.state, friend, friendCoins, null, "server_coins_source_friend", days);
        r.state.loyalty.account(friend.id).notices.add(new Loyalty.Notice(1, "server_reward_friend_used_code", user.firstName, friendCoins));
        return Answer.ok(null);
    }

    /** The login rewards of the data not given yet (given now), then the rewards told since the last pop-up. */
    private Answer getRewardsForLoginPopup(Request r) {
        User user = r.requireUser();
        Loyalty.Account a = r.state.loyalty.account(user.id);
        for (JsonObject reward : Json.objects(data(r.state), "login_rewards")) {
            String id = Json.str(reward, "id", "");
            if (!a.loginRewards.add(id)) {
                continue;
            }
            int type = Json.integer(reward, "type", 1);
            int coins = Json.integer(reward, "coins", 0);
            if (type == 1 && coins > 0) {
                r.state.loyalty.credit(r.state, user, coins, null, "server_coins_source_reward", coinsValidDays(r.state));
            } else if (type == 2) {
                long now = r.state.now();
                user.benefits.add(new CouponsApi.Benefit(r.state.nextId(), r.t(Json.str(reward, "title", "")), Json.str(reward, "item", ""),
                        user.benefits.size() + 1, now, now + Json.integer(reward, "valid_days", 30) * 86_400_000L));
            }
            a.notices.add(new Loyalty.Notice(type, Json.str(reward, "message", ""), coins));
        }
        List<Object> messages = new ArrayList<>();
        for (Loyalty.Notice n : a.notices) {
            messages.add(Json.map("popup_message", r.t(n.textKey, n.args), "reward_type", n.type));
        }
        a.notices.clear();
        return Answer.ok(Json.map("popup_messages", messages));
    }

    private Answer rateApplication(Request r) {
        Order o = OrdersApi.userOrder(r, r.require("orderId"));
        JsonObject rules = Json.obj(data(r.state), "rating");
        int rating;
        try {
            // the app sends the stars as a float ("4.0")
            double stars = Double.parseDouble(r.require("rating").trim());
            rating = stars == Math.rint(stars) ? (int) stars : Integer.MIN_VALUE;
        } catch (NumberFormatException e) {
            rating = Integer.MIN_VALUE;
        }
        if (rating < Json.integer(rules, "min", 1) || rating > Json.integer(rules, "max", 5)) {
            throw Answer.fail(ERROR_RATING, r, "server_error_rating", Json.integer(rules, "min", 1), Json.integer(rules, "max", 5));
        }
        r.state.loyalty.ratings.put(o.id, rating);
        StandInServer.log("order " + o.id + " rated " + rating);
        return Answer.ok(null);
    }

    // endregion
}
