// Stand-in for the wheel widget's text adapter (kankan.wheel, not served): inflates the item layout
// (or reuses the cached view) and puts the item's text in it when the layout is a text view.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter {

    protected Context context;
    private final int itemResource;

    protected AbstractWheelTextAdapter(Context context, int itemResource) {
        this.context = context;
        this.itemResource = itemResource;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    public View getItem(int index, View cachedView, ViewGroup parent) {
        // There is no index check here, unlike the library's adapter, which gives null for an
        // index outside its items.
        View view = cachedView != null ? cachedView : LayoutInflater.from(context).inflate(itemResource, parent, false);
        if (view instanceof TextView) {
            ((TextView) view).setText(getItemText(index));
        }
        return view;
    }
}
