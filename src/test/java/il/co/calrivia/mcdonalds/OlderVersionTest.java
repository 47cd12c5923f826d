/*
 * Exercises screens reached from My Account and from a poll push: favourite whole orders, the
 * no-favourites message, a poll that leads into two scratch games and then to saved benefits, and
 * a poll put off until later. Tests seed the server's state under its lock, sign a cached user in,
 * and start the app, in some cases with the intent the push receiver started. They then check the
 * fragment shown, the texts on screen and the server's list of calls. Poll answers and scratch
 * surfaces are driven by synthesized down, move and up touch events rather than performClick. A
 * @Before clears SummeryDealManager's static instance so each test's application is the one it
 * holds.
 */
package il.co.calrivia.mcdonalds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import il.co.calrivia.mcdonalds.activities.UnifiedMcActivity;
import il.co.calrivia.mcdonalds.custom_views.ScratchView;
import il.co.calrivia.mcdonalds.fragments.ChooseAnswerTimePollFragment;
import il.co.calrivia.mcdonalds.fragments.FavoriteOrdersFragment;
import il.co.calrivia.mcdonalds.fragments.MyPollsFragment;
import il.co.calrivia.mcdonalds.fragments.SavedCompensationFragment;
import il.co.calrivia.mcdonalds.fragments.ScratchGameFragment;
import il.co.calrivia.mcdonalds.managers.SummeryDealManager;
import il.co.calrivia.mcdonalds.push_notification.PollPushNotificationReceiver;
import java.lang.reflect.Field;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import standin.server.Order;

/** The older version's screens where the current program has a place for them. */
public class OlderVersionTest extends AppTestBase {

    /** SummeryDealManager keeps itself (and the application) in a static field, which a new process starts without. */
    @Before
    public void newSummeryDealManager() throws Exception {
        // Reflection reaches the private static field by its exact name, so renaming that field
        // makes this setup throw NoSuchFieldException before any test runs.
        Field instance = SummeryDealManager.class.getDeclaredField("summeryDealManager");
        instance.setAccessible(true);
        // The receiver is null because the field is static; this clears the held instance.
        instance.set(null, null);
    }

    @Test
    public void myAccountOpensTheFavouriteWholeOrders() throws Exception {
        // cachedSignedInUser returns the server's id for the user, which becomes the order's owner
        // below.
        String userId = cachedSignedInUser("dana@example.com", "Dana", "Levi", "0501234567");
        // a paid order of the user, taken three days ago, that is one of her favourite orders
        synchronized (server.state()) {
            Order order = new Order("9001", userId);
            order.storeId = "1";
            order.paid = true;
            // 3 × 86,400,000 ms is three days on the server's own clock. startedAt follows one
            // minute, 60,000 ms, later.
            order.placedAt = server.state().now() - 3 * 86_400_000L;
            order.startedAt = order.placedAt + 60_000L;
            // The favourite id and title mark the order as a favourite. The title is the text the
            // favourites list shows.
            order.favoriteId = "31";
            order.favoriteTitle = "Friday dinner";
            server.state().orders.put(order.id, order);
        }
        UnifiedMcActivity activity = startApp();
        waitForMainMode();

        activity.findViewById(R.id.tabMyAccount).performClick();
        waitFor("my account's entries", () -> screenTexts().contains(serverText("pa_favorite_orders")));
        clickText(serverText("pa_favorite_orders"));

        waitFor("the favourite orders", () -> activity.getFragmentShowing() instanceof FavoriteOrdersFragment
                && screenTexts().containsAll(List.of(serverText("favorites_order_screen_title"), "Friday dinner")));
        assertTrue(server.state().calls.contains("getUserFavoritesOrders"));
        // Counting the calls shows that opening the entry fetches the favourites exactly once.
        assertEquals(1, server.state().calls.stream().filter("getUserFavoritesOrders"::equals).count());
    }

    @Test
    public void withoutFavouriteOrdersMyAccountSaysSoAndStays() throws Exception {
        cachedSignedInUser("dana@example.com", "Dana", "Levi", "0501234567");
        UnifiedMcActivity activity = startApp();
        waitForMainMode();

        activity.findViewById(R.id.tabMyAccount).performClick();
        waitFor("my account's entries", () -> screenTexts().contains(serverText("pa_favorite_orders")));
        clickText(serverText("pa_favorite_orders"));

        waitFor("the no-orders message", () -> screenTexts().contains(serverText("mobile_alert_message_no_orders")));
        assertTrue(server.state().calls.contains("getUserFavoritesOrders"));
        // With nothing to show, the app still asks the server, then shows a message and never
        // opens the favourites screen.
        assertFalse(activity.getFragmentShowing() instanceof FavoriteOrdersFragment);
    }

