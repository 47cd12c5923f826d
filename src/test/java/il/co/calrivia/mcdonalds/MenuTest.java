/*
 * Walks the menu tab against the test server's menu: categories and a group, the themed category's
 * music, and text and voice search. It also builds a meal with grill options, a drink and a size,
 * then edits it from the tray, and covers an item's nutrition tabs and the builder's amount cap.
 * Each test begins with startOrderAtAStore and reaches items through openCategory or openItem.
 * Results are checked on screen through visible texts and views found in any window. They are
 * checked on the server through its recorded call names and its tray lines.
 */
package il.co.calrivia.mcdonalds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.media.MediaPlayer;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import il.co.calrivia.mcdonalds.activities.UnifiedMcActivity;
import il.co.calrivia.mcdonalds.fragments.AdditionsPickerFragment;
import il.co.calrivia.mcdonalds.fragments.MenuFragment;
import il.co.calrivia.mcdonalds.fragments.MyTrayFragment;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.util.DataSource;
import standin.server.Cart;

/** The menu tab: its categories and themed music, search, the item builder and an item's nutrition. */
public class MenuTest extends MenuTestBase {

    @Test
    public void browsesTheCategoriesAndPlaysTheThemedCategorysMusic() throws Exception {
        UnifiedMcActivity activity = startOrderAtAStore();

        // a category with a group: the group opens its items, its title leads back
        openCategory(activity, "Meals");
        // The Meals category lists meals only, so the plain burger must not show until the Burgers
        // category.
        waitFor("the meals", () -> screenTexts().contains("Classic Burger Meal"));
        assertFalse(screenTexts().contains("Classic Burger"));
        // A group row is shown as its name with a trailing ">". Clicking it lists the group's
        // items and shows the subcategory title, which leads back.
        clickText("Chicken meals >");
        waitFor("the group's items", () -> screenTexts().contains("Chicken Sandwich Meal"));
        View subTitle = activity.findViewById(R.id.tvSubCategoryTitle);
        assertEquals(View.VISIBLE, subTitle.getVisibility());
        subTitle.performClick();
        waitFor("back at the category", () -> screenTexts().contains("Classic Burger Meal"));

        // the themed category: its music plays from the media server until the user stops it
        String sound = server.baseUrl() + "/media/summer.wav";
        // Robolectric's media player can prepare a source only after its duration is registered.
        // That duration comes from wavMillis for the server's address, with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), new ShadowMediaPlayer.MediaInfo(wavMillis(sound), 0));
        openCategory(activity, "Summer");
        View themed = activity.findViewById(R.id.rlThemedCategory);
        waitFor("the themed bar", () -> themed.getVisibility() == View.VISIBLE);
        // Before any tap, the bar offers the music-on label.
        assertTrue(visibleTexts(themed).contains(serverText("theme_summer_music_on")));
        themed.performClick();
        // The wait polls until the themed categories manager holds a player that is playing.
        waitFor("the music", () -> {
            MediaPlayer player = app().getThemedCategoriesManager().getMediaPlayer();
            return player != null && player.isPlaying();
        });
        assertTrue(visibleTexts(themed).contains(serverText("theme_summer_music_off")));
        themed.performClick();
        // A second tap stops playback at once and the bar goes back to the music-on label.
        assertFalse(app().getThemedCategoriesManager().getMediaPlayer().isPlaying());
        assertTrue(visibleTexts(themed).contains(serverText("theme_summer_music_on")));

        // another category hides the bar and lets the player go
        openCategory(activity, "Burgers");
        waitFor("the burgers", () -> screenTexts().contains("Classic Burger"));
        // Leaving the themed category hides the bar and sets the manager's player to null.
        assertEquals(View.GONE, themed.getVisibility());
        assertEquals(null, app().getThemedCategoriesManager().getMediaPlayer());
    }

