package il.co.calrivia.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

import il.co.calrivia.base.BaseApplication

/**
 * Base class adapter for ViewPager that contains views of the items,
 * The BasePagerAdapter constructor gets the base application, items list and the currently layout resources.
 *
 * @param <T> Any generic items that are displayed in the view pager.
 */
abstract class BasePagerAdapter<T>(protected val baseApplication: BaseApplication, private val itemsList: List<T>, private val layoutResourcesArr: Int) : PagerAdapter() {
    private val inflater: LayoutInflater = LayoutInflater.from(baseApplication)

    /**
     * Bind the items to the views
     * @param item - Current item to display
     * @param position - Position of the item in context to the adapter
     * @param v - View in page at specificPosition
     */
    protected abstract fun fillView(item: T, position: Int, v: View)

    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        // A new view is inflated for every page; nothing is recycled between pages.
        val view = inflater.inflate(layoutResourcesArr, container, false)
        fillView(itemsList[position], position, view)

        // The view is added before it is returned, and isViewFromObject matches by identity, so
        // the returned key must be this same view.
        container.addView(view)

        return view
    }

    override fun getCount(): Int {
        return itemsList.size
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // The key is always the page view returned by instantiateItem, so the cast holds.
        container.removeView(`object` as View)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

}
