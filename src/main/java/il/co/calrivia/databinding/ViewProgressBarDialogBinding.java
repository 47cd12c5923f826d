/*
 * Binds the loading-dialog layout: an image view for the loader inside a root RelativeLayout,
 * which is also exposed as progressDialog. Both inflate paths end in bind. bind requires the
 * loader image by id, and if it is missing it throws an exception naming it.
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

public final class ViewProgressBarDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivLoader;

  /**
   * Alias of rootView, obtained by casting rather than searching.
   */
  @NonNull
  public final RelativeLayout progressDialog;

  private ViewProgressBarDialogBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivLoader,
      @NonNull RelativeLayout progressDialog) {
    this.rootView = rootView;
    this.ivLoader = ivLoader;
    this.progressDialog = progressDialog;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewProgressBarDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewProgressBarDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed for layout params with attach off, so the inflated dialog root, not the
    // parent, reaches bind.
    View root = inflater.inflate(R.layout.view_progress_bar_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewProgressBarDialogBinding bind(@NonNull View rootView) {
    int id;
    // ivLoader is the only child lookup, so it is the only id this block can report as missing.
    missingId: {
      id = R.id.ivLoader;
      ImageView ivLoader = ViewBindings.findChildViewById(rootView, id);
      if (ivLoader == null) {
        break missingId;
      }

      // Cast only after the loader is found; a non-RelativeLayout root then throws
      // ClassCastException.
      RelativeLayout progressDialog = (RelativeLayout) rootView;

      return new ViewProgressBarDialogBinding((RelativeLayout) rootView, ivLoader, progressDialog);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
