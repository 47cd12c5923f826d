package il.co.calrivia.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import il.co.calrivia.base.BaseApplication

/**
 * abstract class that must constructor contains the initially collection
 * and the resources layout to item
 * @param <T> type of the items in the list
 */
abstract class BaseListAdapter<T>(private val resource: Int, private val dataList: List<T>) : BaseAdapter() {

    /**
     * Returns the count of all data in the list
     * @return - the size of the data list
     */
    override fun getCount(): Int {
        return dataList.size
    }

    /***
     * Get a data item associated with the specified position in the data set.
     * return null if the position is out of index
     */
    override fun getItem(position: Int): T? {
        // Out-of-range positions return null rather than throwing, and getView then leaves the row
        // unfilled.
        return if (position >= 0 && position <= dataList.lastIndex) dataList[position] else null
    }

    /**
     * Get the row id associated with the specified position in the list.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        if (convertView == null) {
            // Inflating with the application context and no parent means the row root's layout
            // params are not applied.
            convertView = View.inflate(BaseApplication.app, resource, null)
        }
        val item = getItem(position)
        if (item != null) {
            fillView(item, position, convertView)
        }
        return convertView!!

    }

    protected abstract fun fillView(item: T, position: Int, v: View)
}
