/*
 * Generic RecyclerView adapter base that holds the item list and one or more row layouts, and
 * inflates the layout whose index equals the view type. It passes each bound row its item through
 * the holder's updateRowData. Each holder sets a click listener on its item view, which reports
 * through notifyOnItemSelected to an optional OnItemSelectedListener with the item, position and
 * view. The list methods change mItems in place and send the matching change notifications.
 */
package il.co.calrivia.mcdonalds.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import il.co.calrivia.mcdonalds.base.BaseApplication;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"UnusedParameters", "unused", "WeakerAccess"})
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerAdapter.RecyclerViewHolder> {

    private final BaseApplication baseApplication;
    // Indexed by view type. getItemViewType returns the default 0 unless a subclass overrides it,
    // so then the first layout is used.
    private final int[] layoutResourcesArr;
    private final LayoutInflater inflater;
    private OnItemSelectedListener<T> onItemSelectedListener;

    protected List<T> mItems;

    public BaseRecyclerAdapter(BaseApplication baseApplication, List<T> items, int... layoutResourceArr) {
        this.baseApplication = baseApplication;
        this.layoutResourcesArr = layoutResourceArr;
        mItems = items;
        inflater = LayoutInflater.from(baseApplication);
    }

    protected BaseApplication app() {
        return baseApplication;
    }

    public List<T> getData() {
        return mItems;
    }

    public long getItemId(int position) {
        return super.getItemId(position);
    }

    // Clears and refills the list it holds instead of replacing it, so the list passed to the
    // constructor changes too.
    public void setNewData(List<T> items) {
        mItems.clear();
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    public void addItems(List<T> items) {
        // startPos is the old size, where the added rows start, and the count is the added count.
        int startPos = mItems.size();
        mItems.addAll(items);
        notifyItemRangeInserted(startPos, items.size());
    }

    // Inserts at the start and reports positions 0 up to the added count as new rows.
    public void addItemsToTop(List<T> items) {
        mItems.addAll(0, items);
        notifyItemRangeInserted(0, items.size());
    }

    // Returns null for an empty list or a negative position, such as -1 (RecyclerView.NO_POSITION)
    // for a holder that is no longer bound. Other positions go straight to List.get.
    public T getItemAt(int currentPosition) {
        T itemAt = null;
        if (!mItems.isEmpty() && currentPosition >= 0) {
            itemAt = mItems.get(currentPosition);
        }
        return itemAt;
    }

    protected LayoutInflater getInflater() {
        return inflater;
    }

    @Override
    public int getItemCount() {
        // A null list is replaced by an empty one, so the count is 0 instead of a failure.
        if (mItems == null) mItems = new ArrayList<>();
        return mItems.size();
    }

    public abstract RecyclerViewHolder onCreateViewHolder(ViewGroup parent, View itemView, int viewType);

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener<T> onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    private void notifyOnItemSelected(int position, View itemView) {
        if (onItemSelectedListener != null) onItemSelectedListener.onItemSelected(getItemAt(position), position, itemView);
    }

    // The argument is ignored, so stable ids are always switched on.
    @Override
    public void setHasStableIds(boolean hasStableIds) {
        super.setHasStableIds(true);
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false gives the row the parent's layout params without
        // adding it, because RecyclerView attaches rows itself.
        return onCreateViewHolder(parent, getInflater().inflate(layoutResourcesArr[viewType], parent, false), viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, int position, List<Object> payload) {
        holder.updateRowData(getItemAt(position), position, payload);
    }

    public abstract class RecyclerViewHolder<T> extends RecyclerView.ViewHolder {

        /**
         * The position is read when the click happens, so it follows later inserts and removals.
         * If the holder is no longer bound, the position is -1 and the listener receives a null
         * item.
         */
        private final View.OnClickListener onClickListener = view -> notifyOnItemSelected(getAdapterPosition(), view);

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(onClickListener);
        }

        /**
         * Lets a subclass make a child view report the same selection. The listener then receives
         * that child as itemView.
         */
        protected void onItemViewClick(View view) {
            view.setOnClickListener(onClickListener);
        }

        protected int getCurrentPosition() {
            return getAdapterPosition();
        }

        protected void setClickable(boolean enable) {
            itemView.setClickable(enable);
        }

        protected T getItem() {
            return BaseRecyclerAdapter.this.getItemAt(getAdapterPosition());
        }

        public abstract void updateRowData(T item, int position, List<Object> payload);
    }

    public interface OnItemSelectedListener<T> {
        void onItemSelected(T item, int position, View itemView);
    }
}
