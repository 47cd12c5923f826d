/*
 * Backs a store-name autocomplete list with filtering. Two references are kept: the full list and
 * the currently shown list. The Filter's background pass builds a matching subset from the full
 * list, and publishResults swaps it in as the shown list and refreshes. getView, getCount and
 * getItem all read the shown list, so rows and count follow the last filter result.
 */
package il.co.calrivia.mcdonalds.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import il.co.calrivia.mcdonalds.R;
import il.co.calrivia.mcdonalds.base.App;
import il.co.calrivia.mcdonalds.data.Store;

import java.util.LinkedList;

public class StoreArrayAdapter extends ArrayAdapter<Store> {
    /**
     * List currently displayed; publishResults replaces it with each filter result.
     */
    private LinkedList<Store> stores;
    /**
     * Full list that every filter pass searches; it is never replaced after construction.
     */
    private LinkedList<Store> allStores;
    private Context context;

    public StoreArrayAdapter(final Context context, final int resource, final int textViewResourceId, final LinkedList<Store> objects) {
        super(context, resource, textViewResourceId, objects);
        this.context = context;
        // Both fields start as the same list instance that is also handed to the superclass.
        stores = objects;
        allStores = objects;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // The layout direction is chosen only when a new view is inflated; a reused
            // convertView keeps whichever layout it was created with.
            final int res = App.getInstance().getTimeManager().isLTR() ? R.layout.auto_complate_text_view_row_ltr : R.layout.auto_complate_text_view_row;
            view = View.inflate(context, res, null);
        }
        final TextView tv = (TextView) view.findViewById(R.id.text1);
        tv.setText(getStores().get(position).getStoreNameLong());
        return view;
    }

    @Override
    public int getCount() {
        // Overridden so the count follows the filtered list rather than the list held by the
        // superclass.
        return getStores().size();
    }

    @Override
    public Store getItem(final int position) {
        return getStores().get(position);
    }



    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected void publishResults(final CharSequence constraint, final FilterResults results) {
                // The cast holds because performFiltering only ever puts a LinkedList<Store> into
                // values.
                stores = (LinkedList<Store>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(final CharSequence constraint) {
                final FilterResults filterResults = new FilterResults();
                // A null or empty query returns the full list instance itself, not a copy.
                if (constraint == null || constraint.length() == 0) {
                    filterResults.values = allStores;
                    filterResults.count = allStores.size();
                } else {
                    final LinkedList<Store> filteredList = new LinkedList<>();
                    for (final Store store : allStores) {
                        // Case-sensitive substring match on the long name: the query "Haifa"
                        // matches "Haifa Center" but "haifa" does not.
                        if (store.getStoreNameLong().contains(constraint.toString())) {
                            filteredList.add(store);
                        }
                    }
                    filterResults.values = filteredList;
                    filterResults.count = filteredList.size();
                }
                return filterResults;
            }
        };
    }

    public LinkedList<Store> getStores() {
        return stores;
    }

    public LinkedList<Store> getAllStores() {
        return allStores;
    }
}
