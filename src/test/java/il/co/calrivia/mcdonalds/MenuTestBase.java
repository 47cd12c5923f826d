package il.co.calrivia.mcdonalds;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import androidx.recyclerview.widget.RecyclerView;
import il.co.calrivia.mcdonalds.activities.UnifiedMcActivity;
import il.co.calrivia.mcdonalds.fragments.AdditionsPickerFragment;
import il.co.calrivia.mcdonalds.fragments.MenuFragment;
import il.co.calrivia.mcdonalds.fragments.MyTrayFragment;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import standin.server.Cart;
import standin.server.Session;

/** A signed-in user's restaurant order at a store, started from the menu tab, and the menu's own steps. */
public abstract class MenuTestBase extends AppTestBase {

    /** From the menu tab: a restaurant order at the first store, eaten there; the menu opens. */
    protected UnifiedMcActivity startOrderAtAStore() throws Exception {
        cachedSignedInUser("dana@example.com", "Dana", "Levi", "0501234567");
        UnifiedMcActivity activity = startApp();
        waitForMainMode();
        activity.findViewById(R.id.tabMenu).performClick();
        orderInTheRestaurantAtTheFirstStore();
        waitFor("the menu", () -> activity.getFragmentShowing() instanceof MenuFragment
                && screenTexts().contains("Classic Burger"));
        return activity;
    }

    /** Scrolls the category row to the category and taps it. */
    protected void openCategory(UnifiedMcActivity activity, String title) {
        RecyclerView categories = activity.findViewById(R.id.rvMenuCategories);
        // One position at a time until the title is on screen, at most once per item; idling the
        // main looper lets the row lay out before the texts are read again.
        for (int i = 0; i < categories.getAdapter().getItemCount() && !screenTexts().contains(title); i++) {
            categories.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If the title never appeared, the click fails the test here.
        clickText(title);
    }

    /** The length in ms of a WAV file the media server serves. */
    protected int wavMillis(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // A WAV file's 44-byte header: byte rate at offset 28 and data size at offset 40,
            // little-endian.
            ByteBuffer header = ByteBuffer.wrap(in.readNBytes(44)).order(ByteOrder.LITTLE_ENDIAN);
            assertEquals("RIFF", new String(header.array(), 0, 4, "US-ASCII"));
            // Data bytes times 1000 over bytes per second, in long to avoid overflow: 88,200 bytes
            // at 44,100 a second give 2000 ms.
            return (int) (header.getInt(40) * 1000L / header.getInt(28));
        }
    }

    /** Opens an item of a category in the item builder. */
    protected void openItem(UnifiedMcActivity activity, String category, String item) {
        openCategory(activity, category);
        waitFor(item, () -> screenTexts().contains(item));
        clickText(item);
        waitFor("the item builder", () -> activity.getFragmentShowing() instanceof AdditionsPickerFragment
                && screenTexts().contains(item));
    }

    /** The lines in the tray of the app's session on the stand-in server. */
    protected List<Cart.Line> serverTray() {
        List<Cart.Line> lines = new ArrayList<>();
        // Every session is counted; the app under test opens one.
        for (Session session : server.state().sessions.values()) {
            // Only lines the server has verified count as in the tray.
            lines.addAll(session.cart.verified());
        }
        return lines;
    }

    /** A plain burger, added from the menu; the tray tab opens. */
    protected void burgerInTheTray(UnifiedMcActivity activity) {
        openItem(activity, "Burgers", "Classic Burger");
        clickText(serverText("mobile_item_add"));
        waitFor("the burger in the tray", () -> serverTray().size() == 1
                && !(activity.getFragmentShowing() instanceof AdditionsPickerFragment));
        activity.findViewById(R.id.tabMyTray).performClick();
        waitFor("the tray", () -> activity.getFragmentShowing() instanceof MyTrayFragment
                && screenTexts().contains("Classic Burger"));
    }
}
