/*
 * Binds the dialog_about_application layout: four check boxes and ten text views under a
 * LinearLayout root, each held in a public final field. inflate creates the view tree and hands it
 * to bind. bind looks up all fourteen children in a fixed order and constructs the binding only
 * when every one is found; otherwise it throws, naming the first missing id. Callers then read or
 * set the views directly through the fields.
 */
package il.co.calrivia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import il.co.calrivia.R;
import il.co.calrivia.widgets.InManageTextView;

public final class DialogAboutApplicationBinding implements ViewBinding {
    /**
     * Found by id in bind; their checked state is not touched here, so it is whatever the layout
     * declares.
     */
    public final CheckBox cbEncryption;
    public final CheckBox cbFlurryAnalytics;
    public final CheckBox cbFontType;
    public final CheckBox cbPushNotification;
    public final InManageTextView tvApplicationName;
    public final InManageTextView tvApplicationServerVersion;
    public final InManageTextView tvApplicationToken;
    public final InManageTextView tvApplicationVersionName;
    public final InManageTextView tvFirebaseNotExist;
    public final InManageTextView tvFullUrl;
    public final InManageTextView tvPermissions;
    /**
     * The spelling tvShceme matches the lookup id R.id.tvShceme; renaming one without the other
     * breaks the binding.
     */
    public final InManageTextView tvShceme;
    public final InManageTextView tvUrl;
    public final InManageTextView tvUserAgent;
    /**
     * Private and typed as LinearLayout; getRoot returns it with that narrowed type.
     */
    private final LinearLayout rootView;

    /**
     * Only bind calls this constructor, and only after each argument has passed its null check, so
     * none of these fields is ever null.
     */
    private DialogAboutApplicationBinding(LinearLayout rootView, CheckBox cbEncryption, CheckBox cbFlurryAnalytics, CheckBox cbFontType, CheckBox cbPushNotification, InManageTextView tvApplicationName, InManageTextView tvApplicationServerVersion, InManageTextView tvApplicationToken, InManageTextView tvApplicationVersionName, InManageTextView tvFirebaseNotExist, InManageTextView tvFullUrl, InManageTextView tvPermissions, InManageTextView tvShceme, InManageTextView tvUrl, InManageTextView tvUserAgent) {
        this.rootView = rootView;
        this.cbEncryption = cbEncryption;
        this.cbFlurryAnalytics = cbFlurryAnalytics;
        this.cbFontType = cbFontType;
        this.cbPushNotification = cbPushNotification;
        this.tvApplicationName = tvApplicationName;
        this.tvApplicationServerVersion = tvApplicationServerVersion;
        this.tvApplicationToken = tvApplicationToken;
        this.tvApplicationVersionName = tvApplicationVersionName;
        this.tvFirebaseNotExist = tvFirebaseNotExist;
        this.tvFullUrl = tvFullUrl;
        this.tvPermissions = tvPermissions;
        this.tvShceme = tvShceme;
        this.tvUrl = tvUrl;
        this.tvUserAgent = tvUserAgent;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Passes no parent, so the root's layout_ attributes are not applied as layout params.
     */
    public static DialogAboutApplicationBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static DialogAboutApplicationBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false so root is the dialog's own root view. When attachToParent
        // is true, parent must be non-null for addView to succeed.
        View root = inflater.inflate(R.layout.dialog_about_application, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static DialogAboutApplicationBinding bind(View rootView) {
        int id;
        // A break from this labeled block skips the return and falls through to the throw below,
        // carrying the id that failed.
        missingId: {
            id = R.id.cbEncryption;
            CheckBox cbEncryption = ViewBindings.findChildViewById(rootView, id);
            if (cbEncryption == null) {
                break missingId;
            }

            id = R.id.cbFlurryAnalytics;
            CheckBox cbFlurryAnalytics = ViewBindings.findChildViewById(rootView, id);
            if (cbFlurryAnalytics == null) {
                break missingId;
            }

            id = R.id.cbFontType;
            CheckBox cbFontType = ViewBindings.findChildViewById(rootView, id);
            if (cbFontType == null) {
                break missingId;
            }

            id = R.id.cbPushNotification;
            CheckBox cbPushNotification = ViewBindings.findChildViewById(rootView, id);
            if (cbPushNotification == null) {
                break missingId;
            }

            // Text view lookups start here. The check boxes above are all resolved first, so a
            // layout missing both cbFontType and tvUrl reports cbFontType.
            id = R.id.tvApplicationName;
            InManageTextView tvApplicationName = ViewBindings.findChildViewById(rootView, id);
            if (tvApplicationName == null) {
                break missingId;
            }

            id = R.id.tvApplicationServerVersion;
            InManageTextView tvApplicationServerVersion = ViewBindings.findChildViewById(rootView, id);
            if (tvApplicationServerVersion == null) {
                break missingId;
            }

            id = R.id.tvApplicationToken;
            InManageTextView tvApplicationToken = ViewBindings.findChildViewById(rootView, id);
            if (tvApplicationToken == null) {
                break missingId;
            }

            id = R.id.tvApplicationVersionName;
            InManageTextView tvApplicationVersionName = ViewBindings.findChildViewById(rootView, id);
            if (tvApplicationVersionName == null) {
                break missingId;
            }

            id = R.id.tvFirebaseNotExist;
            InManageTextView tvFirebaseNotExist = ViewBindings.findChildViewById(rootView, id);
            if (tvFirebaseNotExist == null) {
                break missingId;
            }

            id = R.id.tvFullUrl;
            InManageTextView tvFullUrl = ViewBindings.findChildViewById(rootView, id);
            if (tvFullUrl == null) {
                break missingId;
            }

            id = R.id.tvPermissions;
            InManageTextView tvPermissions = ViewBindings.findChildViewById(rootView, id);
            if (tvPermissions == null) {
                break missingId;
            }

            id = R.id.tvShceme;
            InManageTextView tvShceme = ViewBindings.findChildViewById(rootView, id);
            if (tvShceme == null) {
                break missingId;
            }

            id = R.id.tvUrl;
            InManageTextView tvUrl = ViewBindings.findChildViewById(rootView, id);
            if (tvUrl == null) {
                break missingId;
            }

            id = R.id.tvUserAgent;
            InManageTextView tvUserAgent = ViewBindings.findChildViewById(rootView, id);
            if (tvUserAgent == null) {
                break missingId;
            }

            // The cast requires the root to be a LinearLayout. A layout with another root type
            // fails here with ClassCastException even though every child was found.
            return new DialogAboutApplicationBinding((LinearLayout) rootView, cbEncryption,
                    cbFlurryAnalytics, cbFontType, cbPushNotification, tvApplicationName,
                    tvApplicationServerVersion, tvApplicationToken, tvApplicationVersionName,
                    tvFirebaseNotExist, tvFullUrl, tvPermissions, tvShceme, tvUrl, tvUserAgent);
        }
        // getResourceName gives the package:type/entry form, so a missing tvUserAgent is reported
        // by its id name instead of a number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
