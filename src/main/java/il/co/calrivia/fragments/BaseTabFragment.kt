/*
 * Tabbed screen built on a ViewPager and a RecyclerTabLayout from a shared layout. Push, pop and
 * back presses are passed to the ContainerFragment shown on the current page, so each tab keeps
 * its own navigation stack. When the current page is not a container, push and pop do nothing and
 * back falls through to BaseFragment.
 */
package il.co.calrivia.fragments

import android.view.View
import androidx.viewpager.widget.ViewPager
import il.co.calrivia.R
import il.co.calrivia.adapters.BaseFragmentStatePagerAdapter
import il.co.calrivia.base.PushFragmentOption
import il.co.calrivia.custom_views.RecyclerTabLayout
import il.co.calrivia.custom_views.RtlViewPager
import il.co.calrivia.interfaces.TabStackFragment

abstract class BaseTabFragment : BaseFragment(), TabStackFragment {

	protected var viewPager: ViewPager? = null
		private set
	protected var tabLayout: RecyclerTabLayout? = null
		private set
	private var vSeparator: View? = null

	override fun getContentResource(): Int = R.layout.fragment_base_tab_layout


	abstract fun initFragmentViews(view: View)

	override fun initViews(root: View?) {
		if (isViewInflated && root != null) {
			// This runs only on a fresh inflation; the cast throws if the viewPager view is not an
			// RtlViewPager.
			viewPager = root.findViewById<View>(R.id.viewPager) as RtlViewPager
			tabLayout = root.findViewById(R.id.tabsLayout)
			vSeparator = root.findViewById(R.id.vSeparator)
			// A limit of 1 keeps one page on each side of the current one alive.
			viewPager?.offscreenPageLimit = 1
			initFragmentViews(root)
		}
	}

	override fun pushFragment(fragment: BaseFragment, pushFragmentOption: PushFragmentOption?) {
		val containerFragment = containerFragment
		// A null option is replaced with a default PushFragmentOption.
		containerFragment?.pushFragment(fragment, pushFragmentOption ?: PushFragmentOption())
	}

	override fun popFragment() {
		val containerFragment = containerFragment
		containerFragment?.popFragment()
	}

	protected fun setSeparatorVisibility(isVisible: Boolean) {
		vSeparator?.visibility = if (isVisible) View.VISIBLE else View.GONE
	}

	private val containerFragment: ContainerFragment?
		get() {
			// The result is null when there is no pager, no adapter, or the current page is not a
			// ContainerFragment.
			val pager = viewPager ?: return null
			val adapter = pager.adapter as BaseFragmentStatePagerAdapter?
			val fragment = if (adapter != null) adapter.getFragmentAtPosition(pager.currentItem) as BaseFragment else null
			return fragment as? ContainerFragment
		}

	override fun onBackPressed(): Boolean {
		val fragmentContainer = containerFragment
		// With no container, the result is BaseFragment's false, meaning the press is not handled.
		return fragmentContainer?.onBackPressed() ?: super.onBackPressed()

	}

	override val isSupportedMultiFragment: Boolean
		get() = true

}
