/*
 * Wraps the generic form-field layout: an edit text, an error text, a subject text and an inner
 * container inside a root RelativeLayout. Both inflate overloads end in bind, which resolves each
 * child by id in a fixed order and builds the binding only if all are found. Otherwise it throws
 * with the resource name of the first missing id. llContainer and the root are the same view.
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
import il.co.calrivia.widgets.InManageEditText;
import il.co.calrivia.widgets.InManageTextView;

public final class ViewEditTextFormBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final InManageEditText editText;

  /**
   * Same instance as rootView, taken by casting the root rather than by an id lookup.
   */
  @NonNull
  public final RelativeLayout llContainer;

  @NonNull
  public final RelativeLayout rlEditTextContainer;

  @NonNull
  public final InManageTextView tvError;

  @NonNull
  public final InManageTextView tvSubject;

  private ViewEditTextFormBinding(@NonNull RelativeLayout rootView,
      @NonNull InManageEditText editText, @NonNull RelativeLayout llContainer,
      @NonNull RelativeLayout rlEditTextContainer, @NonNull InManageTextView tvError,
      @NonNull InManageTextView tvSubject) {
    this.rootView = rootView;
    this.editText = editText;
    this.llContainer = llContainer;
    this.rlEditTextContainer = rlEditTextContainer;
    this.tvError = tvError;
    this.tvSubject = tvSubject;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewEditTextFormBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewEditTextFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params, but attaching is done by addView so the returned view is
    // the form root and not the parent.
    View root = inflater.inflate(R.layout.view_edit_text_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewEditTextFormBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup, and the throw after this block reads it. That way the
    // reported id is always the lookup that just failed, and the first missing view in declaration
    // order wins.
    missingId: {
      id = R.id.editText;
      InManageEditText editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      // Throws ClassCastException for a non-RelativeLayout root, and only after editText has
      // already been found.
      RelativeLayout llContainer = (RelativeLayout) rootView;

      id = R.id.rlEditTextContainer;
      RelativeLayout rlEditTextContainer = ViewBindings.findChildViewById(rootView, id);
      if (rlEditTextContainer == null) {
        break missingId;
      }

      id = R.id.tvError;
      InManageTextView tvError = ViewBindings.findChildViewById(rootView, id);
      if (tvError == null) {
        break missingId;
      }

      id = R.id.tvSubject;
      InManageTextView tvSubject = ViewBindings.findChildViewById(rootView, id);
      if (tvSubject == null) {
        break missingId;
      }

      return new ViewEditTextFormBinding((RelativeLayout) rootView, editText, llContainer,
          rlEditTextContainer, tvError, tvSubject);
    }
    // Resource name of the failed id, for example the name behind R.id.rlEditTextContainer if that
    // child is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
