/*
 * Binds a user header layout whose root LinearLayout has no required children. bind only
 * null-checks and casts the root, so getRoot is the binding's only view.
 */
package il.co.calrivia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import il.co.calrivia.R;

public final class ViewHeaderUserBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds just the root; no child views are resolved for this layout.
   */
  private ViewHeaderUserBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewHeaderUserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewHeaderUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_header_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewHeaderUserBinding bind(@NonNull View rootView) {
    // The annotation does not stop a null at run time; this check gives a NullPointerException
    // named "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a LinearLayout fails here with ClassCastException.
    LinearLayout llHeader = (LinearLayout) rootView;
    return new ViewHeaderUserBinding(llHeader);
  }
}
