/*
 * Binds a tab layout whose root RelativeLayout holds a title text view and an image view, so tab
 * code can reach both without searching by id. The inflate overloads produce the root and hand it
 * to bind. bind checks that both children exist, and it throws with the missing id's resource name
 * if either lookup fails.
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

public final class ViewCustomTabLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Alias of rootView; bind reuses the root instead of looking for a separate child.
   */
  @NonNull
  public final RelativeLayout tabContainer;

  @NonNull
  public final InManageTextView tvTabTitle;

  @NonNull
  public final View vImage;

  private ViewCustomTabLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout tabContainer, @NonNull InManageTextView tvTabTitle,
      @NonNull View vImage) {
    this.rootView = rootView;
    this.tabContainer = tabContainer;
    this.tvTabTitle = tvTabTitle;
    this.vImage = vImage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewCustomTabLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewCustomTabLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching through addView rather than through the inflater keeps the returned view the tab
    // root, whatever the parent is.
    View root = inflater.inflate(R.layout.view_custom_tab_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewCustomTabLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This cast runs before any lookup, so a root of the wrong type fails with
      // ClassCastException rather than a missing-id message.
      RelativeLayout tabContainer = (RelativeLayout) rootView;

      id = R.id.tvTabTitle;
      InManageTextView tvTabTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTabTitle == null) {
        break missingId;
      }

      id = R.id.vImage;
      // vImage is declared as a plain View, so any view type carrying this id satisfies the
      // lookup.
      View vImage = ViewBindings.findChildViewById(rootView, id);
      if (vImage == null) {
        break missingId;
      }

      return new ViewCustomTabLayoutBinding((RelativeLayout) rootView, tabContainer, tvTabTitle,
          vImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
