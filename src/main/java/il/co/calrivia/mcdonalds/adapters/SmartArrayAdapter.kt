/*
 * Extends ArrayAdapter so that rows are SmartAdapterViews and the data comes from the adapter's
 * own items list. getView reuses convertView or builds a new row, and building a row calls
 * initResources. setItem then calls the subclass's smartGetView. SwipeSmartArrayAdapter subclasses
 * also fill a background view for each row. Only the three-argument constructor sets the layout id
 * and context that getView uses.
 */
package il.co.calrivia.mcdonalds.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter

abstract class SmartArrayAdapter<T>(context: Context, resource: Int) : ArrayAdapter<T>(context, resource) {

    abstract fun initResources(rowView: SmartAdapterView)

    constructor(context: Context?, layoutResourceId: Int, items: List<T>?) : this(context!!, layoutResourceId) {
        setItems(items)
        this.layoutResourceId = layoutResourceId
        this.context = context
    }

    open fun getItems(): List<T>? {
        return items
    }

    open fun setItems(items: List<T>?) {
        this.items = items
    }

    private var items: List<T>? = null
    private var layoutResourceId = 0
    private var context: Context? = null
    abstract fun smartGetView(row: SmartAdapterView?, item: Any?, position: Int)

    /**
     * Assumes every recycled convertView came from this adapter, because it casts without a check.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var row: SmartAdapterView? = null

        if (convertView == null) {
            row = SmartAdapterView(context, this, layoutResourceId)
        } else {
            row = convertView as SmartAdapterView
        }


        row.setItem(position, getItems()!![position])

        // Swipe subclasses fill the background after the front row is bound, using the same item
        // and position.
        if (this is SwipeSmartArrayAdapter<*>) {
            (this as SwipeSmartArrayAdapter<T>).fillBackgroundView(row, (this as SwipeSmartArrayAdapter<T>).getItems()!![position]!!, position, parent)
        }

        return row
    }

    /**
     * Replaces the list reference without copying it and redraws.
     */
    // The rows come from items, not from ArrayAdapter's own list.
    override fun getCount(): Int = items?.size ?: 0

    /**
     * Throws if items is null, although getCount reports 0 in that case.
     */
    override fun getItem(position: Int): T = items!![position]

    fun setNewData(newData: MutableList<out T>?) {
        setItems(newData)
        notifyDataSetChanged()
    }

}
