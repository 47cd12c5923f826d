/*
 * Exposes an optional HttpCookie list and an optional base host URL.
 */
package il.co.calrivia.interfaces

import java.net.HttpCookie

interface IWebView {

    val cocCookieList: List<HttpCookie>?

    val baseHostUrl: String?
}
