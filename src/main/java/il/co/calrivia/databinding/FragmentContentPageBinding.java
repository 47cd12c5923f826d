/*
 * Gives typed access to the views of fragment_content_page: an EditText, an InManageTextView and
 * an InManageWebView under a RelativeLayout root. inflate creates the tree and calls bind, which
 * resolves each view by id in turn. bind builds the holder through the private constructor only if
 * all three are found. Otherwise it throws a NullPointerException carrying the resource name of
 * the first one missing.
 */
package il.co.calrivia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import il.co.calrivia.R;
import il.co.calrivia.widgets.InManageTextView;
import il.co.calrivia.widgets.InManageWebView;

public final class FragmentContentPageBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final EditText etUrlForDevelopers;

  @NonNull
  public final InManageTextView tvContent;

  @NonNull
  public final InManageWebView wvContentPage;

  private FragmentContentPageBinding(@NonNull RelativeLayout rootView,
      @NonNull EditText etUrlForDevelopers, @NonNull InManageTextView tvContent,
      @NonNull InManageWebView wvContentPage) {
    this.rootView = rootView;
    this.etUrlForDevelopers = etUrlForDevelopers;
    this.tvContent = tvContent;
    this.wvContentPage = wvContentPage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentContentPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentContentPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated against parent but never attached by the inflater. Attaching is done
    // by addView below only when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_content_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentContentPageBinding bind(@NonNull View rootView) {
    // id holds the view looked up last, so a missing one can be reported by name.
    int id;
    // Each failed lookup breaks out of this labelled block with id still set to that view, so the
    // code after the block can name it. Reaching the return skips that code entirely.
    missingId: {
      id = R.id.etUrlForDevelopers;
      EditText etUrlForDevelopers = ViewBindings.findChildViewById(rootView, id);
      if (etUrlForDevelopers == null) {
        break missingId;
      }

      id = R.id.tvContent;
      InManageTextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.wvContentPage;
      InManageWebView wvContentPage = ViewBindings.findChildViewById(rootView, id);
      if (wvContentPage == null) {
        break missingId;
      }

      // Casting rootView requires the layout's root to be a RelativeLayout; otherwise
      // ClassCastException is thrown instead of the missing-view error.
      return new FragmentContentPageBinding((RelativeLayout) rootView, etUrlForDevelopers,
          tvContent, wvContentPage);
    }
    // getResourceName turns the int id into its package:type/entry name, for example one ending in
    // id/wvContentPage when that is the view not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
