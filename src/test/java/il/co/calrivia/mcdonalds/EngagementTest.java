/*
 * Robolectric tests that start the app activity against an in-process server, seed that server's
 * state before start-up and then check both the screens and the state the server records. Each
 * test starts the app through a base-class helper, moves through it by clicking views found with
 * findInWindows, and polls with waitFor until a screen, a text or a server record appears. The
 * activity field and server.state() are shared by the helpers and the tests. Tests that need time
 * to pass swap the server's clock, and the collections that other tests change are changed under
 * the server state's lock.
 */
package il.co.calrivia.mcdonalds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import il.co.calrivia.mcdonalds.activities.BlingsJavascriptInterface;
import il.co.calrivia.mcdonalds.activities.UnifiedMcActivity;
import il.co.calrivia.mcdonalds.adapters.TriviaButtonAdapter;
import il.co.calrivia.mcdonalds.custom_views.TriviaAnswerBtn;
import il.co.calrivia.mcdonalds.fragments.AdditionsPickerFragment;
import il.co.calrivia.mcdonalds.fragments.BookFragment;
import il.co.calrivia.mcdonalds.fragments.McFriendsCodeRedeemedFragment;
import il.co.calrivia.mcdonalds.fragments.McFriendsRedeemCodeFragment;
import il.co.calrivia.mcdonalds.fragments.MyLibraryFragment;
import il.co.calrivia.mcdonalds.fragments.TrackerRestaurantFragment;
import il.co.calrivia.mcdonalds.fragments.coins_game.BaseMcGameFragment;
import il.co.calrivia.mcdonalds.fragments.coins_game.McCoinsDoubleWinFragment;
import il.co.calrivia.mcdonalds.fragments.coins_game.McCoinsGameExplanationFragment;
import il.co.calrivia.mcdonalds.fragments.coins_game.McCoinsGameTriviaFragment;
import il.co.calrivia.mcdonalds.fragments.coins_game.McCoinsGameWheelFragment;
import il.co.calrivia.mcdonalds.managers.McCoinsGameFlowManager;
import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;
import standin.server.Loyalty;
import standin.server.Cart;
import standin.server.Order;
import standin.server.Session;
import java.time.Clock;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Engagement: the friends code, the login reward pop-up and the kids' library, from the start; the
 * coins game from the tracker's invitation and its refusal of a game no longer open; rating the app
 * once a paid order is taken.
 */
public class EngagementTest extends TrayAndPaymentTestBase {

    /**
     * The activity under test, set by startSignedIn, trackerOfAPaidOrder or startApp at the start
     * of each test and read by the helpers that click through it.
     */
    private UnifiedMcActivity activity;

    /** Dana is signed in (silent login at start) and in the main mode. */
    private String startSignedIn() throws Exception {
        // The cached user makes the start-up sign in silently; the returned id is the key into the
        // server's users and loyalty accounts.
        String userId = cachedSignedInUser("dana@example.com", "Dana", "Levi", "0501234567");
        activity = startApp();
        waitForMainMode();
        // Main mode can show before the silent login ends, so this waits separately until the user
        // manager holds a user; the steps that follow then act as that user.
        waitFor("the silent login", () -> app().getUserManager().getUser() != null);
        return userId;
    }

    /** My account's entry with the server's title text. */
    private void openMyAccountEntry(String titleKey) {
        // The entry's title comes from the server's texts, and the list may not be drawn yet, so
        // the title is awaited before clickText looks for it.
        activity.findViewById(R.id.tabMyAccount).performClick();
        String title = serverText(titleKey);
        waitFor("my account's " + titleKey, () -> screenTexts().contains(title));
        clickText(title);
    }

    /**
     * Null when no window holds the id, so waitFor predicates that compare a known string with
     * equals stay false instead of throwing.
     */
    private static String text(int id) {
        TextView view = findInWindows(id);
        return view == null ? null : String.valueOf(view.getText());
    }

    // region friends

