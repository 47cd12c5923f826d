/*
 * Implements a row view for list adapters that inflates a layout and keeps a map from string keys
 * to child views, so adapters address views by key instead of by id. The constructor records the
 * owning adapter (array or expandable), inflates the layout and creates the map. It then calls the
 * adapter's initResources so the adapter can register keys through put. setItem stores the bound
 * object and calls back into the adapter's smartGetView or smartGetChildView, which fills the row
 * through the keyed setters.
 */
package il.co.calrivia.mcdonalds.adapters

import android.content.Context
import android.graphics.Bitmap
import android.text.Html
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

class SmartAdapterView : FrameLayout {
    fun getItem(): Any? {
        return item
    }

    val viewMap: HashMap<String, View>?
        get() = map

    private var context: Context? = null

    private var smartArrayAdpater: SmartArrayAdapter<*>? = null
    private var smartExpandableAdapter: SmartExpandableListAdapter<*>? = null
    private var map: HashMap<String, View>? = null
    private var item: Any? = null

    /**
     * The map must exist before initResources runs, because that call registers keys through put.
     */
    constructor(context: Context?, smartArrayAdapter: SmartArrayAdapter<*>, layoutResourceId: Int) : super(context!!) {
        this.context = context
        smartArrayAdpater = smartArrayAdapter
        FrameLayout.inflate(context, layoutResourceId, this)
        map = HashMap<String, View>()
        smartArrayAdapter.initResources(this)
    }

    constructor(context: Context?, smartExpandableListAdapter: SmartExpandableListAdapter<*>, layoutResourceId: Int) : super(context!!) {
        this.context = context
        this.smartExpandableAdapter = smartExpandableListAdapter
        FrameLayout.inflate(context, layoutResourceId, this)
        map = HashMap<String, View>()
        smartExpandableAdapter!!.initResources(this)
    }

    fun setItem(position: Int, obj: Any?) {
        item = obj
        // Only rows built with the array-adapter constructor have this field set; the expandable
        // constructor leaves it null.
        smartArrayAdpater!!.smartGetView(this, obj, position)
    }

    fun setItem(position: Int, obj: Any?, isExpanded: Boolean) {
        item = obj
        // The safe call means nothing is bound if this row belongs to an array adapter.
        smartExpandableAdapter?.smartGetView(this, obj, position, isExpanded)
    }

    fun setItem(groupPosition: Int, childPosition: Int, obj: Any?) {
        item = obj
        smartExpandableAdapter?.smartGetChildView(this, obj, groupPosition, childPosition)
    }

    /**
     * Searches this frame and its inflated children; an unknown id stores null. A repeated key
     * replaces the earlier view.
     */
    fun put(key: String, resourceId: Int) {
        val view = findViewById<View>(resourceId)
        map!![key] = view
    }

    /**
     * A missing key or a view that is not a TextView is silently ignored.
     */
    fun setText(key: String, text: String?) {
        val v = map!![key]
        if (v is TextView) {
            v.text = text
        }
    }

    fun getImageView(key: String): View? {
        // Returns null for an unregistered key; a registered view that is not an ImageView throws
        // ClassCastException.
        return map!![key] as ImageView?
    }

    fun setTextFromHtml(key: String, text: String?) {
        val v = map!![key]
        if (v is TextView) {
            v.text = Html.fromHtml(text)
        }
    }

    fun setTextColor(key: String, resourceId: Int) {
        val v = map!![key]
        if (v is TextView) {
            // Resolves the color resource through the context saved at construction.
            v.setTextColor(context!!.resources.getColor(resourceId))
        }
    }

    fun setImageResource(key: String, resourceId: Int) {
        val v = map!![key]
        if (v is ImageView) {
            v.setImageResource(resourceId)
        }
    }

    fun setImageBitmap(key: String, b: Bitmap?) {
        val v = map!![key]
        if (v is ImageView) {
            v.setImageBitmap(b)
        }
    }

    /**
     * Unlike the type-checked setters, this one requires the key to be registered.
     */
    fun setVisibility(key: String, visibility: Int) {
        val v = map!![key]
        v!!.visibility = visibility
    }

    fun setBackgroundResource(key: String, resourceId: Int) {
        val v = map!![key]
        v!!.setBackgroundResource(resourceId)
    }

    fun setGravity(key: String, gravity: Int) {
        val v = map!![key]
        if (v is TextView) {
            v.gravity = gravity
        }
    }

    fun getView(key: String): View? {
        return map!![key]
    }
}
