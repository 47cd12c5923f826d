/*
 * Binds the dialog_developers layout, exposing four text views under a LinearLayout root. inflate
 * builds the tree and bind resolves the children in field order, returning a binding only when all
 * four exist and throwing otherwise.
 */
package il.co.calrivia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import il.co.calrivia.R;
import il.co.calrivia.widgets.InManageTextView;

public final class DialogDevelopersBinding implements ViewBinding {
    /**
     * Private root, returned by getRoot with its LinearLayout type.
     */
    private final LinearLayout rootView;
    public final InManageTextView tvAppCheckListDialog;
    public final InManageTextView tvDevelopersEnvironment;
    public final InManageTextView tvSendLogs;
    public final InManageTextView tvStageEnvironment;

    private DialogDevelopersBinding(LinearLayout rootView, InManageTextView tvAppCheckListDialog, InManageTextView tvDevelopersEnvironment, InManageTextView tvSendLogs, InManageTextView tvStageEnvironment) {
        this.rootView = rootView;
        this.tvAppCheckListDialog = tvAppCheckListDialog;
        this.tvDevelopersEnvironment = tvDevelopersEnvironment;
        this.tvSendLogs = tvSendLogs;
        this.tvStageEnvironment = tvStageEnvironment;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Same as the three-argument form with no parent, so no container layout params are applied to
     * the root.
     */
    public static DialogDevelopersBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static DialogDevelopersBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so bind receives the dialog root itself. Attaching is done
        // separately and needs a non-null parent.
        View root = inflater.inflate(R.layout.dialog_developers, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static DialogDevelopersBinding bind(View rootView) {
        int id;
        // id is set before each lookup, so on a break it names the first missing view. For
        // example, if tvSendLogs and tvStageEnvironment are both absent, only tvSendLogs is
        // reported.
        missingId: {
            id = R.id.tvAppCheckListDialog;
            InManageTextView tvAppCheckListDialog = ViewBindings.findChildViewById(rootView, id);
            if (tvAppCheckListDialog == null) {
                break missingId;
            }

            id = R.id.tvDevelopersEnvironment;
            InManageTextView tvDevelopersEnvironment = ViewBindings.findChildViewById(rootView, id);
            if (tvDevelopersEnvironment == null) {
                break missingId;
            }

            id = R.id.tvSendLogs;
            InManageTextView tvSendLogs = ViewBindings.findChildViewById(rootView, id);
            if (tvSendLogs == null) {
                break missingId;
            }

            id = R.id.tvStageEnvironment;
            InManageTextView tvStageEnvironment = ViewBindings.findChildViewById(rootView, id);
            if (tvStageEnvironment == null) {
                break missingId;
            }

            // Reached only when all four lookups succeed; the cast fails with ClassCastException
            // if the root is not a LinearLayout.
            return new DialogDevelopersBinding((LinearLayout) rootView, tvAppCheckListDialog,
                    tvDevelopersEnvironment, tvSendLogs, tvStageEnvironment);
        }
        // Resolves the failing id to its package:type/entry name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
