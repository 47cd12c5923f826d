/*
 * Drives the app end to end through delivery orders and the saved-address book, against a test
 * server whose state (clock, call log, sessions, users, home data) the tests read and change
 * directly. Shared helpers build the common paths: wednesdayNoon shifts the server clock,
 * startDelivery and deliveryOfAHomeSale walk from launch to the delivery screen, and searchAddress
 * picks the first suggestion. Each test then asserts on what the screen shows and on the order of
 * the server calls logged in server.state().calls. The helpers that scan sessions hold the lock on
 * server.state() while they iterate.
 */
package il.co.calrivia.mcdonalds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import il.co.calrivia.mcdonalds.activities.UnifiedMcActivity;
import il.co.calrivia.mcdonalds.fragments.DeliveriesFragment;
import java.time.Clock;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;
import org.junit.Test;
import standin.server.DeliveryApi;
import standin.server.Session;

/** Delivery orders and the user's addresses. */
public class DeliveryTest extends AppTestBase {

    /** A Wednesday noon in the stores' zone: the delivering stores are open. */
    private void wednesdayNoon() {
        // The zone comes from the stores' data, so the local time built below is the stores' own
        // local time, not the device's.
        ZoneId zone = server.state().stores.zone();
        long target = LocalDateTime.of(2026, 12, 16, 12, 0).atZone(zone).toInstant().toEpochMilli();
        // Clock.offset keeps the server clock ticking in real time but shifted by target minus
        // now. For example, if the target lies 5000 ms ahead, every read of the server clock is
        // 5000 ms later than the system clock, so it starts at the target and keeps moving. Each
        // caller runs this before the app's first request.
        server.state().clock = Clock.offset(Clock.systemUTC(), Duration.ofMillis(target - System.currentTimeMillis()));
    }

    /**
     * Signs in a cached user, launches the app, and opens the delivery screen through the menu
     * tab's order-method sheet. It returns once the DeliveriesFragment shows and its address
     * search field exists, so callers can search straight away.
     */
    private UnifiedMcActivity startDelivery() throws Exception {
        wednesdayNoon();
        cachedSignedInUser("dana@example.com", "Dana", "Levi", "0501234567");
        UnifiedMcActivity activity = startApp();
        waitForMainMode();
        activity.findViewById(R.id.tabMenu).performClick();
        waitFor("the order-method sheet", () -> findInWindows(R.id.btnDelivery) != null);
        findInWindows(R.id.btnDelivery).performClick();
        // Both conditions are needed: the fragment alone does not guarantee that the search field
        // is already in a window.
        waitFor("the delivery screen", () -> activity.getFragmentShowing() instanceof DeliveriesFragment
                && findInWindows(R.id.edtSearchAddress) != null);
        return activity;
    }

    /** Types into the address search as a user does (the field has the focus) and picks the first suggestion. */
    private void searchAddress(String text) {
        EditText search = findInWindows(R.id.edtSearchAddress);
        // Focus is set before the text, as a user's typing would, and the suggestions are then
        // awaited rather than assumed.
        search.requestFocus();
        search.setText(text);
        // Suggestions arrive asynchronously, so this polls until the list has at least one child
        // row, then taps row 0, the first one laid out.
        waitFor("the address suggestions", () -> ((RecyclerView) findInWindows(R.id.rvAutoCompleteAddresses)).getChildCount() > 0);
        ((RecyclerView) findInWindows(R.id.rvAutoCompleteAddresses)).getChildAt(0).performClick();
    }

