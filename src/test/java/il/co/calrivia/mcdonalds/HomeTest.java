package il.co.calrivia.mcdonalds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;
import com.fentavio.storyly.StorylyView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import il.co.calrivia.mcdonalds.activities.UnifiedMcActivity;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import standin.server.Cart;
import standin.server.Session;

/** The home tab: its promotions, the pop-up banner of the start and the stories row. */
public class HomeTest extends AppTestBase {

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

        waitFor("the promotions' pictures", () -> promotionPictures(list).size() == sales().size());

        // The stories row is set up, and the stories SDK (the stand-in) has no story to show in it.
        StorylyView stories = list.findViewById(R.id.storylyView);
        assertNotNull(stories);
        assertEquals(0, stories.getHeight());

        // The start's pop-up banner: one of the server's banners, closed by its close button.
        List<String> bannerTitles = new ArrayList<>();
        for (JsonElement e : server.state().home.getAsJsonArray("popups")) {
            bannerTitles.add(serverText(e.getAsJsonObject().get("title").getAsString().substring(1)));
        }
        View banner = activity.getBannerView();
        waitFor("the pop-up banner", () -> banner.getVisibility() == View.VISIBLE);
        assertTrue(server.state().calls.contains("getRandomPopup"));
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
        JsonObject sale = sales.stream().filter(s -> s.get("type").getAsInt() == 2).findFirst().orElseThrow();
        promotionPictures(list).get(sales.indexOf(sale)).performClick();

        // No order yet: the order starts first (in the restaurant, at a store, eaten there).
        orderInTheRestaurantAtTheFirstStore();

        String group = sale.get("group").getAsString();
        waitFor("the sale's item in the tray", () -> trayGroups().contains(group));
        List<String> calls = server.state().calls;
        assertTrue(calls.indexOf("homePageSale") > calls.indexOf("setPackingOptions"));
        waitFor("the added-to-tray message", () -> {
            View text = findInWindows(com.google.android.material.R.id.snackbar_text);
            return text != null && !visibleTexts(text).isEmpty();
        });
    }

    private List<String> trayGroups() {
        List<String> groups = new ArrayList<>();
        synchronized (server.state()) {
            for (Session session : server.state().sessions.values()) {
                for (Cart.Line line : session.cart.verified()) {
                    groups.add(line.groupStr);
                }
            }
        }
        return groups;
    }
}
