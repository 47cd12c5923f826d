/*
 * Routes a tapped home-page sale by comparing its type value with each item type. Deep-link sales
 * go to the deep-link manager. Web-view sales open a content page fragment, and image sales open
 * an external browser. Item and group sales send a server request from inside the store menu
 * manager's order-dependent task. On success the request posts the returned cart to the current
 * order, then either shows a snackbar message or pushes the upsale item screen for the group.
 * Link-based sales with an empty link and unknown types do nothing.
 */
package il.co.calrivia.mcdonalds.viewmodels

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.data.HomePageSale
import il.co.calrivia.mcdonalds.fragments.ContentPageFragment
import il.co.calrivia.mcdonalds.server_requests.HomePageSaleServerRequest
import il.co.calrivia.mcdonalds.server_responses.GetContentPageResponse
import il.co.calrivia.mcdonalds.server_responses.HomePageSaleServerResponse

class MainFragmentViewModel : McViewModel() {

    /**
     * The type is a raw value matched against each enum entry's type field, so a value that
     * matches no entry falls into the empty else branch.
     */
    fun onHomePageSaleSelected(sale: HomePageSale) {
        when (sale.type) {
            HomePageSale.ItemType.DEEP_LINK.type -> {
                if (sale.link.isNotEmpty()) {
                    app().deeplinkManager.attemptHandleDeepLink(sale.link)
                }
            }
            HomePageSale.ItemType.WEB_VIEW.type -> {
                if (sale.link.isNotEmpty()) {
                    openHomePageSaleInWebView(sale.link)
                }
            }
            // Group and regular items take the same path, and the server response kind decides
            // what happens after it.
            HomePageSale.ItemType.ITEM_GROUP.type -> handleHomePageSaleClicked(sale)
            HomePageSale.ItemType.REGULAR_ITEM.type -> handleHomePageSaleClicked(sale)
            HomePageSale.ItemType.IMAGE.type -> {
                if (sale.link.isNotEmpty()) {
                    openBrowserView(sale.link)
                }
            }
            else -> {
            }
        }
    }

    private fun handleHomePageSaleClicked(item: HomePageSale) {
        // The request is sent only when the store menu manager runs this lambda, so its timing
        // depends on that manager.
        app().storeMenuManager.startOrderDependentTask {
            sendAddHomePageSaleServerRequest(item)
        }
    }

    private fun sendAddHomePageSaleServerRequest(sale: HomePageSale) {
        val request = HomePageSaleServerRequest(
            sale,
            object :
                OnServerRequestDoneListener<HomePageSaleServerRequest, HomePageSaleServerResponse> {

                override fun onSuccess(
                    requestName: String,
                    baseServerRequest: HomePageSaleServerRequest,
                    baseResponse: HomePageSaleServerResponse
                ) {
                    super.onSuccess(requestName, baseServerRequest, baseResponse)
                    // The cart is posted before the branch, so both response kinds update it, and
                    // postValue lets this run off the main thread.
                    app().orderManager.currentOrder.cart.postValue(baseResponse.cart)

                    when (baseResponse) {
                        is HomePageSaleServerResponse.ItemSaleResponse -> {
                            app().currentActivity?.let {
                                // A null message shows as empty text, and nothing is shown if
                                // there is no current activity.
                                it.showTopSnackBar(baseResponse.message ?: "")
                            }
                        }
                        is HomePageSaleServerResponse.GroupItemSaleResponse -> {
                            baseResponse.groupStr?.let {
                                app().storeMenuManager.pushItemFragmentByGroupStringUpsale(
                                    it,
                                    baseResponse.menuTitle
                                )
                                // The banner flag is set only when a group string came back and
                                // the upsale screen was pushed.
                                app().orderManager.currentOrder.comeFromBanner = true
                            }
                        }
                    }
                }
            }
        )
        app().requestManager.addToRequestQueue(request)
    }

    private fun openHomePageSaleInWebView(url: String) {
        // A response object is built locally with only the url set, so the content page fragment
        // can show any sale link.
        val response = GetContentPageResponse()
        response.url = url
        val contentPageFrag = ContentPageFragment(response)
        app().currentActivity?.let {
            it.pushFragment(contentPageFrag)
        }
    }

    fun openBrowserView(link: String) {
        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        try {
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
            // application context, not from an activity.
            browserIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            app().startActivity(browserIntent)
        } catch (e: ActivityNotFoundException) {
            // If no installed app can open the link, the error is only printed.
            e.printStackTrace()
        }
    }
}
