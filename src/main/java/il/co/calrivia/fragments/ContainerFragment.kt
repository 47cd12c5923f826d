/*
 * Hosts child fragments inside flFragment and tracks its own Stack of them, separate from the
 * child fragment manager's back stack. pushFragment can record the fragment, trim the stack and
 * then show it. popFragment drops the top entry and shows the new top. onBackPressed first lets
 * the top fragment consume the press and then pops or restores the stack's root.
 */
package il.co.calrivia.fragments

import android.view.View
import android.widget.FrameLayout
import il.co.calrivia.R
import il.co.calrivia.base.PushFragmentOption
import il.co.calrivia.utils.Translations
import java.util.Stack

class ContainerFragment : BaseFragment() {

	private val fragmentsStack = Stack<BaseFragment>()
	private var currentFragmentShowing: BaseFragment? = null
	override fun getContentResource(): Int {
			return R.layout.fragment_contianer;
		}
	private var flFragment: FrameLayout? = null

	override fun initViews(root: View?) {
		flFragment = root?.findViewById(R.id.flFragment);
	}

	override fun initTexts(translations: Translations?) {}
	override fun initListeners() {}
	fun pushFragment(fragment: BaseFragment, pushFragmentOption: PushFragmentOption) {

		// The push happens before the clear, so with both flags set, stack [A, B] becomes [A, B,
		// C] and is then trimmed to [A] while C is shown.
		if (pushFragmentOption.isShouldAddToBackStack) fragmentsStack.push(fragment)
		if (pushFragmentOption.isShouldClearFragmentsBackstack) {
			clearBackStackFragments()
		}
		if (pushFragmentOption.isShouldAnimate) replaceFragment(fragment, R.anim.slide_in_left, R.anim.slide_out_right) else replaceFragment(fragment, NO_ANIMATION, NO_ANIMATION)
	}

	private fun clearBackStackFragments() {
		// Only the bottom entry is kept; a stack of size 4 pops 3 times.
		if (fragmentsStack.size > 1) {
			for (i in fragmentsStack.size - 1 downTo 1) {//clear all except for first
				fragmentsStack.pop()
			}
		}
	}

	fun popFragment() {
		childFragmentManager.fragments.clear()
		// A stack with one entry is never popped, and nothing is shown again.
		if (fragmentsStack.size > 1) {
			fragmentsStack.pop()
			val lastFragment = fragmentsStack[fragmentsStack.size - 1]

			replaceFragment(lastFragment, R.anim.slide_in_right, R.anim.slide_out_left)
		}
	}

	private fun replaceFragment(nextFragment: BaseFragment, animationIn: Int, animationOut: Int) {
		val fragmentTransaction = childFragmentManager.beginTransaction()

		// Animations are set only when both resources are given.
		if (animationIn != NO_ANIMATION && animationOut != NO_ANIMATION) {
			fragmentTransaction.setCustomAnimations(
					animationIn, animationOut
			)
		}
		// Before initViews sets flFragment, nothing is committed and currentFragmentShowing stays
		// unchanged.
		flFragment?.let {
			fragmentTransaction.replace(
					it.id,
					nextFragment,
					nextFragment.javaClass.name
			)
			fragmentTransaction.commit()
			currentFragmentShowing = nextFragment
		}
	}

	override fun onBackPressed(): Boolean {
		if (!fragmentsStack.isEmpty()) {
			val result = getLastFragmentInStack().onBackPressed()

			return when {
				result -> result
				fragmentsStack.size > 1 -> {
					popFragment()
					true
				}
				(fragmentsStack.size == 1) && currentFragmentShowing != getLastFragmentInStack() -> {
					replaceFragment(fragmentsStack.peek(), NO_ANIMATION, NO_ANIMATION)
					true
				}
				else -> result
			}

		} else
			return super.onBackPressed()
	}


	private fun getLastFragmentInStack(): BaseFragment {
		// This returns the container itself when the stack is empty, although onBackPressed calls
		// it only when the stack is non-empty.
		return if (fragmentsStack.isNotEmpty()) fragmentsStack.lastElement() else this
	}
}