    @Test
    public void searchesTheMenuAndShowsTheEmptyStateForNoMatch() throws Exception {
        // The microphone button is switched on in the server's general settings before the app
        // starts.
        server.state().general.addProperty("mobile_is_show_menu_search_microphone", true);
        UnifiedMcActivity activity = startOrderAtAStore();
        EditText search = activity.findViewById(R.id.etSearchBar);
        RecyclerView results = activity.findViewById(R.id.rvSearchResults);

        search.performClick();
        search.setText("nugg");
        // "nugg" matches part of a name, and only matching items are listed.
        waitFor("the results", () -> results.getVisibility() == View.VISIBLE && visibleTexts(results).contains("Chicken Nuggets"));
        assertFalse(visibleTexts(results).contains("Classic Burger"));

        // no match: the empty state, and its button back to the menu
        View noResult = activity.findViewById(R.id.rlNoResult);
        search.setText("pizza");
        // With no match, the results list gives way to the empty state.
        waitFor("the empty state", () -> noResult.getVisibility() == View.VISIBLE);
        assertTrue(visibleTexts(noResult).contains(serverText("mobile_menu_search_no_results_title")));
        clickText(serverText("mobile_menu_search_no_results_btn"));
        // Its button clears the search text, hides the empty state and the results, and shows the
        // menu again.
        assertEquals(View.GONE, noResult.getVisibility());
        assertEquals(View.GONE, results.getVisibility());
        assertEquals("", search.getText().toString());
        assertTrue(screenTexts().contains("Classic Burger"));

        // the microphone listens in the app's language, given as its tag (a recognition service on
        // the phone, the microphone allowed)
        ResolveInfo recognizer = new ResolveInfo();
        // Voice search needs a service that answers RecognitionService's interface in the package
        // manager, and the RECORD_AUDIO permission. Both are set up here before the microphone is
        // tapped.
        recognizer.serviceInfo = new ServiceInfo();
        recognizer.serviceInfo.packageName = "com.example.voice";
        recognizer.serviceInfo.name = "com.example.voice.Recognizer";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(RecognitionService.SERVICE_INTERFACE), recognizer);
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.findViewById(R.id.ivMicSearch).performClick();
        waitFor("the recognizer listening", () -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null
                && shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent() != null);
        // The recognizer intent carries the app's language as its tag in EXTRA_LANGUAGE.
        assertEquals("he", shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent()
                .getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        // Tapping the microphone again ends the voice search before the text search goes on.
        activity.findViewById(R.id.ivMicSearch).performClick();

        // a result opens the item
        search.setText("cheese");
        waitFor("the results", () -> visibleTexts(results).contains("Cheese Burger"));
        // Opening a result starts the item on the server, so addItem is recorded once the builder
        // shows.
        clickText("Cheese Burger");
        waitFor("the item builder", () -> activity.getFragmentShowing() instanceof AdditionsPickerFragment);
        assertTrue(server.state().calls.contains("addItem"));
    }

