/*
 * Covers the stores tab and the start of a restaurant order: search and filters, sorting by the
 * device's position, opening hours, store details with navigation and favourites, packing choices,
 * a car order and a soldier order. clockAt moves the server's clock, which the app also reads, to
 * a chosen local time in the stores' zone, so opening-hour rules give fixed answers. The device
 * position is set through Robolectric's ShadowLocationManager. Store lists are read from the
 * RecyclerView's attached rows. Results are checked on the screen and in the server's state: its
 * calls, users and the carts of its sessions.
 */
package il.co.calrivia.mcdonalds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import il.co.calrivia.mcdonalds.activities.UnifiedMcActivity;
import il.co.calrivia.mcdonalds.adapters.StoreFeaturesAdapter;
import il.co.calrivia.mcdonalds.data.StoreFeature;
import il.co.calrivia.mcdonalds.fragments.ChooseCarFragment;
import il.co.calrivia.mcdonalds.fragments.StoreDetailsFragment;
import il.co.calrivia.mcdonalds.fragments.StoresFragment;
import java.time.Clock;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;
import standin.server.Cart;
import standin.server.Session;

/** The stores tab and the start of a restaurant order. */
public class StoresTest extends AppTestBase {

    /** The server's (and so the app's) clock at the given local time of the stores' zone; it runs on from there. */
    private void clockAt(LocalDateTime local) {
        ZoneId zone = server.state().stores.zone();
        long target = local.atZone(zone).toInstant().toEpochMilli();
        // The offset is the target minus now, so the clock reads the target at once and keeps
        // ticking. If the target is 5,000 ms ahead, every later reading is also 5,000 ms ahead of
        // real time.
        server.state().clock = Clock.offset(Clock.systemUTC(), Duration.ofMillis(target - System.currentTimeMillis()));
    }

    /** A Wednesday noon: every active store is open. */
    private void wednesdayNoon() {
        clockAt(LocalDateTime.of(2026, 12, 16, 12, 0));
    }

