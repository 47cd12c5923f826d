/*
 * Wraps a BaseExpandableListAdapter and passes group and child counts, items, IDs, views and
 * observer calls straight through to it. Two answers are fixed here instead: hasStableIds is
 * always false and isChildSelectable is always true, whatever the wrapped adapter reports. The
 * wrapped adapter must be set before use, because each forwarded call dereferences it with !!.
 */
package il.co.calrivia.mcdonalds.custom_views.swipe_list_library

import android.database.DataSetObserver
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import il.co.calrivia.mcdonalds.adapters.ExpandableSwipeListAdapter

open class DecoratorExpandableAdapter() : BaseExpandableListAdapter() {

    /**
     * Stays null after the no-argument constructor until a subclass assigns it.
     */
    protected var mBaseAdapter: BaseExpandableListAdapter? = null

    /**
     * The cast keeps only the BaseExpandableListAdapter view of the argument, so methods specific
     * to ExpandableSwipeListAdapter are not reached through this wrapper.
     */
    constructor(adapter: ExpandableSwipeListAdapter<*>) : this() {
        mBaseAdapter = adapter as BaseExpandableListAdapter
    }

    val adapter: BaseExpandableListAdapter?
        get() = mBaseAdapter


    override fun getGroupCount(): Int {
        return mBaseAdapter!!.groupCount
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return mBaseAdapter!!.getChildrenCount(groupPosition)
    }

    override fun getGroup(groupPosition: Int): Any? {
        return mBaseAdapter!!.getGroup(groupPosition)
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any? {
        return mBaseAdapter!!.getChild(groupPosition, childPosition)
    }

    override fun getGroupId(groupPosition: Int): Long {
        return mBaseAdapter!!.getGroupId(groupPosition)
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return mBaseAdapter!!.getChildId(groupPosition, childPosition)
    }

    /**
     * Answers without consulting the wrapped adapter, so a list reading this sees unstable IDs
     * even if the wrapped adapter reports stable ones.
     */
    override fun hasStableIds(): Boolean {
        return false
    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
        return mBaseAdapter!!.getGroupView(groupPosition, isExpanded, convertView, parent)
    }

    override fun getChildView(groupPosition: Int, childPosition: Int,
                              isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
        return mBaseAdapter!!.getChildView(groupPosition, childPosition, isLastChild, convertView, parent)
    }

    /**
     * Returns true for every group and child position, again without consulting the wrapped
     * adapter.
     */
    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    override fun notifyDataSetChanged() {
        mBaseAdapter!!.notifyDataSetChanged()
    }

    override fun notifyDataSetInvalidated() {
        mBaseAdapter!!.notifyDataSetInvalidated()
    }

    /**
     * Registration goes to the wrapped adapter, so its own change notifications reach observers
     * attached through this wrapper.
     */
    override fun registerDataSetObserver(observer: DataSetObserver) {
        mBaseAdapter!!.registerDataSetObserver(observer)
    }

    override fun unregisterDataSetObserver(observer: DataSetObserver) {
        mBaseAdapter!!.unregisterDataSetObserver(observer)
    }


}
