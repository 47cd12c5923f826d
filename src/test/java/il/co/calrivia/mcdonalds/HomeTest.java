/*
 * Checks the home tab against the server's home declaration: promotions, the start-up pop-up
 * banner and an empty stories row, then promotions tapped before any order exists. `sales()` sorts
 * the declared sales in display order, so a sale's index is the index of its picture in
 * `promotionPictures`. The promotion test first opens and closes the order-method sheet, then taps
 * again and sets up an order, and checks that the sale reaches the tray only after packing is set,
 * exactly once. It then restarts in a new process and checks that a group promotion opens its
 * group's menu. `trayGroups` reads the verified cart lines under the server's lock.
 */
package il.co.calrivia.mcdonalds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;
import com.appsamurai.storyly.StorylyView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import il.co.calrivia.mcdonalds.activities.UnifiedMcActivity;
import il.co.calrivia.mcdonalds.fragments.MenuFragment;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import standin.server.Cart;
import standin.server.Session;

/** The home tab: its promotions, the pop-up banner of the start and the stories row. */
public class HomeTest extends AppTestBase {

    /**
     * Sorts ascending by "sort", so sales declared with sorts 3, 1, 2 come back in the order 1, 2,
     * 3; `Integer.compare` avoids the overflow that subtracting could cause.
     */
    private List<JsonObject> sales() {
        List<JsonObject> sales = new ArrayList<>();
        for (JsonElement e : server.state().home.getAsJsonArray("sales")) {
            sales.add(e.getAsJsonObject());
        }
        sales.sort((a, b) -> Integer.compare(a.get("sort").getAsInt(), b.get("sort").getAsInt()));
        return sales;
    }

    @Test
    public void showsThePromotionsThePopUpBannerAndAnEmptyStoriesRow() {
        UnifiedMcActivity activity = startApp();
        waitForMainMode();
        RecyclerView list = activity.findViewById(R.id.rvMain);

        // The number of pictures must equal the number of sales; that count is how the code tells
        // all promotions are bound.
        waitFor("the promotions' pictures", () -> promotionPictures(list).size() == sales().size());

        // The stories row is set up, and the stories SDK (the stand-in) has no story to show in it.
        StorylyView stories = list.findViewById(R.id.storylyView);
        assertNotNull(stories);
        // A height of 0 shows the row exists but is empty, since the stories SDK has nothing to
        // show.
        assertEquals(0, stories.getHeight());

        // The start's pop-up banner: one of the server's banners, closed by its close button.
        List<String> bannerTitles = new ArrayList<>();
        for (JsonElement e : server.state().home.getAsJsonArray("popups")) {
            // The title's first character is dropped before the rest is used as the text key.
            bannerTitles.add(serverText(e.getAsJsonObject().get("title").getAsString().substring(1)));
        }
        View banner = activity.getBannerView();
        waitFor("the pop-up banner", () -> banner.getVisibility() == View.VISIBLE);
        assertTrue(server.state().calls.contains("getRandomPopup"));
        // The banner's first visible text is its title, and it must be one of the declared
        // banners.
        assertTrue(bannerTitles.contains(visibleTexts(banner).get(0)));
        banner.findViewById(R.id.ivBannerClose).performClick();
        waitFor("the banner to close", () -> banner.getVisibility() == View.GONE);
    }

    @Test
    public void aPromotionPutsItsItemInTheTrayOnceAnOrderIsStarted() throws Exception {
        cachedSignedInUser("dana@example.com", "Dana", "Levi", "0501234567");
        UnifiedMcActivity activity = startApp();
        waitForMainMode();
        RecyclerView list = activity.findViewById(R.id.rvMain);
        waitFor("the promotions' pictures", () -> promotionPictures(list).size() == sales().size());

        // the promotion of a single item (type 2)
        List<JsonObject> sales = sales();
        // `orElseThrow` fails the test if no single-item sale is declared.
        JsonObject sale = sales.stream().filter(s -> s.get("type").getAsInt() == 2).findFirst().orElseThrow();
        // the order-method sheet closed once leaves the order flow, its task with it
        tapAndCloseTheOrderMethodSheet(list, sales.indexOf(sale));
        // The second tap comes after the sheet was closed, and opens the order-method sheet again.
        promotionPictures(list).get(sales.indexOf(sale)).performClick();

        // No order yet: the order starts first (in the restaurant, at a store, eaten there).
        orderInTheRestaurantAtTheFirstStore();

        String group = sale.get("group").getAsString();
        waitFor("the sale's item in the tray", () -> trayGroups().contains(group));
        List<String> calls = server.state().calls;
        // The sale is added only after the packing options are sent, that is, once the order
        // exists.
        assertTrue(calls.indexOf("homePageSale") > calls.indexOf("setPackingOptions"));
        waitFor("the added-to-tray message", () -> {
            View text = findInWindows(com.google.android.material.R.id.snackbar_text);
            return text != null && !visibleTexts(text).isEmpty();
        });
        // The wait lets any duplicate request arrive before the count below must be exactly 1.
        settle(500);
        assertEquals(1, calls.stream().filter("homePageSale"::equals).count());
        assertEquals(List.of(group), trayGroups());

        // a group promotion after a closed sheet opens its group's menu (once)
        controller.pause().stop().destroy();
        newProcess();
        activity = startApp();
        waitForMainMode();
        RecyclerView home = activity.findViewById(R.id.rvMain);
        waitFor("the promotions' pictures", () -> promotionPictures(home).size() == sales.size());
        // The group promotion is found by its group "60_601" in the same sorted list.
        int groupSale = sales.indexOf(sales.stream().filter(s -> s.get("group").getAsString().equals("60_601")).findFirst().orElseThrow());
        // The call count before the taps is saved, so that only this part's calls are counted
        // below.
        int sent = calls.size();
        tapAndCloseTheOrderMethodSheet(home, groupSale);
        promotionPictures(home).get(groupSale).performClick();
        orderInTheRestaurantAtTheFirstStore();
        // `activity` is reassigned above, so the lambda needs this final copy.
        UnifiedMcActivity shown = activity;
        waitFor("the group's menu", () -> shown.getFragmentShowing() instanceof MenuFragment
                && screenTexts().contains("Vanilla Shake"));
        settle(500);
        // `List.copyOf` takes a snapshot while the server may still append, and `subList(sent, …)`
        // keeps this part's calls only.
        assertEquals(1, List.copyOf(calls).subList(sent, calls.size()).stream().filter("homePageSale"::equals).count());
    }

    private void tapAndCloseTheOrderMethodSheet(RecyclerView list, int promotion) {
        promotionPictures(list).get(promotion).performClick();
        // The sheet is detected by its close button, and counts as closed once its in-restaurant
        // button is gone.
        waitFor("the order-method sheet", () -> findInWindows(R.id.ivCloseDialog) != null);
        findInWindows(R.id.ivCloseDialog).performClick();
        waitFor("the sheet closed", () -> findInWindows(R.id.btnInRestaurant) == null);
    }

    private List<String> trayGroups() {
        List<String> groups = new ArrayList<>();
        synchronized (server.state()) {
            for (Session session : server.state().sessions.values()) {
                // Only verified lines are counted, so lines not yet confirmed do not show as tray
                // items.
                for (Cart.Line line : session.cart.verified()) {
                    groups.add(line.groupStr);
                }
            }
        }
        return groups;
    }
}
