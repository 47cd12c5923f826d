/*
 * Keeps its own stack of fragments beside the support fragment manager. Each accepted push or pop
 * replaces what is in the getFragmentsLayout container and tells the registered stack listeners.
 * Back presses are handled in a fixed order: progress overlays and custom dialogs first, then the
 * current fragment, then a double-press rule timed by a Handler. It also runs an image-selection
 * flow. That flow asks for camera and storage permissions, opens a chooser between a gallery pick
 * and a camera capture into a temp file, then downsamples and rotates the result and hands it to
 * the showing fragment. Typed findViewById helpers, status-bar colouring and touch blocking round
 * it out.
 */
package il.co.calrivia.mcdonalds.base;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.fragments.MainScreenFragment;
import il.co.calrivia.mcdonalds.interfaces.OnDialogClickListener;
import il.co.calrivia.mcdonalds.managers.BaseManager;
import il.co.calrivia.mcdonalds.server_responses.GetGeneralDeclarationResponse;
import il.co.calrivia.mcdonalds.utils.android.DialogButton;
import il.co.calrivia.mcdonalds.utils.android.DialogHelper;
import il.co.calrivia.mcdonalds.utils.android.FileUtils;
import il.co.calrivia.mcdonalds.utils.android.LoggingHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import li.co.inmanage.mcdonalds.translate.MissingCameraPermissionTranslate;
import li.co.inmanage.mcdonalds.translate.Translators;

public abstract class BaseFragmentActivity extends FragmentActivity {

    public static final String FILENAME = McdonaldsBaseActivity.class.getSimpleName();
    /**
     * Local record of pushed fragments, with the newest push on top. popFragment, onBackPressed
     * and the clearing methods read only this stack. Transactions here never call addToBackStack,
     * so the FragmentManager keeps no history of its own.
     */
    private Stack<Fragment> fragmentsStack = new Stack<>();
    /**
     * Set for two seconds after a first back press at the root. A second press while it is still
     * set exits or pops.
     */
    private boolean doubleBackToExitPressedOnce = false;
    private List<OnBackPressedListener> OnBackPressedListners;
    private List<OnFragmentStackChangedListener> onFragmentStackChangedListeners;
    /**
     * Last fragment pushed or popped to. popFragment compares it with the pop target to detect
     * that there is nothing below to go back to.
     */
    private BaseFragment currentFragment;
    protected static final String LOGIN = "login";
    protected static final String REGISTER = "register";
    public static final String KEY_URI_BITMAP_IMAGE = "bitmapImage";
    public static final String KEY_IS_FROM_CAMERA_PICTURE = "isPictureFromCamera";
    public static final String KEY_IS_PUSH_CAMERA_FRAGMENT = "isPushCameraFragment";
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 1006;
    /**
     * Set by convertToPathString or createImageFile, and reset to empty after each delivered
     * image. When it is empty, onActivityResultPictures uses the file path as the name instead.
     */
    private String imageName = "";
    private boolean isResumed = false;
    /**
     * Temporary camera output file. It is static, so it is shared by every instance of this class
     * and outlives the activity instance that started the chooser. It is set in
     * createActionPickIntent and deleted in onActivityResultPictures.
     */
    private static File imageFile;
    /**
     * Rebuilt by openImageIntent with all three permissions, granted or not.
     * onRequestPermissionsResult reads it to decide whether to show the settings dialog.
     */
    private ArrayList<String> permissionsList;
    private static final int REQUEST_CAMERA_AND_STORAGE = 10003;
    public static final int REQUEST_CODE_ASK_LOCATION_GPS_PERMISSIONS = 10001;
    public static final int REQUEST_CODE_ASK_LOCATION_GOOGLE_PERMISSIONS = 10002;
    public static final int REQUEST_CODE_ASK_COUPON_BARCODE_CAMERA = 10005;

    /**
     * Push message ids already counted by analytics in this instance. The open-from-push event is
     * therefore sent once per message, however often getDataFromPush is called.
     */
    private Set<String> notificationsIds = new HashSet<>();

    public static final String RESET_PASSWORD = "resetPassword";

    /**
     * Writes the bitmap into the device media store through MediaStore.Images.Media.insertImage,
     * with the title "Title". It returns the string insertImage gives back, parsed as a Uri.
     */
    public static Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    public BaseApplication app() {
        return (BaseApplication) this.getApplication();
    }

    public BaseFragmentActivity activity() {
        return this;
    }

