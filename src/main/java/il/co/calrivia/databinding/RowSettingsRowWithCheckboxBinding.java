/*
 * Binds row_settings_row_with_checkbox, a RelativeLayout row with a CheckBox, an InManageTextView
 * and a separator wrapped in a ViewSeparatorBinding. inflate builds the tree and passes its root
 * to bind. bind resolves cbCheckbox, tvContent and vSeparator by id in that order, takes
 * rlContainer from the root, and binds the separator's own views last. Any missing view ends the
 * process with a NullPointerException naming the first id not found.
 */
package il.co.calrivia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import il.co.calrivia.R;
import il.co.calrivia.widgets.InManageTextView;

public final class RowSettingsRowWithCheckboxBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CheckBox cbCheckbox;

  @NonNull
  public final RelativeLayout rlContainer;

  @NonNull
  public final InManageTextView tvContent;

  @NonNull
  public final ViewSeparatorBinding vSeparator;

  private RowSettingsRowWithCheckboxBinding(@NonNull RelativeLayout rootView,
      @NonNull CheckBox cbCheckbox, @NonNull RelativeLayout rlContainer,
      @NonNull InManageTextView tvContent, @NonNull ViewSeparatorBinding vSeparator) {
    this.rootView = rootView;
    this.cbCheckbox = cbCheckbox;
    this.rlContainer = rlContainer;
    this.tvContent = tvContent;
    this.vSeparator = vSeparator;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowSettingsRowWithCheckboxBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowSettingsRowWithCheckboxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment happens via addView, not the inflater; asking for it with a null parent fails at
    // that call.
    View root = inflater.inflate(R.layout.row_settings_row_with_checkbox, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowSettingsRowWithCheckboxBinding bind(@NonNull View rootView) {
    // id holds the view looked up last, so a missing one can be reported by name.
    int id;
    // Example: if cbCheckbox is present but tvContent is not, id holds R.id.tvContent when the
    // block is left. The message then names tvContent, and vSeparator is never looked up.
    missingId: {
      id = R.id.cbCheckbox;
      CheckBox cbCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (cbCheckbox == null) {
        break missingId;
      }

      // Unlike the other fields, rlContainer is the root cast to RelativeLayout, so it needs no
      // null check and is the same object getRoot() returns.
      RelativeLayout rlContainer = (RelativeLayout) rootView;

      id = R.id.tvContent;
      InManageTextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.vSeparator;
      View vSeparator = ViewBindings.findChildViewById(rootView, id);
      if (vSeparator == null) {
        break missingId;
      }
      // Binds the found separator's own child views; this runs only once every lookup above has
      // succeeded.
      ViewSeparatorBinding binding_vSeparator = ViewSeparatorBinding.bind(vSeparator);

      return new RowSettingsRowWithCheckboxBinding((RelativeLayout) rootView, cbCheckbox,
          rlContainer, tvContent, binding_vSeparator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