    @Test
    public void addsAMealWithItsChoicesToTheTrayAndEditsItThere() throws Exception {
        UnifiedMcActivity activity = startOrderAtAStore();
        openItem(activity, "Meals", "Classic Burger Meal");

        // grill options: extra onion, the most there is
        clickText(serverText("mobile_item_special_requests"));
        // The special requests sheet has a save button. Its extra ingredients section lists grill
        // options with plus buttons.
        waitFor("the meal changes", () -> findInWindows(R.id.btnSaveChanges) != null);
        clickText(serverText("mobile_items_sidebar_extra_ingredients"));
        waitFor("the grill options", () -> findInWindows(R.id.plusButton) != null);
        // One plus tap reaches the option's maximum, which disables the plus button.
        findInWindows(R.id.plusButton).performClick();
        waitFor("no more than extra", () -> !findInWindows(R.id.plusButton).isEnabled());
        clickText(serverText("save-changes"));
        waitFor("the sheet closed", () -> findInWindows(R.id.btnSaveChanges) == null);

        // the drink is a required choice: continuing without it asks for it and adds nothing
        clickText(serverText("continue_to_size"));
        // Continuing without the required drink shows the drinks instead of the sizes, and no
        // verifyItem has been sent yet.
        waitFor("the drinks", () -> screenTexts().contains("Cola"));
        assertFalse(server.state().calls.contains("verifyItem"));
        clickText("Cola");

        // the size: a large meal costs 5 more
        waitFor("the sizes", () -> screenTexts().contains("Large meal") && findInWindows(R.id.rvSizeOptions) != null);
        TextView price = findInWindows(R.id.tvPrice);
        // amount() reads the shown price as a number, so the large size's difference can be
        // compared within 0.001.
        double before = amount(price);
        clickText("Large meal");
        waitFor("the large meal's price", () -> Math.abs(amount(price) - before - 5) < 0.001);
        double large = amount(price);
        clickText(serverText("mobile_item_add"));
        // Adding the meal leaves one line in the server's tray holding the size key, the drink
        // among its bundles and the grill option's value. Each choice sent its own call, ending
        // with verifyItem.
        waitFor("the meal in the tray", () -> serverTray().size() == 1);
        Cart.Line line = serverTray().get(0);
        assertEquals(1, line.sizeKey);
        assertTrue(line.bundles.containsValue("4001"));
        assertEquals(Integer.valueOf(3), line.grill.get("801"));
        assertTrue(server.state().calls.containsAll(List.of("addItem", "addAdditionalItem", "changeSize", "setGrillOptions", "verifyItem")));

        // edited from the tray: the builder opens on the line and updates it
        waitFor("back at the menu", () -> activity.getFragmentShowing() instanceof MenuFragment);
        // In the tray's edit mode, each row shows an edit button, and the first row is the meal.
        activity.findViewById(R.id.tabMyTray).performClick();
        waitFor("the tray", () -> activity.getFragmentShowing() instanceof MyTrayFragment
                && screenTexts().contains("Classic Burger Meal"));
        clickText(serverText("mobile_my_tray_edit"));
        RecyclerView items = activity.findViewById(R.id.rvTrayItems);
        items.getChildAt(0).findViewById(R.id.btnEdit).performClick();
        waitFor("the builder on the line", () -> activity.getFragmentShowing() instanceof AdditionsPickerFragment
                && screenTexts().contains(serverText("mobile_item_options_update_tray")));
        clickText(serverText("mobile_item_options_update_tray"));
        // Updating from the line goes straight to the sizes with the line's choices kept.
        waitFor("the sizes", () -> findInWindows(R.id.rvSizeOptions) != null && screenTexts().contains("Medium meal"));
        // the line's large meal costs what it cost when added, the medium one the medium's price
        assertEquals(large, amount(findInWindows(R.id.tvPrice)), 0.001);
        clickText("Medium meal");
        assertEquals(before, amount(findInWindows(R.id.tvPrice)), 0.001);
        findInWindows(R.id.tvAddToTray).performClick();
        waitFor("the builder closed", () -> !(activity.getFragmentShowing() instanceof AdditionsPickerFragment));
        // Saving replaces the line instead of adding one. It stays a single line, now with size
        // key 0 and the drink still in its bundles.
        assertEquals(1, serverTray().size());
        assertEquals(0, serverTray().get(0).sizeKey);
        assertTrue(serverTray().get(0).bundles.containsValue("4001"));
    }

    @Test
    public void showsAnItemsNutritionAndAllergens() throws Exception {
        UnifiedMcActivity activity = startOrderAtAStore();
        openItem(activity, "Burgers", "Cheese Burger");
        activity.findViewById(R.id.nutritionButton).performClick();
        waitFor("the item info", () -> findInWindows(R.id.tabLayout) != null
                && screenTexts().contains(serverText("mobile_nut_general_info")));
        // The item info comes from the server's getItemInfo. Each tab is opened by its server
        // title and checked for one of its values.
        assertTrue(server.state().calls.contains("getItemInfo"));
        waitFor("the description", () -> screenTexts().contains("Classic burger with a slice of melted cheese"));
        clickText(serverText("mobile_nut_nutritional_values"));
        waitFor("the calories", () -> screenTexts().contains("590"));
        clickText(serverText("mobile_nut_allergens"));
        waitFor("the allergens", () -> screenTexts().contains(serverText("server_allergen_milk")));
    }

    @Test
    public void theBuilderKeepsTheAmountWithinTheMaximum() throws Exception {
        UnifiedMcActivity activity = startOrderAtAStore();
        openItem(activity, "Burgers", "Classic Burger");
        TextView amount = activity.findViewById(R.id.tvAmountInt);
        // Ten taps are more than the builder allows. The amount stops at 9 whatever the taps that
        // follow.
        for (int i = 0; i < 10; i++) {
            activity.findViewById(R.id.ivIncrease).performClick();
        }
        assertEquals("9", amount.getText().toString());
        clickText(serverText("mobile_item_add"));
        // The nine burgers arrive as nine lines in the server's tray.
        waitFor("nine burgers in the tray", () -> serverTray().size() == 9);
    }

    private static double amount(TextView price) {
        // Strips everything but digits and dots, so a label such as "$12.50" reads 12.5. A text
        // with no digits, or with two dots, makes parseDouble throw.
        return Double.parseDouble(price.getText().toString().replaceAll("[^0-9.]", ""));
    }
}
