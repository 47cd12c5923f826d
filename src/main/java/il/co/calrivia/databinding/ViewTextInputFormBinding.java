/*
 * Wraps a text-input form field: an edit text, a Material TextInputLayout and a help image button
 * inside a root RelativeLayout, which also serves as llContainer. The inflate overloads produce
 * the root and call bind. bind finds the three children by id in order and throws naming the first
 * one missing. Otherwise it returns a binding whose fields are fixed for its lifetime.
 */
package il.co.calrivia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;

import il.co.calrivia.R;
import il.co.calrivia.widgets.InManageEditText;

public final class ViewTextInputFormBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final InManageEditText editText;

  @NonNull
  public final TextInputLayout inputLayout;

  @NonNull
  public final ImageButton ivHelp;

  /**
   * Same RelativeLayout as rootView, taken by casting the root.
   */
  @NonNull
  public final RelativeLayout llContainer;

  private ViewTextInputFormBinding(@NonNull RelativeLayout rootView,
      @NonNull InManageEditText editText, @NonNull TextInputLayout inputLayout,
      @NonNull ImageButton ivHelp, @NonNull RelativeLayout llContainer) {
    this.rootView = rootView;
    this.editText = editText;
    this.inputLayout = inputLayout;
    this.ivHelp = ivHelp;
    this.llContainer = llContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTextInputFormBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewTextInputFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is left to addView so the inflater returns the form root and not the parent, while
    // still using the parent for layout params.
    View root = inflater.inflate(R.layout.view_text_input_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewTextInputFormBinding bind(@NonNull View rootView) {
    int id;
    // Search order is editText, inputLayout, ivHelp. For example, with inputLayout and ivHelp both
    // absent, the break happens while id is R.id.inputLayout, so only that name is reported.
    missingId: {
      id = R.id.editText;
      InManageEditText editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      id = R.id.inputLayout;
      TextInputLayout inputLayout = ViewBindings.findChildViewById(rootView, id);
      if (inputLayout == null) {
        break missingId;
      }

      id = R.id.ivHelp;
      ImageButton ivHelp = ViewBindings.findChildViewById(rootView, id);
      if (ivHelp == null) {
        break missingId;
      }

      // The root cast comes after all three lookups; a wrong root type surfaces as
      // ClassCastException, not as a missing-id message.
      RelativeLayout llContainer = (RelativeLayout) rootView;

      return new ViewTextInputFormBinding((RelativeLayout) rootView, editText, inputLayout, ivHelp,
          llContainer);
    }
    // Converts the failing numeric id to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
