/*
 * A PagerAdapter that wraps another adapter and forwards each overridden call to it. Subclasses
 * can extend this open class and override only the calls they want to change. Data-set observers
 * are registered on the inner adapter instead of on the wrapper itself.
 */
package il.co.calrivia.custom_views

import android.database.DataSetObserver
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

/**
 * Count, item creation, titles and saved state all come from innerAdapter, so the wrapper adds no
 * pages of its own.
 */
open class PagerAdapterWrapper(val innerAdapter: PagerAdapter) : PagerAdapter() {
    override fun getCount(): Int {
        return innerAdapter.count
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return innerAdapter.isViewFromObject(view, obj)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return innerAdapter.getPageTitle(position)
    }

    override fun getPageWidth(position: Int): Float {
        return innerAdapter.getPageWidth(position)
    }

    override fun getItemPosition(obj: Any): Int {
        return innerAdapter.getItemPosition(obj)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        return innerAdapter.instantiateItem(container, position)
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        innerAdapter.destroyItem(container, position, obj)
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        innerAdapter.setPrimaryItem(container, position, obj)
    }

    /**
     * Forwards to the inner adapter and calls super. Observers registered through this
     * wrapper sit on innerAdapter, so they are notified; super tells the ViewPager holding the wrapper.
     */
    override fun notifyDataSetChanged() {
        innerAdapter.notifyDataSetChanged()
        super.notifyDataSetChanged()
    }

    /**
     * Observers attach to innerAdapter, so notifyDataSetChanged on the inner adapter alone still
     * reaches them.
     */
    override fun registerDataSetObserver(observer: DataSetObserver) {
        innerAdapter.registerDataSetObserver(observer)
    }

    override fun unregisterDataSetObserver(observer: DataSetObserver) {
        innerAdapter.unregisterDataSetObserver(observer)
    }

    override fun saveState(): Parcelable? {
        return innerAdapter.saveState()
    }

    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {
        innerAdapter.restoreState(state, loader)
    }

    override fun startUpdate(container: ViewGroup) {
        innerAdapter.startUpdate(container)
    }

    override fun finishUpdate(container: ViewGroup) {
        innerAdapter.finishUpdate(container)
    }
}
