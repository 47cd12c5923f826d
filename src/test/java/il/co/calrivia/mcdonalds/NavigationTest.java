package il.co.calrivia.mcdonalds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import il.co.calrivia.mcdonalds.activities.UnifiedMcActivity;
import il.co.calrivia.mcdonalds.fragments.AuthenticationFragment;
import il.co.calrivia.mcdonalds.fragments.MainFragmentNewDesign;
import il.co.calrivia.mcdonalds.fragments.MoreFragment;
import il.co.calrivia.mcdonalds.fragments.MyTrayFragment;
import il.co.calrivia.mcdonalds.fragments.StoresFragment;
import java.util.List;
import org.junit.Test;

/** The main mode's five bottom tabs and the header's More menu, tapped as a user does. */
public class NavigationTest extends AppTestBase {

    @Test
    public void movesBetweenTheFiveTabsAndOpensTheMoreMenu() {
        UnifiedMcActivity activity = startApp();
        waitForMainMode();

        // No order is under way, so the menu tab first asks how to order.
        activity.findViewById(R.id.tabMenu).performClick();
        String orderMethod = serverText("mobile_order_method_popup_title");
        waitFor("the order-method sheet", () -> screenTexts().contains(orderMethod));
        // Closing the sheet starts no order, so the other tabs open with none under way.
        findInWindows(R.id.ivCloseDialog).performClick();
        waitFor("the sheet to close", () -> !screenTexts().contains(orderMethod));

        activity.findViewById(R.id.tabMyTray).performClick();
        waitFor("the tray", () -> activity.getFragmentShowing() instanceof MyTrayFragment
                && screenTexts().contains(serverText("mobile_my_tray_my_tray")));
        assertEquals(R.id.tabMyTray, activity.getBottomNavigation().getSelectedItemId());

        activity.findViewById(R.id.tabStores).performClick();
        // The first store in the server's list is the one the stores tab must show.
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

        // The More menu opens from the header's action icon, not from a tab.
        activity.getHeaderView().findViewById(R.id.ivActionIcon).performClick();
        waitFor("the More menu", () -> activity.getFragmentShowing() instanceof MoreFragment);
        // its entries: the content pages of the general declaration
        waitFor("the content pages", () -> screenTexts().containsAll(List.of(serverText("page_terms"), serverText("page_privacy"))));
        // Its pages come from the general declaration call.
        assertTrue(server.state().calls.contains("generalDeclaration"));
    }
}
