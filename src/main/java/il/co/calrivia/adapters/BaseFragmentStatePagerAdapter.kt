package il.co.calrivia.adapters

import android.text.Html
import android.util.SparseArray
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import il.co.calrivia.fragments.BaseFragment

/**
 * Base class for ViewPager adapter of fragments created from [BaseFragment] class
 */
abstract class BaseFragmentStatePagerAdapter
/**
 * Constructor for the adapter
 * @param fm - FragmentManager to work with
 * @param tabsTitle - String array of tabs titles in human understandable language
 */
(fm: FragmentManager, private val tabsTitle: Array<String>) : FragmentStatePagerAdapter(fm) {
    private val registeredFragments = SparseArray<Fragment>()
    private var isNotifyDataSetChanged: Boolean = false

    override fun getItemPosition(`object`: Any): Int {
        // The flag is cleared on the first query, so after a reset only the first page asked gets
        // POSITION_NONE and is recreated; the others stay.
        val pos = if (isNotifyDataSetChanged) POSITION_NONE else POSITION_UNCHANGED
        isNotifyDataSetChanged = false
        return pos
    }

    /**
     * Creates the fragment for the position and keeps a reference to it.
     */
    override fun getItem(position: Int): Fragment {
        val fragment = createBaseFragment(position)
        // A page is only registered once the pager asks for it, so pages never created are absent
        // from the array.
        registeredFragments.append(position, fragment)
        return fragment
    }

    override fun getCount(): Int {
        return tabsTitle.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // Out-of-range positions, including -1, get an empty title instead of throwing; titles are
        // parsed as HTML, so markup in them is rendered.
        return if (tabsTitle.size > position && position != -1) Html.fromHtml(tabsTitle[position]) else ""
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        super.destroyItem(container, position, `object`)
        // The reference is dropped when the page is destroyed, so getFragmentAtPosition returns
        // null for pages no longer held by the pager.
        registeredFragments.remove(position)
        notifyDataSetChanged()
    }

    /**
     * Return the current Fragment given a position.
     *
     * @param position - The position of the requested Fragment in the fragment page viewPager
     * @return the registered Fragment, or null if there is none
     */
    fun getFragmentAtPosition(position: Int): Fragment? {
        // The bound is the position range of the adapter; positions without a held page return null.
        return if (position < count && position >= 0) registeredFragments.get(position) else null
    }

    /**
     * Creates the fragment shown at the given position.
     * @param position - position of the requested fragment in ViewPager
     */
    protected abstract fun createBaseFragment(position: Int): BaseFragment
}