    /**
     * The listener lists are created here, so the add and remove listener methods need onCreate to
     * have run first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OnBackPressedListners = new ArrayList<OnBackPressedListener>();
        onFragmentStackChangedListeners = new ArrayList<OnFragmentStackChangedListener>();
    }

    /**
     * Pins the font scale to 1 so text ignores the user's system font-size setting. scaledDensity
     * is set equal to density and pushed into the base context's resources. Example: with density
     * 3.0 and a system font scale of 1.3, scaledDensity becomes 3.0 instead of 3.9.
     */
    public void adjustFontScale() {
        Configuration configuration = getResources().getConfiguration();
        configuration.fontScale = (float) 1;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        if (wm != null && wm.getDefaultDisplay() != null) {
            wm.getDefaultDisplay().getMetrics(metrics);
        }
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        getBaseContext().getResources().updateConfiguration(configuration, metrics);
    }

    @Override
    protected void onStart() {
        // Runs each time the activity becomes visible. onStop stores a time through
        // saveTimeToRestartInBackground, and the application checks that time here through
        // restartIfTimePassed.
        super.onStart();
        ((BaseApplication) getApplication()).restartIfTimePassed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // pushFragments checks this flag, so pushes requested while the activity is paused are
        // dropped, not queued.
        isResumed = true;
    }

    public void addOnBackPressedListener(OnBackPressedListener listener) {
        OnBackPressedListners.add(listener);
    }

    public void removeOnBackPressedListener(OnBackPressedListener listener) {
        OnBackPressedListners.remove(listener);
    }

    public void addOnFragmentStackChangedListeners(OnFragmentStackChangedListener listener) {
        onFragmentStackChangedListeners.add(listener);
    }

    public void removeOnFragmentStackChangedListeners(OnFragmentStackChangedListener listener) {
        onFragmentStackChangedListeners.remove(listener);
    }

    public EditText getEditText(int id) {
        return (EditText) this.findViewById(id);
    }

    public Button getButton(int id) {
        return (Button) this.findViewById(id);
    }

    public Button getButtonFromView(View v, int id) {
        return (Button) v.findViewById(id);
    }

    public void Log(String text) {
        LoggingHelper.d(LoggingHelper.getMethodName(4), text);
    }

    public EditText getEditText(View parentView, int id) {
        return (EditText) returnViewById(parentView, id);
    }

    public Spinner getSpinner(View parentView, int id) {
        return (Spinner) returnViewById(parentView, id);
    }

    public Button getButton(View parentView, int id) {
        return (Button) returnViewById(parentView, id);
    }

    public ToggleButton getToggleButton(View parentView, int id) {
        return (ToggleButton) returnViewById(parentView, id);
    }

    public TextView getTextView(View parentView, int id) {
        return (TextView) returnViewById(parentView, id);
    }

    public RelativeLayout getRelativeLayout(View parentView, int id) {
        return (RelativeLayout) returnViewById(parentView, id);
    }

    public ImageView getImageView(View parentView, int id) {
        return (ImageView) returnViewById(parentView, id);
    }

    public FrameLayout getFrameLayout(int id) {
        return (FrameLayout) this.findViewById(id);
    }

    public FrameLayout getFrameLayout(View parentView, int id) {
        return (FrameLayout) returnViewById(parentView, id);
    }

    public View getView(View parentView, int id) {
        return returnViewById(parentView, id);
    }

    public String getStringFromEditText(int id) {
        return getEditText(id).getText().toString();
    }

    public void setTextView(View parentView, int id, String text) {
        getTextView(parentView, id).setText(text);
    }

    public ImageButton getImageImageButton(View parentView, int id) {
        return (ImageButton) returnViewById(parentView,id);
    }

    public Integer getActionBarTheme() {
        return null;
    }

