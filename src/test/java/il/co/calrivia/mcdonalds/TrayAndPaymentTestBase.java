/*
 * Sets up tests in which a signed-in user with coins orders a home promotion's item in the
 * restaurant and pays for it with coins. signedInWithCoins must run first: it prepares the server
 * state (user, balance, login rewards already claimed) and sets userId, which theOrder and
 * coinsBalance read. itemInTray taps the promotion, picks a packing choice and waits until the
 * server's cart holds a verified line. payWithCoins then chains three requests, each queued from
 * the previous one's success callback. Every read or write of server.state() holds its lock.
 */
package il.co.calrivia.mcdonalds;

import android.view.View;
import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import il.co.calrivia.interfaces.OnServerRequestDoneListener;
import il.co.calrivia.mcdonalds.activities.UnifiedMcActivity;
import il.co.calrivia.mcdonalds.fragments.OrderStatusFragment;
import il.co.calrivia.mcdonalds.fragments.TrackerRestaurantFragment;
import il.co.calrivia.mcdonalds.server_request_data.DoPaymentRequestData;
import il.co.calrivia.mcdonalds.server_request_data.GetPaymentOptionRequestData;
import il.co.calrivia.mcdonalds.server_requests.DoPaymentServerRequest;
import il.co.calrivia.mcdonalds.server_requests.GetPaymentOptionsServerRequest;
import il.co.calrivia.mcdonalds.server_requests.VerifyCartRequest;
import il.co.calrivia.mcdonalds.server_responses.DoPaymentResponse;
import il.co.calrivia.mcdonalds.server_responses.GetPaymentOptionsResponse;
import il.co.calrivia.mcdonalds.server_responses.VerifyCartResponse;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.robolectric.shadows.ShadowChoreographer;
import standin.server.Session;
import standin.server.User;

/** A signed-in user with coins puts a promotion's item in the tray in the restaurant and pays it with coins. */
public abstract class TrayAndPaymentTestBase extends AppTestBase {

    /**
     * Set by signedInWithCoins; theOrder and coinsBalance look the user up by it.
     */
    protected String userId;

    /**
     * The order screen's start button shakes until tapped (each shake starts the next). A device
     * draws one frame at a time; here the choreographer's frames wait for the clock (waitFor moves
     * it), else each frame would move the clock on by itself and the looper never comes to rest.
     */
    @Before
    public void framesFollowTheClock() {
        // Runs before each test, so frames are already paused when the activity first draws.
        ShadowChoreographer.setPaused(true);
    }

    /**
     * Coins of zero or less add nothing, leaving the new user's balance as the server made it.
     */
    protected void signedInWithCoins(int coins) throws Exception {
        userId = cachedSignedInUser("dana@example.com", "Dana", "Levi", "0501234567");
        synchronized (server.state()) {
            User user = server.state().users.get(userId);
            if (coins > 0) {
                server.state().loyalty.credit(server.state(), user, coins, null, "", 90);
            }
            // the user had the login rewards in an earlier session: no reward sheet pops up over the screens
            for (JsonElement reward : server.state().loyalty.data("engagement").getAsJsonArray("login_rewards")) {
                // Each login reward's id is recorded as already claimed on this user's loyalty
                // account.
                server.state().loyalty.account(userId).loginRewards.add(reward.getAsJsonObject().get("id").getAsString());
            }
        }
    }

    /** Starts an order in the restaurant at the first store with the packing choice, its first item the promotion's. */
    protected void itemInTray(UnifiedMcActivity activity, int packing) {
        // packing is the row index among the packing options. The wait needs more than packing
        // rows, so getChildAt(packing) has a row to click; for example, packing 0 needs one row.
        itemInTray(activity, () -> {
            waitFor("the packing choices", () -> findInWindows(R.id.rvOptions) != null
                    && ((RecyclerView) findInWindows(R.id.rvOptions)).getChildCount() > packing);
            ((RecyclerView) findInWindows(R.id.rvOptions)).getChildAt(packing).performClick();
            findInWindows(R.id.tvContinue).performClick();
        });
    }

    /** As above, with the user's own steps from the packing choices on. */
    protected void itemInTray(UnifiedMcActivity activity, Runnable packingChoice) {
        // The promotion is tapped before the restaurant order starts. packingChoice then runs
        // inside orderInTheRestaurantAtTheFirstStore.
        tapThePromotion(activity);
        orderInTheRestaurantAtTheFirstStore(packingChoice);
        // The check reads the server's state, not the screen. A verified line in any session's
        // cart ends the wait, not only this user's.
        waitFor("the item in the tray", () -> {
            synchronized (server.state()) {
                for (Session s : server.state().sessions.values()) {
                    if (!s.cart.verified().isEmpty()) return true;
                }
            }
            return false;
        });
    }

    /** The order's status screen with its start button ("I'm here"). */
    protected void waitForTheStartButton(UnifiedMcActivity activity) {
        // The button must exist and be shown while the status fragment is the one showing.
        waitFor("the start button", () -> activity.getFragmentShowing() instanceof OrderStatusFragment
                && findInWindows(R.id.startCookingButton) != null && findInWindows(R.id.startCookingButton).isShown());
    }

