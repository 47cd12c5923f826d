/*
 * Mutable set of flags for pushing a fragment, each with a default. Animating, adding to the back
 * stack and checking the URL are on; clearing the back stack, forcing and startup deep link are
 * off; there is no Bundle, and both animation ids are -1. Each constructor sets only its own
 * arguments, and callers can change any property afterwards.
 */
package il.co.calrivia.base

import android.os.Bundle

class PushFragmentOption {
    var isShouldAnimate = true
    var isShouldAddToBackStack = true
    var animationIn = -1
    var animationOut = -1
    var isShouldCheckUrl = true
    var isStartupDeepLink = false
    var isShouldClearFragmentsBackstack = false
    var bundle: Bundle? = null
    var isShouldForceFragment = false

    @JvmOverloads
    constructor()

    @JvmOverloads
    constructor(isStartupDeepLink: Boolean) {
        this.isStartupDeepLink = isStartupDeepLink
    }

    @JvmOverloads
    constructor(shouldAnimate: Boolean, shouldAddToBackStack: Boolean, shouldClearFragmentsBackstack: Boolean) {
        isShouldAnimate = shouldAnimate
        isShouldAddToBackStack = shouldAddToBackStack
        isShouldClearFragmentsBackstack = shouldClearFragmentsBackstack
    }

    @JvmOverloads
    constructor(shouldAnimate: Boolean, shouldAddToBackStack: Boolean, shouldClearFragmentsBackstack: Boolean, shouldForceFragment: Boolean) {
        isShouldAnimate = shouldAnimate
        isShouldAddToBackStack = shouldAddToBackStack
        isShouldClearFragmentsBackstack = shouldClearFragmentsBackstack
        isShouldForceFragment = shouldForceFragment
    }
}
