/*
 * Shows an upsale offer with an image and yes/no buttons, for an upsale set through the
 * one-argument constructor. Yes dismisses the dialog and queues a set-upsale server request. A
 * type "1" response hands its cart to the OnUpsaleAdded listener. Any other type switches to the
 * tray tab and may push an item fragment for the returned group string, registering a one-shot
 * completion callback on StoreMenuManager. Cancelling and tapping Yes both clear the current
 * order's shouldShowUpSales flag, while No only reports analytics and calls onUpsaleDeclined.
 */
package il.co.calrivia.mcdonalds.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import il.co.calrivia.dialog_fragments.BaseDialogFragment
import il.co.calrivia.interfaces.ITranslations
import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.activities.UnifiedMcActivity
import il.co.calrivia.mcdonalds.analytics.AnalyticsManager
import il.co.calrivia.mcdonalds.analytics.GoogleAnalyticsManager
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.data.Cart
import il.co.calrivia.mcdonalds.data.Upsale
import il.co.calrivia.mcdonalds.managers.StoreMenuManager
import il.co.calrivia.mcdonalds.server_request_data.SetUpsaleRequestData
import il.co.calrivia.mcdonalds.server_requests.SetUpsaleServerRequest
import il.co.calrivia.mcdonalds.server_responses.SetUpsaleResponse
import il.co.calrivia.server_requests.RequestOptions
import il.co.calrivia.server_responses.BaseServerRequestResponse
import il.co.calrivia.utils.images_fetcher.ImageUtils
import il.co.calrivia.widgets.InManageTextView

class UpsaleDialog : BaseDialogFragment {
    var ivUpsaleImage: ImageView? = null
    var btnNo: InManageTextView? = null
    var btnYes: InManageTextView? = null
    /**
     * Source of the image URL and of the id sent to the server; while null, no image loads and Yes
     * sends no request.
     */
    var upsale: Upsale? = null
    var onUpsaleAdded: OnUpsaleAdded? = null

    constructor() : super()

    constructor(upsale: Upsale) : this() {
        this.upsale = upsale
    }

