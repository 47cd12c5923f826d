/*
 * Gives app-wide managers one set of lifecycle hooks for the app, activities, fragments, results,
 * back presses and memory trims, each an empty default that subclasses override. The only shared
 * state is a count of live activities and a set of broadcast receivers registered on the app
 * context. Receivers added through registerBroadcastRecevier go into that set and are released
 * together when the count falls back to zero. Managers sort by getSortOrder, and request failures
 * are passed to an optional listener.
 */
package il.co.calrivia.mcdonalds.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.base.BaseFragment;
import il.co.calrivia.mcdonalds.base.BaseFragmentActivity;
import il.co.calrivia.mcdonalds.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.server_responses.GetGeneralDeclarationResponse;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestFailureListener;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import li.co.inmanage.mcdonalds.translate.Translators;

/**
 * Base class for managers.
 */
public abstract class BaseManager implements Comparable<BaseManager> {
    /**
     * Application context used to register and unregister every receiver and to look up
     * translators; set once in the constructor.
     */
    protected App app;
    /**
     * Receivers this manager has registered and not yet released; because it is a set, adding the
     * same receiver object again still leaves one entry.
     */
    private Set<BroadcastReceiver> broadcastReceivers;
    /**
     * Number of activities created but not yet destroyed, as reported through onActivityCreate and
     * onActivityDestroy.
     */
    private int createdActivityCount;

    protected BaseManager(App app) {
        this.app = app;
        broadcastReceivers = new HashSet<>();
    }

    protected void init() {
    }

    /**
     * init runs from here, so subclass setup placed in init happens once for each onAppCreate
     * call.
     */
    public void onAppCreate() {
        init();
    }

    public void onActivityStart(BaseFragmentActivity activity) {
    }

    public void onActivityStop(BaseFragmentActivity activity) {
    }

    /**
     * Receivers are registered when the first activity is created and released when the last one is
     * destroyed, so their lifetime follows the activities, not the app.
     */
    public void onActivityCreate(BaseFragmentActivity activity) {
        // Post-increment, so the test sees the old value and only the step from 0 to 1 registers
        // receivers; a second activity created while one exists just raises the count to 2.
        if (createdActivityCount++ == 0) {
            onRegisterReceivers(app);
        }
    }

    public void onActivityResume(BaseFragmentActivity activity) {
    }

    public void onActivityPause(BaseFragmentActivity activity) {
    }

    public void onActivityDestroy(BaseFragmentActivity activity) {
        // Pre-decrement: destroying one of two activities leaves 1 and keeps the receivers, and
        // destroying the last leaves 0 and releases them. Creates and destroys must pair up for
        // the count to return to zero.
        if (--createdActivityCount == 0) {
            onUnrgisterReceivers(app);
        }
    }

    public void onFragmentStart(BaseFragment fragment) {
    }

    public void onFragmentStop(BaseFragment fragment) {
    }

    public void onFragmentResume(BaseFragment fragment) {
    }

    public void onFragmentPause(BaseFragment fragment) {
    }

    public void onFragmentCreate(BaseFragment fragment) {
    }

    public void onFragmentDestroy(BaseFragment fragment) {
    }

    protected void onRegisterReceivers(Context context) {
    }

    /**
     * By default every tracked receiver is released; a subclass that overrides this without
     * calling super keeps them registered.
     */
    protected void onUnrgisterReceivers(Context context) {
        unregisterAllBroadcastReceivers();
    }

    /**
     * Register a new Broadcast Recevier
     */
    protected void registerBroadcastRecevier(BroadcastReceiver broadcastReceiver, String... actions) {
        // Tracked before registering, so a later release, single or all, can find it.
        broadcastReceivers.add(broadcastReceiver);

        IntentFilter filter = new IntentFilter();
        for (int i = 0; i < actions.length; i++) {
            filter.addAction(actions[i]);
        }

        app.registerReceiver(broadcastReceiver, filter);
    }

    /**
     * Unregister all Broadcast Receivers
     */
    private void unregisterAllBroadcastReceivers() {
        // Iterator.remove empties the set while it is being walked, which avoids a
        // ConcurrentModificationException.
        Iterator<BroadcastReceiver> iterator = broadcastReceivers.iterator();
        while (iterator.hasNext()) {
            BroadcastReceiver receiver = iterator.next();
            app.unregisterReceiver(receiver);
            iterator.remove();
        }
    }

    /**
     * Unregister given Broadcast Receiver
     */
    protected void unRegisterBroadcastReceiver(BroadcastReceiver broadcastReceiver) {

        // Set.remove returns false for a receiver not held here, so the platform unregister runs
        // only for receivers this manager registered and still tracks.
        if (broadcastReceivers.remove(broadcastReceiver)) {
            app.unregisterReceiver(broadcastReceiver);
        }
    }

    @Override
    public int compareTo(BaseManager another) {
        // Ascending by sort order, so a manager with order 0 comes before one with order 21.
        return getSortOrder() - another.getSortOrder();
    }

    /**
     * Get the {@link Translators} object
     *
     * @return The {@link Translators} object
     */
    protected Translators getTranslators() {
        // Looked up from the app's stored general declaration on every call rather than cached
        // here.
        return GetGeneralDeclarationResponse.getTranslators(app);
    }

    public abstract int getSortOrder();

    public void onTrimMemory(int level) {
    }

    protected void onRequestFailure(String requestName, BaseServerRequestResponse.ServerRequestFailureResponse errorMessage,
                                    OnServerRequestFailureListener onServerRequestFailureListener) {
        // With a null listener the failure is dropped without any report.
        if (onServerRequestFailureListener != null) {
            onServerRequestFailureListener.onFailure(requestName, errorMessage);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] resultCode, int[] data) {
    }

    public void onBackPressed() {
    }

    public App getApp() {
        return app;
    }
}