    /**
     * Searching an address, picking the first store that delivers there and continuing must reach
     * the menu. It must also leave the call log in order, save the address on the server and set
     * the session's store.
     */
    @Test
    public void startsADeliveryToASearchedAddressFromAStoreThatDeliversThere() throws Exception {
        UnifiedMcActivity activity = startDelivery();
        searchAddress("Harbour Road");
        waitFor("the stores that deliver there", () -> ((RecyclerView) findInWindows(R.id.rvRestaurants)).getChildCount() > 0);
        ((RecyclerView) findInWindows(R.id.rvRestaurants)).getChildAt(0).performClick();
        findInWindows(R.id.btnContinue).performClick();
        waitFor("the menu", () -> activity.getFragmentShowing() != null
                && activity.getFragmentShowing().getClass().getSimpleName().contains("Menu"));
        List<String> calls = server.state().calls;
        // indexOf gives the first logged occurrence. A missing setStoreDelivery gives -1, which
        // fails the check.
        assertTrue(calls.indexOf("getStoresByAddress") < calls.indexOf("setStoreDelivery"));
        // Choosing the store saves the searched address as the first entry of the user's address
        // list on the server.
        assertEquals("place-riverton-harbour-10", server.state().userByEmail("dana@example.com").addresses.get(0).placeId);
        assertEquals("1", sessionStore());
    }

    /**
     * The same path as the test above, with the future-delivery option chosen first and a time
     * slot picked after the store.
     */
    @Test
    public void startsADeliveryForALaterTimeSlot() throws Exception {
        UnifiedMcActivity activity = startDelivery();
        // The button's label is read from the server's texts, so the test follows whatever wording
        // the server sends.
        clickText(serverText("initial-order-future-delivery-btn"));
        // futureChannel() turns true once any server session has switched to the future-delivery
        // channel.
        waitFor("the future channel", () -> futureChannel());
        settle(300);
        searchAddress("Harbour Road");
        waitFor("the stores that deliver there", () -> ((RecyclerView) findInWindows(R.id.rvRestaurants)).getChildCount() > 0);
        ((RecyclerView) findInWindows(R.id.rvRestaurants)).getChildAt(0).performClick();
        waitFor("the time slots", () -> ((RecyclerView) findInWindows(R.id.rvFutureDeliveryTimeSlots)).getChildCount() > 0);
        ((RecyclerView) findInWindows(R.id.rvFutureDeliveryTimeSlots)).getChildAt(0).findViewById(R.id.rlTimeSlot).performClick();
        waitFor("the slot kept", () -> server.state().calls.contains("AddFutureDeliveryTime"));
        settle(300);
        findInWindows(R.id.btnContinue).performClick();
        waitFor("the menu", () -> activity.getFragmentShowing() != null
                && activity.getFragmentShowing().getClass().getSimpleName().contains("Menu"));
        List<String> calls = server.state().calls;
        // The slot is kept only after the store is set, and the menu is fetched only after the
        // slot. Together these pin the order of the three calls.
        assertTrue(calls.indexOf("AddFutureDeliveryTime") > calls.indexOf("setStoreDelivery"));
        assertTrue(calls.indexOf("getStoreMenu") > calls.indexOf("AddFutureDeliveryTime"));
    }

    /** Dana, signed in, opens my addresses from My account. */
    private void openMyAddresses() throws Exception {
        cachedSignedInUser("dana@example.com", "Dana", "Levi", "0501234567");
        UnifiedMcActivity activity = startApp();
        waitForMainMode();
        activity.findViewById(R.id.tabMyAccount).performClick();
        String addresses = serverText("mobile_my_account_my_addresses_title");
        waitFor("my account", () -> screenTexts().contains(addresses));
        clickText(addresses);
        // The add-address toggle being present marks the address screen as loaded.
        waitFor("my addresses", () -> findInWindows(R.id.addAddressToggleOff) != null);
    }

