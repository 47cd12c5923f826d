package il.co.calrivia.mcdonalds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import il.co.calrivia.mcdonalds.activities.UnifiedMcActivity;
import il.co.calrivia.mcdonalds.fragments.FavoriteOrdersFragment;
import java.util.List;
import org.junit.Test;
import standin.server.Order;

/** The older version's screens where the current program has a place for them. */
public class OlderJobsTest extends AppTestBase {

    @Test
    public void myAccountOpensTheFavouriteWholeOrders() throws Exception {
        String userId = cachedSignedInUser("dana@example.com", "Dana", "Levi", "0501234567");
        // a paid order of the user, taken three days ago, that is one of her favourite orders
        synchronized (server.state()) {
            Order order = new Order("9001", userId);
            order.storeId = "1";
            order.paid = true;
            order.placedAt = server.state().now() - 3 * 86_400_000L;
            order.startedAt = order.placedAt + 60_000L;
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
        assertFalse(activity.getFragmentShowing() instanceof FavoriteOrdersFragment);
    }
}
