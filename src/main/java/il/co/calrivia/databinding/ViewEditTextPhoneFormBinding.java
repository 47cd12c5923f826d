/*
 * Wraps a phone-number form field made of a prefix edit text and a number edit text inside a phone
 * container. It also holds the outer field container and error and subject texts, all under a root
 * RelativeLayout. The inflate overloads create the root and pass it to bind, which needs six
 * children by id and reuses the root as llContainer. The first id that cannot be found is named in
 * the thrown exception, and no partial binding is returned.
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

public final class ViewEditTextPhoneFormBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final InManageEditText etPhone;

  @NonNull
  public final InManageEditText etPhonePrefix;

  /**
   * Alias of rootView; no child lookup backs this field.
   */
  @NonNull
  public final RelativeLayout llContainer;

  @NonNull
  public final RelativeLayout llPhoneEditText;

  @NonNull
  public final RelativeLayout rlViewFormEditTextContainer;

  @NonNull
  public final InManageTextView tvViewFormError;

  @NonNull
  public final InManageTextView tvViewFormSubject;

  private ViewEditTextPhoneFormBinding(@NonNull RelativeLayout rootView,
      @NonNull InManageEditText etPhone, @NonNull InManageEditText etPhonePrefix,
      @NonNull RelativeLayout llContainer, @NonNull RelativeLayout llPhoneEditText,
      @NonNull RelativeLayout rlViewFormEditTextContainer, @NonNull InManageTextView tvViewFormError,
      @NonNull InManageTextView tvViewFormSubject) {
    this.rootView = rootView;
    this.etPhone = etPhone;
    this.etPhonePrefix = etPhonePrefix;
    this.llContainer = llContainer;
    this.llPhoneEditText = llPhoneEditText;
    this.rlViewFormEditTextContainer = rlViewFormEditTextContainer;
    this.tvViewFormError = tvViewFormError;
    this.tvViewFormSubject = tvViewFormSubject;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewEditTextPhoneFormBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewEditTextPhoneFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets the parent only for layout params. Attaching is left to addView so the
    // inflated root is what bind receives.
    View root = inflater.inflate(R.layout.view_edit_text_phone_form, parent, false);
    // With the flag true the parent must be non-null, because addView is called on it unguarded.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewEditTextPhoneFormBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run as etPhone, etPhonePrefix, llPhoneEditText, rlViewFormEditTextContainer,
    // tvViewFormError, tvViewFormSubject. If both the prefix and the error view are missing, the
    // exception names only etPhonePrefix, because id is last set there before the break.
    missingId: {
      id = R.id.etPhone;
      InManageEditText etPhone = ViewBindings.findChildViewById(rootView, id);
      if (etPhone == null) {
        break missingId;
      }

      id = R.id.etPhonePrefix;
      InManageEditText etPhonePrefix = ViewBindings.findChildViewById(rootView, id);
      if (etPhonePrefix == null) {
        break missingId;
      }

      // The root cast sits between lookups, so a wrong root type surfaces as ClassCastException
      // only after both edit texts are found.
      RelativeLayout llContainer = (RelativeLayout) rootView;

      id = R.id.llPhoneEditText;
      RelativeLayout llPhoneEditText = ViewBindings.findChildViewById(rootView, id);
      if (llPhoneEditText == null) {
        break missingId;
      }

      id = R.id.rlViewFormEditTextContainer;
      RelativeLayout rlViewFormEditTextContainer = ViewBindings.findChildViewById(rootView, id);
      if (rlViewFormEditTextContainer == null) {
        break missingId;
      }

      id = R.id.tvViewFormError;
      InManageTextView tvViewFormError = ViewBindings.findChildViewById(rootView, id);
      if (tvViewFormError == null) {
        break missingId;
      }

      id = R.id.tvViewFormSubject;
      InManageTextView tvViewFormSubject = ViewBindings.findChildViewById(rootView, id);
      if (tvViewFormSubject == null) {
        break missingId;
      }

      return new ViewEditTextPhoneFormBinding((RelativeLayout) rootView, etPhone, etPhonePrefix,
          llContainer, llPhoneEditText, rlViewFormEditTextContainer, tvViewFormError,
          tvViewFormSubject);
    }
    // Converts the failing id to its full resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
