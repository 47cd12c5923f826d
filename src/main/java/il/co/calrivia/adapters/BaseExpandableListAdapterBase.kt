/*
 * Backs an expandable list with one mutable list of items, where each entry feeds both a group row
 * and the child rows under it. Rows are inflated from the two layout ids only when no recycled
 * view is passed in, and are then handed to the subclass fill hooks. The row methods change the
 * shared list and then refresh the list view.
 */
package il.co.calrivia.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter

import il.co.calrivia.base.BaseApplication

/**
 * her adapter totaly generic like ArrayAddapter but support expendable item list view
 */
abstract class BaseExpandableListAdapterBase<T>(protected var groupViewLayoutResourceId: Int, protected var childViewLayoutResourceId: Int, var items: MutableList<T>) : BaseExpandableListAdapter() {

    /**
     * Resolved once, at construction, through app().
     */
    protected var layoutInflater: LayoutInflater = app().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    abstract fun fillGroupView(view: View, item: T, position: Int, isExpanded: Boolean)

    abstract fun fillChildView(view: View, item: T, position: Int, groupPosition: Int, isLastChild: Boolean, parent: ViewGroup)

    override fun getGroup(groupPosition: Int): T? {
        return items[groupPosition]
    }

    override fun getGroupCount(): Int {
        return items.size
    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {

        var v = convertView
        if (v == null) {
            v = layoutInflater.inflate(groupViewLayoutResourceId, parent, false)
        }

        //TODO: NULL SAFE
        fillGroupView(v!!, items[groupPosition], groupPosition, isExpanded)

        return v
    }

    /**
     * The child hook receives the group's item, not a separate child item, so the subclass picks
     * the child data with childPosition.
     */
    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {

        var v = convertView
        if (v == null) {
            v = layoutInflater.inflate(childViewLayoutResourceId, null)
        }

        //TODO: NULL SAFE
        fillChildView(v!!, items[groupPosition], childPosition, groupPosition, isLastChild, parent)

        return v
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    /**
     * The slot is found by equality, so the stored element that equals item is replaced by this
     * instance. If nothing matches, the list is unchanged but is still refreshed.
     */
    fun updateRow(item: T) {

        val position = items.indexOf(item)
        if (position != -1) {
            items[position] = item
        }

        notifyDataSetChanged()
    }

    fun addRow(item: T) {
        items.add(item)
        notifyDataSetChanged()
    }

    fun removeRow(item: T) {
        items.remove(item)
        notifyDataSetChanged()
    }

    fun app(): BaseApplication {
        return BaseApplication.app
    }
}
