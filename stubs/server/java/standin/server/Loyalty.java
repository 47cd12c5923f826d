// Stand-in for the app's backend: the loyalty and engagement state of the stand-in server.
package standin.server;

import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Per user: the coins history behind User.coinsBalance, the wallet, punch cards, the friends code,
 * reward notices, the library and the answered polls; per order: the coins game and the app rating;
 * and the codes handed out (friends codes, sticker transfer codes, used punch codes).
 * The user's coins balance stays User.coinsBalance: reconcile books what others took from it or
 * added to it against the history.
 */
public final class Loyalty {
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    /** Coins games by order id. */
    public final Map<String, Game> games = new LinkedHashMap<>();
    /** Friends code -> user id. */
    public final Map<String, String> friendCodes = new LinkedHashMap<>();
    /** Sticker transfer code -> the sticker it carries. */
    public final Map<String, Transfer> transfers = new LinkedHashMap<>();
    /** Punch code -> the user who used it. */
    public final Map<String, String> usedPunchCodes = new LinkedHashMap<>();
    /** The book chosen for a tray (one free book per tray that qualifies). */
    public final Map<Cart, String> bookForCart = new WeakHashMap<>();
    /** App rating by order id. */
    public final Map<String, Integer> ratings = new LinkedHashMap<>();
    /** The wheel, the trivia question and all-or-nothing draw from this; a test may seed it. */
    public Random random = new Random();
    private final Map<String, JsonObject> files = new LinkedHashMap<>();

    /** A data file of these families (orders, loyalty, engagement, library, content, polls), read once. */
    public JsonObject data(String name) {
        return files.computeIfAbsent(name, Data::load);
    }

    public Account account(String userId) {
        return accounts.computeIfAbsent(userId, k -> new Account());
    }

    /** Adds coins to the balance and to the history. */
    public Credit credit(State st, User user, int amount, String orderId, String source, int validDays) {
        reconcile(st, user);
        Credit c = new Credit(st.nextId(), orderId, amount, st.now(), st.now() + validDays * 86_400_000L, source);
        account(user.id).credits.add(c);
        user.coinsBalance += amount;
        return c;
    }

    /**
     * Brings the history in line with User.coinsBalance: coins taken by others (paying with coins)
     * are spent from the credits that end first, coins added by others become a credit of their
     * own, and credits past their end expire (their rest leaves the balance).
     */
    public void reconcile(State st, User user) {
        Account a = account(user.id);
        long now = st.now();
        int rest = 0;
        for (Credit c : a.credits) {
            rest += c.rest();
        }
        if (user.coinsBalance > rest) {
            a.credits.add(new Credit(st.nextId(), null, user.coinsBalance - rest, now, now + 365 * 86_400_000L, ""));
        } else if (user.coinsBalance < rest) {
            int taken = rest - Math.max(0, user.coinsBalance);
            List<Credit> open = new ArrayList<>();
            for (Credit c : a.credits) {
                if (c.rest() > 0) {
                    open.add(c);
                }
            }
            open.sort((x, y) -> Long.compare(x.until, y.until));
            for (Credit c : open) {
                int t = Math.min(taken, c.rest());
                c.spent += t;
                taken -= t;
            }
        }
        for (Credit c : a.credits) {
            if (c.until <= now && c.rest() > 0) {
                c.expired = c.rest();
                user.coinsBalance -= c.expired;
            }
        }
    }

    /** The wallet money left: loads not expired, less what was spent from them. */
    public double walletBalance(State st, String userId) {
        double sum = 0;
        for (WalletLoad l : account(userId).walletLoads) {
            sum += l.until > st.now() ? l.rest : 0;
        }
        return Json.round(sum);
    }

    /**
     * A top-up of the wallet. Money paid in is billing: nothing in the app pays it in, so only a
     * test's own call (or a code the server issues) loads the wallet.
     */
    public WalletLoad topUpWallet(State st, String userId, double amount, String source, int validDays) {
        WalletLoad l = new WalletLoad(amount, st.now(), st.now() + validDays * 86_400_000L, source);
        account(userId).walletLoads.add(l);
        return l;
    }

    /** Pays from the wallet, the loads that end first first; false (nothing taken) when the balance is short. */
    public boolean spendWallet(State st, String userId, double amount, String orderId, String text) {
        if (amount <= 0 || walletBalance(st, userId) + 0.001 < amount) {
            return false;
        }
        Account a = account(userId);
        List<WalletLoad> open = new ArrayList<>();
        for (WalletLoad l : a.walletLoads) {
            if (l.until > st.now() && l.rest > 0) {
                open.add(l);
            }
        }
        open.sort((x, y) -> Long.compare(x.until, y.until));
        double left = amount;
        for (WalletLoad l : open) {
            double t = Math.min(left, l.rest);
            l.rest = Json.round(l.rest - t);
            left = Json.round(left - t);
        }
        a.walletUsages.add(new WalletUsage(orderId, amount, st.now(), text));
        return true;
    }

