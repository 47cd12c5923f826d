/*
 * Drives the app's main navigation the way a user does. One test taps the five bottom tabs and the
 * header's More icon, and checks each screen's fragment, its texts from the server and the
 * selected tab. The other uses a fixed 360 by 740 dp screen and reaches each screen through
 * synthetic touches. On every screen it checks that each visible control has a size, lies inside
 * the window and is not under the bottom tabs. touch sends real down and up events through the
 * root view, so a control covered by another view does not react. assertFits walks the top
 * window's view tree recursively, passing down the tab area and whether an ancestor scrolls.
 */
package il.co.calrivia.mcdonalds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.appsamurai.storyly.StorylyView;
import il.co.calrivia.mcdonalds.activities.UnifiedMcActivity;
import il.co.calrivia.mcdonalds.fragments.AboutFragment;
import il.co.calrivia.mcdonalds.fragments.AuthenticationFragment;
import il.co.calrivia.mcdonalds.fragments.MainFragmentNewDesign;
import il.co.calrivia.mcdonalds.fragments.MoreFragment;
import il.co.calrivia.mcdonalds.fragments.MyTrayFragment;
import il.co.calrivia.mcdonalds.fragments.RegistrationDetailsFragment;
import il.co.calrivia.mcdonalds.fragments.StoreDetailsFragment;
import il.co.calrivia.mcdonalds.fragments.StoresFragment;
import java.util.List;
import org.junit.Test;
import org.robolectric.annotation.Config;

/** The main mode's five bottom tabs and the header's More menu, tapped as a user does. */
public class NavigationTest extends AppTestBase {

    @Test
    public void movesBetweenTheFiveTabsAndOpensTheMoreMenu() {
        UnifiedMcActivity activity = startApp();
        waitForMainMode();

        // No order is under way, so the menu tab first asks how to order.
        activity.findViewById(R.id.tabMenu).performClick();
        // Texts come from the server's data, so the test follows the server's wording instead of
        // fixed strings.
        String orderMethod = serverText("mobile_order_method_popup_title");
        waitFor("the order-method sheet", () -> screenTexts().contains(orderMethod));
        // The sheet is closed before the next tab so it does not stay over the later screens and
        // their texts.
        findInWindows(R.id.ivCloseDialog).performClick();
        waitFor("the sheet to close", () -> !screenTexts().contains(orderMethod));

        activity.findViewById(R.id.tabMyTray).performClick();
        waitFor("the tray", () -> activity.getFragmentShowing() instanceof MyTrayFragment
                && screenTexts().contains(serverText("mobile_my_tray_my_tray")));
        // Checks that the bottom bar also marks the tab, not just that the fragment changed.
        assertEquals(R.id.tabMyTray, activity.getBottomNavigation().getSelectedItemId());

        activity.findViewById(R.id.tabStores).performClick();
        // The first store's name from the server's list, which the stores screen shows once its
        // request returns.
        String firstStore = server.state().stores.all().get(0).get("name").getAsString();
        waitFor("the stores", () -> activity.getFragmentShowing() instanceof StoresFragment && screenTexts().contains(firstStore));
        assertEquals(R.id.tabStores, activity.getBottomNavigation().getSelectedItemId());

        // Signed out, my account asks to sign in first.
        activity.findViewById(R.id.tabMyAccount).performClick();
        waitFor("the sign-in screen", () -> activity.getFragmentShowing() instanceof AuthenticationFragment
                && screenTexts().contains(serverText("mobile_signin_main_title")));

        activity.findViewById(R.id.tabMain).performClick();
        waitFor("the home tab", () -> activity.getFragmentShowing() instanceof MainFragmentNewDesign);
        assertEquals(R.id.tabMain, activity.getBottomNavigation().getSelectedItemId());

        // The More menu opens from the header's action icon, not from a bottom tab.
        activity.getHeaderView().findViewById(R.id.ivActionIcon).performClick();
        waitFor("the More menu", () -> activity.getFragmentShowing() instanceof MoreFragment);
        // its entries: the content pages of the general declaration
        waitFor("the content pages", () -> screenTexts().containsAll(List.of(serverText("page_terms"), serverText("page_privacy"))));
        // The server's record of calls shows the menu's pages came from a generalDeclaration
        // request.
        assertTrue(server.state().calls.contains("generalDeclaration"));
    }

