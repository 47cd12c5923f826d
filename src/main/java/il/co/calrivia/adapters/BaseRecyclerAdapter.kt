/*
 * Base RecyclerView adapter that keeps its rows in a mutable list and inflates each row from a
 * layout picked by view type. Subclasses build holders through the three-argument
 * onCreateViewHolder. Binding goes through the payload overload, which passes the row's item to
 * the holder's updateRowData. Holders attach a click listener that reports the clicked row's item
 * to onItemSelectedListener.
 */
package il.co.calrivia.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import il.co.calrivia.base.BaseApplication

abstract class BaseRecyclerAdapter<T>(items: List<T>, vararg layoutResourcesArr: Int) : RecyclerView.Adapter<BaseRecyclerAdapter<T>.RecyclerViewHolder<Any>>() {
    /**
     * The constructor's list is held without copying, so data and the caller's list are one object
     * and must accept additions and removals.
     */
    protected var mItems: MutableList<T> = items as MutableList<T>
    private val layoutResourcesArr: IntArray
    protected open fun app(): BaseApplication {
        return BaseApplication.app
    }

    protected val inflater: LayoutInflater
    open var onItemSelectedListener: OnItemSelectedListener<T>? = null
    val data: MutableList<T>
        get() = mItems

    init {
        this.layoutResourcesArr = layoutResourcesArr
        inflater = LayoutInflater.from(app())
    }

    fun setNewData(newItems: List<T>) {
        // newItems may be the list the adapter holds, which clear() would empty
        val items = newItems.toList()
        mItems.clear()
        mItems.addAll(items)
        notifyDataSetChanged()
    }

    fun addItems(items: List<T>) {
        mItems.addAll(items)
        // The appended rows are reported as inserted after the rows already shown; with 3 items
        // plus 2 added it reports 2 rows from position 3.
        notifyItemRangeInserted(mItems.size - items.size, items.size)
    }

    fun addItemsToTop(items: List<T>) {
        mItems.addAll(0, items)
        // The new rows are reported as inserted at the top, so the rows already shown move down.
        notifyItemRangeInserted(0, items.size)
    }

    /**
     * Returns null for any index outside 0..lastIndex, including RecyclerView.NO_POSITION (-1),
     * the position a holder has while it is not bound to a row.
     */
    open fun getItemAt(position: Int): T? {
        return if (position >= 0 && position <= mItems.lastIndex) mItems[position] else null
    }

    // Stable ids are always enabled, whatever the caller passes
    override fun setHasStableIds(hasStableIds: Boolean) {
        super.setHasStableIds(true)
    }

    abstract fun onCreateViewHolder(parent: ViewGroup, view: View,
                                    viewType: Int): RecyclerViewHolder<out T>

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder<Any> {
        // viewType indexes the layout ids given to the constructor. The default getItemViewType
        // returns 0, so the first layout is used unless that method is overridden, and a type
        // equal to or past the array size throws.
        val view = inflater.inflate(layoutResourcesArr[viewType], parent, false)
        return onCreateViewHolder(parent, view, viewType) as RecyclerViewHolder<Any>
    }

    /**
     * Left empty because RecyclerView binds through the payload overload below, and a full rebind
     * arrives there with an empty payload list.
     */
    override fun onBindViewHolder(holder: RecyclerViewHolder<Any>, position: Int) {

    }

    override fun onBindViewHolder(holder: RecyclerViewHolder<Any>, position: Int,
                                  payloads:  List<Any>) {
        val item = getItemAt(position)
        // Positions with no item are skipped and leave the row unbound.
        if (item != null) {
            holder.updateRowData(item, position, payloads)
        }
    }

    override fun getItemCount(): Int {
        return mItems.size
    }

    /**
     * Event fired when item selected by the user
     */
    private fun notifyOnItemSelected(position: Int, view: View) {
        val item = getItemAt(position)
        if (item != null)
            onItemSelectedListener?.onItemSelected(item, position, view)
    }

    interface OnItemSelectedListener<T> {
        fun onItemSelected(item: T, position: Int, view: View)
    }

    abstract inner class RecyclerViewHolder<U>(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The position is read at click time, so a moved row reports where it is now. For a
         * detached holder (-1), getItemAt gives null and no callback fires.
         */
        private val onClickListener = View.OnClickListener { view: View -> notifyOnItemSelected(this.adapterPosition, view) }

        init {
            itemView.setOnClickListener(onClickListener)
        }

        /**
         * Reuses the row's listener on a child view, so a click there reports the same row but
         * passes that child as the view.
         */
        protected fun onItemViewClick(view: View) {
            view.setOnClickListener(onClickListener)
        }

        fun getCurrentPosition(): Int {
            return this.adapterPosition
        }

        protected fun setClickable(isClickable: Boolean) {
            itemView.isClickable = isClickable
        }

        abstract fun updateRowData(item: U, position: Int, payloads: List<U>)

        /**
         * Looked up live by the current adapter position rather than stored, so it is null
         * whenever the holder has no position.
         */
        protected val item: T?
            get() = this@BaseRecyclerAdapter.getItemAt(this.adapterPosition)

    }
}