    /**
     * A null parent searches the whole activity layout; otherwise only the parent's subtree is
     * searched. The typed getters cast whatever this returns. A view of another type throws
     * ClassCastException, and an id that is not found yields null.
     */
    private View returnViewById(View parentView, int id) {
        if (parentView == null) {
            return findViewById(id);
        } else {
            return parentView.findViewById(id);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        ((App) getApplication()).saveTimeToRestartInBackground();
    }

    public abstract String getActivitySimpleName();

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    public LinearLayout getLinearLayout(View view, int id) {
        return (LinearLayout) returnViewById(view, id);
    }

    public ListView getListView(View view, int id) {
        return (ListView) returnViewById(view, id);
    }

    public HorizontalScrollView getHorizontalScrollView(View view, int id) {
        return (HorizontalScrollView) returnViewById(view, id);
    }

    /**
     * Does nothing unless the activity is resumed and the application is in the foreground.
     * Otherwise the new fragment inherits the current fragment's push bundle and is marked with
     * addToBackStack. It is then put on fragmentsStack and replaces the container content, tagged
     * with its simple class name, which getFragmentIfShowing later looks up.
     */
    public void pushFragments(final BaseFragment fragment, boolean isAnimation, boolean addToBackStack) {
        if (isResumed && BaseApplication.isAppInForeground()) {
            if (currentFragment != null) {
                LoggingHelper.d(currentFragment.getClass().getSimpleName() + " fragmentShowing");
                // Arguments can only be set before the fragment is attached, which still holds
                // here because the transaction has not started.
                if (fragment.getArguments() == null) {
                    fragment.setArguments(new Bundle());
                }

                fragment.setPushBundle(currentFragment.getPushBundle());
            }
            LoggingHelper.entering();
            fragment.setShouldAddTobackStack(addToBackStack);

            final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // With addToBackStack, the enter, exit, popEnter and popExit fades are all set. With
            // animation alone, only enter and exit are set. Without animation, the default
            // transition is used.
            if (isAnimation && addToBackStack) {
                setCustomAnimationForPushAndPopFragment(ft);
            } else if (isAnimation) {
                setCustomAnimationForPushFragment(ft);
            }
            // The stack, currentFragment and the listeners change at once, while commit only
            // schedules the replace. Code that reads the stack right after a push therefore
            // already sees the new fragment.
            fragmentsStack.push(fragment);
            ft.replace(getFragmentsLayout(), fragment, fragment.getClass().getSimpleName());
            // commit throws IllegalStateException once the activity state is saved. The isResumed
            // check above keeps pushes inside the resumed window.
            ft.commit();
            currentFragment = fragment;
            callToFragmentPushListeners(fragment);
        }
    }

    private void setCustomAnimationForPushAndPopFragment(FragmentTransaction ft) {
        ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
    }

    private void setCustomAnimationForPushFragment(FragmentTransaction ft) {
        ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Container id used by every replace. It is 0 here, so any subclass that pushes or pops
     * fragments must return a real view id.
     */
    public int getFragmentsLayout() {
        return 0;
    }

    private void callToFragmentPushListeners(BaseFragment fragment) {

        for (OnFragmentStackChangedListener listener : onFragmentStackChangedListeners) {
            listener.onFragmentPushed(fragment);
        }
    }

    public void popFragment() {
        Bundle bundle = new Bundle();
        popFragment(addIsBackExtraToBundle(bundle));
    }

    /**
     * Shows the entry below the top and drops the top. The given bundle, marked isBack, is stored
     * under popBundle in the target's arguments for the target to read when it returns. With a
     * single entry the target is the top itself. That target equals currentFragment after a normal
     * push, so the method returns early with no transaction and no pop listeners. An empty stack
     * makes get(-1) throw; the exception is saved through FileUtils, and the pop listeners still
     * run with the unchanged currentFragment.
     */
    public void popFragment(Bundle bundle) {
        try {
            bundle = addIsBackExtraToBundle(bundle);
            Bundle tempBundle = new Bundle();
            final Fragment fragmentShowing;
            // Example: a stack [A, B, C] gives target B and leaves [A, B]; a stack [A] gives
            // target A.
            if (fragmentsStack.size() >= 2) {
                fragmentShowing = fragmentsStack.get(fragmentsStack.size() - 2);
            } else {
                fragmentShowing = fragmentsStack.get(fragmentsStack.size() - 1);
            }
            if (currentFragment == fragmentShowing) {
                return;
            }
            // Uses the target's existing arguments when it has any, so popBundle sits beside its
            // original arguments instead of replacing them.
            if (fragmentShowing.getArguments() != null)
                tempBundle = fragmentShowing.getArguments();
            else
                fragmentShowing.setArguments(tempBundle);
            tempBundle.putBundle("popBundle", bundle);
            fragmentsStack.pop();
            final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (((App) app()).getTimeManager().isLTR()) {
                ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
            } else {
                ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
            }
            ft.replace(getFragmentsLayout(), fragmentShowing, fragmentShowing.getClass().getSimpleName());
            ft.commit();

            // The target is now the top of the stack again, matching what a push would have left.
            currentFragment = (BaseFragment) fragmentShowing;
        } catch (Exception e) {
            FileUtils.saveException(this, e, LoggingHelper.getMethodName());
        }
        callToFragmentPopListeners(currentFragment);
    }

    private void callToFragmentPopListeners(BaseFragment fragment) {
        for (OnFragmentStackChangedListener listener : onFragmentStackChangedListeners) {
            listener.onFragmentPoped(fragment);
        }
    }

    private void callToOnBackPressedListeners(boolean canBePopFragment) {
        for (OnBackPressedListener listener : OnBackPressedListners) {
            listener.onBackPressed(canBePopFragment);
        }
    }

    /**
     * An existing isBack value is left untouched, so a caller can pass isBack=false through
     * popFragment(Bundle).
     */
    private Bundle addIsBackExtraToBundle(Bundle bundle) {
        if (!bundle.containsKey("isBack")) {
            bundle.putBoolean("isBack", true);
        }
        return bundle;
    }

    /**
     * An open progress overlay swallows the press, and an open custom dialog is closed instead. In
     * both cases this returns before the back listeners are told anything. An empty stack goes to
     * the double-press rule. Otherwise the current fragment may consume the press (onBackPressed
     * true), ask for a double press, or let one entry be popped. Listeners receive true only when
     * a pop or exit was allowed.
     */
    @Override
    public void onBackPressed() {
        boolean canBePopFragment, isFragmentsStackEmpty;
        isFragmentsStackEmpty = fragmentsStack != null && fragmentsStack.isEmpty();
        if (isProgressBarShowing()) {
            return;
        }

        if (isFragmentsStackEmpty) {
            canBePopFragment = onDoubleBackPress();
        } else if (currentFragment.onBackPressed()) {
            canBePopFragment = false;
        } else if (currentFragment.onDoubleBackPerssed()) {
            canBePopFragment = onDoubleBackPress();
        } else {
            canBePopFragment = true;
            popFragment();
        }
        callToOnBackPressedListeners(canBePopFragment);
    }

    /**
     * True means an overlay took the back press. When a custom dialog is open, the top fragment's
     * onBackPressed runs and the dialog is hidden, so calling this has side effects.
     */
    private boolean isProgressBarShowing() {
        if (isProgressBarIsShowing() || isProgressBarWithTextDialogShowing()) {
            // if progress bar showing do not pop fragment
            return true;
        }
        if (isCustomDialogShowing()) {
            if (!fragmentsStack.isEmpty()) {
                BaseFragment fragment = (BaseFragment) fragmentsStack.lastElement();
                fragment.onBackPressed();
            }
            DialogHelper.hideCustomDialog(this);
            // if Custom dialog showing pop custom dialog and do not pop fragment
            return true;
        }

        return false;
    }

    /**
     * Looks in the activity's content frame for a child tagged with any entry of
     * DialogHelper.PROGRESS_BAR_ARRAY, and stops at the first one found.
     */
    private boolean isProgressBarIsShowing(){
        FrameLayout dialogsHolderView = (FrameLayout)findViewById(android.R.id.content);
        for (int i=0;i<DialogHelper.PROGRESS_BAR_ARRAY.length;i++) {
            View progressBarLayout = DialogHelper.getChildByTag(dialogsHolderView, DialogHelper.PROGRESS_BAR_ARRAY[i]);
            if (progressBarLayout != null){
                return true;
            }
        }

        return false;
    }

    private boolean isCustomDialogShowing() {
        FrameLayout dialogsHolderView = (FrameLayout) findViewById(android.R.id.content);
        View customDialogView = DialogHelper.getChildByTag(dialogsHolderView, "CUSTOM_DIALOG");
        return customDialogView != null;
    }

    private boolean isProgressBarWithTextDialogShowing() {
        FrameLayout dialogsHolderView = (FrameLayout) findViewById(android.R.id.content);
        View customDialogView = DialogHelper.getChildByTag(dialogsHolderView, "PROGESS_BAR_WITH_TEXT");
        return customDialogView != null;
    }

    /**
     * A first press, or any press that onDoubleBackButtonPressed rejects, shows the toast, starts
     * the two-second timer and returns false. An accepted second press within the window does one
     * of two things, then returns true. With at most one stacked fragment it leaves through the
     * framework back handling; otherwise it pops one fragment.
     */
    private boolean onDoubleBackPress() {
        if (doubleBackToExitPressedOnce && onDoubleBackButtonPressed()) {
            if (fragmentsStack.size() == 1 || fragmentsStack.isEmpty()) {
                super.onBackPressed();
            } else {
                popFragment();
            }
            return true;
        } else {
            showDoubleBackPressMessage();
            startDoubleBackPressTimer();
        }
        return false;
    }

    /**
     * Text priority, lowest first: the string resource, then the translated text once translations
     * are loaded, then the current fragment's getDoubleBackPressText. The fragment's text replaces
     * both others whenever a fragment is current.
     */
    private void showDoubleBackPressMessage() {
        Translators translators = GetGeneralDeclarationResponse.getTranslators(this);
        String text = getResources().getString(R.string.to_exit_press_double_back_button);
        if (!translators.isEmpty()) {
            text = translators.getGeneralTranslate().getAndroidClickAginBack();
        }
        if (currentFragment != null) {
            text = currentFragment.getDoubleBackPressText();
        }
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * The no-argument Handler binds to the calling thread's looper, so this must run on a looper
     * thread, such as the main thread that delivers back presses. Earlier timers are not
     * cancelled, so each one clears the flag 2000 ms after its own press.
     */
    private void startDoubleBackPressTimer() {
        this.doubleBackToExitPressedOnce = true;
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    /**
     * Hook for subclasses. Returning false makes every press act as a first press, so the
     * double-press exit or pop never happens.
     */
    protected boolean onDoubleBackButtonPressed() {
        return true;
    }

    public int getFragmentsStackSize() {
        int size = 0;
        if (fragmentsStack != null) {
            size = fragmentsStack.size();
        }

        return size;
    }

    /**
     * Index 0 is the oldest push. Out-of-range indices return null instead of throwing.
     */
    public Fragment getFragmentFromBackstack(int index) {
        if (fragmentsStack != null
                && fragmentsStack.size() > index && index >= 0) {
            return fragmentsStack.get(index);
        }
        return null;
    }

    /**
     * Changes only the local stack. The container, the FragmentManager and currentFragment are
     * left as they are.
     */
    public void removeFragmentFromStack(Fragment fragmentToRemove) {
        LoggingHelper.entering();
        fragmentsStack.remove(fragmentToRemove);
    }

    /**
     * Runs only with two or more entries, and then pops every entry, including the bottom one; a
     * lone entry is kept. No transaction runs and currentFragment keeps its value.
     */
    public void clearFragmentsBackstack() {
        if (fragmentsStack.size() > 1) {
            int size = fragmentsStack.size();
            for (int i = 0; i < size; i++) {
                try {
                    fragmentsStack.pop();
                } catch (Exception e) {
                    FileUtils.saveException(this, e, LoggingHelper.getMethodName());
                }
            }
        }
    }

    /**
     * Removes entries from the top until the top has fragmentToStopAt's simple class name, is a
     * MainScreenFragment, or the stack is empty. Any instance of the same class stops it. Only the
     * local stack changes. Example: [Main, A, B, C] with a B as target leaves [Main, A, B].
     */
    public void clearBackstackToFragment(Fragment fragmentToStopAt) {
        if (fragmentsStack.size() > 1) {
            while (!fragmentsStack.isEmpty() && !fragmentsStack.peek().getClass().getSimpleName().equals(fragmentToStopAt.getClass().getSimpleName())
                    && !fragmentsStack.peek().getClass().getSimpleName().equals(MainScreenFragment.class.getSimpleName())) {
                fragmentsStack.remove(fragmentsStack.peek());
            }
        }
    }

    /**
     * Same stop rule as clearBackstackToFragment, but it also stops at the last entry, and each
     * step goes through popFragment, so transactions and pop listeners run for every removed entry.
     */
    public void popBackstackToFragment(Fragment fragmentToStopAt) {
        if (fragmentsStack.size() > 1) {
            while (fragmentsStack.size() > 1 && !fragmentsStack.peek().getClass().getSimpleName().equals(fragmentToStopAt.getClass().getSimpleName())
                    && !fragmentsStack.peek().getClass().getSimpleName().equals(MainScreenFragment.class.getSimpleName())) {
                popFragment();
            }
        }
    }

    /**
     * Pops all but the oldest entry. Example: size 4 runs three pops and leaves only index 0. No
     * transaction runs.
     */
    public void newClearFragmentsBackstack() {
        if (fragmentsStack.size() > 1) {
            int size = fragmentsStack.size();
            for (int i = 0; i < size - 1; i++) {
                try {
                    fragmentsStack.pop();
                } catch (Exception e) {
                    FileUtils.saveException(this, e, LoggingHelper.getMethodName());
                }
            }
        }
    }

    /**
     * Same trim as newClearFragmentsBackstack: only the bottom entry is kept and the container is
     * not replaced.
     */
    public void popToMainFragment() {
        if (fragmentsStack.size() > 1) {
            int size = fragmentsStack.size();
            for (int i = 0; i < size - 1; i++) {
                try {
                    fragmentsStack.pop();
                } catch (Exception e) {
                    FileUtils.saveException(this, e, LoggingHelper.getMethodName());
                }
            }
        }
    }

    /**
     * Unlike the trims above, this also removes the last entry; currentFragment stays set.
     */
    public void clearAllFragmentsBackstack() {
        fragmentsStack.clear();
    }

    /**
     * Compares simple class names only, so fragments of equally named classes in different
     * packages count as a match. Returns false for an empty stack or a null name.
     */
    public boolean isFragmentOnTop(String fragmentSimpleName) {
        if (!fragmentsStack.isEmpty()) {
            Fragment fragment = fragmentsStack.get(fragmentsStack.size() - 1);
            if (fragment != null) {
                String BackStackFragmentName = fragment.getClass().getSimpleName();
                if (BackStackFragmentName != null && fragmentSimpleName != null) {
                    return BackStackFragmentName.equals(fragmentSimpleName);
                }
            }
        }
        return false;
    }

    /**
     * Uses the simple-class-name tag that pushFragments and popFragment give in their replace
     * calls, and returns the fragment only while it is visible.
     */
    public Fragment getFragmentIfShowing(String fragmentSimpleName) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentSimpleName);
        if (fragment != null && fragment.isVisible()) {
            return fragment;
        }
        return null;
    }

    /**
     * Scans from the bottom, so the oldest entry of that class is returned.
     */
    public Fragment getFragmentFromBackStack(String fragmentSimpleName) {
        Fragment fragmentPeek;
        for (int i = 0; i < fragmentsStack.size(); i++) {
            fragmentPeek = fragmentsStack.get(i);
            if (fragmentPeek.getClass().getSimpleName().equals(fragmentSimpleName)) {
                return fragmentPeek;
            }
        }
        return null;
    }

    /**
     * currentFragment wins over the stack top. The two can differ after removeFragmentFromStack or
     * the clearing methods, which leave currentFragment unchanged.
     */
    public Fragment getFragmentShowing() {
        if (getSupportFragmentManager().getFragments() == null) {
            return null;
        }
        if (currentFragment != null) {
            return currentFragment;
        } else if (!fragmentsStack.isEmpty()) {
            return fragmentsStack.get(fragmentsStack.size() - 1);
        } else {
            return null;
        }
    }

    /**
     * Told after each back press that passes the overlay checks. The flag is true when a pop or
     * exit was allowed.
     */
    public interface OnBackPressedListener {
        void onBackPressed(boolean canBePopFragment);
    }

    /**
     * onFragmentPushed runs after each accepted push. onFragmentPoped runs after each pop attempt
     * other than the early return, and receives the fragment that is current afterwards.
     */
    public interface OnFragmentStackChangedListener {
        void onFragmentPushed(BaseFragment fragment);

        void onFragmentPoped(BaseFragment fragment);
    }

    protected boolean isIntentContainsKey(String key) {
        String value = getDataFromPush(key);
        return value != null && !value.isEmpty();
    }

    /**
     * Returns the key's string extra when it is present and non-empty, otherwise an empty string,
     * and never null. Along the empty path, an intent carrying google.delivered_priority or
     * google.message_id with a non-empty message id has its open-from-push analytics event sent.
     * The event is sent once per id.
     */
    protected String getDataFromPush(String key) {
        if (getIntent().getExtras() != null) {
            String dataFromPush = getIntent().getStringExtra(key);
            if (dataFromPush != null && !dataFromPush.isEmpty()) {
                return dataFromPush;
            }
            else {
                if (getIntent().getExtras().keySet() != null &&
                        (getIntent().getExtras().keySet().contains("google.delivered_priority") || getIntent().getExtras().keySet().contains("google.message_id"))) {

                    if (getIntent().getExtras().getString("google.message_id") != null && !getIntent().getExtras().getString("google.message_id").isEmpty()) {
                        if (!notificationsIds.contains(getIntent().getExtras().getString("google.message_id"))) {
                            notificationsIds.add(getIntent().getExtras().getString("google.message_id"));
                            App.getInstance().getAnalyticsManager().sendEventToAnalytics("open_app_from_push_notification", null, null, null);
                        }
                    }
                }
            }
        }
        return "";
    }


    /**
     * Takes a colour resource id and resolves it through getResources; setStatusBarColor below
     * takes a ready colour int. Both do nothing below API 21, where Window.setStatusBarColor does
     * not exist. Both clear translucent status and request system-bar drawing so the colour shows.
     */
    public void setStatusBarResourceColor(int statusBarResourceColor) {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(statusBarResourceColor));
        }
    }

