/*
 * Feeds an expandable list in which both groups and children are SmartAdapterViews, built from
 * separate parent and child layouts over one items list. getGroupView and getChildView reuse
 * convertView or build a new row, call setItem, which runs smartGetView or smartGetChildView, and
 * then tile any dots background. ExpandableSwipeListAdapter subclasses also fill a background view
 * for groups when a parent is given. setNewData swaps the list reference and notifies the view.
 */
package il.co.calrivia.mcdonalds.adapters

import android.content.Context
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import il.co.calrivia.mcdonalds.R

/**
 * Each group has exactly one child, and that child is items[groupPosition], the group's own
 * item.
 */
abstract class SmartExpandableListAdapter<T>(context: Context?, parentLayoutResourceId: Int, childLayoutResourceId: Int, items: List<T>?) : BaseExpandableListAdapter() {

    abstract fun initResources(rowView: SmartAdapterView)

    protected fun getItems(): List<T>? {
        return items
    }

    protected fun getParentResourceLayout(): Int {
        return parentLayoutResourceId
    }

    protected fun getChildResourceLayout(): Int {
        return childLayoutResourceId
    }

    private var childLayoutResourceId: Int = 0
    private var parentLayoutResourceId: Int = 0
    private var items: List<T>? = items
    private var context: Context? = null

    abstract fun smartGetView(row: SmartAdapterView?, item: Any?, groupPosition: Int, isExpanded: Boolean)

    abstract fun smartGetChildView(row: SmartAdapterView?, item: Any?, groupPosition: Int, childPosition: Int)

    /**
     * Runs after the property initializers declared above it, so these assignments replace their
     * zero and null defaults.
     */
    init {

        this.context = context
        this.parentLayoutResourceId = parentLayoutResourceId
        this.childLayoutResourceId = childLayoutResourceId

    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {

        val row: SmartAdapterView = if (convertView == null) {
            SmartAdapterView(context, this, getParentResourceLayout())
        } else {
            convertView as SmartAdapterView
        }

        // Passes isExpanded so that the subclass can draw the open and closed states differently.
        row.setItem(groupPosition, items!![groupPosition], isExpanded)

        if (this is ExpandableSwipeListAdapter<*>) {
            // The background fill needs a parent, so a null parent skips it.
            if (parent != null) {
                (this as ExpandableSwipeListAdapter<T>).fillBackgroundView(row, items!![groupPosition], groupPosition, parent)
            }
        }

        setDotsRepeatMode(row)

        return row
    }

    /**
     * Looks for a view with id dots in either row layout; rows without that view or without a
     * bitmap background are left unchanged.
     */
    private fun setDotsRepeatMode(row: SmartAdapterView) {
        val dotsV = row.findViewById<View>(R.id.dots)
        if (dotsV != null) {
            val bgDrawable = dotsV.background
            if (bgDrawable != null && bgDrawable is BitmapDrawable) {
                val bmpDrawable = bgDrawable
                // mutate gives this drawable its own state, so the tile mode does not change other
                // drawables loaded from the same resource.
                bmpDrawable.mutate()
                bmpDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
            }
        }
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View {

        var row: SmartAdapterView? = null
        if (convertView == null) {
            row = SmartAdapterView(context, this, getChildResourceLayout())
        } else {
            row = convertView as SmartAdapterView
        }

        row.setItem(groupPosition, childPosition, getChild(groupPosition, childPosition))

        setDotsRepeatMode(row)

        return row
    }

    /**
     * Every child reports id 0; hasStableIds returns false, so these ids are not treated as
     * stable.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return 0
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return 1
    }

    override fun getGroup(groupPosition: Int): Any? {
        return items!![groupPosition]
    }

    override fun getGroupCount(): Int {
        return items!!.size
    }

    /**
     * Group ids are just positions, so they change when the list is replaced.
     */
    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any? {
        // Indexes by groupPosition; with one child per group the child is the group's own
        // item.
        return items!![groupPosition]
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    /**
     * Reports every child as not selectable.
     */
    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return false
    }

    /**
     * Keeps the caller's list reference; a null list makes getGroupCount throw on the next redraw.
     */
    fun setNewData(newData: List<T>?) {
        items = newData
        notifyDataSetChanged()
    }

}