    /** Dana, with coins, puts the first item in the tray and pays the restaurant order with them. */
    protected UnifiedMcActivity paidRestaurantOrder() throws Exception {
        signedInWithCoins(500);
        UnifiedMcActivity activity = startApp();
        waitForMainMode();
        itemInTray(activity, 0);
        // The payment runs through request callbacks, so callers wait for its effect on screen
        // afterwards (waitForTheStartButton).
        payWithCoins();
        return activity;
    }

    /** Dana pays a restaurant order with coins and, at the restaurant, starts it: its tracker at the making step. */
    protected UnifiedMcActivity trackerOfAPaidOrder() throws Exception {
        UnifiedMcActivity activity = paidRestaurantOrder();
        waitForTheStartButton(activity);
        // Tapping start is what moves the order on to the tracker, whose making-step title comes
        // from the server's texts.
        findInWindows(R.id.startCookingButton).performClick();
        waitFor("the tracker", () -> activity.getFragmentShowing() instanceof TrackerRestaurantFragment
                && screenTexts().contains(serverText("mobile_tracker_make_main_title_status")));
        return activity;
    }

    /** Taps the home list's promotion of a single item (type 2), once the promotions' pictures are shown. */
    protected void tapThePromotion(UnifiedMcActivity activity) {
        RecyclerView list = activity.findViewById(R.id.rvMain);
        List<JsonObject> sales = new ArrayList<>();
        for (JsonElement e : server.state().home.getAsJsonArray("sales")) {
            sales.add(e.getAsJsonObject());
        }
        // Sorting by "sort" ascending puts the promotions in the list's order. For example, sorts
        // 3, 1, 2 become 1, 2, 3, and a type-2 sale with sort 2 sits at index 1, the second
        // picture.
        sales.sort((a, b) -> Integer.compare(a.get("sort").getAsInt(), b.get("sort").getAsInt()));
        // All pictures must be shown before indexing into them, or get(index) could fall outside
        // the list.
        waitFor("the promotions' pictures", () -> promotionPictures(list).size() == sales.size());
        // orElseThrow fails the test when the home data has no promotion of type 2.
        JsonObject sale = sales.stream().filter(s -> s.get("type").getAsInt() == 2).findFirst().orElseThrow();
        promotionPictures(list).get(sales.indexOf(sale)).performClick();
    }

    /**
     * Pays the tray with coins through the checkout's own requests (verifyCart, getPaymentOptions
     * with coins, doPayment), and hands the answer to the payment manager as the checkout does.
     */
    protected void payWithCoins() {
        // No step between the payment options and the payment.
        payWithCoins(() -> { });
    }

    /** As payWithCoins, running beforePaying between the payment options and the payment. */
    protected void payWithCoins(Runnable beforePaying) {
        // Each listener overrides only onSuccess, so the next request is queued only after the
        // previous one succeeds.
        app().getRequestManager().addToRequestQueue(new VerifyCartRequest(new OnServerRequestDoneListener<VerifyCartRequest, VerifyCartResponse>() {
            @Override
            public void onSuccess(String name, VerifyCartRequest request, VerifyCartResponse verified) {
                // Needs an order with a selected store, which itemInTray sets up.
                String store = app().getOrderManager().getCurrentOrder().getSelectedStore().getStoreIndex();
                app().getRequestManager().addToRequestQueue(new GetPaymentOptionsServerRequest(
                        new GetPaymentOptionRequestData(store, true, false, "0"),
                        new OnServerRequestDoneListener<GetPaymentOptionsServerRequest, GetPaymentOptionsResponse>() {
                            @Override
                            public void onSuccess(String name, GetPaymentOptionsServerRequest request, GetPaymentOptionsResponse options) {
                                // The payment id chosen by the options answer, as a string. It is
                                // used both for doPayment and for the payment manager.
                                String method = Integer.toString(options.getUsePaymentId());
                                // Runs after the options arrive and before doPayment is queued, so
                                // a test can change the server's state between the two.
                                beforePaying.run();
                                app().getRequestManager().addToRequestQueue(new DoPaymentServerRequest(
                                        new DoPaymentRequestData(method, "null", true, "null", false, "", "", "0"),
                                        new OnServerRequestDoneListener<DoPaymentServerRequest, DoPaymentResponse>() {
                                            @Override
                                            public void onSuccess(String name, DoPaymentServerRequest request, DoPaymentResponse paid) {
                                                // Handing the answer to the payment manager moves
                                                // the app on as the checkout itself would.
                                                app().getMcPaymentManager().handleSuccessfulPayment(method, paid);
                                            }
                                        }));
                            }
                        }));
            }
        }));
    }

    protected standin.server.Order theOrder() {
        synchronized (server.state()) {
            // Takes the first order whose userId matches; throws NoSuchElementException when the
            // user has none.
            return server.state().orders.values().stream().filter(o -> o.userId.equals(userId)).findFirst().orElseThrow();
        }
    }

    protected int coinsBalance() {
        synchronized (server.state()) {
            // Reads the balance under the state's lock, like every other access here.
            return server.state().users.get(userId).coinsBalance;
        }
    }
}
