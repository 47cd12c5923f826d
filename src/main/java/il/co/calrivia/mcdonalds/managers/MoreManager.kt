/*
 * Opens the screens reached from the app's "More" menu: the content-page list, single content
 * pages, the About screen and the FAQ list, plus a dialog that sends the user to app settings when
 * camera permission is missing. The list and About screens are pushed straight onto the current
 * activity. Content pages and FAQs are first fetched by queuing a server request, and the screen
 * is pushed only from the success callback. Every push and launch goes through
 * app().currentActivity, so nothing happens when no activity is current.
 */
package il.co.calrivia.mcdonalds.managers

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import il.co.calrivia.base.PushFragmentOption
import il.co.calrivia.interfaces.OnServerRequestDoneListener
import il.co.calrivia.mcdonalds.fragments.AboutFragment
import il.co.calrivia.mcdonalds.fragments.ContentPageFragment
import il.co.calrivia.mcdonalds.fragments.FaqsFragment
import il.co.calrivia.mcdonalds.fragments.MoreFragment
import il.co.calrivia.mcdonalds.server_requests.GetContentPageRequest
import il.co.calrivia.mcdonalds.server_requests.GetFaqsRequest
import il.co.calrivia.mcdonalds.server_responses.GetContentPageResponse
import il.co.calrivia.mcdonalds.server_responses.GetFaqsResponse
import il.co.calrivia.server_responses.BaseServerRequestResponse
import il.co.calrivia.singleton_holders.SingletonHolder
import il.co.calrivia.utils.DialogButton

class MoreManager : McBaseManager() {

    /**
     * The companion holder supplies one shared instance, built with the no-argument constructor.
     */
    companion object : SingletonHolder<MoreManager>(::MoreManager)

    /**
     * Each constant carries an id string that differs from its constant name, so any matching must
     * use id and not name.
     */
    enum class ContentEnum(val id: String) {
        FAQ("faq"),
        ABOUT("about"),
        SOLDIERS("solider"),
        AR_MINECRAFT("AR_Minecraft"),
        LANGUAGE("language");

    }

    fun pushMoreFragment() {
        // With no current activity the fragment is never created.
        app().currentActivity?.let { activity ->
            val fragment = MoreFragment()

            // Copies the content pages into a new mutable list, and falls back to an empty list
            // when the declaration or its pages are null.
            fragment.moreData = app().generalDeclaration?.contentPages?.toMutableList() ?: mutableListOf()

            activity.pushFragment(
                fragment,
                PushFragmentOption(
                    true,
                    true,
                    false,
                    true
                )
            )
        }
    }

    /**
     * Runs in two phases: this method only queues the request, and the page is shown later from
     * onSuccess.
     */
    fun pushContentPageFragment(contentPageId: String) {
        GetContentPageRequest(contentPageId, object : OnServerRequestDoneListener<GetContentPageRequest, GetContentPageResponse> {
            override fun onSuccess(
                success: String,
                request: GetContentPageRequest,
                response: GetContentPageResponse
            ) {
                // When the returned url contains the WhatsApp url, the link is opened externally
                // and the return skips pushing a fragment. If generalDeclaration is null this
                // check is skipped.
                app().generalDeclaration?.let {
                    if (response.url.contains(it.whatsappUrl)) {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse(response.url)
                        app().currentActivity?.startActivity(intent)
                        return
                    }
                }

                // A response with both content and url empty shows nothing.
                if (response.content.isNotEmpty() || response.url.isNotEmpty())
                    app().currentActivity?.pushFragment(ContentPageFragment(response))
            }

            override fun onFailure(
                failure: String,
                request: GetContentPageRequest,
                response: BaseServerRequestResponse.ServerRequestFailureResponse
            ) {
                // Failures are silently ignored here
            }
        }).let {
            app().requestManager.addToRequestQueue(it)
        }
    }

    fun pushAboutFragment() {
        app().currentActivity?.pushFragment(
            AboutFragment()
        )
    }

    /**
     * The FAQ list comes from the server on every call, with no caching here.
     */
    fun pushFaqsFragment() {
        GetFaqsRequest(object : OnServerRequestDoneListener<GetFaqsRequest, GetFaqsResponse> {
            override fun onSuccess(
                success: String,
                request: GetFaqsRequest,
                response: GetFaqsResponse
            ) {
                // The FAQs are copied into a new mutable list before the fragment gets them.
                val frag = FaqsFragment(response.faqs.toMutableList())
                app().currentActivity?.pushFragment(frag)
            }

            override fun onFailure(
                failur: String,
                request: GetFaqsRequest,
                response: BaseServerRequestResponse.ServerRequestFailureResponse
            ) {
                // Failure handling is left to the listener's default, unlike the content-page
                // request above, which ignores failures.
                super.onFailure(failur, request, response)
            }
        }).let {
            app().requestManager.addToRequestQueue(it)
        }
    }

    fun showMissingCameraPermissionDialog() {
        val btnSettings = DialogButton(
            app().appManager.translations.getTranslation("iphone_camera_permission_settings"),
            DialogInterface.OnClickListener { dialog: DialogInterface, which: Int ->
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                // The "package" URI with this app's package name opens this app's own details page
                // in system settings.
                intent.data = Uri.fromParts("package", app().packageName, null)
                app().currentActivity?.startActivity(intent)
            }
        )
        // This listener takes no action.
        val btnCancel = DialogButton(
            app().appManager.translations.getTranslation("mobile_my_tray_camera_permission_negative_btn"),
            DialogInterface.OnClickListener { dialog: DialogInterface, which: Int ->

            }
        )

        app().dialogManager.showTwoChoiceDialog(
            app().appManager.translations.getTranslation("android_camera_permission_text"),
            "",
            btnSettings,
            btnCancel
        )
    }
}