    /**
     * Reads only the rows currently attached to the list, not the adapter's data, so rows scrolled
     * out of view are missing from the names.
     */
    private static List<String> storeNames(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tvStoreName);
            names.add(String.valueOf(name.getText()));
        }
        return names;
    }

    private View storeRow(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.tvStoreName);
            if (name.equals(String.valueOf(t.getText()))) {
                return list.getChildAt(i);
            }
        }
        // Failing with the names that were found makes a missing row readable in the test report.
        throw new AssertionError("no store row " + name + " in " + storeNames(list));
    }

    private RecyclerView openStoresTab(UnifiedMcActivity activity) {
        activity.findViewById(R.id.tabStores).performClick();
        // Waits for both the fragment and at least one row, since the rows appear only after the
        // stores are loaded.
        waitFor("the stores", () -> activity.getFragmentShowing() instanceof StoresFragment
                && findInWindows(R.id.rvStores) != null && ((RecyclerView) findInWindows(R.id.rvStores)).getChildCount() > 0);
        return findInWindows(R.id.rvStores);
    }

    private RecyclerView startRestaurantOrder(UnifiedMcActivity activity) {
        // no order yet: the menu tab asks how to order
        activity.findViewById(R.id.tabMenu).performClick();
        waitFor("the order-method sheet", () -> findInWindows(R.id.btnInRestaurant) != null);
        // The in-restaurant choice leads to the same store list, which is found by the same id.
        findInWindows(R.id.btnInRestaurant).performClick();
        waitFor("the stores to order from", () -> findInWindows(R.id.rvStores) != null
                && ((RecyclerView) findInWindows(R.id.rvStores)).getChildCount() > 0);
        return findInWindows(R.id.rvStores);
    }

    private List<String> trayKinds() {
        List<String> kinds = new ArrayList<>();
        // Collects the kind of every line across all sessions' carts while holding the state's
        // lock. The copy lets callers use the list after the lock is released.
        synchronized (server.state()) {
            for (Session session : server.state().sessions.values()) {
                for (Cart.Line line : session.cart.lines.values()) {
                    kinds.add(line.kind);
                }
            }
        }
        return kinds;
    }

    @Test
    public void findsAStoreByNameAndByTheDriveThroughFilter() {
        wednesdayNoon();
        UnifiedMcActivity activity = startApp();
        waitForMainMode();
        RecyclerView list = openStoresTab(activity);

        EditText search = findInWindows(R.id.etSearchBar);
        search.setText("harb");
        // "harb" matches "Harbour Mall" despite the capital letter, so the name search ignores
        // case.
        waitFor("the store found by name", () -> storeNames(list).equals(List.of("Harbour Mall")));
        search.setText("");
        waitFor("every store again", () -> storeNames(list).size() > 1);

        // the drive-through filter
        clickText("Drive-through");
        waitFor("the drive-through stores", () -> storeNames(list).equals(List.of("Central Station", "Highway Junction")));
        findInWindows(R.id.tvClearFilters).performClick();
        // More than two rows shows the filter was cleared, since the drive-through filter had left
        // exactly two.
        waitFor("every store again", () -> storeNames(list).size() > 2);
    }

    @Test
    public void sortsTheStoresByDistanceFromTheDevicePosition() {
        wednesdayNoon();
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager device = shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
        // The GPS starts disabled, so the first order uses no position, and Central Station comes
        // first.
        device.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        UnifiedMcActivity activity = startApp();
        waitForMainMode();
        RecyclerView list = openStoresTab(activity);
        assertEquals("Central Station", storeNames(list).get(0));

        // the user turns the GPS on, and the device finds its position
        device.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.78);
        here.setLongitude(35.24);
        here.setTime(System.currentTimeMillis());
        device.simulateLocation(here);
        waitFor("the nearest stores first", () -> storeNames(list).size() > 2
                && storeNames(list).subList(0, 3).equals(List.of("Old Town Square", "University Gate", "Central Station")));
    }

    @Test
    public void aSearchThatMatchesNoStoreEmptiesTheList() {
        wednesdayNoon();
        UnifiedMcActivity activity = startApp();
        waitForMainMode();
        RecyclerView list = openStoresTab(activity);
        ((EditText) findInWindows(R.id.etSearchBar)).setText("zzz");
        waitFor("no store", () -> list.getChildCount() == 0);
        // While a query is set, the close icon is visible, and clicking it clears the search and
        // brings the stores back.
        assertEquals(View.VISIBLE, findInWindows(R.id.ivCloseSearch).getVisibility());
        findInWindows(R.id.ivCloseSearch).performClick();
        waitFor("the stores again", () -> list.getChildCount() > 0);
    }

    @Test
    public void aClosedStoreIsOutOfTheOpenListAndTakesNoOrder() {
        // a Saturday noon: University Gate has no Saturday hours
        clockAt(LocalDateTime.of(2026, 12, 19, 12, 0));
        UnifiedMcActivity activity = startApp();
        waitForMainMode();
        RecyclerView list = openStoresTab(activity);
        assertFalse(storeNames(list).contains("University Gate"));
        // the Open filter, at the end of the filters row
        RecyclerView features = findInWindows(R.id.rvFeatures);
        List<StoreFeature> chips = ((StoreFeaturesAdapter) features.getAdapter()).getData();
        int open = 0;
        // A linear scan for the Open chip. If no chip has that code, get throws
        // IndexOutOfBoundsException and the test fails.
        while (chips.get(open).getFeatureCode() != StoreFeature.OPEN_FEATURE_CODE) {
            open++;
        }
        features.scrollToPosition(open);
        // Idling the main looper lets the scroll lay out the chip's row. Without it,
        // findViewHolderForAdapterPosition can return null for a position not yet laid out.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        features.findViewHolderForAdapterPosition(open).itemView.performClick();
        waitFor("the closed stores too", () -> storeNames(list).contains("University Gate"));
        storeRow(list, "University Gate").findViewById(R.id.ivArrow).performClick();
        waitFor("the store's details", () -> activity.getFragmentShowing() instanceof StoreDetailsFragment
                && screenTexts().contains("12 Campus Road, Hillcrest"));
        // For a store that is closed now, the details hide the order button as INVISIBLE, keeping
        // its space, rather than GONE.
        assertEquals(View.INVISIBLE, findInWindows(R.id.orderFromThisButton).getVisibility());
    }

    @Test
    public void showsAStoresDetailsNavigatesThereAndKeepsItAsFavourite() throws Exception {
        wednesdayNoon();
        cachedSignedInUser("dana@example.com", "Dana", "Levi", "0501234567");
        UnifiedMcActivity activity = startApp();
        waitForMainMode();
        RecyclerView list = openStoresTab(activity);
        storeRow(list, "Harbour Mall").findViewById(R.id.ivArrow).performClick();
        waitFor("the store's details", () -> activity.getFragmentShowing() instanceof StoreDetailsFragment
                && screenTexts().contains("20 Pier Street, Riverton"));
        assertTrue(screenTexts().contains("Harbour Mall"));

        findInWindows(R.id.navigateButton).performClick();
        Intent navigation = shadowOf(activity).getNextStartedActivity();
        // Robolectric records the navigation intent instead of starting another app. Its data
        // string also serves as the message if the check fails.
        assertEquals(Intent.ACTION_VIEW, navigation.getAction());
        assertTrue(navigation.getDataString(), navigation.getDataString().contains("32.099"));

        findInWindows(R.id.addToFavoriteButton).performClick();
        // the app, too, has its answer (its toast) before the second tap
        waitFor("the store among the favourites", () -> server.state().calls.contains("addStoreToFavorites")
                && server.state().userByEmail("dana@example.com").favoriteStores.contains("2")
                && serverText("mobile_toast_store_added_to_favorites").equals(ShadowToast.getTextOfLatestToast()));
        // The same button removes the store on a second tap, which the server records as
        // removeFromFavorites.
        findInWindows(R.id.addToFavoriteButton).performClick();
        waitFor("the store out of the favourites", () -> server.state().calls.contains("removeFromFavorites")
                && server.state().userByEmail("dana@example.com").favoriteStores.isEmpty());
    }

    @Test
    public void startsARestaurantOrderAtAStoreToEatThere() throws Exception {
        wednesdayNoon();
        cachedSignedInUser("dana@example.com", "Dana", "Levi", "0501234567");
        UnifiedMcActivity activity = startApp();
        waitForMainMode();
        RecyclerView list = startRestaurantOrder(activity);
        storeRow(list, "Central Station").performClick();
        waitFor("the packing choices", () -> findInWindows(R.id.rvOptions) != null
                && ((RecyclerView) findInWindows(R.id.rvOptions)).getChildCount() > 0);
        clickText("Eat here");
        findInWindows(R.id.tvContinue).performClick();
        // Any fragment whose class name contains "Menu" counts, not one fixed class.
        waitFor("the menu", () -> activity.getFragmentShowing() != null
                && activity.getFragmentShowing().getClass().getSimpleName().contains("Menu"));
        // The header is the server's template with "[X]" replaced by the store's name, then a
        // newline and the packing choice in parentheses, for example "...Central Station\n(Eat
        // here)".
        assertTrue(screenTexts().contains(serverText("mobile_menu_header_eat_in_restaurant_name").replace("[X]", "Central Station") + "\n(Eat here)"));
        assertTrue(screenTexts().contains("Classic Burger"));
        List<String> calls = server.state().calls;
        // Compares the first occurrence of each call, so the store is set before the packing
        // option.
        assertTrue(calls.indexOf("setStore") < calls.indexOf("setPackingOptions"));
        assertEquals("1", sessionStore());
    }

    @Test
    public void ordersToMyCarAddingOneAndRemovingAnother() throws Exception {
        wednesdayNoon();
        cachedSignedInUser("dana@example.com", "Dana", "Levi", "0501234567");
        UnifiedMcActivity activity = startApp();
        waitForMainMode();
        RecyclerView list = startRestaurantOrder(activity);
        storeRow(list, "Central Station").performClick();
        waitFor("the packing choices", () -> findInWindows(R.id.rvOptions) != null
                && ((RecyclerView) findInWindows(R.id.rvOptions)).getChildCount() > 0);
        clickText("To my car");
        findInWindows(R.id.tvContinue).performClick();
        waitFor("the cars", () -> activity.getFragmentShowing() instanceof ChooseCarFragment);
        // The toggle opens the form for a new car.
        findInWindows(R.id.addCarToggleOff).performClick();
        ((EditText) findInWindows(R.id.edtCarType)).setText("Mazda 3");
        ((EditText) findInWindows(R.id.edtCarNum)).setText("1234567");
        ((EditText) findInWindows(R.id.edtCarColor)).setText("אדום");
        findInWindows(R.id.btnSaveCar).performClick();
        waitFor("the menu", () -> activity.getFragmentShowing() != null
                && activity.getFragmentShowing().getClass().getSimpleName().contains("Menu"));
        assertTrue(screenTexts().contains(serverText("mobile_menu_header_eat_in_restaurant_name").replace("[X]", "Central Station") + "\n(To my car)"));
        // Saving the car stores it on the server's user, and it is the first and only car in the
        // list.
        assertEquals("1234567", server.state().userByEmail("dana@example.com").cars.get(0).carNum);

        // the saved car is among my cars, where the user removes it
        activity.findViewById(R.id.tabMyAccount).performClick();
        String cars = serverText("pa_cars");
        waitFor("my account", () -> screenTexts().contains(cars));
        clickText(cars);
        waitFor("my cars", () -> findInWindows(R.id.ivDeleteCar) != null);
        assertTrue(screenTexts().contains("Mazda 3"));
        findInWindows(R.id.ivDeleteCar).performClick();
        waitFor("no car left", () -> server.state().calls.contains("removeUserCar")
                && findInWindows(R.id.rlNoItems).getVisibility() == View.VISIBLE);
        assertTrue(server.state().userByEmail("dana@example.com").cars.isEmpty());
    }

    @Test
    public void declaresASoldierInUniform() throws Exception {
        wednesdayNoon();
        // Turning off the login requirement lets this run without a signed-in user.
        server.state().settings.addProperty("order_requires_login", false);
        UnifiedMcActivity activity = startApp();
        waitForMainMode();
        // The header's action icon leads to the screen that has the soldier entry.
        activity.getHeaderView().findViewById(R.id.ivActionIcon).performClick();
        String soldier = serverText("mobile_solder_btn_title");
        waitFor("the soldier button", () -> screenTexts().contains(soldier));
        clickText(soldier);
        waitFor("the soldier dialog", () -> findInWindows(R.id.btnA) != null);
        findInWindows(R.id.btnA).performClick();
        // confirming starts the restaurant order itself (MoreFragment.updateSoldiersSelectedState)
        waitFor("the stores to order from", () -> findInWindows(R.id.rvStores) != null
                && ((RecyclerView) findInWindows(R.id.rvStores)).getChildCount() > 0);
        RecyclerView list = findInWindows(R.id.rvStores);
        storeRow(list, "Central Station").performClick();
        waitFor("the packing choices", () -> findInWindows(R.id.rvOptions) != null
                && ((RecyclerView) findInWindows(R.id.rvOptions)).getChildCount() > 0);
        clickText("Take away");
        findInWindows(R.id.tvContinue).performClick();
        waitFor("the soldier order", () -> server.state().calls.contains("soliderOrder"));
        // The soldier line can be in any session's cart, so trayKinds scans all of them.
        waitFor("the soldier line", () -> trayKinds().contains(Cart.Line.KIND_SOLDIER));
    }
}
