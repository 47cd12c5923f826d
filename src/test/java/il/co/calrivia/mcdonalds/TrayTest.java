/*
 * Tests the tray tab on top of MenuTestBase: start an order at a store, put the burger in the
 * tray, then drive edit mode, the amount sheet, a swipe, removal, emptying and favourites. Each
 * step waits until both the server (its tray and its list of calls) and the screen show the change
 * before the next tap.
 */
package il.co.calrivia.mcdonalds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import il.co.calrivia.mcdonalds.activities.UnifiedMcActivity;
import il.co.calrivia.mcdonalds.fragments.FavoriteItemsFragment;
import il.co.calrivia.mcdonalds.fragments.MenuFragment;
import il.co.calrivia.mcdonalds.fragments.MyTrayFragment;
import java.time.Duration;
import org.junit.Test;

/** The tray tab: its items, their amounts, removing and emptying; favourites. */
public class TrayTest extends MenuTestBase {

    @Test
    public void changesAmountsRemovesAndEmptiesTheTray() throws Exception {
        UnifiedMcActivity activity = startOrderAtAStore();
        burgerInTheTray(activity);
        TextView total = activity.findViewById(R.id.tvTotalCost);
        // One burger costs 32, so the total shows 32.
        waitFor("the total", () -> total.getText().toString().contains("32"));

        // two more units of the burger
        clickText(serverText("mobile_my_tray_edit"));
        RecyclerView items = activity.findViewById(R.id.rvTrayItems);
        waitFor("the row's actions", () -> items.getChildAt(0).findViewById(R.id.btnAdd).isShown());
        // In edit mode the row's add button opens the amount sheet.
        items.getChildAt(0).findViewById(R.id.btnAdd).performClick();
        waitFor("the amount sheet", () -> findInWindows(R.id.btnContinue) != null);
        // The sheet starts at one more unit (see the next test); one increase makes it two. The
        // tray then holds 1 + 2 = 3 burgers, and 3 × 32 = 96.
        findInWindows(R.id.ivIncrease).performClick();
        findInWindows(R.id.btnContinue).performClick();
        waitFor("three burgers", () -> serverTray().size() == 3 && total.getText().toString().contains("96"));
        // calls records the names of the requests the server received.
        assertTrue(server.state().calls.contains("duplicateItem"));

        // out of edit mode; one removed by a swipe on its row
        betweenTaps();
        clickText(serverText("mobile_my_tray_edit_done"));
        // Three rows with the first row's remove button hidden means edit mode has ended.
        waitFor("the rows", () -> items.getAdapter().getItemCount() == 3 && !items.getChildAt(0).findViewById(R.id.btnRemove).isShown());
        // With edit mode off, the swipe is what reveals the row's remove button.
        swipeTowardsTheStart(items.getChildAt(0));
        waitFor("the row's actions", () -> items.getChildAt(0).findViewById(R.id.btnRemove).isShown());
        items.getChildAt(0).findViewById(R.id.btnRemove).performClick();
        // One burger removed: 2 × 32 = 64.
        waitFor("two burgers", () -> serverTray().size() == 2 && total.getText().toString().contains("64"));
        assertTrue(server.state().calls.contains("removeItem"));

        // emptied, from edit mode (the tray's options take one tap a second)
        betweenTaps();
        clickText(serverText("mobile_my_tray_edit"));
        betweenTaps();
        clickText(serverText("mobile_my_tray_empty_tray"));
        // Emptying asks for confirmation; yes sends the request.
        clickText(serverText("mobile_alert_btn_yes"));
        // Both the server's tray and the empty-tray layout must show the change.
        waitFor("the empty tray", () -> serverTray().isEmpty()
                && activity.findViewById(R.id.cartIsEmptyLayout).getVisibility() == View.VISIBLE);
        assertTrue(server.state().calls.contains("emptyCart"));
    }

