package il.co.calrivia.mcdonalds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import il.co.calrivia.mcdonalds.activities.UnifiedMcActivity;
import java.util.List;
import org.junit.Test;

/** Start-up from the launcher against the stand-in server, and the version gate it passes through. */
public class StartUpTest extends AppTestBase {

    /**
     * The first six calls start-up must make, in this order; only this prefix is compared, so
     * later calls may vary.
     */
    private static final List<String> START_UP = List.of(
            "getHostUrl", "clearSession", "applicationToken", "setSettings", "validateVersion", "generalDeclaration");

    @Test
    public void startsFromTheLauncherIntoTheMainMode() {
        UnifiedMcActivity activity = startApp();
        waitForMainMode();

        // subList throws if fewer than six calls were recorded, which also fails the test.
        assertEquals(START_UP, server.state().calls.subList(0, START_UP.size()));
        assertFalse("no user is cached, so no silent login", server.state().calls.contains("silentLogin"));
        assertTrue(visibleTexts(activity.getBottomNavigation()).containsAll(List.of(
                context().getString(R.string.start_tab_main), context().getString(R.string.start_tab_menu),
                context().getString(R.string.start_tab_my_tray), context().getString(R.string.start_tab_stores),
                context().getString(R.string.start_tab_my_account))));
        assertEquals(R.id.tabMain, activity.getBottomNavigation().getSelectedItemId());
        assertEquals(View.GONE, activity.findViewById(R.id.splashLayout).getVisibility());
    }

    @Test
    public void aCachedUserIsSignedInSilently() throws Exception {
        // The user is cached before startApp, so start-up finds them and signs in without a form.
        String userId = cachedSignedInUser("dana@example.com", "Dana", "Levi", "0501234567");
        UnifiedMcActivity activity = startApp();
        waitForMainMode();
        waitFor("the signed-in user on the home header", () -> visibleTexts(activity.getHeaderView()).contains("Dana Levi"));

        List<String> calls = server.state().calls;
        // indexOf gives -1 for a missing call, so a skipped silentLogin fails this too.
        assertTrue(calls.indexOf("silentLogin") > calls.indexOf("validateVersion"));
        assertEquals(userId, app().getUserManager().getUser().getUserID());
    }

    @Test
    public void aVersionNoLongerSupportedBlocksStartUp() {
        // Versions must be set before startApp because the version check runs during start-up.
        server.state().versions.addProperty("latest", "9.1.0");
        server.state().versions.addProperty("minimum", "9.0.0");
        UnifiedMcActivity activity = startApp();
        String message = serverText("server_version_not_supported");
        waitFor("the not-supported message", () -> screenTexts().contains(message));
        // Lets any later start-up steps run, so a missing generalDeclaration means start-up was
        // held back, not merely not yet reached.
        settle(1000);

        assertFalse(server.state().calls.contains("generalDeclaration"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splashLayout).getVisibility());
        // Its choices are update and exit, nothing that goes on into the app.
        assertTrue(screenTexts().containsAll(List.of(context().getString(R.string.version_not_valid_update),
                context().getString(R.string.version_not_valid_exit))));
        assertFalse(screenTexts().contains(context().getString(R.string.version_not_valid_remind_later)));
        clickText(context().getString(R.string.version_not_valid_exit));
        waitFor("the app to close", activity::isFinishing);
    }

    @Test
    public void aDeprecatedVersionOffersToUpdateOrGoOnLater() {
        // Only "latest" is raised and "minimum" is left as it is, so the version is deprecated but
        // still allowed.
        server.state().versions.addProperty("latest", "9.0.0");
        UnifiedMcActivity activity = startApp();
        String later = context().getString(R.string.version_not_valid_remind_later);
        waitFor("the deprecated-version message", () -> screenTexts().contains(serverText("server_version_deprecated")));
        assertTrue(screenTexts().contains(context().getString(R.string.version_not_valid_update)));
        assertFalse(server.state().calls.contains("generalDeclaration"));

        // Choosing later releases the gate: start-up goes on to generalDeclaration and the main
        // mode, and the activity stays open.
        clickText(later);
        waitForMainMode();
        assertTrue(server.state().calls.contains("generalDeclaration"));
        assertFalse(activity.isFinishing());
    }
}