    @Test
    public void showsTheOwnCodeAndRedeemsAFriendsCode() throws Exception {
        // A second cached user whose id is stored under the code FRIEND23, so redeeming that code
        // ties this user to that friend's account.
        String friendId = cachedSignedInUser("noa@example.com", "Noa", "Cohen", "0507654321");
        server.state().loyalty.friendCodes.put("FRIEND23", friendId);
        String userId = startSignedIn();

        openMyAccountEntry("pa_mc_friends");
        waitFor("the friends screen", () -> activity.getFragmentShowing() instanceof McFriendsRedeemCodeFragment
                && findInWindows(R.id.btnMcFriendsCode) != null);
        // The code the server gave this user; the button must show it exactly, and the friend
        // redeems it at the end.
        String own = server.state().loyalty.account(userId).friendsCode;
        assertEquals(own, text(R.id.btnMcFriendsCode));
        // shared: the message and a link
        findInWindows(R.id.btnMcFriendsShare).performClick();
        String shared = sharedText();
        assertTrue(shared.startsWith(serverText("mobile_friends_info_msg_to_share")));
        // The link is everything after the last space, so the shared message must end with the
        // link: for "message LINK" this yields LINK.
        String sharedLink = shared.substring(shared.lastIndexOf(' ') + 1);

        ((EditText) findInWindows(R.id.etMcFriendsRedeemCode)).setText("FRIEND23");
        findInWindows(R.id.tvRedeem).performClick();
        waitFor("the code redeemed", () -> activity.getFragmentShowing() instanceof McFriendsCodeRedeemedFragment
                && screenTexts().contains(serverText("mobile_friends_new_user_main_title")));
        // Redeeming records the code on the redeemer's account and credits 10 coins from the
        // friend source to both the redeemer and the friend.
        assertEquals("FRIEND23", server.state().loyalty.account(userId).redeemedFriendsCode);
        // the friend's benefit: coins for the user and for the friend
        assertTrue(server.state().loyalty.account(userId).credits.stream()
                .anyMatch(c -> c.amount == 10 && c.source.equals("server_coins_source_friend")));
        assertTrue(server.state().loyalty.account(friendId).credits.stream()
                .anyMatch(c -> c.amount == 10 && c.source.equals("server_coins_source_friend")));

        // the friend opens the shared link on her phone: this screen with the code filled in, and she redeems it
        waitFor("this phone's start-up through (its banner asked)", () -> server.state().calls.contains("getRandomPopup"));
        controller.pause().stop().destroy();
        newProcess();
        // A fresh process with the friend cached, so the second start signs in as the friend and
        // not as the first user.
        cachedSignedInUser("noa@example.com", "Noa", "Cohen", "0507654321");
        // Starting from the shared link must land on the redeem screen with the first user's code
        // already in the field.
        UnifiedMcActivity phone = startApp(link(sharedLink));
        waitFor("the code filled in", () -> phone.getFragmentShowing() instanceof McFriendsRedeemCodeFragment
                && findInWindows(R.id.etMcFriendsRedeemCode) != null && own.equals(text(R.id.etMcFriendsRedeemCode)));
        findInWindows(R.id.tvRedeem).performClick();
        // The reverse of the first redemption: the friend's account now records the first user's
        // code.
        waitFor("her code redeemed", () -> own.equals(server.state().loyalty.account(friendId).redeemedFriendsCode));
    }

    @Test
    public void aShortOrUnknownFriendsCodeIsRefused() throws Exception {
        startSignedIn();
        openMyAccountEntry("pa_mc_friends");
        waitFor("the friends screen", () -> activity.getFragmentShowing() instanceof McFriendsRedeemCodeFragment
                && findInWindows(R.id.etMcFriendsRedeemCode) != null);
        EditText field = findInWindows(R.id.etMcFriendsRedeemCode);
        View redeem = findInWindows(R.id.tvRedeem);

        // fewer than 7 characters: the redeem button stays off
        field.setText("ABC");
        // Setting the text runs the field's watcher, which keeps the button disabled below 7
        // characters.
        assertFalse(redeem.isEnabled());

        // 7 characters, no such code: the server's error text under the field
        field.setText("ABCDEFG");
        // Seven characters enable the button even for an unknown code; the refusal comes from the
        // server, and its error text shows under the field while the redeem screen stays.
        assertTrue(redeem.isEnabled());
        redeem.performClick();
        String error = serverText("server_error_friends_code_wrong");
        waitFor("the error text", () -> findInWindows(R.id.tvMcFriendsCodeErrorMessage).getVisibility() == View.VISIBLE
                && error.equals(text(R.id.tvMcFriendsCodeErrorMessage)));
        assertTrue(activity.getFragmentShowing() instanceof McFriendsRedeemCodeFragment);
    }

