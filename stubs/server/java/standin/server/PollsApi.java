// Stand-in for the app's backend: the older version's poll methods of the stand-in server.
package standin.server;

import com.google.gson.JsonObject;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * getUserPolls, getPoll, setPoll (polls.json). A user's polls are the polls still open that the
 * user hasn't answered; answering one (each question at least one of its answers) gives its
 * scratch games, each a benefit the user keeps; the answer lists them with the user's benefits and
 * open polls.
 */
public final class PollsApi implements Api {
    public static final int ERROR_POLL_NOT_FOUND = 7601;
    public static final int ERROR_POLL_ANSWERED = 7602;
    public static final int ERROR_POLL_ANSWER = 7603;

    @Override
    public void register(Registry registry) {
        registry.on("getUserPolls", r -> Answer.ok(Json.map("pollsArr", openPolls(r, r.requireUser()))));
        registry.on("getPoll", this::getPoll);
        registry.on("setPoll", this::setPoll);
    }

    static List<JsonObject> polls(State st) {
        return Json.objects(st.loyalty.data("polls"), "polls");
    }

    /** The end of the poll's last day (ms). */
    static long validUntil(State st, JsonObject poll) {
        return LocalDate.parse(Json.str(poll, "valid_until", "1970-01-01")).plusDays(1).atStartOfDay(st.stores.zone()).toInstant().toEpochMilli();
    }

    private static Map<String, Object> openPolls(Request r, User user) {
        Loyalty.Account a = r.state.loyalty.account(user.id);
        Map<String, Object> m = Json.map();
        for (JsonObject p : polls(r.state)) {
            String id = Json.str(p, "poll_id", "");
            if (!a.answeredPolls.containsKey(id) && validUntil(r.state, p) > r.state.now()) {
                m.put(id, Json.map("poll_id", id, "title", Json.str(p, "title", ""), "sub_title", Json.str(p, "sub_title", ""),
                        "valid_until_ts", validUntil(r.state, p) / 1000, "sort_order", Json.integer(p, "sort_order", 0)));
            }
        }
        return m;
    }

    /** An open poll the user hasn't answered, or the not-found / answered error answer. */
    private static JsonObject openPoll(Request r, User user) {
        String id = r.require("poll_id");
        for (JsonObject p : polls(r.state)) {
            if (Json.str(p, "poll_id", "").equals(id) && validUntil(r.state, p) > r.state.now()) {
                if (r.state.loyalty.account(user.id).answeredPolls.containsKey(id)) {
                    throw Answer.fail(ERROR_POLL_ANSWERED, r, "server_error_poll_answered");
                }
                return p;
            }
        }
        throw Answer.fail(ERROR_POLL_NOT_FOUND, r, "server_error_poll_not_found");
    }

    /** pollArr: question id -> PollQuestion's keys, its answers keyed by answer id. */
    private Answer getPoll(Request r) {
        JsonObject poll = openPoll(r, r.requireUser());
        Map<String, Object> questions = Json.map();
        for (JsonObject q : Json.objects(poll, "questions")) {
            String qid = Json.str(q, "id", "");
            Map<String, Object> answers = Json.map();
            int sort = 0;
            for (JsonObject a : Json.objects(q, "answers")) {
                answers.put(Json.str(a, "id", ""), Json.map("id", Json.str(a, "id", ""), "QNum", qid, "ANswerCode", Json.str(a, "code", ""),
                        "AnswerSort", sort++, "AnsText", Json.str(a, "text", "")));
            }
            questions.put(qid, Json.map("id", qid, "AnswerViewMode", Json.str(q, "type", "1"), "sort_order", Json.integer(q, "sort_order", 0),
                    "Q_Des", Json.str(q, "text", ""), "answerArr", answers));
        }
        return Answer.ok(Json.map("pollArr", questions));
    }

    /** poll_answer[question id][QNum][answer code] = answer code, for every question. */
    private Answer setPoll(Request r) {
        User user = r.requireUser();
        JsonObject poll = openPoll(r, user);
        Map<String, Object> given = r.map("poll_answer");
        for (JsonObject q : Json.objects(poll, "questions")) {
            String qid = Json.str(q, "id", "");
            List<String> codes = new ArrayList<>();
            for (JsonObject a : Json.objects(q, "answers")) {
                codes.add(Json.str(a, "code", ""));
            }
            Map<String, Object> byNum = r.map("poll_answer", qid);
            boolean answered = false;
            for (String num : byNum.keySet()) {
                for (String code : r.map("poll_answer", qid, num).keySet()) {
                    if (!codes.contains(code)) {
                        throw Answer.fail(ERROR_POLL_ANSWER, r, "server_error_poll_answer", Json.str(q, "text", ""));
                    }
                    answered = true;
                }
            }
            if (!answered) {
                throw Answer.fail(ERROR_POLL_ANSWER, r, "server_error_poll_answer", Json.str(q, "text", ""));
            }
        }
        StandInServer.log("poll " + Json.str(poll, "poll_id", "") + " answered by user " + user.id + ": " + given);
        Loyalty.Account a = r.state.loyalty.account(user.id);
        long now = r.state.now();
        a.answeredPolls.put(Json.str(poll, "poll_id", ""), now);
        Map<String, Object> games = Json.map();
        int sort = 0;
        for (JsonObject g : Json.objects(poll, "scratch_games")) {
            long until = now + Json.integer(g, "active_days", 0) * 86_400_000L;
            games.put(r.state.nextId(), Json.map("title", Json.str(g, "title", ""), "image", Json.str(g, "image", ""), "sort_order", ++sort,
                    "active_until_ts", until / 1000));
            user.benefits.add(new CouponsApi.Benefit(r.state.nextId(), Json.str(g, "title", ""), Json.str(g, "item", ""),
                    user.benefits.size() + 1, now, until));
        }
        // the benefits as the current GetUserCompensationsResponse reads them (getUserCompensation's list)
        return Answer.ok(Json.map("scratchArr", Json.map("total_games", games.size(), "itemsArr", games),
                "pollsArr", openPolls(r, user), "compensationArr", CouponsApi.compensationArr(user, r)));
    }
}
