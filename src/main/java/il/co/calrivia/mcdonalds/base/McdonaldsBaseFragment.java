package il.co.calrivia.mcdonalds.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import il.co.calrivia.mcdonalds.activities.MainActivity;
import il.co.calrivia.mcdonalds.analytics.GoogleAnalyticsManager;
import il.co.calrivia.mcdonalds.managers.BaseManager;
import il.co.calrivia.mcdonalds.server_responses.GetGeneralDeclarationResponse;
import il.co.calrivia.mcdonalds.utils.communication.ServerRequest;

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
        onCreateManagers();
        // Allocated only in onCreate, so sendRequest and onStop assume onCreate has already run.
        serverRequestsTag = new ArrayList<String>();
    }

    /**
     * builds the fragment's layout.
     */
    public abstract View initLayout(LayoutInflater inflater, ViewGroup container);

    /**
     * onCreateManagers method is in charge for calling all of our managers notify them that
     * the fragment is created
     */
    private void onCreateManagers() {
        for (BaseManager manager : app().getManagers()) {
            manager.onFragmentCreate(this);
        }
    }

    /**
     * get the Environment's main activity.
     */
    public MainActivity activity() {
        // Prefers the application's current activity when it is a MainActivity; otherwise it casts
        // the host activity, which throws ClassCastException if the host is not a MainActivity.
        if(app().getCurrentActivity() instanceof  MainActivity){
            return (MainActivity) app().getCurrentActivity();
        }
        return (MainActivity) getActivity();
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
        // Falls back to the translators from the general declaration response when there is no
        // activity or it has none yet; activity() is called again on each use.
        if (activity() == null || activity().getTranslators() == null) {
            return GetGeneralDeclarationResponse.getTranslators(activity());
        }

        return activity().getTranslators();
    }

    /**
     * override onStart method.
     */
    @Override
    public void onStart() {
        super.onStart();
        onStartManagers();

        // Subclasses opt in by overriding isSoftInputAdjstResize; onStop always sets the window
        // back to adjust-pan.
        if (isSoftInputAdjstResize()) {
            //allow the layout to resize when the keyboard is shown
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    /**
     * method for notifying all managers that the fragment has started
     */
    private void onStartManagers() {
        for (BaseManager manager : app().getManagers()) {
            manager.onFragmentStart(this);
        }
    }

    /**
     * override the onResume method, notify managers about that
     */
    @Override
    public void onResume() {
        super.onResume();
        onResumeManagers();
    }

    /**
     * method for notifying all managers that the fragment has resumed
     */
    private void onResumeManagers() {
        for (BaseManager manager : app().getManagers()) {
            manager.onFragmentResume(this);
        }
    }

    /**
     * override onPause method, notify managers.
     */
    @Override
    public void onPause() {
        // Hides the keyboard before managers and the superclass see the pause, while the view
        // still exists.
        app().hideKeyboard(getView());
        onPauseManagers();
        super.onPause();
    }

    /**
     * method for notifying all managers that the fragment has paused
     */
    private void onPauseManagers() {
        for (BaseManager manager : app().getManagers()) {
            manager.onFragmentPause(this);
        }
    }

    /**
     * override onStop method and notify the managers.
     */
    @Override
    public void onStop() {
        // Managers are told first, then this fragment's tracked requests are cancelled, so no
        // response arrives for a stopped fragment.
        onStopManagers();
        cancelRequests();
        // Undoes the adjust-resize set in onStart, so the next screen starts with pan behaviour.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        super.onStop();
    }

    /**
     * method for notifying all managers that the fragment has stopped
     */
    private void onStopManagers() {
        for (BaseManager manager : app().getManagers()) {
            manager.onFragmentStop(this);
        }
    }

    /**
     * method of canceling the tracked requests
     */
    private void cancelRequests() {
        app().cancelRequestByTags(serverRequestsTag);
    }

    /**
     * tags the serverRequest, tracks its tag and sends it.
     */
    protected void sendRequest(ServerRequest serverRequest) {
        // The tag is the fragment name plus the API method, so two requests of the same method
        // from one fragment share a tag and are cancelled together.
        String id = getFragmentSimpleName() + serverRequest.getApiMethod();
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
        onDestroyManagers();
        super.onDestroy();
    }

    /**
     * method for notifying all managers that the fragment is destroyed managers can close instances of open resources.
     */
    private void onDestroyManagers() {
        for (BaseManager manager : app().getManagers()) {
            manager.onFragmentDestroy(this);
        }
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
