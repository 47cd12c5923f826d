/*
 * Binds a pager layout made of a pager view and a LinearLayout for its page indicators inside a
 * root RelativeLayout. Inflating hands the root to bind. bind requires both children by id and
 * throws with the missing id's resource name if one is absent.
 */
package il.co.calrivia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import il.co.calrivia.R;
import il.co.calrivia.custom_views.WrapContentRtlPager;

public final class ViewInmanagePagerViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Container for the indicator views; bind only checks that it exists.
   */
  @NonNull
  public final LinearLayout llPagerIndicator;

  /**
   * Typed as WrapContentRtlPager, so a view with this id that is not that type would fail at the
   * lookup's implicit cast.
   */
  @NonNull
  public final WrapContentRtlPager pvPager;

  private ViewInmanagePagerViewBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout llPagerIndicator, @NonNull WrapContentRtlPager pvPager) {
    this.rootView = rootView;
    this.llPagerIndicator = llPagerIndicator;
    this.pvPager = pvPager;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewInmanagePagerViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewInmanagePagerViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout params only; addView below does any attaching, so bind gets
    // the pager root itself.
    View root = inflater.inflate(R.layout.view_inmanage_pager_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewInmanagePagerViewBinding bind(@NonNull View rootView) {
    int id;
    // id is set just before each search so the throw reports the one that failed; llPagerIndicator
    // is checked before pvPager.
    missingId: {
      id = R.id.llPagerIndicator;
      LinearLayout llPagerIndicator = ViewBindings.findChildViewById(rootView, id);
      if (llPagerIndicator == null) {
        break missingId;
      }

      id = R.id.pvPager;
      WrapContentRtlPager pvPager = ViewBindings.findChildViewById(rootView, id);
      if (pvPager == null) {
        break missingId;
      }

      // The root is cast only after both children are found, so a wrong root type shows as
      // ClassCastException here.
      return new ViewInmanagePagerViewBinding((RelativeLayout) rootView, llPagerIndicator, pvPager);
    }
    // getResourceName gives a readable id name in place of the integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