    @Test
    public void aPollPushOpensThePollThenTheScratchGamesThenTheSavedBenefits() throws Exception {
        cachedSignedInUser("dana@example.com", "Dana", "Levi", "0501234567");
        // the poll push comes while the app is closed: its receiver starts the activity with the poll's id
        new PollPushNotificationReceiver().onReceive(context(), new Intent().putExtra("poll_id_from_poll_psuh", "1"));
        // Robolectric records the activity start instead of launching it. The recorded intent is
        // then passed to startApp, so the app opens as it would from the push.
        Intent started = shadowOf((Application) context()).getNextStartedActivity();
        UnifiedMcActivity activity = startApp(started);

        waitFor("the poll's invitation", () -> activity.getFragmentShowing() instanceof ChooseAnswerTimePollFragment
                && screenTexts().contains(serverText("mobile_answerTime_Answer_Now")));
        clickText(serverText("mobile_answerTime_Answer_Now"));

        waitFor("the first question", () -> screenTexts().contains("How was your meal?"));
        // Answers are tapped with real touch events through tapText, not clicked.
        tapText("Great");
        tapText(serverText("mobile_pollScreen_continue"));
        waitFor("the second question", () -> screenTexts().contains("How often do you visit us?"));
        tapText("Every week");
        tapText(serverText("mobile_pollScreen_continue"));
        waitFor("the last question", () -> screenTexts().contains("What did you have today?"));
        tapText("Fries");
        tapText(serverText("mobile_pollScreen_done"));

        waitFor("the scratch games", () -> activity.getFragmentShowing() instanceof ScratchGameFragment
                && activity.getFragmentShowing().getView() != null);
        assertTrue(server.state().calls.contains("setPoll"));
        scratchTheShownGame(activity);
        clickRightArrow(activity);
        scratchTheShownGame(activity);

        // A longer limit is passed here, since the message comes only after both scratch surfaces
        // have faded.
        waitFor("the saved benefits message", () -> screenTexts().contains(serverText("mobile_EndOfScratch_benefits_btn")), 30000);
        clickText(serverText("mobile_EndOfScratch_benefits_btn"));
        waitFor("the saved benefits", () -> activity.getFragmentShowing() instanceof SavedCompensationFragment
                && screenTexts().containsAll(List.of("Small fries on us", "Ice cream cone on us")));
    }

    @Test
    public void answeringThePollLaterKeepsItInTheSavedPolls() throws Exception {
        cachedSignedInUser("dana@example.com", "Dana", "Levi", "0501234567");
        new PollPushNotificationReceiver().onReceive(context(), new Intent().putExtra("poll_id_from_poll_psuh", "1"));
        UnifiedMcActivity activity = startApp(shadowOf((Application) context()).getNextStartedActivity());

        waitFor("the poll's invitation", () -> screenTexts().contains(serverText("mobile_answerTime_Answer_Later")));
        tapText(serverText("mobile_answerTime_Answer_Later"));

        waitFor("the saved polls message", () -> screenTexts().contains(serverText("mobile_my_saved_polls_my_polls_button")));
        assertTrue(server.state().calls.contains("getUserPolls"));
        // Choosing later loads the user's saved polls but never the poll itself.
        assertFalse(server.state().calls.contains("getPoll"));
        tapText(serverText("mobile_my_saved_polls_my_polls_button"));
        waitFor("the saved polls", () -> activity.getFragmentShowing() instanceof MyPollsFragment
                && screenTexts().containsAll(List.of(serverText("mobile_my_polls_title"), "Tell us about your visit", "Summer menu")));
    }

    private void clickRightArrow(UnifiedMcActivity activity) {
        // The 500 settle lets the pager finish its page change, so the next scratch finds the new
        // page by its scroll position.
        tap(activity.getFragmentShowing().getView().findViewById(R.id.rightArrow));
        settle(500);
    }

    /** A finger's tap (down, then up) on the shown view holding the text, as the answers tell a tap from a bind. */
    private void tapText(String text) {
        // Every window is searched and the match from the last window that has one is kept. The
        // assertion lists all screen texts when none is found.
        View v = null;
        for (View root : windows()) {
            View found = findText(root, text);
            v = found != null ? found : v;
        }
        assertTrue("no \"" + text + "\" on the screen: " + screenTexts(), v != null);
        // Climbs to the nearest clickable ancestor, as the matched text view itself may not take
        // taps. It stops at a view whose parent is not a View.
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        tap(v);
    }

    private void tap(View v) {
        long now = SystemClock.uptimeMillis();
        // Down and up are aimed at the view's centre and share one down time, with the up 50 ms
        // later, making a short tap. The 200 settle lets the resulting work run.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        settle(200);
    }

    /**
     * Searches depth first in child order, skipping any view that is not VISIBLE together with its
     * whole subtree. Text is compared exactly after trimming, and the first match is returned.
     */
    private static View findText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()).trim())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Draws a finger across the scratch surface of the game the pager shows, corner to corner. */
    private void scratchTheShownGame(UnifiedMcActivity activity) {
        ViewGroup pager = activity.getFragmentShowing().getView().findViewById(R.id.compesationPager);
        ScratchView scratchView = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The shown page is the child whose left edge equals the pager's scrollX. If none
            // aligns, scratchView stays null and the assertion below fails.
            if (page.getLeft() == pager.getScrollX()) {
                scratchView = findScratchView(page);
            }
        }
        assertTrue("a scratch surface on the shown game", scratchView != null && scratchView.getWidth() > 0);
        long now = SystemClock.uptimeMillis();
        scratchView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // A single move from the top-left corner to the bottom-right one, followed by an up at the
        // same point, drags the finger across the whole surface.
        scratchView.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, scratchView.getWidth(), scratchView.getHeight(), 0));
        scratchView.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, scratchView.getWidth(), scratchView.getHeight(), 0));
        // the surface fades out (two seconds) before the game counts as scratched
        settle(2500);
    }

    /**
     * Depth-first search that returns the first ScratchView in child order, or null when the
     * subtree holds none.
     */
    private static ScratchView findScratchView(View v) {
        if (v instanceof ScratchView) {
            return (ScratchView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ScratchView found = findScratchView(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
