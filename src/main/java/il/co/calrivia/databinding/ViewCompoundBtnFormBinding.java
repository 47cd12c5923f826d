/*
 * Binds view_compound_btn_form: a RelativeLayout root holding an InManageCheckBox, a nested
 * RelativeLayout and two InManageTextViews. bind resolves compoundButton, rlContainer, tvText and
 * tvViewFormError by id in that order and builds the holder only when all four exist. inflate
 * builds the tree and routes it through bind. A missing view ends bind with a NullPointerException
 * naming the first id not found.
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
import il.co.calrivia.widgets.InManageCheckBox;
import il.co.calrivia.widgets.InManageTextView;

public final class ViewCompoundBtnFormBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final InManageCheckBox compoundButton;

  /**
   * Unlike the settings rows, rlContainer here is found by id beneath the root, so it is a
   * different view from getRoot().
   */
  @NonNull
  public final RelativeLayout rlContainer;

  @NonNull
  public final InManageTextView tvText;

  @NonNull
  public final InManageTextView tvViewFormError;

  private ViewCompoundBtnFormBinding(@NonNull RelativeLayout rootView,
      @NonNull InManageCheckBox compoundButton, @NonNull RelativeLayout rlContainer,
      @NonNull InManageTextView tvText, @NonNull InManageTextView tvViewFormError) {
    this.rootView = rootView;
    this.compoundButton = compoundButton;
    this.rlContainer = rlContainer;
    this.tvText = tvText;
    this.tvViewFormError = tvViewFormError;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewCompoundBtnFormBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewCompoundBtnFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach; addView does when attachToParent is true, which makes a
    // non-null parent a precondition.
    View root = inflater.inflate(R.layout.view_compound_btn_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewCompoundBtnFormBinding bind(@NonNull View rootView) {
    // id holds the view looked up last, so a missing one can be reported by name.
    int id;
    // Each lookup sets id first, so leaving the block carries the failing id. For example, with
    // only tvViewFormError missing, the message names tvViewFormError after three successful
    // lookups.
    missingId: {
      id = R.id.compoundButton;
      InManageCheckBox compoundButton = ViewBindings.findChildViewById(rootView, id);
      if (compoundButton == null) {
        break missingId;
      }

      id = R.id.rlContainer;
      RelativeLayout rlContainer = ViewBindings.findChildViewById(rootView, id);
      if (rlContainer == null) {
        break missingId;
      }

      id = R.id.tvText;
      InManageTextView tvText = ViewBindings.findChildViewById(rootView, id);
      if (tvText == null) {
        break missingId;
      }

      id = R.id.tvViewFormError;
      InManageTextView tvViewFormError = ViewBindings.findChildViewById(rootView, id);
      if (tvViewFormError == null) {
        break missingId;
      }

      // The root is cast unchecked; a root of another type throws ClassCastException here, after
      // all lookups have succeeded.
      return new ViewCompoundBtnFormBinding((RelativeLayout) rootView, compoundButton, rlContainer,
          tvText, tvViewFormError);
    }
    // getResourceName yields the id's full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
