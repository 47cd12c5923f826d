/*
 * Binds a startup image layout, one ImageView inside a root LinearLayout. The inflate overloads
 * pass the root to bind. bind requires the image by id and throws with its resource name when it
 * is absent.
 */
package il.co.calrivia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import il.co.calrivia.R;

public final class ViewStartupImagesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The only required child; bind fails without it.
   */
  @NonNull
  public final ImageView ivStartupImage;

  private ViewStartupImagesBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivStartupImage) {
    this.rootView = rootView;
    this.ivStartupImage = ivStartupImage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewStartupImagesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewStartupImagesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching gives parent-based layout params while
    // keeping the LinearLayout as the returned root.
    View root = inflater.inflate(R.layout.view_startup_images, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewStartupImagesBinding bind(@NonNull View rootView) {
    int id;
    // With a single lookup, a break here always means ivStartupImage was not found.
    missingId: {
      id = R.id.ivStartupImage;
      ImageView ivStartupImage = ViewBindings.findChildViewById(rootView, id);
      if (ivStartupImage == null) {
        break missingId;
      }

      // The root cast happens after the lookup; a non-LinearLayout root then throws
      // ClassCastException.
      return new ViewStartupImagesBinding((LinearLayout) rootView, ivStartupImage);
    }
    // Resolves the missing id to its resource name for the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