    public static final class Account {
        public final List<Credit> credits = new ArrayList<>();
        public final List<WalletLoad> walletLoads = new ArrayList<>();
        public final List<WalletUsage> walletUsages = new ArrayList<>();
        /** Punch card id -> its cards, oldest first; the last one not completed is the active card. */
        public final Map<String, List<PunchProgress>> punchCards = new LinkedHashMap<>();
        public String friendsCode;
        /** The friend's code this user redeemed; one per user. */
        public String redeemedFriendsCode;
        /** Reward messages for the next login pop-up (type 1 coins, 2 benefit). */
        public final List<Notice> notices = new ArrayList<>();
        /** Login rewards of the data already given. */
        public final Set<String> loginRewards = new LinkedHashSet<>();
        public final Set<String> books = new LinkedHashSet<>();
        public final Set<String> favoriteBooks = new LinkedHashSet<>();
        /** Poll id -> answered at (ms). */
        public final Map<String, Long> answeredPolls = new LinkedHashMap<>();
    }

    /** Coins given at one time: by an order, a game, a friend's code, a reward. */
    public static final class Credit {
        public final String id;
        public final String orderId;
        public final int amount;
        public int spent;
        public int expired;
        public final long from;
        public final long until;
        /** The text key of where the coins came from ("" for coins given by another part of the server). */
        public final String source;

        Credit(String id, String orderId, int amount, long from, long until, String source) {
            this.id = id;
            this.orderId = orderId;
            this.amount = amount;
            this.from = from;
            this.until = until;
            this.source = source;
        }

        public int rest() {
            return amount - spent - expired;
        }

        public boolean isExpired() {
            return expired > 0;
        }
    }

    public static final class WalletLoad {
        public final double amount;
        public double rest;
        public final long from;
        public final long until;
        public final String source;

        WalletLoad(double amount, long from, long until, String source) {
            this.amount = amount;
            this.rest = amount;
            this.from = from;
            this.until = until;
            this.source = source;
        }
    }

    public static final class WalletUsage {
        public final String orderId;
        public final double amount;
        public final long at;
        public final String text;

        WalletUsage(String orderId, double amount, long at, String text) {
            this.orderId = orderId;
            this.amount = amount;
            this.at = at;
            this.text = text;
        }
    }

    /** One card of a punch card: the stickers (punch keys) collected on it. */
    public static final class PunchProgress {
        public final String progressId;
        public final String cardId;
        public final long startedAt;
        /** Punch key -> how many of it. */
        public final Map<String, Integer> counters = new LinkedHashMap<>();
        public final Map<String, Long> lastPunch = new LinkedHashMap<>();
        public long completedAt;
        public String rewardCode = "";

        PunchProgress(String progressId, String cardId, long startedAt) {
            this.progressId = progressId;
            this.cardId = cardId;
            this.startedAt = startedAt;
        }
    }

    /** A spare sticker on its way to a friend; taken off the sender's card when the code is made. */
    public static final class Transfer {
        public final String fromUserId;
        public final String cardId;
        public final String punchKey;
        public final long createdAt;
        public String usedBy;
        public boolean returned;

        Transfer(String fromUserId, String cardId, String punchKey, long createdAt) {
            this.fromUserId = fromUserId;
            this.cardId = cardId;
            this.punchKey = punchKey;
            this.createdAt = createdAt;
        }
    }

    /** A reward message: its text key and values, put in the user's language when shown. */
    public static final class Notice {
        public final int type;
        public final String textKey;
        public final Object[] args;

        Notice(int type, String textKey, Object... args) {
            this.type = type;
            this.textKey = textKey;
            this.args = args;
        }
    }

    /** The coins game of one order: trivia (level 1), wheel (2), all or nothing (3). */
    public static final class Game {
        public final String orderId;
        public int level;
        public long startedAt;
        public int question = -1;
        public int wrongAnswers;
        public String lastResult = "";
        public int luckyNumber = -1;
        public int wheelCoins;
        /** 0 not played, 1 won, 2 lost. */
        public int allOrNothing;
        public boolean finished;

        Game(String orderId) {
            this.orderId = orderId;
        }
    }
}
