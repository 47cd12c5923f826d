package il.co.calrivia.mcdonalds;

import android.view.View;
import il.co.calrivia.mcdonalds.activities.UnifiedMcActivity;
import java.io.File;
import java.util.List;
import org.junit.Test;

/**
 * The start command (README, "Start": mvn -B -Pstart test): starts the stand-in server and the app
 * from its launcher activity with its own manifest and resources, lets start-up reach the main mode,
 * prints the texts the screen shows and draws the screen to target/start.png. Not one of the tests.
 */
public class StartApp extends AppTestBase {

    @Override
    protected boolean showsLog() {
        return false;
    }

    @Test
    public void start() throws Exception {
        UnifiedMcActivity activity = startApp();
        waitForMainMode();
        // the start's pop-up banner and the home's promotion pictures come in after the switch
        waitFor("the start's pop-up banner", () -> activity.getBannerView().getVisibility() == View.VISIBLE);
        // Another half second lets the home's promotion pictures arrive after the banner, before
        // the texts are read and the screen drawn.
        settle(500);

        List<String> texts = screenTexts();
        System.out.println();
        System.out.println("==== The app on " + server.baseUrl() + ", main mode, " + texts.size() + " visible texts:");
        for (String text : texts) {
            // A text that runs over several lines is joined with " / " so that each text prints on
            // one line.
            System.out.println("  " + text.replace("\n", " / "));
        }
        // Drawing the decor view takes in the whole window, so the header, tabs and banner are in
        // the picture too.
        File png = screenshot(activity.getWindow().getDecorView(), new File("target/start.png"));
        System.out.println("==== Screen drawn to " + png.getAbsolutePath());
        System.out.println();
    }
}
