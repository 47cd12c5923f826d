/*
 * Binds side_menu_button, a RelativeLayout holding four plain Views named as lines. bind looks up
 * bottomLine, middleLine1, middleLine2 and topLine in that order, and all four must be present for
 * an instance to exist. inflate builds the tree and hands it to bind. The fields are typed View,
 * so no child type is assumed beyond that.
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

public final class SideMenuButtonBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final View bottomLine;

  @NonNull
  public final View middleLine1;

  @NonNull
  public final View middleLine2;

  @NonNull
  public final View topLine;

  private SideMenuButtonBinding(@NonNull RelativeLayout rootView, @NonNull View bottomLine,
      @NonNull View middleLine1, @NonNull View middleLine2, @NonNull View topLine) {
    this.rootView = rootView;
    this.bottomLine = bottomLine;
    this.middleLine1 = middleLine1;
    this.middleLine2 = middleLine2;
    this.topLine = topLine;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SideMenuButtonBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached tree; the caller attaches getRoot().
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SideMenuButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; addView below does when attachToParent is true, and that path
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.side_menu_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SideMenuButtonBinding bind(@NonNull View rootView) {
    // id holds the view looked up last, so a missing one can be reported by name.
    int id;
    // The lookup order decides which id is reported. With middleLine2 and topLine both missing, id
    // is R.id.middleLine2 when the block is left.
    missingId: {
      id = R.id.bottomLine;
      View bottomLine = ViewBindings.findChildViewById(rootView, id);
      if (bottomLine == null) {
        break missingId;
      }

      id = R.id.middleLine1;
      View middleLine1 = ViewBindings.findChildViewById(rootView, id);
      if (middleLine1 == null) {
        break missingId;
      }

      id = R.id.middleLine2;
      View middleLine2 = ViewBindings.findChildViewById(rootView, id);
      if (middleLine2 == null) {
        break missingId;
      }

      id = R.id.topLine;
      View topLine = ViewBindings.findChildViewById(rootView, id);
      if (topLine == null) {
        break missingId;
      }

      // The root is cast unchecked, so a root that is not a RelativeLayout throws
      // ClassCastException here after all four lookups succeed.
      return new SideMenuButtonBinding((RelativeLayout) rootView, bottomLine, middleLine1,
          middleLine2, topLine);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
