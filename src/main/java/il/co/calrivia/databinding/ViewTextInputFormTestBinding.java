/*
 * Binds the view_text_input_form_test layout to typed fields so callers can reach its views
 * without looking them up by hand. inflate builds the hierarchy without letting the inflater
 * attach it, adds it to the parent itself when asked, and then hands the root to bind. bind finds
 * the three child views by id and throws if any one is absent. The root RelativeLayout serves both
 * as getRoot() and as llContainer.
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
import il.co.calrivia.widgets.InmanageTextInputEditText;

public final class ViewTextInputFormTestBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final InmanageTextInputEditText editText;

  @NonNull
  public final TextInputLayout inputLayout;

  @NonNull
  public final ImageButton ivHelp;

  @NonNull
  public final RelativeLayout llContainer;

  private ViewTextInputFormTestBinding(@NonNull RelativeLayout rootView,
      @NonNull InmanageTextInputEditText editText, @NonNull TextInputLayout inputLayout,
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
  public static ViewTextInputFormTestBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds a detached hierarchy; the caller is responsible for adding getRoot() to a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewTextInputFormTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout's own root instead of the parent, which bind
    // needs so it can cast it to RelativeLayout; the parent is still used for layout params.
    View root = inflater.inflate(R.layout.view_text_input_form_test, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewTextInputFormTestBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the error below can name the missing view.
    int id;
    // Any null lookup breaks out of this labeled block to the error path, with id still holding
    // the view that was not found.
    missingId: {
      id = R.id.editText;
      InmanageTextInputEditText editText = ViewBindings.findChildViewById(rootView, id);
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

      // No lookup is needed because llContainer is the root itself; this cast, and the one below,
      // assume the layout's root element is a RelativeLayout.
      RelativeLayout llContainer = (RelativeLayout) rootView;

      return new ViewTextInputFormTestBinding((RelativeLayout) rootView, editText, inputLayout,
          ivHelp, llContainer);
    }
    // getResourceName turns the numeric id into its resource name, so the error message names the
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
