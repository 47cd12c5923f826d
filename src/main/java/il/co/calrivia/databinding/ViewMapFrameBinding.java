/*
 * Binds a layout whose root FrameLayout is the map frame itself. With no children to find, bind
 * null-checks the root, casts it and exposes it as both root and mapFrame.
 */
package il.co.calrivia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import il.co.calrivia.R;

public final class ViewMapFrameBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Same FrameLayout as rootView.
   */
  @NonNull
  public final FrameLayout mapFrame;

  private ViewMapFrameBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout mapFrame) {
    this.rootView = rootView;
    this.mapFrame = mapFrame;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMapFrameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewMapFrameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_map_frame, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewMapFrameBinding bind(@NonNull View rootView) {
    // Run-time null check, since @NonNull alone does not reject a null argument.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a FrameLayout fails here with ClassCastException.
    FrameLayout mapFrame = (FrameLayout) rootView;
    return new ViewMapFrameBinding((FrameLayout) rootView, mapFrame);
  }
}
