/*
 * Binds the row_settings_category_header layout: a RelativeLayout row whose root doubles as
 * rlContainer, two InManageTextViews, and a separator view wrapped in its own
 * ViewSeparatorBinding. bind resolves tvContent, tvText and vSeparator in that order, stopping at
 * the first missing one. Only then does it bind the nested separator. inflate creates the tree and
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

public final class RowSettingsCategoryHeaderBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout rlContainer;

  @NonNull
  public final InManageTextView tvContent;

  @NonNull
  public final InManageTextView tvText;

  /**
   * Holds a binding, not a raw view: the separator found by id is passed through
   * ViewSeparatorBinding.bind, so its own views are reached through this object.
   */
  @NonNull
  public final ViewSeparatorBinding vSeparator;

  private RowSettingsCategoryHeaderBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout rlContainer, @NonNull InManageTextView tvContent,
      @NonNull InManageTextView tvText, @NonNull ViewSeparatorBinding vSeparator) {
    this.rootView = rootView;
    this.rlContainer = rlContainer;
    this.tvContent = tvContent;
    this.tvText = tvText;
    this.vSeparator = vSeparator;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowSettingsCategoryHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowSettingsCategoryHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with parent for LayoutParams but not attached by the inflater. addView runs only
    // when attachToParent is true and then needs a non-null parent.
    View root = inflater.inflate(R.layout.row_settings_category_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowSettingsCategoryHeaderBinding bind(@NonNull View rootView) {
    // id holds the view looked up last, so a missing one can be reported by name.
    int id;
    missingId: {
      // The root carries the container role, so this cast replaces a lookup. It runs before any id
      // is set and throws ClassCastException if the root is not a RelativeLayout.
      RelativeLayout rlContainer = (RelativeLayout) rootView;

      id = R.id.tvContent;
      InManageTextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.tvText;
      InManageTextView tvText = ViewBindings.findChildViewById(rootView, id);
      if (tvText == null) {
        break missingId;
      }

      id = R.id.vSeparator;
      View vSeparator = ViewBindings.findChildViewById(rootView, id);
      if (vSeparator == null) {
        break missingId;
      }
      // The nested bind runs only after every lookup here has succeeded; anything it throws
      // propagates out of this method.
      ViewSeparatorBinding binding_vSeparator = ViewSeparatorBinding.bind(vSeparator);

      return new RowSettingsCategoryHeaderBinding((RelativeLayout) rootView, rlContainer, tvContent,
          tvText, binding_vSeparator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