    @Test
    public void savesASearchedAddressAndRemovesIt() throws Exception {
        wednesdayNoon();
        openMyAddresses();
        // rlNoItems is the empty-list view. It must be visible before anything is saved.
        waitFor("no address yet", () -> findInWindows(R.id.rlNoItems).getVisibility() == View.VISIBLE);
        findInWindows(R.id.addAddressToggleOff).performClick();
        searchAddress("Park Lane");
        // Both the server call and exactly one list row are required, so the check cannot pass on
        // the server side alone.
        waitFor("the saved address", () -> server.state().calls.contains("setUserAddress")
                && ((RecyclerView) findInWindows(R.id.rvAddresses)).getChildCount() == 1);
        assertEquals("place-riverton-park-3", server.state().userByEmail("dana@example.com").addresses.get(0).placeId);

        ((RecyclerView) findInWindows(R.id.rvAddresses)).getChildAt(0).findViewById(R.id.ivDelete).performClick();
        String removed = serverText("mobile_my_account_my_addresses_removed");
        // Removal must show the server's removed message and bring back the empty-list view, and
        // the server must hold no address afterwards.
        waitFor("the address removed", () -> screenTexts().contains(removed)
                && findInWindows(R.id.rlNoItems).getVisibility() == View.VISIBLE);
        assertTrue(server.state().userByEmail("dana@example.com").addresses.isEmpty());
    }