    public void setStatusBarColor(int statusBarColor) {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(statusBarColor);
        }
    }

    /**
     * While this flag is set, the window ignores every touch until enableTouching clears it.
     */
    public void disableTouching() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public void enableTouching() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Reads the DATA and DISPLAY_NAME columns of the uri's first row, and stores the display name
     * in imageName as a side effect. When the resolver returns no cursor, the uri's own path is
     * used and imageName keeps its value.
     */
    public String convertToPathString(Uri uri) {
        String tempPath = null;
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME};

            Cursor cursor = this.getContentResolver().query(uri, projection, null, null, null);
            if (cursor == null) {
                tempPath = uri.getPath();
            } else {
                int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                int column_index_name = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
                cursor.moveToFirst();
                imageName = cursor.getString(column_index_name);
                tempPath = cursor.getString(column_index_data);
        }
        return tempPath;
    }

    /**
     * Maps the EXIF orientation code to a rotation: 6 gives 90°, 3 gives 180° and 8 gives 270°.
     * These are the standard rotate codes, and any other value gives an identity matrix. Returns
     * null when the file cannot be read; Bitmap.createBitmap treats a null matrix as no transform.
     */
    private Matrix fixOrientationImageByPath(String pathName) {
        Matrix matrix = null;
        try {
            ExifInterface exif = new ExifInterface(pathName);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            matrix = new Matrix();
            if (orientation == 6) {
                matrix.postRotate(90);
            } else if (orientation == 3) {
                matrix.postRotate(180);
            } else if (orientation == 8) {
                matrix.postRotate(270);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return matrix;
    }


    /**
     * Stores the bitmap in the media store through getImageUri. Returns an intent carrying that
     * Uri under KEY_URI_BITMAP_IMAGE and the camera flag under KEY_IS_FROM_CAMERA_PICTURE.
     */
    protected Intent createResultIntent(Bitmap bitmap, boolean isFromCamera) {
        Intent resultIntent = new Intent();
        Uri imageUri = getImageUri(this, bitmap);
        resultIntent.putExtra(KEY_URI_BITMAP_IMAGE, imageUri);
        resultIntent.putExtra(KEY_IS_FROM_CAMERA_PICTURE, isFromCamera);
        return resultIntent;
    }

    /**
     * Every result first goes to each manager the application holds, whatever its request code.
     * For the camera/storage request, the picker opens only when every returned permission is
     * granted. Example: if only CAMERA was asked and grantResults is [GRANTED], granted reaches 1
     * and the picker opens. Otherwise the settings dialog appears only when
     * shouldShowRequestPermissionRationale is false for all three permissions in permissionsList.
     * It is false for granted permissions and for denials with no rationale to show.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        onManagerRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_AND_STORAGE) {
            int granted = 0;
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted++;
                    if (granted == permissions.length) {
                        createActionPickIntent();
                        return;
                    }
                }
            }
            int notGranted = 0;
            for (int j = 0; j < permissionsList.size(); j++) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissionsList.get(j))) {
                    notGranted++;
                }
                if (notGranted == permissionsList.size()) {
                    showMissingPermissionDialog();
                    return;
                }
            }
        }
    }

    /**
     * Asks only for the permissions not yet granted, under REQUEST_CAMERA_AND_STORAGE. If none are
     * missing, the chooser opens straight away.
     */
    public void openImageIntent() {
        List<String> listPermissionsNeeded = new ArrayList<>();
        permissionsList = new ArrayList<>();

        listPermissionsNeeded.clear();
        checkPermission(listPermissionsNeeded, permissionsList, Manifest.permission.CAMERA);
        checkPermission(listPermissionsNeeded, permissionsList, Manifest.permission.READ_EXTERNAL_STORAGE);
        checkPermission(listPermissionsNeeded, permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (listPermissionsNeeded.size() > 0) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[0]), REQUEST_CAMERA_AND_STORAGE);
        } else {
            createActionPickIntent();
        }
    }

    /**
     * Adds the permission to listAll every time, and to listNeeded only when it is not yet
     * granted.
     */
    private void checkPermission(List<String> listNeeded, List<String> listAll, String permission) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            listNeeded.add(permission);
        }
        listAll.add(permission);
    }

    /**
     * Builds a chooser whose main target is a gallery pick limited to local images, with a camera
     * capture added as an extra initial intent. The capture writes into a new temp file through
     * the Uri from getUriByBuildVersion. If creating the file fails, a toast shows the error and
     * the camera intent is still offered, without an output Uri. Results come back through
     * onActivityResultPictures.
     */
    public void createActionPickIntent() {
        Intent pickIntent = new Intent();
        pickIntent.setType("image/*");
        pickIntent.setAction(Intent.ACTION_PICK);
        pickIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);

        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            imageFile = createImageFile();
            takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, getUriByBuildVersion(imageFile));
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }

        String pickTitle = "";
        Intent chooserIntent = Intent.createChooser(pickIntent, pickTitle);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{takePhotoIntent});
        startActivityForResult(chooserIntent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
    }

    /**
     * Up to API 19 a plain file Uri is returned. Later versions get a content Uri from
     * FileProvider with the authority packageName + ".provider", which has to match a FileProvider
     * declared for the app.
     */
    private Uri getUriByBuildVersion(File file) {

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            return Uri.fromFile(file);
        } else {
            return FileProvider.getUriForFile(app()
                    , app().getApplicationContext().getPackageName() + ".provider", file);
        }
    }

    /**
     * Creates the file inside DCIM/Camera under the prefix JPEG_ plus a local yyyyMMdd_HHmmss
     * timestamp. createTempFile inserts random digits before .jpg, so imageName holds the prefix
     * plus .jpg and not the real file name. Throws IOException when the file cannot be created
     * there.
     */
    private File createImageFile() throws IOException {
        String timeStamp = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        File file = File.createTempFile(timeStamp, ".jpg", dir);
        imageName = timeStamp + ".jpg";
        return file;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onActivityResultPictures(requestCode, resultCode, data);
    }

    /**
     * Acts only on RESULT_OK (-1) for the chooser's request code. A result with a data Uri is a
     * gallery pick resolved to a file path; a result without one uses the camera output in
     * imageFile and that file's real name.
     */
    private void onActivityResultPictures(int requestCode, int resultCode, Intent data) {
        if (resultCode == -1 && requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
            try {
                String path = null;
                if (data != null && data.getData() != null) {
                    path = convertToPathString(data.getData());
                } else {
                    path = imageFile.getAbsolutePath();
                    imageName = imageFile.getName();
                    Intent intent = new Intent();
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                        intent.setData(Uri.fromFile(imageFile));
                    } else {
                        intent.setData(FileProvider.getUriForFile(app(), app().getApplicationContext().getPackageName() + ".provider", imageFile));
                    }
                }

                BitmapFactory.Options opt = new BitmapFactory.Options();
                int sampleSize = 1;
                opt.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, opt);
                // When the bounds decode fails, outWidth stays at or below zero and
                // inJustDecodeBounds stays true. The next decode then returns null, and the method
                // returns early. Example: a 4000×3000 image gives min(5.0, 5.0) = 5.0, the sample
                // size runs 1, 2, 4, 8 and stops at 8, so a 500×375 bitmap is decoded.
                if (opt.outWidth > 0) {
                    float injustDecodeBound = Math.min(((float) opt.outWidth / 800), ((float) opt.outHeight / 600));

                    // smallest power of two that brings the image down to about 800x600
                    for (; sampleSize < injustDecodeBound; sampleSize = sampleSize * 2) {

                    }

                    opt.inSampleSize = sampleSize;
                    opt.inJustDecodeBounds = false;
                }

                Bitmap bitmap = BitmapFactory.decodeFile(path, opt);
                // The EXIF rotation is applied to the decoded bitmap, and filter=true smooths the
                // rotated pixels.
                Matrix matrix = fixOrientationImageByPath(path);
                // Returning here leaves imageName and the temp file as they are.
                if (bitmap == null) return;
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // Falls back to the full path when no display name was found.
                if (imageName == null || imageName.isEmpty()) {
                    imageName = path;
                }
                onSelectedImageFromIntent(bitmap, imageName);
                // Deletes the temp file once the bitmap has been handed over. After a gallery pick
                // this removes the empty file made for the unused camera option.
                if (imageFile != null){
                    imageFile.delete();
                    imageFile = null;
                }

                imageName="";
            } catch (Exception e) {
                // Failures are only logged; the user gets no message and no image.
                LoggingHelper.d(e.getMessage());
            }
        }
    }

    /**
     * By default passes the image to the showing fragment when it is a BaseFragment; subclasses
     * can override this to route it elsewhere.
     */
    protected void onSelectedImageFromIntent(Bitmap bitmap, String filePath) {
        Fragment fragment = getFragmentShowing();
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).onSelectedImageFromIntent(bitmap, filePath);
        }
    }

    private void onManagerRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        for (BaseManager manager : ((App) app()).getManagers()) {
            manager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Shows a two-button dialog with the texts from the loaded translations. Confirming opens this
     * app's system settings page through its package Uri; cancelling only closes the dialog.
     */
    private void showMissingPermissionDialog() {

        final MissingCameraPermissionTranslate missingCameraPermissionTranslate = GetGeneralDeclarationResponse.getTranslators(app()).getMissingCameraPermissionTranslate();
        DialogHelper.showTwoChoiceDialog(app(), "", missingCameraPermissionTranslate.getIphoneCameraPermissionText(),
                new DialogButton(missingCameraPermissionTranslate.getIphoneCameraPermissionSettings(),
                        missingCameraPermissionTranslate.getIphoneCameraPermissionOk(),
                        true,
                        new OnDialogClickListener() {
                            @Override
                            public void onDialogConfirmClicked(BaseDialog baseDialog) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package", getPackageName(), null));
                                startActivity(intent);
                            }

                            @Override
                            public void onDialogCancelClicked(BaseDialog baseDialog) {

                            }
                        }));
    }
}
