/*
 * Feeds links to the launcher activity and checks which screen each one opens. Cold tests pass the
 * link to startApp in the launch intent; warm tests deliver it with follow, as a new intent from
 * the activity controller while the app runs. Each check waits for the shown fragment with its
 * view created. Most warm links are followed from home, reached first with the main tab, so a wait
 * cannot pass on the screen the previous link left. The server's recorded calls confirm which
 * requests a link led to.
 */
package il.co.calrivia.mcdonalds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import il.co.calrivia.mcdonalds.activities.UnifiedMcActivity;
import il.co.calrivia.mcdonalds.fragments.AboutFragment;
import il.co.calrivia.mcdonalds.fragments.AdditionsPickerFragment;
import il.co.calrivia.mcdonalds.fragments.ChooseLanguageFragment;
import il.co.calrivia.mcdonalds.fragments.FaqsFragment;
import il.co.calrivia.mcdonalds.fragments.MainFragmentNewDesign;
import il.co.calrivia.mcdonalds.fragments.McDrivePunchCardsFragment;
import il.co.calrivia.mcdonalds.fragments.MyAccountFragment;
import il.co.calrivia.mcdonalds.fragments.MyOrdersFragment;
import il.co.calrivia.mcdonalds.fragments.PunchCardsSectionsFragment;
import il.co.calrivia.mcdonalds.fragments.SavedCompensationFragment;
import il.co.calrivia.mcdonalds.fragments.SavedCreditCardsFragment;
import il.co.calrivia.mcdonalds.fragments.SavedMealCardsFragment;
import il.co.calrivia.mcdonalds.fragments.SavedPayPalFragment;
import il.co.calrivia.mcdonalds.fragments.SettingsFragment;
import il.co.calrivia.mcdonalds.fragments.StoresFragment;
import il.co.calrivia.mcdonalds.fragments.TrackerRestaurantFragment;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Links into the app (DeeplinkManager): the app's scheme and its web hosts, as the system hands
 * them to the launcher activity: cold in the launch intent, warm in a new intent.
 */
public class DeepLinkTest extends AppTestBase {

    private static String page(String name) {
        return "imcdonalds://open?action=navigation&page=" + name;
    }

    /** A link while the app runs: the system hands it to the running activity (onNewIntent). */
    private void follow(String url) {
        controller.newIntent(link(url));
    }

    private void waitForScreen(UnifiedMcActivity activity, Class<? extends Fragment> screen) {
        // Requiring the view as well keeps callers from reading screen texts before the fragment
        // has laid out.
        waitFor(screen.getSimpleName(), () -> screen.isInstance(activity.getFragmentShowing())
                && activity.getFragmentShowing().getView() != null);
    }

    @Test
    public void aLinkOpensItsPageColdAndWarm() {
        // cold: the link starts the app, and once start-up is through it opens its page (in place of the banner)
        UnifiedMcActivity activity = startApp(link(page("qnaPage")));
        waitForScreen(activity, FaqsFragment.class);
        assertTrue(screenTexts().contains("Can I cancel an order?"));
        assertTrue(server.state().calls.contains("getFaqs"));
        // The missing random popup call shows that the link took the place of start-up's banner.
        assertFalse(server.state().calls.contains("getRandomPopup"));

        // warm, from a web host
        follow("https://webshop.example/?action=navigation&page=aboutPage");
        waitForScreen(activity, AboutFragment.class);
        assertTrue(screenTexts().contains(serverText("mobile_about_version_application")));

        // warm: contact through WhatsApp
        follow(page("contact_us_whatsapp_page"));
        waitFor("WhatsApp", () -> {
            // peek leaves the started intent queued, so the assertion below can still take it with
            // getNextStartedActivity.
            Intent next = shadowOf((Application) app()).peekNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction());
        });
        assertEquals("https://wa.me/97235550100", shadowOf((Application) app()).getNextStartedActivity().getDataString());

