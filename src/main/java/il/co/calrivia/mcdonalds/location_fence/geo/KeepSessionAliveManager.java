/*
 * Keeps the server session alive with a repeating wake-up alarm that broadcasts to
 * KeepSessionAliveReceiver. One lazily created instance holds the state. startKeeping runs a
 * silent login, and only a logged-in result reaches the listener that schedules the alarm and sets
 * isKeeping. stopKeeping clears the flag and cancels the alarm by rebuilding a matching
 * PendingIntent. A login that fails leaves isKeeping false, so a later startKeeping tries again.
 */
package il.co.calrivia.mcdonalds.location_fence.geo;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.base.BaseApplication;
import il.co.calrivia.mcdonalds.managers.LoginManager;
import il.co.calrivia.mcdonalds.server_responses.BaseServerRequestResponse;
import il.co.calrivia.mcdonalds.server_responses.GetGeneralDeclarationResponse;
import il.co.calrivia.mcdonalds.utils.android.LoggingHelper;
import il.co.calrivia.mcdonalds.utils.communication.OnServerRequestDoneListener;

/**
 * This is used to prevent the "in session" timeout.
 * The alarm repeats every (restart-on-idle interval - 1 min).
 * Use as singleton.
 */
public class KeepSessionAliveManager {

    private BaseApplication baseApplication;

    /**
     * True only between a successful scheduling and stopKeeping, so startKeeping does not log in
     * again while the alarm runs.
     */
    private boolean isKeeping;
    private static final int KEEP_SESSION_ALIVE_REQUEST_CODE = 1000;
    private static KeepSessionAliveManager keepSessionAliveManager;

    private OnServerRequestDoneListener loginDonerListener = new OnServerRequestDoneListener() {
        @Override
        public void onSuccess(String requestName, Object responseObject) {
            LoggingHelper.entering();
            AlarmManager alarmManager = (AlarmManager) baseApplication.getSystemService(Context.ALARM_SERVICE);
            // Fires one minute before the idle limit. A limit of 300000 ms gives 240000 ms, while
            // 30000 ms gives -30000, which falls back to 60000 below.
            long time = GetGeneralDeclarationResponse.getRestartOnIdleInMili() - 60000;
            if(time <= 0){
                time = 60000;
            }
            // A start time of 1000 ms after the epoch is already past, so the first alarm fires at
            // once. Scheduling again with an equal PendingIntent replaces the earlier alarm.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                    1000, time, createPendingIntent(baseApplication, PendingIntent.FLAG_UPDATE_CURRENT));
            isKeeping = true;
        }

        @Override
        public void onFailure(String requestName, BaseServerRequestResponse.ServerRequestFailureResponse errorMessage) {

        }
    };

    public static KeepSessionAliveManager getInstance(BaseApplication baseApplication) {
        if (keepSessionAliveManager == null) {
            keepSessionAliveManager = new KeepSessionAliveManager(baseApplication);
        }
        return keepSessionAliveManager;
    }

    private KeepSessionAliveManager(BaseApplication baseApplication) {
        this.baseApplication = baseApplication;
    }

    public void startKeeping() {
        if (!isKeeping) {
            LoggingHelper.entering();
            silentLogin();
        }
    }

    public void silentLogin() {
        // The listener gets null for the name and the response, which onSuccess does not read.
        // When not logged in, nothing is scheduled.
        App.getInstance().getLoginManager().attemptSilentLogin(new LoginManager.IsLoggedInCallback() {
            @Override
            public void onDoneChecking(boolean isLoggedIn) {
                if (isLoggedIn) {
                    loginDonerListener.onSuccess(null, null);
                }
            }
        }, false);
    }

    private PendingIntent createPendingIntent(Context context, int flags) {
        Intent intent = new Intent(context, KeepSessionAliveReceiver.class);
        intent.setAction("alarmManager");
        intent.setType("alarmManager");
        int intentFlag = 0;
        // From API 23 the caller's flags are ignored and the intent is always immutable; below
        // that the given flags pass through.
        if (Build.VERSION.SDK_INT >= 23){
            intentFlag = PendingIntent.FLAG_IMMUTABLE;
        }else {
            intentFlag = flags;
        }
        return PendingIntent.getBroadcast(context, KEEP_SESSION_ALIVE_REQUEST_CODE, intent, intentFlag);
    }

    public void stopKeeping() {
        this.isKeeping = false;
        cancelPendingIntent();
    }

    private void cancelPendingIntent() {
        AlarmManager alarmManager = (AlarmManager) baseApplication.getSystemService(Context.ALARM_SERVICE);
        // Uses the same component, action, type and request code as the scheduled alarm, so
        // alarmManager.cancel matches that alarm.
        PendingIntent pendingIntent = createPendingIntent(baseApplication, 0);
        pendingIntent.cancel();
        alarmManager.cancel(pendingIntent);
    }
}
