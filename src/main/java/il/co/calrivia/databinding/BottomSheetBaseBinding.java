/*
 * Binds the bottom_sheet_base layout, whose MaterialCardView root exposes no child views, so
 * binding only wraps the root.
 */
package il.co.calrivia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

import com.google.android.material.card.MaterialCardView;

import il.co.calrivia.R;

public final class BottomSheetBaseBinding implements ViewBinding {
    private final MaterialCardView rootView;

    private BottomSheetBaseBinding(MaterialCardView rootView) {
        this.rootView = rootView;
    }

    @Override
    public MaterialCardView getRoot() {
        return rootView;
    }

    public static BottomSheetBaseBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static BottomSheetBaseBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.bottom_sheet_base, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static BottomSheetBaseBinding bind(View rootView) {
        // With no child lookups that could fail, a null root is the only input rejected by name
        // here. A root that is not a card fails at the cast below with ClassCastException instead.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new BottomSheetBaseBinding((MaterialCardView) rootView);
    }
}
