/*
 * Starts the app, waits for main mode, opens the More menu with the header's action icon, then
 * taps the AR page's label and checks the AR onboarding screen. Every step waits on a condition,
 * so a tap only runs once the screen it needs is up.
 */
package il.co.calrivia.mcdonalds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import il.co.calrivia.mcdonalds.activities.UnifiedMcActivity;
import il.co.calrivia.mcdonalds.fragments.ARMinecraftFragment;
import il.co.calrivia.mcdonalds.fragments.MoreFragment;
import org.junit.Test;

/** The More menu's AR page, opened from its place. */
public class ArPageTest extends AppTestBase {

    @Test
    public void theMoreMenusArPageOpensTheArOnboardingScreen() {
        // The server lists the AR page among the More menu's pages, with its onboarding picture.
        UnifiedMcActivity activity = startApp();
        waitForMainMode();
        activity.getHeaderView().findViewById(R.id.ivActionIcon).performClick();
        waitFor("the More menu's AR page", () -> activity.getFragmentShowing() instanceof MoreFragment
                && screenTexts().contains(serverText("page_ar")));

        clickText(serverText("page_ar"));
        waitFor("the AR onboarding screen", () -> activity.getFragmentShowing() instanceof ARMinecraftFragment);
        ImageView picture = activity.getFragmentShowing().getView().findViewById(R.id.ivArMinecraft);
        // The picture can arrive after the fragment shows, so the test waits for a drawable before
        // it checks that the picture is visible and the bottom navigation is hidden.
        waitFor("its onboarding picture", () -> picture.getDrawable() != null);
        assertEquals(View.VISIBLE, picture.getVisibility());
        assertTrue(activity.getBottomNavigation().getVisibility() != View.VISIBLE);
    }
}
