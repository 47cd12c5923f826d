/*
 * Binds view_app_banner, a LinearLayout root with an ImageButton and an ImageView. bind looks up
 * ibClose then ivBgBanner by id, takes llBanner from the root itself, and returns the holder.
 * inflate builds the tree and passes it to bind, and a missing child ends bind with a
 * NullPointerException naming it.
 */
package il.co.calrivia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import il.co.calrivia.R;

public final class ViewAppBannerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton ibClose;

  @NonNull
  public final ImageView ivBgBanner;

  /**
   * Refers to the same LinearLayout as getRoot(); bind assigns it from the root rather than by
   * lookup.
   */
  @NonNull
  public final LinearLayout llBanner;

  private ViewAppBannerBinding(@NonNull LinearLayout rootView, @NonNull ImageButton ibClose,
      @NonNull ImageView ivBgBanner, @NonNull LinearLayout llBanner) {
    this.rootView = rootView;
    this.ibClose = ibClose;
    this.ivBgBanner = ivBgBanner;
    this.llBanner = llBanner;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewAppBannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewAppBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, when given, is used for LayoutParams only. attachToParent true requires a non-null
    // parent, since addView is called on it.
    View root = inflater.inflate(R.layout.view_app_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewAppBannerBinding bind(@NonNull View rootView) {
    // id holds the view looked up last, so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.ibClose;
      ImageButton ibClose = ViewBindings.findChildViewById(rootView, id);
      if (ibClose == null) {
        break missingId;
      }

      id = R.id.ivBgBanner;
      ImageView ivBgBanner = ViewBindings.findChildViewById(rootView, id);
      if (ivBgBanner == null) {
        break missingId;
      }

      // Taken from the root by cast instead of a lookup, so it can never be reported missing. A
      // root that is not a LinearLayout throws ClassCastException instead.
      LinearLayout llBanner = (LinearLayout) rootView;

      return new ViewAppBannerBinding((LinearLayout) rootView, ibClose, ivBgBanner, llBanner);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
