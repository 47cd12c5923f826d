/*
 * Binds the dialog_missing_ids layout: a LinearLayout container and three text views under a
 * RelativeLayout root. inflate feeds the new tree to bind, which finds each child by id before it
 * builds the binding.
 */
package il.co.calrivia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import il.co.calrivia.R;
import il.co.calrivia.widgets.InManageTextView;

public final class DialogMissingIdsBinding implements ViewBinding {
    /**
     * Typed as LinearLayout, so the view found for R.id.missingContainer must be one or the
     * assignment in bind fails with ClassCastException.
     */
    public final LinearLayout missingContainer;
    private final RelativeLayout rootView;
    public final InManageTextView tvClassName;
    public final InManageTextView tvContent;
    public final InManageTextView tvMissing;

    private DialogMissingIdsBinding(RelativeLayout rootView, LinearLayout missingContainer, InManageTextView tvClassName, InManageTextView tvContent, InManageTextView tvMissing) {
        this.rootView = rootView;
        this.missingContainer = missingContainer;
        this.tvClassName = tvClassName;
        this.tvContent = tvContent;
        this.tvMissing = tvMissing;
    }

    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    public static DialogMissingIdsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static DialogMissingIdsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so bind gets this layout's root. When attachToParent is true, the
        // parent must be non-null for addView.
        View root = inflater.inflate(R.layout.dialog_missing_ids, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static DialogMissingIdsBinding bind(View rootView) {
        int id;
        // Lookups run in the order missingContainer, tvClassName, tvContent, tvMissing. The first
        // null leaves its id in id and jumps to the throw.
        missingId: {
            id = R.id.missingContainer;
            LinearLayout missingContainer = ViewBindings.findChildViewById(rootView, id);
            if (missingContainer == null) {
                break missingId;
            }

            id = R.id.tvClassName;
            InManageTextView tvClassName = ViewBindings.findChildViewById(rootView, id);
            if (tvClassName == null) {
                break missingId;
            }

            id = R.id.tvContent;
            InManageTextView tvContent = ViewBindings.findChildViewById(rootView, id);
            if (tvContent == null) {
                break missingId;
            }

            id = R.id.tvMissing;
            InManageTextView tvMissing = ViewBindings.findChildViewById(rootView, id);
            if (tvMissing == null) {
                break missingId;
            }

            // Every child was found here; the root must still be a RelativeLayout or the cast
            // throws.
            return new DialogMissingIdsBinding((RelativeLayout) rootView, missingContainer, tvClassName,
                    tvContent, tvMissing);
        }
        // The message carries the resource name, such as one ending in id/tvContent, so a missing
        // view is named rather than numbered.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