    @Test
    public void removingTheLastUnitOfAnItemEmptiesTheTray() throws Exception {
        // signed in, no saved address and no order yet: the tray tab opens
        cachedSignedInUser("dana@example.com", "Dana", "Levi", "0501234567");
        UnifiedMcActivity activity = startApp();
        waitForMainMode();
        // Opening the tray before any order exists shows the tray fragment, not a store choice.
        activity.findViewById(R.id.tabMyTray).performClick();
        waitFor("the tray", () -> activity.getFragmentShowing() instanceof MyTrayFragment);
        activity.findViewById(R.id.tabMenu).performClick();
        orderInTheRestaurantAtTheFirstStore();
        waitFor("the menu", () -> activity.getFragmentShowing() instanceof MenuFragment && screenTexts().contains("Classic Burger"));
        burgerInTheTray(activity);
        clickText(serverText("mobile_my_tray_edit"));
        RecyclerView items = activity.findViewById(R.id.rvTrayItems);
        // the amount sheet goes no lower than one more unit
        items.getChildAt(0).findViewById(R.id.btnAdd).performClick();
        waitFor("the amount sheet", () -> findInWindows(R.id.btnContinue) != null);
        // Decreasing at one more unit leaves it at one.
        findInWindows(R.id.ivDecrease).performClick();
        // Non-digits are stripped so only the amount is compared, whatever text surrounds it.
        assertEquals("1", ((TextView) findInWindows(R.id.tvAmountText)).getText().toString().replaceAll("[^0-9]", ""));
        // Closing without continue adds nothing, so the tray still holds a single unit.
        findInWindows(R.id.ivClose).performClick();
        waitFor("the sheet closed", () -> findInWindows(R.id.btnContinue) == null);

        // Still in edit mode, so the remove button is already shown; removing the only unit
        // empties the tray.
        items.getChildAt(0).findViewById(R.id.btnRemove).performClick();
        waitFor("the empty tray", () -> serverTray().isEmpty()
                && activity.findViewById(R.id.cartIsEmptyLayout).getVisibility() == View.VISIBLE);
        // No rows are left attached to the list.
        assertEquals(0, items.getChildCount());
    }

    @Test
    public void savesAFavouriteAndAddsItBackToTheTray() throws Exception {
        UnifiedMcActivity activity = startOrderAtAStore();
        burgerInTheTray(activity);
        RecyclerView items = activity.findViewById(R.id.rvTrayItems);
        items.getChildAt(0).findViewById(R.id.addToFavoriteButton).performClick();
        // The favourite must be saved both on the server and in the app's current order.
        waitFor("the favourite saved", () -> server.state().userByEmail("dana@example.com").favoriteItems.size() == 1
                && app().getOrderManager().getCurrentOrder().getFavoriteItems().size() == 1);

        // the favourites, from my account; one back to the tray
        activity.findViewById(R.id.tabMyAccount).performClick();
        waitFor("my account", () -> screenTexts().contains(serverText("pa_favorite_products")));
        clickText(serverText("pa_favorite_products"));
        waitFor("the favourites", () -> activity.getFragmentShowing() instanceof FavoriteItemsFragment
                && screenTexts().contains("Classic Burger"));
        // The favourites screen must not show its disabled text.
        assertFalse(screenTexts().contains(serverText("personal-area-favorite-products-disabled")));
        RecyclerView favorites = activity.findViewById(R.id.rvFavoriteItems);
        // The plus adds the favourite to the tray again, giving two burgers, and the app returns
        // to the menu.
        favorites.getChildAt(0).findViewById(R.id.ivPlus).performClick();
        waitFor("two burgers", () -> serverTray().size() == 2 && activity.getFragmentShowing() instanceof MenuFragment);
        assertTrue(server.state().calls.contains("loadFromFavorites"));

        // removed from the favourites
        activity.findViewById(R.id.tabMyAccount).performClick();
        waitFor("my account", () -> screenTexts().contains(serverText("pa_favorite_products")));
        clickText(serverText("pa_favorite_products"));
        waitFor("the favourites", () -> activity.getFragmentShowing() instanceof FavoriteItemsFragment
                && screenTexts().contains("Classic Burger"));
        ((RecyclerView) activity.findViewById(R.id.rvFavoriteItems)).getChildAt(0).findViewById(R.id.ivHeart).performClick();
        // The empty-list layout and the server's empty favourites must both hold.
        waitFor("no favourites", () -> activity.findViewById(R.id.rlNoItems).getVisibility() == View.VISIBLE
                && server.state().userByEmail("dana@example.com").favoriteItems.isEmpty());
    }

    /** A finger moved across the row towards the reading direction's start (left in Hebrew). */
    private static void swipeTowardsTheStart(View row) {
        // Events share one down time t, and their event times step 100 ms apart.
        long t = SystemClock.uptimeMillis();
        float y = row.getHeight() / 2f;
        // Down at x 500, then move and up at x 440: a 60-pixel move towards smaller x, level with
        // the row's middle.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 440, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 440, y, 0));
        // Runs the main looper's pending work so the swipe's effect is on screen before the caller
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A second between two taps on the tray's options. */
    private static void betweenTaps() {
        // idleFor moves the clock on by 1100 ms and runs what falls due, a little over the one
        // second the tray's options need between taps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }
}
