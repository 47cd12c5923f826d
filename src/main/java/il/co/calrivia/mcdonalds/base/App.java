/*
 * Adds to the application object the shortcuts that older screens call. Login state, layout
 * direction and request queueing are passed on to the managers McApplication exposes. The
 * Translators object is rebuilt whenever the general declaration object changes, and the soft
 * keyboard of the current activity is hidden or shown here. Two pieces of shared UI state live
 * here: the dialog last passed to setCurrentDialog, and a keyboard flag that showKeyboard sets and
 * hideKeyboard clears. getInstance casts the McApplication instance, so it throws a
 * ClassCastException unless the running application is this class.
 */
package il.co.calrivia.mcdonalds.base;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import org.json.JSONObject;

import il.co.calrivia.mcdonalds.application.McApplication;
import il.co.calrivia.mcdonalds.managers.SummeryDealManager;
import il.co.calrivia.mcdonalds.server_responses.GeneralDeclarationResponse;
import il.co.calrivia.server_requests.BaseServerRequest;
import li.co.inmanage.mcdonalds.translate.Translators;

/**
 * The older name of the application: everything McApplication has, plus the members the older
 * screens call on it.
 */
public class App extends McApplication {

    private boolean isKeyboardOpened;
    private BaseDialog currentDialog;
    private Translators translators;
    /**
     * The declaration the cached translators were built from. It is compared by identity, so a new
     * response object causes a rebuild even when its content is equal.
     */
    private GeneralDeclarationResponse translatorsSource;

    public static App getInstance() {
        return (App) McApplication.Companion.getApp();
    }

    /**
     * Built once per general declaration, from its translations.
     */
    public Translators getTranslators() {
        GeneralDeclarationResponse generalDeclaration = getGeneralDeclaration();
        // Rebuilds on first use or when getGeneralDeclaration returns another object. A null
        // declaration or a null translation map gives translators over an empty JSON object.
        if (translators == null || translatorsSource != generalDeclaration) {
            translatorsSource = generalDeclaration;
            translators = new Translators(generalDeclaration == null || generalDeclaration.getTranslationsMap() == null
                    ? new JSONObject() : new JSONObject(generalDeclaration.getTranslationsMap()));
        }
        return translators;
    }

    public SummeryDealManager getSummeryDealManager() {
        return SummeryDealManager.getInstance(this);
    }

    public String getMediaServerUrlPrefix() {
        GeneralDeclarationResponse generalDeclaration = getGeneralDeclaration();
        // Null while there is no general declaration.
        return generalDeclaration == null ? null : generalDeclaration.getMediaServer();
    }

    public boolean isLTR() {
        return getTimeManager().isLTR();
    }

    public boolean isUserLoggedIn() {
        return getUserManager().isLoggedIn();
    }

    public void sendRequest(BaseServerRequest serverRequest) {
        if (serverRequest.getTag() != null) {
            getRequestManager().addToRequestQueue(serverRequest, serverRequest.getTag());
        } else {
            getRequestManager().addToRequestQueue(serverRequest);
        }
    }

    public void hideKeyboard() {
        // Takes the focused view of the current activity's window. With nothing focused,
        // hideKeyboard(View) only clears the flag and returns.
        View view = getCurrentActivity().getWindow().getCurrentFocus();
        hideKeyboard(view);
    }

    public void hideKeyboard(View view) {
        // The flag is cleared before the null check, so it drops even when there is no view to
        // hide the keyboard from.
        isKeyboardOpened = false;
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getCurrentActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        View focusView = getFocusView(view);
        // A second hide uses the token of the deepest focused child. It falls back to the given
        // view when a group on the way has no focused child.
        imm.hideSoftInputFromWindow((focusView != null ? focusView : view).getWindowToken(), 0);
    }

    /**
     * Recurses through focused children until it reaches a view that is not a group. Returns null
     * when some group has no focused child, because null is not an instance of ViewGroup.
     */
    private View getFocusView(View currentFocus) {
        if (currentFocus instanceof ViewGroup) {
            return getFocusView(((ViewGroup) currentFocus).getFocusedChild());
        }
        return currentFocus;
    }

    public void showKeyboard(final View view) {
        isKeyboardOpened = true;
        // The flag is set at once, but the synthetic tap runs 100 ms later on the looper of the
        // calling thread, which the no-argument Handler binds to.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A down and then an up event at coordinates 0,0 are dispatched straight to the
                // view, as a tap on it.
                view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
            }
        }, 100);
    }

    public BaseDialog getCurrentDialog() {
        return currentDialog;
    }

    public void setCurrentDialog(BaseDialog currentDialog) {
        this.currentDialog = currentDialog;
    }

    /**
     * Reports only the last showKeyboard or hideKeyboard call, not the actual state of the input
     * method.
     */
    public boolean isKeyboardOpened() {
        return isKeyboardOpened;
    }
}