        // a page the app does not know: nothing opens, home stays
        activity.findViewById(R.id.tabMain).performClick();
        waitForScreen(activity, MainFragmentNewDesign.class);
        follow(page("noSuchPage"));
        // settle gives the unknown link time to act; afterwards the screen must still be home.
        settle(500);
        assertTrue(activity.getFragmentShowing() instanceof MainFragmentNewDesign);
        // nor does a navigation link with no page
        follow("imcdonalds://open?action=navigation");
        settle(500);
        assertTrue(activity.getFragmentShowing() instanceof MainFragmentNewDesign);
    }

    @Test
    public void anUnknownPageOnAColdStartLandsOnHome() {
        UnifiedMcActivity activity = startApp(link("https://applinks.example/?action=navigation&page=noSuchPage"));
        waitForMainMode();
        settle(500);
        assertTrue(activity.getFragmentShowing() instanceof MainFragmentNewDesign);
    }

    @Test
    public void eachPageOfTheNavigationFamilyOpensItsScreen() throws Exception {
        cachedSignedInUser("dana@example.com", "Dana", "Levi", "0501234567");
        UnifiedMcActivity activity = startApp();
        waitForMainMode();
        // Personal pages need the signed-in user, so the loop waits until the cached login has
        // gone through.
        waitFor("the silent login", () -> app().getUserManager().isLoggedIn());
        // LinkedHashMap keeps the pages in the order listed; three store pages share one screen.
        Map<String, Class<? extends Fragment>> pages = new LinkedHashMap<>();
        pages.put("personalAreaPage", MyAccountFragment.class);
        pages.put("mainPage", MainFragmentNewDesign.class);
        pages.put("myOrdersPage", MyOrdersFragment.class);
        pages.put("restaurantPage", StoresFragment.class);
        pages.put("open_restaurants", StoresFragment.class);
        pages.put("open_mcdrive_restaurants", StoresFragment.class);
        pages.put("settingsPage", SettingsFragment.class);
        pages.put("languageSettingsPage", ChooseLanguageFragment.class);
        pages.put("aboutPage", AboutFragment.class);
        pages.put("qnaPage", FaqsFragment.class);
        pages.put("benefits_page", SavedCompensationFragment.class);
        pages.put("punchCard", PunchCardsSectionsFragment.class);
        pages.put("mcChampion", McDrivePunchCardsFragment.class);
        pages.put("creditCardsPage", SavedCreditCardsFragment.class);
        pages.put("paypalPage", SavedPayPalFragment.class);
        pages.put("mealCardsPage", SavedMealCardsFragment.class);
        for (Map.Entry<String, Class<? extends Fragment>> p : pages.entrySet()) {
            // Returning home each time makes every link navigate from the same screen.
            activity.findViewById(R.id.tabMain).performClick();
            waitForScreen(activity, MainFragmentNewDesign.class);
            follow(page(p.getKey()));
            waitForScreen(activity, p.getValue());
        }
    }

    @Test
    public void anOrderLinkOpensItsOrdersTrackerOrTheOrdersWhenNoLongerUnderWay() throws Exception {
        // the tracker animates without end: its frames wait for the clock (as in TrayAndPaymentTestBase)
        ShadowChoreographer.setPaused(true);
        String userId = cachedSignedInUser("dana@example.com", "Dana", "Levi", "0501234567");
        // two restaurant orders of hers, paid and started: both under way
        startedRestaurantOrder(userId, server.state().now());
        startedRestaurantOrder(userId, server.state().now());
        // This cold link lands on the orders list, not a tracker; the silentLogin call shows the
        // cached user was signed in along the way.
        UnifiedMcActivity activity = startApp(link("imcdonalds://open?action=order_page&order_id=9999"));
        waitForScreen(activity, MyOrdersFragment.class);
        assertTrue(server.state().calls.contains("silentLogin"));

        // the link of the order that is not the first under way opens that order's tracker
        waitFor("both orders under way", () -> app().getOrderManager().getOngoingOrdersLiveData().getValue() != null
                && app().getOrderManager().getOngoingOrdersLiveData().getValue().size() == 2);
        // copyOf keeps the key set's iteration order, so index 1 is the second order the map
        // yields.
        String second = List.copyOf(app().getOrderManager().getOngoingOrdersLiveData().getValue().keySet()).get(1);
        follow("imcdonalds://open?action=order_page&order_id=" + second);
        waitForScreen(activity, TrackerRestaurantFragment.class);
        // The tracker must show the linked order, not just any order under way.
        assertEquals(second, ((TrackerRestaurantFragment) activity.getFragmentShowing()).getOrder().getOrderIdForServer());
    }

    @Test
    public void anAddItemLinkStartsAnOrderAndPutsTheItemInTheBuilder() throws Exception {
        cachedSignedInUser("dana@example.com", "Dana", "Levi", "0501234567");
        UnifiedMcActivity activity = startApp();
        waitForMainMode();
        // With no order yet, the app must start one before the linked item can be added.
        follow("imcdonalds://open?action=addItem&groupsStr=30_301");

        // No order yet: the order starts first (in the restaurant, at a store, eaten there).
        orderInTheRestaurantAtTheFirstStore();

        waitForScreen(activity, AdditionsPickerFragment.class);
        waitFor("the item in the builder", () -> screenTexts().contains("Fries"));
        List<String> calls = server.state().calls;
        // indexOf finds the first record of each call, so addItem must come after the first
        // setPackingOptions; a missing addItem gives -1 and fails the check.
        assertTrue(calls.indexOf("addItem") > calls.indexOf("setPackingOptions"));
    }
}
