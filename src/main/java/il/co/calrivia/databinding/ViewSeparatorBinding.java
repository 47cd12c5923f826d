/*
 * Binds a separator layout whose root is a bare View. bind only null-checks it and exposes the
 * same view as both root and vSeparator.
 */
package il.co.calrivia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import il.co.calrivia.R;

public final class ViewSeparatorBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  /**
   * Same View instance as rootView.
   */
  @NonNull
  public final View vSeparator;

  private ViewSeparatorBinding(@NonNull View rootView, @NonNull View vSeparator) {
    this.rootView = rootView;
    this.vSeparator = vSeparator;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSeparatorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewSeparatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_separator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewSeparatorBinding bind(@NonNull View rootView) {
    // Rejects a null root at run time with a NullPointerException labelled "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Casting to View cannot fail, so any non-null root is accepted.
    View vSeparator = (View) rootView;
    return new ViewSeparatorBinding((View) rootView, vSeparator);
  }
}
