/*
 * Binds the row_settings_btn layout, a RelativeLayout row with an ImageView and an
 * InManageTextView. bind looks up the two children by id, takes rlContainer from the root itself,
 * then builds the holder. inflate only creates the tree and routes it through bind. The first
 * missing child ends bind with a NullPointerException naming its id.
 */
package il.co.calrivia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import il.co.calrivia.R;
import il.co.calrivia.widgets.InManageTextView;

public final class RowSettingsBtnBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivArrowSubTitle;

  @NonNull
  public final RelativeLayout rlContainer;

  @NonNull
  public final InManageTextView tvContent;

  private RowSettingsBtnBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView ivArrowSubTitle, @NonNull RelativeLayout rlContainer,
      @NonNull InManageTextView tvContent) {
    this.rootView = rootView;
    this.ivArrowSubTitle = ivArrowSubTitle;
    this.rlContainer = rlContainer;
    this.tvContent = tvContent;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowSettingsBtnBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowSettingsBtnBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies LayoutParams only. It receives the view through addView when attachToParent
    // is true, which then requires parent to be non-null.
    View root = inflater.inflate(R.layout.row_settings_btn, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowSettingsBtnBinding bind(@NonNull View rootView) {
    // id holds the view looked up last, so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.ivArrowSubTitle;
      ImageView ivArrowSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (ivArrowSubTitle == null) {
        break missingId;
      }

      // rlContainer is the root view itself, so no lookup or null check is needed, and rlContainer
      // and getRoot() return the same object. id is not updated here because this step cannot
      // report a missing view.
      RelativeLayout rlContainer = (RelativeLayout) rootView;

      id = R.id.tvContent;
      InManageTextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      // rootView and rlContainer come from casts of the same view, so both constructor arguments
      // are one object.
      return new RowSettingsBtnBinding((RelativeLayout) rootView, ivArrowSubTitle, rlContainer,
          tvContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
