/*
 * Base for app fragments. It supplies view-lookup helpers, ties detaching to the activity's
 * fragment stack, and wraps the fragment arguments in two nested bundles: one under
 * PUSH_BUNDLE_KEY for data passed in when a fragment is shown, and one under POP_BUNDLE_KEY for
 * data handed back when returning to it. onCreate fills missing arguments from the App's fragment
 * manager and then reads the back flag from the pop bundle, so the push and pop helpers work on
 * that bundle afterwards. Subclasses supply activity(), app() and the simple name, and can
 * override the no-op or false defaults.
 */
package il.co.calrivia.mcdonalds.base;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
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
import android.widget.ToggleButton;

import il.co.calrivia.activities.BaseFragmentActivity;
import il.co.calrivia.mcdonalds.fragments.McBaseFragment;
import il.co.calrivia.utils.Translations;

import il.co.calrivia.utils.LoggingHelper;

public abstract class BaseFragment extends McBaseFragment {
    public static final String PUSH_BUNDLE_KEY = "pushBundle";
    public static final String POP_BUNDLE_KEY = "popBundle";
    public static final String IS_BACK_KEY = "isBack";

    /**
     * When false, the fragment takes itself off the activity's stack on detach, so set it before
     * the fragment is detached.
     */
    private boolean shouldAddTobackStack;
    /**
     * True only when the pop bundle carried IS_BACK_KEY set to true at creation; it is assigned
     * only in onCreate.
     */
    private boolean isBack;

    public abstract String getFragmentSimpleName();

    public void onSelectedImageFromIntent(Bitmap thumbnail, String uri) {

    }

    public boolean onBackPressed(){
        return false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LoggingHelper.entering();
        // Fragments marked for the back stack stay registered with the activity after detach.
        if (!shouldAddTobackStack) {
            activity().removeFragmentFromStack(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the current activity keeps a pushed fragment's arguments in the application's fragment manager
        if (getArguments() == null) {
            setArguments(app().getFragmentManager().getBundle(getFragmentName()));
        }
        // Runs after the arguments are filled so that a pop bundle supplied through the fragment
        // manager is seen; a missing key leaves isBack false.
        if(isPopBundleContainsKey(IS_BACK_KEY)){
            isBack = getPopupBundle().getBoolean(IS_BACK_KEY);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public String getStringActivity(int resId) {
        return getActivity().getString(resId);
    }

    public Resources getResourcesActivity(int resId) {
        return getActivity().getResources();
    }

    public EditText getEditText(View v, int resourceId) {
        return (EditText) v.findViewById(resourceId);
    }

    public Spinner getSpinner(View v, int resourceId) {
        return (Spinner) v.findViewById(resourceId);
    }

    public Button getButton(View v, int resourceId) {
        return (Button) v.findViewById(resourceId);
    }

    public ToggleButton getToggleButton(View v, int resourceId) {
        return (ToggleButton) v.findViewById(resourceId);
    }

    public TextView getTextView(View v, int resourceId) {
        return (TextView) v.findViewById(resourceId);
    }

    public RelativeLayout getRelativeLayout(View v, int resourceId) {
        return (RelativeLayout) v.findViewById(resourceId);
    }

    public LinearLayout getLinearLayout(View v, int resourceId) {
        return (LinearLayout) v.findViewById(resourceId);
    }

    public ListView getListView(View v, int resourceId) {
        return (ListView) v.findViewById(resourceId);
    }

    public HorizontalScrollView getHorizontalScrollView(View v, int resourceId) {
        return (HorizontalScrollView) v.findViewById(resourceId);
    }

    public ImageView getImageView(View v, int resourceId) {
        return (ImageView) v.findViewById(resourceId);
    }

    public ImageButton getImageButton(View v, int resourceId) {
        return (ImageButton) v.findViewById(resourceId);
    }

    public FrameLayout getFrameLayout(View v, int resourceId) {
        return (FrameLayout) v.findViewById(resourceId);
    }

    public View getView(View root, int resourceId) {
        return root.findViewById(resourceId);
    }

    public String getStringFromEditText(int resourceId) {
        // Looks up the id in the whole activity rather than in the fragment's own view, so the
        // first matching EditText on screen is used.
        return ((EditText) activity().findViewById(resourceId)).getText().toString();
    }

    public void setTextView(View v, int resourceId, String text) {
        ((TextView) v.findViewById(resourceId)).setText(text);
    }

    public abstract BaseFragmentActivity activity();

    public void refreshFragment() {

    }


    public abstract App app();

    public void Log(String message) {
        LoggingHelper.d(LoggingHelper.getMethodName(), message);
    }

    public boolean shouldAddTobackStack() {
        return shouldAddTobackStack;
    }

    public void setShouldAddTobackStack(boolean shouldAddTobackStack) {
        this.shouldAddTobackStack = shouldAddTobackStack;
    }

    protected boolean isBack() {
        return this.isBack;
    }

    protected boolean isBundleContainsKey(String key) {
        if (getArguments() == null) return false;
        return getArguments().containsKey(key);
    }

    protected boolean isPopBundleContainsKey(String key) {
        boolean isContainKey = false;
        if (isBundleContainsKey(POP_BUNDLE_KEY)) {
            // Only the pop bundle's own keys are checked, not the top-level arguments.
            isContainKey = getArguments().getBundle(POP_BUNDLE_KEY).containsKey(key);
        }
        return isContainKey;
    }

    protected Bundle getPopupBundle() {
        // Unlike getPushBundle, a missing pop bundle is created and stored in the arguments, so
        // values put into the returned bundle persist.
        if (!isBundleContainsKey(POP_BUNDLE_KEY)) {
            getArguments().putBundle(POP_BUNDLE_KEY, new Bundle());
        }
        return getArguments().getBundle(POP_BUNDLE_KEY);
    }

    protected boolean isPushBundleContainsKey(String key) {
        boolean isContainKey = false;
        if (isBundleContainsKey(PUSH_BUNDLE_KEY)) {
            isContainKey = getArguments().getBundle(PUSH_BUNDLE_KEY).containsKey(key);
        }
        return isContainKey;
    }

    protected Bundle getPushBundle() {
        // A missing push bundle yields a new detached Bundle, and writes to it are lost unless
        // passed back through setPushBundle.
        if (!isBundleContainsKey(PUSH_BUNDLE_KEY)) {
            return new Bundle();
        }
        return getArguments().getBundle(PUSH_BUNDLE_KEY);
    }

    protected void setPushBundle(Bundle bundle) {
        getArguments().putBundle(PUSH_BUNDLE_KEY, bundle);
    }

    public boolean onDoubleBackPerssed() {
        return false;
    }
    protected void showProgressBarWithText(String message) {
        // The tag must match the one passed to hideDialog below.
        app().getDialogManager().showProgressDialog(message, "PROGESS_BAR_WITH_TEXT");
    }

    protected void hideProgressBarWithText() {
        app().getDialogManager().hideDialog(activity(), "PROGESS_BAR_WITH_TEXT");
    }
    public String getDoubleBackPressText() {
        return app().getTranslators().getGeneralTranslate().getAndroidClickAginBack();
    }

    public void disableTouching() {
        if (activity() != null) {
            activity().disableTouching();
        }
    }

    public void enableTouching() {
        if (activity() != null) {
            activity().enableTouching();
        }
    }

    @Override
    protected int getContentResource() {
        // Default of -1; subclasses with their own layout override it.
        return -1;
    }

    @Override
    protected void initTexts(Translations translations) {
    }

    @Override
    protected void initViews(View root) {
    }

    @Override
    protected void initListeners() {
    }
}
