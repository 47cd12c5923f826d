/*
 * Binds the views of the activity_base layout to typed fields, so callers reach the banner, the
 * content container, the coordinator, the drawer and its two side panels without doing their own
 * lookups. inflate builds the view tree from the layout and hands it to bind. bind resolves each
 * required child by id and fails at the first one that is absent. The root must be a
 * RelativeLayout. Every field is final and set once in the private constructor, which only bind
 * calls after all lookups succeed, so a built instance never holds a null view.
 */
package il.co.calrivia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import il.co.calrivia.R;
import il.co.calrivia.custom_views.AppBannerView;
import il.co.calrivia.widgets.InManageDrawerLayout;

public final class ActivityBaseBinding implements ViewBinding {
    public final AppBannerView appBannerView;
    public final FrameLayout containerLayout;
    public final CoordinatorLayout coordinatorLayout;
    public final InManageDrawerLayout drawerLayout;
    public final FrameLayout drawerViewLeft;
    public final FrameLayout drawerViewRight;
    /**
     * Kept private and reached through getRoot, which narrows the ViewBinding return type to
     * RelativeLayout.
     */
    private final RelativeLayout rootView;

    private ActivityBaseBinding(RelativeLayout rootView, AppBannerView appBannerView, FrameLayout containerLayout, CoordinatorLayout coordinatorLayout, InManageDrawerLayout drawerLayout, FrameLayout drawerViewLeft, FrameLayout drawerViewRight) {
        this.rootView = rootView;
        this.appBannerView = appBannerView;
        this.containerLayout = containerLayout;
        this.coordinatorLayout = coordinatorLayout;
        this.drawerLayout = drawerLayout;
        this.drawerViewLeft = drawerViewLeft;
        this.drawerViewRight = drawerViewRight;
    }

    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the layout_ attributes on the root are not turned into layout
     * params; use the three-argument form when a container's params matter.
     */
    public static ActivityBaseBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityBaseBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The tree is always inflated unattached so that root is the layout's own root view and
        // not the parent. The parent is still passed so its layout params apply. When
        // attachToParent is true the parent must be non-null, or addView throws.
        View root = inflater.inflate(R.layout.activity_base, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityBaseBinding bind(View rootView) {
        int id;
        // Each step sets id before searching, so a break leaves id naming the first missing view
        // in the order checked here.
        missingId: {
            id = R.id.appBannerView;
            AppBannerView appBannerView = ViewBindings.findChildViewById(rootView, id);
            if (appBannerView == null) {
                break missingId;
            }

            id = R.id.containerLayout;
            FrameLayout containerLayout = ViewBindings.findChildViewById(rootView, id);
            if (containerLayout == null) {
                break missingId;
            }

            id = R.id.coordinatorLayout;
            CoordinatorLayout coordinatorLayout = ViewBindings.findChildViewById(rootView, id);
            if (coordinatorLayout == null) {
                break missingId;
            }

            // The layout id is drawer_layout while the field is drawerLayout; if the XML id is
            // renamed, this lookup must follow it.
            id = R.id.drawer_layout;
            InManageDrawerLayout drawerLayout = ViewBindings.findChildViewById(rootView, id);
            if (drawerLayout == null) {
                break missingId;
            }

            id = R.id.drawerViewLeft;
            FrameLayout drawerViewLeft = ViewBindings.findChildViewById(rootView, id);
            if (drawerViewLeft == null) {
                break missingId;
            }

            id = R.id.drawerViewRight;
            FrameLayout drawerViewRight = ViewBindings.findChildViewById(rootView, id);
            if (drawerViewRight == null) {
                break missingId;
            }

            return new ActivityBaseBinding((RelativeLayout) rootView, appBannerView, containerLayout,
                    coordinatorLayout, drawerLayout, drawerViewLeft, drawerViewRight);
        }
        // Turns the numeric id into its resource name in package:type/entry form. For example, a
        // missing right panel gives a message ending in id/drawerViewRight rather than a bare
        // number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