    /**
     * A phone of 360 by 740 dp, walked by touches from the start: on each screen every control and text that
     * shows has a size and lies on the screen, clear of the bottom tabs, and each touch reaches its control.
     */
    @Test
    @Config(qualifiers = "w360dp-h740dp-xhdpi")
    public void everyScreenWithinThreeTouchesFitsAPhone() {
        UnifiedMcActivity activity = startApp();
        waitForMainMode();
        // A fresh start shows a pop-up banner over home. It is checked and closed first, so home
        // is checked without it.
        waitFor("the start's pop-up banner", () -> activity.getBannerView().getVisibility() == View.VISIBLE);
        assertFits("the start's pop-up banner");
        touch(activity.getBannerView().findViewById(R.id.ivBannerClose));
        waitFor("the banner to close", () -> activity.getBannerView().getVisibility() != View.VISIBLE);
        assertFits("home");

        touch(activity.findViewById(R.id.tabMenu));
        // The sheet is recognised by its in-restaurant button, found across windows because the
        // sheet has a window of its own.
        waitFor("the order-method sheet", () -> findInWindows(R.id.btnInRestaurant) != null);
        assertFits("the order-method sheet");
        touch(findInWindows(R.id.ivCloseDialog));
        waitFor("the sheet to close", () -> findInWindows(R.id.btnInRestaurant) == null);

        touch(activity.findViewById(R.id.tabStores));
        waitFor("the stores", () -> activity.getFragmentShowing() instanceof StoresFragment
                && ((RecyclerView) findInWindows(R.id.rvStores)).getChildCount() > 0);
        assertFits("the stores");
        // The first store row's arrow must take the touch itself for the details to open.
        touch(((RecyclerView) findInWindows(R.id.rvStores)).getChildAt(0).findViewById(R.id.ivArrow));
        waitFor("the store's details", () -> activity.getFragmentShowing() instanceof StoreDetailsFragment);
        assertFits("the store's details");

        touch(activity.findViewById(R.id.tabMyAccount));
        waitFor("the sign-in screen", () -> activity.getFragmentShowing() instanceof AuthenticationFragment);
        assertFits("the sign-in screen");
        ((EditText) findInWindows(R.id.retEmail)).setText("new@example.com");
        touch(findInWindows(R.id.btnContinue));
        // a new user: the registration form, with the server's message of the fields it misses
        waitFor("the server's message", () -> activity.getFragmentShowing() instanceof RegistrationDetailsFragment
                && screenTexts().contains(serverText("server_error_missing_fields")));
        assertFits("the server's message");
        // The server's confirm text is the dialog's button label, so the message is closed through
        // its own button.
        touch(findTextInWindows(serverText("mobile_alert_btn_confirm")));
        waitFor("the message to close", () -> !screenTexts().contains(serverText("server_error_missing_fields")));
        assertFits("the registration form");

        touch(activity.findViewById(R.id.tabMain));
        waitFor("the home tab", () -> activity.getFragmentShowing() instanceof MainFragmentNewDesign);
        touch(activity.getHeaderView().findViewById(R.id.ivActionIcon));
        waitFor("the More menu", () -> activity.getFragmentShowing() instanceof MoreFragment
                && screenTexts().contains(serverText("mobile_my_account_about")));
        assertFits("the More menu");
        touch(findTextInWindows(serverText("mobile_my_account_about")));
        waitFor("about", () -> activity.getFragmentShowing() instanceof AboutFragment);
        assertFits("about");

        touch(activity.findViewById(R.id.tabMyTray));
        waitFor("the tray", () -> activity.getFragmentShowing() instanceof MyTrayFragment);
        assertFits("the tray");
    }

