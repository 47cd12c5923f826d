/*
 * Base spinner adapter over a list that leaves row content to subclasses through fillView. getView
 * inflates the given layout when no recycled view is passed and then hands it to fillView.
 * getSelectedView builds a fresh row the same way and passes it through fillSelectedView, which by
 * default returns it unchanged. The list is held by reference, so getCount and getItem reflect
 * later changes to it.
 */
package il.co.calrivia.mcdonalds.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.LinkedList;
import java.util.List;

public abstract class CustomSpinnerAdapter<T> extends BaseAdapter {

    private Context context;

    private List<T> items;

    private int resource;


    public CustomSpinnerAdapter(Context context, int resource, LinkedList<T> stores) {
        this.context = context;
        this.resource = resource;
        this.items = stores;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView == null ? LayoutInflater.from(context).inflate(resource, null) : convertView;
        return fillView(items.get(position), position, rowView, parent);
    }

    public View getSelectedView(int position) {
        // A fresh row with a null parent, so fillView implementations must tolerate a null parent.
        View rowView = getView(position, null, null);
        return fillSelectedView(items.get(position), position, rowView);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    protected List<T> getItems() {
        return items;
    }

    protected Context getContext(){
        return context;
    }
    protected View fillSelectedView(T item, int position, View rowView) {
        return rowView;
    }

    public void showDropDown(View rowView, ViewGroup parent) {

    }

    protected abstract View fillView(T item, int position, View rowView, ViewGroup parent);
}