    /**
     * A transparent window background and zero decor padding leave only the layout's own drawing
     * visible; the window spans the full width and wraps its content's height.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        val window = dialog.window
        if (window != null) {
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.decorView.setPadding(0, 0, 0, 0)
            window.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }

        return dialog
    }

    override fun initViews(rootView: View?) {
        if (rootView == null) return
        ivUpsaleImage = rootView.findViewById(R.id.ivUpsaleImage)
        btnNo = rootView.findViewById(R.id.btnNo)
        btnYes = rootView.findViewById(R.id.btnYes)
    }

    override fun initTexts(translations: ITranslations?) {
        if (translations == null) return

        btnNo?.text = translations.getTranslation("mobile_popup_no_thanks")
        btnYes?.text = translations.getTranslation("mobile_popup_yes_add_tray")

        // The image loads only when both upsale and its imageUrl are non-null.
        upsale?.imageUrl?.let { ImageUtils.loadImage(it, ivUpsaleImage) }
    }

    override fun initListeners() {
        // The dialog is dismissed before the request is queued, so the response callbacks run
        // after the dialog is gone.
        btnYes?.setOnClickListener { view ->
            dismissAllowingStateLoss()
            addUpsaleToCart()
            McApplication.getApp().orderManager.currentOrder.shouldShowUpSales = false

            upsale?.let { reportUpasleAddToGA(it) }
            reportAnalytics(isAdd = true)
        }

        // Unlike Yes, this neither dismisses the dialog nor clears shouldShowUpSales here.
        btnNo?.setOnClickListener { view ->
            reportAnalytics(isAdd = false)
            onUpsaleAdded?.onUpsaleDeclined()
        }
    }

    private fun addUpsaleToCart() {
        // request is null when upsale or its id is null, and nothing is then queued.
        val request = upsale?.id?.let {
            var setupsaleRequestData = SetUpsaleRequestData(false, it)
            var requestOptions = RequestOptions(true, false, false)
            var setUpsaleServerRequest =
                SetUpsaleServerRequest(setupsaleRequestData, requestOptions,
                    object :OnServerRequestDoneListener<SetUpsaleServerRequest, SetUpsaleResponse>{
                        override fun onSuccess(
                            requestName: String,
                            baseServerRequest: SetUpsaleServerRequest,
                            baseResponse: SetUpsaleResponse
                        ) {
                            // Only type "1" with a non-null cart reaches onUpsaleAdded; type "1"
                            // with a null cart does nothing.
                            if (baseResponse.type == "1") {
                                val cart: Cart? = baseResponse.cart
                                if (cart != null) {
                                    onUpsaleAdded?.onUpsaleAdded(cart)
                                }
                            }
                            else {
                                // For any other type the tray tab is selected first, even when
                                // paramMap or groupStr turns out to be null and no fragment is
                                // pushed.
                                var paramMap: Map<String, Any?>? = baseResponse.paramMap
                                var menu: UnifiedMcActivity? = McApplication.getApp().mainActivity

                                if(menu != null)
                                    menu.onMyTrayTabSelected();

                                if (paramMap != null) {
                                    val groupStr = baseResponse.groupStr
                                    if (groupStr != null) {
                                        McApplication.getApp().storeMenuManager
                                            .pushItemFragmentByGroupStringUpsale(
                                                groupStr,
                                                baseResponse.menuTitle
                                            )
                                        // The callback runs only after an item fragment was
                                        // pushed. When the flow completes, it pops the current
                                        // fragment, reselects the tray tab and then sets itself to
                                        // null, so it fires for this flow only. Any exception from
                                        // popFragment is swallowed, so the tray tab is still
                                        // selected.
                                        McApplication.getApp().storeMenuManager
                                            .onUpsaleCompletionListener = object : StoreMenuManager.OnUpsaleCompletionListener {
                                                override fun onUpsaleFlowComplete(wasItemAdded: Boolean) {
                                                    try {
                                                        var activity = app().currentActivity;
                                                        if(activity != null)
                                                            activity.popFragment();
                                                    }catch (ex:java.lang.Exception){

                                                    }
                                                    McApplication.getApp().mainActivity?.onMyTrayTabSelected();
                                                    McApplication.getApp().storeMenuManager.onUpsaleCompletionListener = null
                                                }
                                            }
                                    }
                                }
                            }
                        }

                        // Failures get no handling; the dialog is already dismissed and no
                        // listener is called.
                        override fun onFailure(
                            requestName: String,
                            baseServerRequest: SetUpsaleServerRequest,
                            serverRequestFailure: BaseServerRequestResponse.ServerRequestFailureResponse
                        ) {
                        }
                    })
            setUpsaleServerRequest
        }

        if (request != null) {
            app().requestManager.addToRequestQueue(request)
        }
    }

    /**
     * Sends a Google Analytics event in the "My Tray" category whose label is the upsale title
     * prefixed with "(upsale) ".
     */
    private fun reportUpasleAddToGA(upsale: Upsale) {
        val reporter = GoogleAnalyticsManager()
        reporter.reportEvent("My Tray", "Order_Tray2Pay", "UpSale_Yes", "(upsale) " + upsale.title)
    }

    /**
     * isAdd is true from the Yes button and false from No, sent as is_add_dessert on the
     * add_dessert event.
     */
    private fun reportAnalytics(isAdd: Boolean) {
        val bundle = Bundle()

        bundle.putBoolean("is_add_dessert", isAdd)
        AnalyticsManager.getInstance().sendEventToAnalytics("add_dessert", bundle, null, null)
    }

    override fun getContentResource(): Int {
        return R.layout.dialog_upsale
    }

    /**
     * A cancel, such as a back press, clears the flag just as Yes does, before the base class
     * handles the cancel.
     */
    override fun onCancel(dialog: DialogInterface) {
        McApplication.getApp().orderManager.currentOrder.shouldShowUpSales = false
        super.onCancel(dialog)
    }

    /**
     * Callbacks to the host: onUpsaleAdded receives the cart from a type "1" response, and
     * onUpsaleDeclined is called from the No button.
     */
    interface OnUpsaleAdded {
        fun onUpsaleAdded(cart: Cart)

        fun onUpsaleDeclined()
    }
}
