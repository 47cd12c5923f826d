/*
 * Forwards each overridden BaseAdapter call unchanged to a wrapped adapter, so a subclass can
 * override only the calls it wants to alter while the rest behave as the wrapped adapter does. The
 * wrapped adapter must be set, by the one-argument constructor or by a subclass, before the list
 * calls any method, because every forwarding call dereferences it with !!.
 */
package il.co.calrivia.mcdonalds.custom_views.swipe_list_library

import android.database.DataSetObserver
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

open class DecoratorAdapter() : BaseAdapter() {
    /**
     * Stays null after the no-argument constructor; any forwarding call made while it is null
     * throws NullPointerException.
     */
    protected var mBaseAdapter: BaseAdapter? = null

    constructor(baseAdapter: BaseAdapter) : this() {
        this.mBaseAdapter = baseAdapter
    }

    /**
     * Gives callers direct access to the inner adapter, for methods this class does not forward.
     */
    val adapter: BaseAdapter?
        get() = mBaseAdapter


    override fun getCount(): Int {
        return mBaseAdapter!!.count
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return mBaseAdapter!!.getView(position, convertView, parent)
    }

    override fun getItem(position: Int): Any? {
        return mBaseAdapter!!.getItem(position)
    }

    override fun getItemId(position: Int): Long {
        return mBaseAdapter!!.getItemId(position)
    }

    override fun areAllItemsEnabled(): Boolean {
        return mBaseAdapter!!.areAllItemsEnabled()
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return mBaseAdapter!!.getDropDownView(position, convertView, parent)
    }

    override fun getItemViewType(position: Int): Int {
        return mBaseAdapter!!.getItemViewType(position)
    }

    override fun getViewTypeCount(): Int {
        return mBaseAdapter!!.viewTypeCount
    }

    override fun hasStableIds(): Boolean {
        return mBaseAdapter!!.hasStableIds()
    }

    override fun isEmpty(): Boolean {
        return mBaseAdapter!!.isEmpty
    }

    override fun isEnabled(position: Int): Boolean {
        return mBaseAdapter!!.isEnabled(position)
    }

    override fun notifyDataSetChanged() {
        mBaseAdapter!!.notifyDataSetChanged()
    }

    override fun notifyDataSetInvalidated() {
        mBaseAdapter!!.notifyDataSetInvalidated()
    }

    /**
     * Observers are registered on the wrapped adapter itself, so that adapter's own
     * notifyDataSetChanged calls reach the list holding this wrapper.
     */
    override fun registerDataSetObserver(observer: DataSetObserver) {
        mBaseAdapter!!.registerDataSetObserver(observer)
    }

    override fun unregisterDataSetObserver(observer: DataSetObserver) {
        mBaseAdapter!!.unregisterDataSetObserver(observer)
    }

}
