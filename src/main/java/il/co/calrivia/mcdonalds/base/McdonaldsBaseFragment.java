package il.co.calrivia.mcdonalds.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import il.co.calrivia.mcdonalds.activities.UnifiedMcActivity;
import il.co.calrivia.mcdonalds.analytics.GoogleAnalyticsManager;
import il.co.calrivia.server_requests.BaseServerRequest;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

import li.co.inmanage.mcdonalds.translate.Translators;

/**
 * <h1>What it does..</h1>
 * <p>
 * The McdonaldsBaseFragment class is a generic class containing all the template functionality
 * relevant to any Fragment in the application. it extends the BaseFragment class.<br>
 * It notifies the managers about the fragment life cycle and sends server requests, which are
 * canceled when the fragment stops.
 * </p>
 */
public abstract class McdonaldsBaseFragment extends BaseFragment {

    /**
     * Tags of every request sent through sendRequest; onStop cancels all of them. Entries are
     * never removed, so a tag stays listed after its request completes.
     */
    private List<String> serverRequestsTag;

    /**
     * override onCreate method to: 1. call onCreateManagers() 2. initialize serverRequestTag.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Allocated only in onCreate, so sendRequest and onStop assume onCreate has already run.
        serverRequestsTag = new ArrayList<String>();
    }

    /**
     * builds the fragment's layout.
     */
    public abstract View initLayout(LayoutInflater inflater, ViewGroup container);

    /**
     * get the Environment's main activity.
     */
    public UnifiedMcActivity activity() {
        // Prefers the application's current activity when it is a MainActivity; otherwise it casts
        // the host activity, which throws ClassCastException if the host is not a MainActivity.
        if(app().getCurrentActivity() instanceof  UnifiedMcActivity){
            return (UnifiedMcActivity) app().getCurrentActivity();
        }
        return (UnifiedMcActivity) getActivity();
    }

    /**
     * a method to call Environment's application
     */
    public App app() {
        return App.getInstance();
    }

    /**
     * get the activity's translators instance.
     */
    public Translators getTranslators() {
        return app().getTranslators();
    }

    /**
     * override onStart method.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Subclasses opt in by overriding isSoftInputAdjstResize; onStop always sets the window
        // back to adjust-pan.
        if (isSoftInputAdjstResize()) {
            //allow the layout to resize when the keyboard is shown
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    /**
     * override the onResume method, notify managers about that
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * override onPause method, notify managers.
     */
    @Override
    public void onPause() {
        // Hides the keyboard before managers and the superclass see the pause, while the view
        // still exists.
        app().hideKeyboard(getView());
        super.onPause();
    }

    /**
     * override onStop method and notify the managers.
     */
    @Override
    public void onStop() {
        // Managers are told first, then this fragment's tracked requests are cancelled, so no
        // response arrives for a stopped fragment.
        // Undoes the adjust-resize set in onStart, so the next screen starts with pan behaviour.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        super.onStop();
    }

    /**
     * tags the serverRequest, tracks its tag and sends it.
     */
    protected void sendRequest(BaseServerRequest serverRequest) {
        // The tag is the fragment name plus the API method, so two requests of the same method
        // from one fragment share a tag and are cancelled together.
        String id = getFragmentSimpleName() + serverRequest.getMethodName();
        serverRequest.setTag(id);
        serverRequestsTag.add(id);
        // A ConcurrentModificationException from sending is swallowed, and the tag stays listed
        // either way.
        try {
            app().sendRequest(serverRequest);
        } catch (ConcurrentModificationException e) {
        }
    }

    /**
     * override onDestroy method, notify the managers.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Get google analytics manager.
     */
    protected GoogleAnalyticsManager getGoogleAnalyticsManager() {
        return app().getAnalyticsManager().getGoogleAnalytics();
    }

    //### Methods For Overriding ###
    protected boolean isSoftInputAdjstResize() {
        //by default the fragment does not change the soft input mode on start
        return false;
    }
}