    /**
     * Saves a point picked on the map with a typed description instead of a street, then checks
     * the stored coordinates.
     */
    @Test
    public void savesAPointChosenOnTheMap() throws Exception {
        openMyAddresses();
        findInWindows(R.id.addAddressToggleOff).performClick();
        findInWindows(R.id.tvChooseFromMap).performClick();
        // the map opens on the default view (no location permission) and drops its pin there
        waitFor("the map", () -> findInWindows(R.id.ivMarker) != null && findInWindows(R.id.ivMarker).getAnimation() != null);

        // a finger drags the map to the left: the point under the pin lies east of the first one
        View map = findInWindows(R.id.mapView);
        // One down time is shared by every event of the gesture, as MotionEvent.obtain expects for
        // a single gesture.
        long down = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 300, 200, 0));
        // Moves go left in 40 px steps, x = 260, 220, 180, 140, 100, 60, each stamped 300 − x ms
        // after the down (40 ms up to 240 ms), then the up at 300 ms. That is a steady 240 px drag
        // at y 200.
        for (int x = 260; x >= 60; x -= 40) {
            map.dispatchTouchEvent(MotionEvent.obtain(down, down + 300 - x, MotionEvent.ACTION_MOVE, x, 200, 0));
        }
        map.dispatchTouchEvent(MotionEvent.obtain(down, down + 300, MotionEvent.ACTION_UP, 60, 200, 0));
        // The describe-address link is awaited until enabled, which follows the map settling on
        // the new point.
        waitFor("the describe-address link", () -> findInWindows(R.id.tvDescribeAddress).isEnabled());
        // the device's geocoder knows no street there (its look-up runs on its own thread)
        settle(300);
        // With no street found, the description path is taken and a typed description alone
        // enables the continue button.
        findInWindows(R.id.tvDescribeAddress).performClick();
        ((EditText) findInWindows(R.id.edtDescription)).setText("Gate by the olive tree");
        assertTrue(findInWindows(R.id.btnContinueToOrder).isEnabled());
        findInWindows(R.id.btnContinueToOrder).performClick();

        waitFor("the saved address", () -> server.state().calls.contains("setUserAddress")
                && findInWindows(R.id.rvAddresses) != null && ((RecyclerView) findInWindows(R.id.rvAddresses)).getChildCount() == 1);
        assertTrue(screenTexts().contains("Gate by the olive tree"));
        DeliveryApi.Address saved = server.state().userByEmail("dana@example.com").addresses.get(0);
        // The drag was purely horizontal, so latitude must stay at the default view's value within
        // 1e-6, while longitude only has to fall in a range. Its value is the failure message.
        assertEquals(31.767056, saved.lat, 1e-6);
        assertTrue(String.valueOf(saved.lng), saved.lng > 35.3 && saved.lng < 36.2);
    }

    @Test
    public void tipsTheCourierAndTheTotalGrows() throws Exception {
        // Starts a delivery for now from a home promotion, so the tray already holds an item and
        // has a total to change.
        UnifiedMcActivity activity = deliveryOfAHomeSale(false);

        activity.findViewById(R.id.tabMyTray).performClick();
        String tipButton = serverText("delivery_tip_cart_btn");
        waitFor("the tray", () -> screenTexts().contains(tipButton));
        TextView total = findInWindows(R.id.tvTotalCost);
        // The total is captured as text before the tip, because only a change in the shown text is
        // checked later.
        String before = String.valueOf(total.getText());
        clickText(tipButton);
        waitFor("the tips", () -> findInWindows(R.id.rvDeliveryTip) != null
                && ((RecyclerView) findInWindows(R.id.rvDeliveryTip)).getChildCount() > 0);
        ((RecyclerView) findInWindows(R.id.rvDeliveryTip)).getChildAt(1).performClick();
        findInWindows(R.id.tvContinue).performClick();
        // tip() stays null until a session with a store holds a non-zero tip, so this waits for
        // the server to record it.
        waitFor("the tip in the cart", () -> server.state().calls.contains("setDeliveryTip") && tip() != null);
        assertEquals(10.0, tip(), 0.001);
        waitFor("the new total", () -> !before.equals(String.valueOf(total.getText())));
    }

    @Test
    public void aTimeSlotGoneByCheckoutIsChangedInItsSheet() throws Exception {
        // Starts a delivery at the first free time slot, then moves the server clock past it so
        // that checkout is refused.
        UnifiedMcActivity activity = deliveryOfAHomeSale(true);
        String firstSlot = sessionSlot();

        // three hours on, the slot has gone by
        server.state().clock = Clock.offset(server.state().clock, Duration.ofHours(3));
        activity.findViewById(R.id.tabMyTray).performClick();
        String checkout = serverText("mobile_my_tray_finish_order");
        waitFor("the tray", () -> screenTexts().contains(checkout));
        clickText(checkout);
        String slotGone = serverText("server_error_time_slot");
        waitFor("the server's slot error", () -> screenTexts().contains(slotGone));
        // The confirm button is tapped in the dialog that shows the slot error, since another
        // window could carry the same button label.
        clickInWindowShowing(slotGone, serverText("mobile_alert_btn_confirm"));
        waitFor("the time-slot sheet", () -> findInWindows(R.id.rvNewTimeSlots) != null
                && ((RecyclerView) findInWindows(R.id.rvNewTimeSlots)).getChildCount() > 0);
        RecyclerView slots = findInWindows(R.id.rvNewTimeSlots);
        // Picks the last visible row of the new slots by its rlContainer view.
        slots.getChildAt(slots.getChildCount() - 1).findViewById(R.id.rlContainer).performClick();
        findInWindows(R.id.tvContinue).performClick();
        // Passes only once the session's slot differs from the first one and the slot sheet has
        // closed.
        waitFor("the new slot kept", () -> sessionSlot() != null && !sessionSlot().equals(firstSlot)
                && findInWindows(R.id.rvNewTimeSlots) == null);
    }

    /** Taps the text in the window (dialog) that shows the message. */
    private void clickInWindowShowing(String message, String text) {
        for (View root : windows()) {
            if (visibleTexts(root).contains(message)) {
                View v = textView(root, text);
                // The climb stops at a window's root, whose parent is not a View.
                while (v != null && !v.isClickable() && v.getParent() instanceof View) {
                    v = (View) v.getParent();
                }
                if (v != null) {
                    v.performClick();
                    // A short settle lets the dialog react before the caller goes on.
                    settle(100);
                    return;
                }
            }
        }
        throw new AssertionError("no \"" + text + "\" beside \"" + message + "\": " + screenTexts());
    }

    /**
     * Depth-first search in child order for a visible TextView whose trimmed text equals the given
     * text. An INVISIBLE or GONE view is skipped together with its whole subtree. Returns the
     * first match or null.
     */
    private static View textView(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()).trim())) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = textView(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The session's order is a future delivery (channel 16). */
    private boolean futureChannel() {
        // Sessions are scanned under the server state's lock. Any one session on the future
        // channel makes this true.
        synchronized (server.state()) {
            for (Session session : server.state().sessions.values()) {
                if (session.pickupChannel == 16) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the slot of the first session found with a non-null slot, or null if none has one.
     */
    private String sessionSlot() {
        synchronized (server.state()) {
            for (Session session : server.state().sessions.values()) {
                if (session.cart.timeSlot != null) {
                    return session.cart.timeSlot;
                }
            }
        }
        return null;
    }

    /**
     * Fills the cart past the store's delivery minimum, declines the upsale at checkout, and
     * confirms floor, apartment and phone. The server must then update the saved address.
     */
    @Test
    public void confirmsTheAddressAtCheckout() throws Exception {
        UnifiedMcActivity activity = deliveryOfAHomeSale(false);
        // up to the store's delivery minimum: the same promotion three times more, from the home tab
        activity.findViewById(R.id.tabMyTray).performClick();
        activity.findViewById(R.id.tabMain).performClick();
        // Three more taps, for i = 2, 3, 4. The copy n is needed because a lambda can only capture
        // an effectively final variable. After the tap with i = 3, for example, the wait holds
        // until homePageSale has been logged three times.
        for (int i = 2; i <= 4; i++) {
            int n = i;
            waitFor("the promotions", () -> firstPicture(activity.findViewById(R.id.rvMain)) != null);
            firstPicture(activity.findViewById(R.id.rvMain)).performClick();
            waitFor("the item once more", () -> server.state().calls.stream().filter("homePageSale"::equals).count() == n);
        }
        // Lets the last tray update finish before the tray tab is opened.
        settle(300);

        activity.findViewById(R.id.tabMyTray).performClick();
        String checkout = serverText("mobile_my_tray_finish_order");
        waitFor("the tray", () -> screenTexts().contains(checkout));
        clickText(checkout);
        // the server's upsale first (the tray has no dessert), declined
        waitFor("the upsale", () -> findInWindows(R.id.btnNo) != null);
        findInWindows(R.id.btnNo).performClick();
        // The continue button alone is not enough: the apartment details block must also be
        // visible before it is filled.
        waitFor("the address to confirm", () -> findInWindows(R.id.tvContinueBtn) != null
                && findInWindows(R.id.vApartmentDetails).getVisibility() == View.VISIBLE);
        View apartment = findInWindows(R.id.vApartmentDetails);
        ((EditText) apartment.findViewById(R.id.etFloor)).setText("3");
        ((EditText) apartment.findViewById(R.id.etApartment)).setText("12");
        ((EditText) findInWindows(R.id.etPhone)).setText("0501234567");
        findInWindows(R.id.tvContinueBtn).performClick();
        // The address confirmation reaches the server as updateUserAddress. The saved address must
        // then carry the typed floor and apartment.
        waitFor("the address confirmed", () -> server.state().calls.contains("updateUserAddress"));
        assertEquals("3", server.state().userByEmail("dana@example.com").addresses.get(0).floor);
        assertEquals("12", server.state().userByEmail("dana@example.com").addresses.get(0).apartment);
    }

    /**
     * A signed-in user taps the home promotion of a single item; with no order yet a delivery order
     * starts (now, or at the first free time slot) to a searched address, from the first store that
     * delivers there, and the sale's item comes into the tray.
     */
    private UnifiedMcActivity deliveryOfAHomeSale(boolean later) throws Exception {
        wednesdayNoon();
        cachedSignedInUser("dana@example.com", "Dana", "Levi", "0501234567");
        UnifiedMcActivity activity = startApp();
        waitForMainMode();
        waitFor("the promotions", () -> firstPicture(activity.findViewById(R.id.rvMain)) != null);
        firstPicture(activity.findViewById(R.id.rvMain)).performClick();
        waitFor("the order-method sheet", () -> findInWindows(R.id.btnDelivery) != null);
        findInWindows(R.id.btnDelivery).performClick();
        waitFor("the delivery screen", () -> activity.getFragmentShowing() instanceof DeliveriesFragment
                && findInWindows(R.id.edtSearchAddress) != null);
        if (later) {
            clickText(serverText("initial-order-future-delivery-btn"));
            waitFor("the future channel", () -> futureChannel());
            settle(300);
        }
        searchAddress("Harbour Road");
        waitFor("the stores that deliver there", () -> ((RecyclerView) findInWindows(R.id.rvRestaurants)).getChildCount() > 0);
        ((RecyclerView) findInWindows(R.id.rvRestaurants)).getChildAt(0).performClick();
        if (later) {
            waitFor("the time slots", () -> ((RecyclerView) findInWindows(R.id.rvFutureDeliveryTimeSlots)).getChildCount() > 0);
            ((RecyclerView) findInWindows(R.id.rvFutureDeliveryTimeSlots)).getChildAt(0).findViewById(R.id.rlTimeSlot).performClick();
            waitFor("the slot kept", () -> server.state().calls.contains("AddFutureDeliveryTime"));
            settle(300);
        }
        findInWindows(R.id.btnContinue).performClick();
        // Waits for the sale to be logged and for at least one cart line in any session, so
        // callers get a tray that is not empty.
        waitFor("the sale's item in the tray", () -> server.state().calls.contains("homePageSale") && trayLines() > 0);
        return activity;
    }

    /** The promotion of a single item (type 2) on the home list, once the pictures are shown. */
    private View firstPicture(RecyclerView list) {
        if (list == null) {
            return null;
        }
        int index = 0;
        List<com.google.gson.JsonObject> sales = new java.util.ArrayList<>();
        for (com.google.gson.JsonElement e : server.state().home.getAsJsonArray("sales")) {
            sales.add(e.getAsJsonObject());
        }
        // Ascending sort. For example, sales with sort 3 (type 2), 1 (type 1) and 2 (type 4) order
        // as type 1, type 4, type 2, giving index 2.
        sales.sort((a, b) -> Integer.compare(a.get("sort").getAsInt(), b.get("sort").getAsInt()));
        for (com.google.gson.JsonObject sale : sales) {
            if (sale.get("type").getAsInt() == 2) {
                break;
            }
            index++;
        }
        // once every promotion shows its picture, so that the rows stand in the promotions' order
        List<android.widget.ImageView> pictures = promotionPictures(list);
        // Indexing is trusted only when the picture count equals the sale count; until then the
        // caller keeps waiting.
        return pictures.size() == sales.size() ? pictures.get(index) : null;
    }

    private int trayLines() {
        // The total is summed over every session's cart lines while the lock is held.
        synchronized (server.state()) {
            int n = 0;
            for (Session session : server.state().sessions.values()) {
                n += session.cart.lines.size();
            }
            return n;
        }
    }

    private Double tip() {
        synchronized (server.state()) {
            for (Session session : server.state().sessions.values()) {
                // Sessions without a store are skipped, and a tip of 0 counts as no tip.
                if (session.storeId != null && session.cart.tip != 0) {
                    return session.cart.tip;
                }
            }
        }
        return null;
    }

    /**
     * An address no store delivers to must show the server's no-delivery message, list no stores
     * and keep continue disabled.
     */
    @Test
    public void anAddressNoStoreDeliversToOffersNoStore() throws Exception {
        UnifiedMcActivity activity = startDelivery();
        searchAddress("Desert Road");
        String noDelivery = serverText("server_error_no_delivery");
        waitFor("the server's answer", () -> screenTexts().contains(noDelivery));
        assertEquals(0, ((RecyclerView) findInWindows(R.id.rvRestaurants)).getChildCount());
        assertFalse(findInWindows(R.id.btnContinue).isEnabled());
    }
}
