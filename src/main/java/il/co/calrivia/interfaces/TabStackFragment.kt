/*
 * A container that pushes BaseFragment instances, with an optional PushFragmentOption, and pops
 * them.
 */
package il.co.calrivia.interfaces

import il.co.calrivia.base.PushFragmentOption
import il.co.calrivia.fragments.BaseFragment

interface TabStackFragment {

    fun pushFragment(fragment: BaseFragment, pushFragmentOption: PushFragmentOption?)
    fun popFragment()
}