    // endregion

    // region coins game

    @Test
    public void aGameNoLongerOpenIsRefused() throws Exception {
        // The order's start is 3 × 3,600,000 = 10,800,000 ms before the server's now, far past the
        // game's window.
        String userId = startSignedIn();
        // a restaurant order paid and started three hours ago: its game's window (30 minutes) is over
        Order order = startedRestaurantOrder(userId, server.state().now() - 3 * 3_600_000L);

        // the invitation's tap (TrackerRestaurantFragment) starts the game of its order
        McCoinsGameFlowManager games = app().getMcCoinsGameFlowManager();
        // The flag is set true first, so its later FALSE shows that the refused start withdrew the
        // invitation; a null value would not satisfy the predicate.
        games.getShouldShowMcCoinsInvite().setValue(true);
        games.startGame(order.id);
        waitFor("the invitation withdrawn", () -> Boolean.FALSE.equals(games.getShouldShowMcCoinsInvite().getValue()));
        // The server was asked to start the game but kept no game for the order, and no game
        // screen opened.
        assertTrue(server.state().calls.contains("StartGame"));
        assertFalse(activity.getFragmentShowing() instanceof BaseMcGameFragment);
        assertFalse(server.state().loyalty.games.containsKey(order.id));
    }

    @Test
    public void playsTheCoinsGameFromTheTrackersInvitation() throws Exception {
        // The invitation shows on the tracker only after the app has asked the server isValidGame.
        activity = trackerOfAPaidOrder();
        waitFor("the tracker's invitation", () -> findInWindows(R.id.rlMccoinsGame) != null && findInWindows(R.id.rlMccoinsGame).isShown());
        assertTrue(server.state().calls.contains("isValidGame"));
        findInWindows(R.id.animationTrackerLottie).performClick();
        waitFor("the game's explanation", () -> activity.getFragmentShowing() instanceof McCoinsGameExplanationFragment
                && findInWindows(R.id.btnStart) != null && findInWindows(R.id.btnStart).isShown());
        // the server's clock stops 15 s into the game (105 s to play): its game_time is then 1.3, a minute and 30 s
        Loyalty.Game game = server.state().loyalty.games.get(theOrder().id);
        // Freezing the server's clock 15 s after the game's start sets the time left that is
        // checked after the trivia.
        server.state().clock = Clock.fixed(java.time.Instant.ofEpochMilli(game.startedAt + 15_000), Clock.systemDefaultZone().getZone());
        findInWindows(R.id.btnStart).performClick();

        // trivia: the right answer opens the wheel
        com.google.gson.JsonObject question = server.state().loyalty.data("engagement").getAsJsonObject("game")
                .getAsJsonArray("questions").get(game.question).getAsJsonObject();
        String right = question.getAsJsonObject("answers").get(question.get("correct").getAsString()).getAsString();
        waitFor("the question", () -> activity.getFragmentShowing() instanceof McCoinsGameTriviaFragment
                && screenTexts().contains(question.get("question").getAsString()));
        waitFor("the answers", () -> screenTexts().contains(right));
        android.widget.GridView answers = findInWindows(R.id.gvAnswers);
        // a button the grid recycles for another answer shows and reports that answer
        TriviaButtonAdapter adapter = (TriviaButtonAdapter) answers.getAdapter();
        // A button made for position 0 is passed back as the convertView for position 1, which
        // checks that the adapter rewrites both the text and the answer id for the new item.
        TriviaAnswerBtn recycled = (TriviaAnswerBtn) adapter.getView(1, adapter.getView(0, null, answers), answers);
        assertEquals(adapter.getItem(1).getSecond(), String.valueOf(recycled.getText()));
        assertEquals(adapter.getItem(1).getFirst(), recycled.getAnswerid());
        // Each child whose visible texts hold the right answer is clicked, with its child index as
        // both position and id.
        for (int i = 0; i < answers.getChildCount(); i++) {
            if (visibleTexts(answers.getChildAt(i)).contains(right)) {
                answers.performItemClick(answers.getChildAt(i), i, i);
            }
        }
        waitFor("the wheel", () -> activity.getFragmentShowing() instanceof McCoinsGameWheelFragment
                && findInWindows(R.id.btnStart) != null && findInWindows(R.id.btnStart).isShown());
        assertTrue(server.state().calls.contains("StartTriviaGame"));
        // 105,000 ms to play less the 15,000 ms already spent leaves 90,000 ms on the order's game
        // timer.
        assertEquals(Long.valueOf(90_000), app().getMcCoinsGameFlowManager().getGamesMap().get(theOrder().id).getTimeLeftInMillis().getValue());

        // the wheel stops on the server's sector; then all or nothing
        findInWindows(R.id.btnStart).performClick();
        waitFor("the wheel's win", () -> findInWindows(R.id.tvNoThanks) != null && findInWindows(R.id.tvNoThanks).isShown());
        // The wheel's coins and the balance are read before the all-or-nothing round, so the
        // balance change can be checked against the result.
        int wheelCoins = game.wheelCoins;
        int coins = coinsBalance();
        findInWindows(R.id.btnStart).performClick();
        waitFor("the presents", () -> activity.getFragmentShowing() instanceof McCoinsDoubleWinFragment
                && findInWindows(R.id.animPresents) != null && findInWindows(R.id.animPresents).isShown());
        View presents = findInWindows(R.id.animPresents);
        long t = android.os.SystemClock.uptimeMillis();
        // Only an ACTION_DOWN at the horizontal centre and the bottom of the measured height is
        // sent, and that alone picks a present.
        presents.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN,
                presents.getWidth() / 2f, presents.getMeasuredHeight(), 0));
        // allOrNothing of 1 is a win: for wheelCoins 20 the text carries 40 and the balance rises
        // by 40; a loss adds 0.
        boolean won = game.allOrNothing == 1;
        String result = won ? server.state().texts.t("1", "server_game_all_or_nothing_won", wheelCoins * 2)
                : serverText("server_game_all_or_nothing_lost");
        waitFor("the result", () -> screenTexts().contains(result));
        assertEquals(won ? wheelCoins * 2 : 0, coinsBalance() - coins);
        assertTrue(server.state().calls.contains("StartAllOrNothingGame"));
        waitFor("back on the tracker", () -> activity.getFragmentShowing() instanceof TrackerRestaurantFragment);
    }

    // endregion

    // region login rewards

    @Test
    public void aLoginRewardPopsUpAfterSignIn() throws Exception {
        String userId = startSignedIn();
        // The pop-up is recognised by its order button and a subtitle containing the reward of 5.
        waitFor("the reward pop-up", () -> findInWindows(R.id.btnOrderInRestaurant) != null
                && findInWindows(R.id.tvSubTitle) != null && text(R.id.tvSubTitle).contains("5"));
        assertTrue(server.state().calls.contains("getRewardsForLoginPopup"));
        // The subtitle is the server text with its {{0}} placeholder replaced by 5, and the server
        // holds a balance of 5 coins for the user.
        assertEquals(serverText("server_reward_video_coins").replace("{{0}}", "5"), text(R.id.tvSubTitle));
        assertEquals(5, server.state().users.get(userId).coinsBalance);
    }

    // endregion

    // region personalised video

    /** The stand-in's declaration shows the video at every start; the page has the seconds given to load. */
    private void videoDue(int waitSeconds) {
        // Changed under the server state's lock, like the other mutations in this class: frequency
        // 1 and the seconds the page may take to load.
        synchronized (server.state()) {
            server.state().general.addProperty("mobile_blings_video_frequency", 1);
            server.state().general.addProperty("mobile_wait_time_for_blings_connection", waitSeconds);
        }
    }

    @Test
    public void theVideoShowsAtStartAndItsProductIsBoughtWithCoins() throws Exception {
        // A signed-in user with 100 coins, and 60 s for the page, so the video cannot time out
        // during the test.
        signedInWithCoins(100);
        videoDue(60);
        activity = startApp();
        WebView video = activity.findViewById(R.id.wvBlings);
        waitFor("the video", () -> video.getVisibility() == View.VISIBLE);
        ShadowWebView page = shadowOf(video);
        assertEquals(server.baseUrl() + "/blings/", page.getLastLoadedUrl());
        // The loaded URL is fetched from the server to check that the page defines setData.
        try (java.io.InputStream in = new java.net.URL(page.getLastLoadedUrl()).openStream()) {
            assertTrue(new String(in.readAllBytes()).contains("function setData(data, scene)"));
        }
        // ShadowWebView loads no page, so the finish is delivered by hand; the bottom navigation
        // then hides while the video shows.
        page.getWebViewClient().onPageFinished(video, page.getLastLoadedUrl());
        settle(300);
        assertEquals(View.GONE, activity.getBottomNavigation().getVisibility());
        // the page's script: the data and the scene, then the product chosen in the video
        BlingsJavascriptInterface blings = (BlingsJavascriptInterface) page.getJavascriptInterface("BlingsAndroid");
        // The script reads product 5001 and the scene 1_products through the BlingsAndroid
        // interface.
        assertEquals("{\"products\":{\"5001\":{}}}", blings.getBlingsData());
        assertEquals("1_products", blings.getScene());
        ((UnifiedMcActivity.BlingsMessageHandler) page.getJavascriptInterface("headerInfo"))
                .postMessageFromWebView("{\"action\":\"product\",\"product\":\"5001\"}");
        waitForMainMode();
        assertEquals(View.GONE, video.getVisibility());

        // the order is set up, then the product goes into the tray for its coins
        orderInTheRestaurantAtTheFirstStore();
        waitFor("the item builder", () -> activity.getFragmentShowing() instanceof AdditionsPickerFragment);
        synchronized (server.state()) {
            assertTrue(server.state().sessions.values().stream().anyMatch(s -> s.cart.lines.values().stream().anyMatch(l -> l.coins == 40)));
        }
        assertEquals("", app().getBlingsManager().getBlingProductSelected());
    }

    @Test
    public void withNoPageInTimeTheVideoLeavesForTheMainMode() throws Exception {
        // One second to load and no onPageFinished, so the app enters the video mode and then
        // leaves it for main mode with the web view hidden.
        videoDue(1);
        activity = startApp();
        waitFor("the video", () -> activity.isBlingsMode());
        waitForMainMode();
        assertEquals(View.GONE, activity.findViewById(R.id.wvBlings).getVisibility());
    }

    // endregion

    // region library

    private View book(int shelf, int id) {
        // The shelf is a child index among the attached rows of the RecyclerView, not an adapter
        // position.
        RecyclerView shelves = findInWindows(R.id.rvBooks);
        return ((ViewGroup) shelves.getChildAt(shelf)).findViewById(id);
    }

    /**
     * Owned ids are added to the account before the library opens, so its first load includes
     * them; the wait ends once at least one shelf is attached.
     */
    private void openLibrary(String userId, String... ownedBooks) {
        Loyalty.Account account = server.state().loyalty.account(userId);
        for (String id : ownedBooks) {
            account.books.add(id);
        }
        openMyAccountEntry("pa_my_library");
        waitFor("the library's shelves", () -> activity.getFragmentShowing() instanceof MyLibraryFragment
                && findInWindows(R.id.rvBooks) != null && ((RecyclerView) findInWindows(R.id.rvBooks)).getChildCount() > 0);
    }

    @Test
    public void opensAnOwnedBookItsWordBankAndMakesItAFavourite() throws Exception {
        String userId = startSignedIn();
        openLibrary(userId, "1");
        // The first shelf's first book is the owned book 1, and opening it loads the library from
        // the server.
        book(0, R.id.book1).performClick();
        waitFor("the book", () -> activity.getFragmentShowing() instanceof BookFragment
                && "The Little Red Tractor".equals(text(R.id.tvBookName)));
        assertTrue(server.state().calls.contains("getUserLibrary"));

        // The favourite is stored on the server account, and the word bank shows the book's words
        // and the server's title.
        findInWindows(R.id.btnFavorite).performClick();
        waitFor("the favourite on the server", () -> server.state().loyalty.account(userId).favoriteBooks.contains("1"));

        findInWindows(R.id.btnWordBank).performClick();
        waitFor("the word bank", () -> findInWindows(R.id.rvWords) != null
                && screenTexts().contains("tractor \u2013 farm machine, engine")
                && screenTexts().contains(serverText("server_word_bank_title")));
        assertTrue(server.state().calls.contains("getBookWordBank"));
    }

    @Test
    public void aBookNotOwnedIsUnavailable() throws Exception {
        String userId = startSignedIn();
        openLibrary(userId, "1");
        // owned books first: the second book on the shelf is not the user's
        book(0, R.id.book2).performClick();
        waitFor("the unavailable sheet", () -> findInWindows(R.id.ivMainImage) != null
                && screenTexts().contains("Moon Over the Harbour"));
        assertFalse(server.state().calls.contains("getBook"));
        assertTrue(activity.getFragmentShowing() instanceof MyLibraryFragment);
    }

    @Test
    public void aFreeBookIsChosenAtCheckout() throws Exception {
        String userId = startSignedIn();
        // the signed-in session's tray holds a meal that comes with a book (library.json's book_with_items)
        synchronized (server.state()) {
            for (Session session : server.state().sessions.values()) {
                if (userId.equals(session.userId)) {
                    Cart.Line line = session.cart.add(server.state().menu.newLine(server.state().menu.find("201"), server.state().nextId()));
                    line.verified = true;
                }
            }
        }

        // checkout asks for the catalogue before it pays (CheckoutLoginListener)
        AtomicBoolean payment = new AtomicBoolean();
        // The Kotlin callback returns Unit and stands for the payment step; it sets the flag only
        // once a book is chosen and Continue is pressed.
        app().getLibraryBooksManager().showBookCatalog(() -> {
            payment.set(true);
            return kotlin.Unit.INSTANCE;
        });
        waitFor("the book choice", () -> findInWindows(R.id.rvBooksOptions) != null
                && ((RecyclerView) findInWindows(R.id.rvBooksOptions)).getChildCount() > 0);
        assertTrue(server.state().calls.contains("getBookCatalog"));
        findInWindows(R.id.btnContinue).performClick();
        waitFor("the payment to go on", payment::get);
        assertTrue(server.state().calls.contains("selectBook"));
        // selectBook adds the chosen book, leaving exactly one on an account that started with
        // none.
        assertEquals(1, server.state().loyalty.account(userId).books.size());
    }

    // endregion

    // region rating

    @Test
    public void ratesTheAppWhenThePaidOrderIsTaken() throws Exception {
        activity = trackerOfAPaidOrder();

        // the order is made and handed over: the tracker's last step is among the general declaration's rate events
        server.state().clock = Clock.offset(Clock.systemDefaultZone(), Duration.ofSeconds(901));
        waitFor("the rating pop-up", () -> findInWindows(R.id.ivStar3) != null
                && screenTexts().contains(serverText("mobile_popup_rate_start_title")));
        // Three stars and yes send the rating, which the server stores as 3 under the order's id.
        findInWindows(R.id.ivStar3).performClick();
        findInWindows(R.id.btnYes).performClick();
        waitFor("the thanks", () -> screenTexts().contains(serverText("mobile_popup_rate_end_title")));
        waitFor("the rating on the server", () -> Integer.valueOf(3).equals(server.state().loyalty.ratings.get(theOrder().id)));
    }

    // endregion
}
