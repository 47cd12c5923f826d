/*
 * Binds a layout whose root is itself the edit text, so there are no children to look up. bind
 * only checks for null and casts the root, and it exposes that one view under two names.
 */
package il.co.calrivia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;

import il.co.calrivia.R;

public final class ViewEditTextBinding implements ViewBinding {
  @NonNull
  private final AppCompatEditText rootView;

  /**
   * Refers to the same AppCompatEditText as rootView.
   */
  @NonNull
  public final AppCompatEditText editTextFormView;

  private ViewEditTextBinding(@NonNull AppCompatEditText rootView,
      @NonNull AppCompatEditText editTextFormView) {
    this.rootView = rootView;
    this.editTextFormView = editTextFormView;
  }

  @Override
  @NonNull
  public AppCompatEditText getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewEditTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewEditTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_edit_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewEditTextBinding bind(@NonNull View rootView) {
    // @NonNull is not enforced at run time, so the explicit check turns a null root into a
    // NullPointerException labelled "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not an AppCompatEditText fails here with ClassCastException.
    AppCompatEditText editTextFormView = (AppCompatEditText) rootView;

    return new ViewEditTextBinding((AppCompatEditText) rootView, editTextFormView);
  }
}
