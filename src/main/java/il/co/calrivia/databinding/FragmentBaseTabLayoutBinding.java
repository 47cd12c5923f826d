/*
 * Binds the fragment_base_tab_layout views to typed fields. inflate builds the tree and passes its
 * root to bind. bind looks up a RecyclerTabLayout, a separator View and an RtlViewPager in that
 * order and stores them with the LinearLayout root. The private constructor leaves inflate and
 * bind as the only factories, and a missing view stops bind with an exception that names it.
 */
package il.co.calrivia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import il.co.calrivia.R;
import il.co.calrivia.custom_views.RecyclerTabLayout;
import il.co.calrivia.custom_views.RtlViewPager;

public final class FragmentBaseTabLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerTabLayout tabsLayout;

  @NonNull
  public final View vSeparator;

  @NonNull
  public final RtlViewPager viewPager;

  private FragmentBaseTabLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerTabLayout tabsLayout, @NonNull View vSeparator,
      @NonNull RtlViewPager viewPager) {
    this.rootView = rootView;
    this.tabsLayout = tabsLayout;
    this.vSeparator = vSeparator;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBaseTabLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attach, so the result is a detached tree for the caller to
    // place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBaseTabLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater derive LayoutParams from parent without adding
    // the view. attachToParent true needs a non-null parent, since addView is called on it.
    View root = inflater.inflate(R.layout.fragment_base_tab_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBaseTabLayoutBinding bind(@NonNull View rootView) {
    // id holds the view looked up last, so a missing one can be reported by name.
    int id;
    // Lookups run in field order and stop at the first null. If both tabsLayout and viewPager are
    // absent, only tabsLayout is named in the exception.
    missingId: {
      id = R.id.tabsLayout;
      RecyclerTabLayout tabsLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabsLayout == null) {
        break missingId;
      }

      id = R.id.vSeparator;
      View vSeparator = ViewBindings.findChildViewById(rootView, id);
      if (vSeparator == null) {
        break missingId;
      }

      id = R.id.viewPager;
      RtlViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The root is cast, not looked up, so a root that is not a LinearLayout throws
      // ClassCastException.
      return new FragmentBaseTabLayoutBinding((LinearLayout) rootView, tabsLayout, vSeparator,
          viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
