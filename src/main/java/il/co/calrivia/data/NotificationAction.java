package il.co.calrivia.data;

import android.app.PendingIntent;

/**
 * One button of a notification: its icon, title and the intent it fires.
 */
public class NotificationAction {

    /**
     * Unset fields read as 0 for image and null for title and intent.
     */
    private int image;
    private CharSequence title;
    private PendingIntent intent;

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public CharSequence getTitle() {
        return title;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public PendingIntent getIntent() {
        return intent;
    }

    public void setIntent(PendingIntent intent) {
        this.intent = intent;
    }
}
