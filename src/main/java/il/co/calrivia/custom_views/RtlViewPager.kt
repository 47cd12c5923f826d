/*
 * In a right-to-left layout, setAdapter wraps the given adapter in a ReversingAdapter. That
 * wrapper turns each pager position p into count - 1 - p before it asks the inner adapter, so the
 * pager lays the pages out reversed. The current-item methods and the page-change listeners map
 * positions back the same way, and getAdapter hands out the inner adapter, so callers work only in
 * the adapter's positions. The direction is read when setAdapter runs. When the pager holds no
 * ReversingAdapter, every position passes through unchanged.
 */
package il.co.calrivia.custom_views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

/**
 * A ViewPager whose pages run from right to left in a right-to-left layout: page 0 is the
 * rightmost one. Callers see the adapter's own positions; the pager holds the adapter reversed.
 */
open class RtlViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {

    /**
     * Maps each caller's listener to the wrapper registered with ViewPager, so removal can find
     * that wrapper; adding the same listener again keeps only the newest wrapper here.
     */
    private val pageChangeListeners = HashMap<OnPageChangeListener, ReversingOnPageChangeListener>()

    private val isRtl: Boolean
        get() = context.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL

    /**
     * With a count of 5, position 0 gives 4 and 4 gives 0; without a ReversingAdapter the position
     * comes back as it is.
     */
    private fun reverse(position: Int): Int {
        val adapter = super.getAdapter() as? ReversingAdapter ?: return position
        return adapter.count - 1 - position
    }

    override fun setAdapter(adapter: PagerAdapter?) {
        super.setAdapter(if (adapter != null && isRtl) ReversingAdapter(adapter) else adapter)
        // Goes through the override below, so in a right-to-left layout adapter page 0, the
        // rightmost one, is shown first.
        setCurrentItem(0, false)
    }

    override fun getAdapter(): PagerAdapter? {
        val adapter = super.getAdapter()
        return if (adapter is ReversingAdapter) adapter.innerAdapter else adapter
    }

    override fun getCurrentItem(): Int = reverse(super.getCurrentItem())

    override fun setCurrentItem(item: Int) {
        super.setCurrentItem(reverse(item))
    }

    override fun setCurrentItem(item: Int, smoothScroll: Boolean) {
        super.setCurrentItem(reverse(item), smoothScroll)
    }

    override fun addOnPageChangeListener(listener: OnPageChangeListener) {
        val reversing = ReversingOnPageChangeListener(listener)
        pageChangeListeners[listener] = reversing
        super.addOnPageChangeListener(reversing)
    }

    override fun removeOnPageChangeListener(listener: OnPageChangeListener) {
        pageChangeListeners.remove(listener)?.let { super.removeOnPageChangeListener(it) }
    }

    override fun clearOnPageChangeListeners() {
        pageChangeListeners.clear()
        super.clearOnPageChangeListeners()
    }

    /**
     * Hands the pager's positions on in the adapter's order; while scrolling between two reversed
     * pages the left one of the pair is reported, as ViewPager does.
     */
    private inner class ReversingOnPageChangeListener(private val listener: OnPageChangeListener) :
        OnPageChangeListener {

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            if (super@RtlViewPager.getAdapter() !is ReversingAdapter || positionOffset == 0f) {
                listener.onPageScrolled(reverse(position), positionOffset, positionOffsetPixels)
            } else {
                // Mid-scroll, pager position p with offset f lies between adapter pages reverse(p)
                // and reverse(p) - 1; e.g. count 5, p 1 and f 0.25 are reported as page 2 with
                // offset 0.75 and the rest of the width in pixels.
                listener.onPageScrolled(reverse(position) - 1, 1f - positionOffset, width - positionOffsetPixels)
            }
        }

        override fun onPageSelected(position: Int) {
            listener.onPageSelected(reverse(position))
        }

        override fun onPageScrollStateChanged(state: Int) {
            listener.onPageScrollStateChanged(state)
        }
    }

    private class ReversingAdapter(adapter: PagerAdapter) : PagerAdapterWrapper(adapter) {

        private fun reverse(position: Int) = count - 1 - position

        override fun getPageTitle(position: Int): CharSequence? = super.getPageTitle(reverse(position))

        override fun getPageWidth(position: Int): Float = super.getPageWidth(reverse(position))

        override fun getItemPosition(obj: Any): Int {
            val position = super.getItemPosition(obj)
            // Negative results are PagerAdapter flags such as POSITION_NONE, not positions, so
            // they pass through unmapped.
            return if (position < 0) position else reverse(position)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any =
            super.instantiateItem(container, reverse(position))

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            super.destroyItem(container, reverse(position), obj)
        }

        override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
            super.setPrimaryItem(container, reverse(position), obj)
        }
    }
}
