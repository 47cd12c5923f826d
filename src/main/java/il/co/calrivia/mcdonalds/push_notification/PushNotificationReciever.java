/*
 * Shows a push message according to app state. In the foreground it is shown as an alert dialog,
 * but only when the message is non-null and the current activity is a MainActivity that is not
 * stopped. In the background the message goes to MainActivity, and when the app is closed to
 * StartupActivity, under MESSAGE_KEY in both cases.
 */
package il.co.calrivia.mcdonalds.push_notification;

import android.content.Context;
import android.content.Intent;

import il.co.calrivia.mcdonalds.activities.MainActivity;
import il.co.calrivia.mcdonalds.activities.StartupActivity;
import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.base.BaseApplication;
import il.co.calrivia.mcdonalds.utils.android.DialogHelper;

public class PushNotificationReciever extends BasePushNotificationReceiver {

    /**
     * Extra key the message is read from and is forwarded under to the started activity.
     */
    public static final String MESSAGE_KEY = "message_key";

    @Override
    protected void onPushNotification(BaseApplication.AppState appState, Context context, Intent intent) {
        String message = intent.getStringExtra(MESSAGE_KEY);
        switch (appState) {
            case FOREGROUND:
                if (message != null && App.getInstance().getCurrentActivity() instanceof MainActivity && !(((MainActivity) App.getInstance().getCurrentActivity()).isActivityStopped())) {
                    DialogHelper.showAlertDialog(App.getInstance(), message);
                }
                break;
            case BACKGROUND:
                Intent mainIntent = new Intent(context, MainActivity.class);
                mainIntent.putExtra(MESSAGE_KEY, message);
                startActivity(context, mainIntent);
                break;
            case CLOSED:
                Intent splashIntent = new Intent(context, StartupActivity.class);
                splashIntent.putExtra(MESSAGE_KEY, message);
                startActivity(context, splashIntent);
                break;
            default:
                break;
        }
    }
}
