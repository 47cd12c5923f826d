// Stand-in for the stories SDK's view (com.appsamurai.storyly, not served): an empty view that loads no
// stories and tells its listener that loading finished with no story groups.
package com.appsamurai.storyly;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.util.Collections;

public class StorylyView extends View {

    private StorylyInit storylyInit;
    private StorylyListener storylyListener;

    public StorylyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes the layout direction from the config and starts a load; the load ends on the main
     * looper, so a listener set right after this call still hears of it.
     */
    public void setStorylyInit(StorylyInit storylyInit) {
        this.storylyInit = storylyInit;
        setLayoutDirection(storylyInit.getConfig().getLayoutDirection() == StorylyLayoutDirection.RTL
                ? LAYOUT_DIRECTION_RTL : LAYOUT_DIRECTION_LTR);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (storylyListener != null && this.storylyInit == storylyInit) {
                storylyListener.storylyLoaded(this, Collections.emptyList(), StorylyDataSource.None);
            }
        });
    }

    public void setStorylyListener(StorylyListener storylyListener) {
        this.storylyListener = storylyListener;
    }

    /** There are no stories to open: the listener hears that the story could not be shown. */
    public void openStory(Uri uri) {
        if (storylyListener != null) {
            storylyListener.storylyStoryShowFailed(this, "No story to open: " + uri);
        }
    }

    /** No story is ever shown, so there is none to close. */
    public void closeStory(int index) {
    }
}