    /**
     * The child's index in its parent is its drawing order among siblings of equal elevation; the
     * caller uses it only for views that share the bottom tabs' parent.
     */
    private static int indexOf(View child) {
        return ((ViewGroup) child.getParent()).indexOfChild(child);
    }

    /** A finger's tap at the middle of the view, through the window as the screen hands it on. */
    private void touch(View view) {
        // isShown needs the view and all its ancestors to be visible and attached. A null view
        // fails this same assertion instead of throwing further down.
        assertTrue(view + " is not on the screen to touch", view != null && view.isShown());
        int[] at = new int[2];
        // Uses window coordinates because the event goes to the root view. A 100 by 40 px view at
        // (20, 600) is touched at its middle, (70, 620).
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down and up share one time and position. Because they are dispatched from the root,
            // the view drawn on top takes the touch, so a covered control does not fire.
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
        // Runs what the tap posted before the next wait.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every control and text that shows is more than 0 px, on the screen and clear of the bottom tabs. */
    private void assertFits(String screen) {
        // settle gives layouts and animations 300 ms first. Only the topmost window is checked,
        // against its own size.
        settle(300);
        List<View> roots = windows();
        View top = roots.get(roots.size() - 1);
        // Starts with no tab area and not scrolled; the recursion sets both on the way down.
        assertFits(screen, top, new Rect(0, 0, top.getWidth(), top.getHeight()), null, false);
    }

    private void assertFits(String screen, View v, Rect window, Rect tabs, boolean scrolled) {
        // the stories stand-in loads no stories, so its strip stays empty
        if (v.getVisibility() != View.VISIBLE || v instanceof StorylyView) {
            return;
        }
        View bottomTabs = controller.get().getBottomNavigation();
        // A view needs the tab check when it is a sibling of the shown bottom tabs that the tabs
        // are drawn over: lower Z, or the same Z and an earlier child index. From that view down,
        // the tabs' on-screen rectangle is passed on, so every descendant is checked against it.
        if (v != bottomTabs && v.getParent() == bottomTabs.getParent() && bottomTabs.isShown() && (v.getZ() < bottomTabs.getZ()
                || v.getZ() == bottomTabs.getZ() && indexOf(v) < indexOf(bottomTabs))) {
            // a part the bottom tabs are drawn over (the screens' room): none of its views may lie under them
            tabs = new Rect();
            bottomTabs.getGlobalVisibleRect(tabs);
        }
        // Only clickable views and non-empty texts are checked. Containers that are neither still
        // pass the check on to their children.
        boolean shown = v.isClickable() || v instanceof TextView && ((TextView) v).getText().length() > 0;
        if (shown) {
            String name = v.getClass().getSimpleName() + (v.getId() == View.NO_ID ? "" : " " + v.getResources().getResourceEntryName(v.getId()))
                    + (v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "") + " on " + screen;
            assertTrue(name + " is 0 px", v.getWidth() > 0 && v.getHeight() > 0);
            // where the view lies, whether its parents cut it or not; in a list or a scroll view only the part shown
            int[] at = new int[2];
            v.getLocationInWindow(at);
            Rect r = new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
            // Inside a scrolling ancestor, getGlobalVisibleRect replaces r with the visible part
            // and returns false when nothing shows. Rows scrolled out of sight therefore escape
            // the tab check.
            boolean inSight = !scrolled || v.getGlobalVisibleRect(r);
            // A view under a scrolling ancestor may lie outside the window, since the user can
            // scroll it in.
            assertTrue(name + " is off the screen", scrolled || window.contains(r));
            // Only leaf views are checked against the tabs. A container may reach under them as
            // long as its controls do not.
            assertFalse(name + " lies under the bottom tabs", inSight && tabs != null && !(v instanceof ViewGroup) && Rect.intersects(tabs, r));
        }
        // Once any ancestor scrolls in either direction, every descendant counts as scrolled.
        boolean scrolls = scrolled || v.canScrollVertically(1) || v.canScrollVertically(-1) || v.canScrollHorizontally(1)
                || v.canScrollHorizontally(-1);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            assertFits(screen, ((ViewGroup) v).getChildAt(i), window, tabs, scrolls);
        }
    }
}
