/*
 * Holds a deep link captured at startup and decides which URLs are passed to handleDeepLink, which
 * returns false here and is open for subclasses to override. A URL counts as a deep link when it
 * contains the app's scheme string resource. Instances come from the SingletonHolder companion.
 */
package il.co.calrivia.managers

import android.os.Bundle
import il.co.calrivia.R
import il.co.calrivia.base.PushFragmentOption
import il.co.calrivia.singleton_holders.SingletonHolder

open class BaseDeepLinkManager : BaseManager() {
    companion object : SingletonHolder<BaseDeepLinkManager>({ BaseDeepLinkManager() }) {
        const val ACTION_PAGE_ID = "id"
        const val ACTION_PAGE = "page"

        val TAGS_ARRAY =
            arrayOf("action", "status", ACTION_PAGE, ACTION_PAGE_ID)
    }

    private var startupDeepLink: String? = null

    fun setStartupDeepLink(startupDeepLink: String?) {
        this.startupDeepLink = startupDeepLink
    }

    /**
     * A null link is stored as an empty string, so hasStartupDeeplink stays false until a
     * non-empty link is set.
     */
    fun getStartupDeepLink(): String {
        if (startupDeepLink == null)
            startupDeepLink = ""

        return startupDeepLink ?: ""
    }

    fun startDeepLinkWithStartupDeepLink(): Boolean {
        return handleDeepLink(getStartupDeepLink(), getPushFragmentOption(false))
    }

    open fun handleDeepLink(deeplinkUrl: String?, pushFragmentOption: PushFragmentOption? = null): Boolean {
        return false
    }


    fun isDeepLink(deeplinkUrl: String?) =
        deeplinkUrl?.contains(app().resources.getString(R.string.scheme)) ?: false


    fun hasStartupDeeplink() = !getStartupDeepLink().isNullOrEmpty()


    fun getPushFragmentOption(animate: Boolean): PushFragmentOption {
        val pushFragmentOption = PushFragmentOption()
        pushFragmentOption.isShouldForceFragment = true
        pushFragmentOption.isShouldAnimate = animate

        return pushFragmentOption
    }


    fun handleUrl(deeplinkUrl: String?, bundle: Bundle?): Boolean {
        return if (isDeepLink(deeplinkUrl)) {
            handleDeepLink(deeplinkUrl, getPushFragmentOption(true))
        } else false
    }

    /**
     * Returns true without handling when the URL is not a deep link and the option asks for URL
     * checking; otherwise handleDeepLink decides, even for a non-deep-link URL when
     * isShouldCheckUrl is false.
     */
    @JvmOverloads
    fun handleUrl(url: String?, pushFragmentOption: PushFragmentOption = PushFragmentOption()) =
        if (!isDeepLink(url) && pushFragmentOption.isShouldCheckUrl) {
            true
        }else handleDeepLink(url, pushFragmentOption)

    override fun reset() {
        resetInstance()
        super.reset()
    }
}
