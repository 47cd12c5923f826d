/*
 * Wraps the inflated contact-us form layout so callers get typed fields for its edit text, error
 * text, subject text and inner container, plus the root. Either inflate overload ends in bind,
 * which looks up each required child by id and builds the binding only when every one is found. A
 * missing child stops construction with an exception that names the missing resource. The root
 * view doubles as llContainer, so both fields point at the same RelativeLayout.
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

public final class ViewContactUsEditTextFormBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final InManageEditText editText;

  /**
   * Same object as rootView: bind casts the root itself rather than searching for a child.
   */
  @NonNull
  public final RelativeLayout llContainer;

  @NonNull
  public final RelativeLayout rlViewFormEditTextContainer;

  @NonNull
  public final InManageTextView tvError;

  @NonNull
  public final InManageTextView tvSubject;

  private ViewContactUsEditTextFormBinding(@NonNull RelativeLayout rootView,
      @NonNull InManageEditText editText, @NonNull RelativeLayout llContainer,
      @NonNull RelativeLayout rlViewFormEditTextContainer, @NonNull InManageTextView tvError,
      @NonNull InManageTextView tvSubject) {
    this.rootView = rootView;
    this.editText = editText;
    this.llContainer = llContainer;
    this.rlViewFormEditTextContainer = rlViewFormEditTextContainer;
    this.tvError = tvError;
    this.tvSubject = tvSubject;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewContactUsEditTextFormBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewContactUsEditTextFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while asking the inflater not to attach lets it build layout params from the
    // parent, and it also keeps the returned view the inflated root rather than the parent.
    View root = inflater.inflate(R.layout.view_contact_us_edit_text_form, parent, false);
    // A true flag needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewContactUsEditTextFormBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup assigns id before searching, so a break leaves id holding the first missing
    // view. For example, if tvError is absent, id is R.id.tvError when control reaches the throw
    // below.
    missingId: {
      id = R.id.editText;
      InManageEditText editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a RelativeLayout, before the remaining
      // children are searched.
      RelativeLayout llContainer = (RelativeLayout) rootView;

      id = R.id.rlViewFormEditTextContainer;
      RelativeLayout rlViewFormEditTextContainer = ViewBindings.findChildViewById(rootView, id);
      if (rlViewFormEditTextContainer == null) {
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

      return new ViewContactUsEditTextFormBinding((RelativeLayout) rootView, editText, llContainer,
          rlViewFormEditTextContainer, tvError, tvSubject);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the message names
    // the missing view rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
