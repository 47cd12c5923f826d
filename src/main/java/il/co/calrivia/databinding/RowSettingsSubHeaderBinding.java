/*
 * Binds row_settings_sub_header, a RelativeLayout row holding one InManageTextView title. bind
 * takes rlContainer from the root and looks up tvTitle by id, and inflate builds the tree and
 * delegates to bind.
 */
package il.co.calrivia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import il.co.calrivia.R;
import il.co.calrivia.widgets.InManageTextView;

public final class RowSettingsSubHeaderBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout rlContainer;

  @NonNull
  public final InManageTextView tvTitle;

  private RowSettingsSubHeaderBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout rlContainer, @NonNull InManageTextView tvTitle) {
    this.rootView = rootView;
    this.rlContainer = rlContainer;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowSettingsSubHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds a detached row with no parent, leaving placement to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowSettingsSubHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false gives the row the parent's LayoutParams without adding it. With
    // attachToParent true, parent must be non-null.
    View root = inflater.inflate(R.layout.row_settings_sub_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowSettingsSubHeaderBinding bind(@NonNull View rootView) {
    // id holds the view looked up last, so a missing one can be reported by name.
    int id;
    missingId: {
      // rlContainer is the root itself, obtained by cast; a root of another type throws
      // ClassCastException before the title lookup.
      RelativeLayout rlContainer = (RelativeLayout) rootView;

      id = R.id.tvTitle;
      InManageTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new RowSettingsSubHeaderBinding((RelativeLayout) rootView, rlContainer, tvTitle);
    }
    // Reached only when tvTitle is absent, since it is the only lookup, so the message always
    // names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
