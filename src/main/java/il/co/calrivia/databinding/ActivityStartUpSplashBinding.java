/*
 * Binds the activity_start_up_splash layout. It exposes a nested binding for the startup image
 * block and a web view field under a RelativeLayout root. inflate builds the tree and passes it to
 * bind, which checks both children in order and throws on the first one that is absent.
 */
package il.co.calrivia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import il.co.calrivia.R;
import il.co.calrivia.widgets.InManageWebView;

public final class ActivityStartUpSplashBinding implements ViewBinding {
    private final RelativeLayout rootView;
    /**
     * Holds a binding object rather than a raw view, so callers reach the nested layout's children
     * through it.
     */
    public final ViewStartupImagesBinding viewStartupImage;
    public final InManageWebView wvBlings;

    private ActivityStartUpSplashBinding(RelativeLayout rootView, ViewStartupImagesBinding viewStartupImage, InManageWebView wvBlings) {
        this.rootView = rootView;
        this.viewStartupImage = viewStartupImage;
        this.wvBlings = wvBlings;
    }

    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    public static ActivityStartUpSplashBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityStartUpSplashBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_start_up_splash, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityStartUpSplashBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.viewStartupImage;
            View viewStartupImage = ViewBindings.findChildViewById(rootView, id);
            if (viewStartupImage == null) {
                break missingId;
            }
            // The nested binding is built right after its host view is found and before wvBlings
            // is searched. Any failure raised while binding the nested views therefore comes
            // before a missing wvBlings would be reported.
            ViewStartupImagesBinding binding_viewStartupImage = ViewStartupImagesBinding.bind(viewStartupImage);

            id = R.id.wvBlings;
            InManageWebView wvBlings = ViewBindings.findChildViewById(rootView, id);
            if (wvBlings == null) {
                break missingId;
            }

            return new ActivityStartUpSplashBinding((RelativeLayout) rootView, binding_viewStartupImage,
                    wvBlings);
        }
        // id still holds whichever of the two lookups failed, so the message names that view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
