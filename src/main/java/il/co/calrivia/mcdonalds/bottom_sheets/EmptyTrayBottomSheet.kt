/*
 * A bottom sheet that asks the user how to start an order, either delivery or in-restaurant, over
 * a Lottie animation. Each button closes the sheet and starts the matching order flow through the
 * order manager. Delivery first requires a logged-in user. Closing the sheet instead clears the
 * order setup state. After any dismissal, the current activity's showing fragment is resumed
 * again.
 */
package il.co.calrivia.mcdonalds.bottom_sheets

import android.content.DialogInterface
import android.view.View
import android.widget.ImageView

import com.airbnb.lottie.LottieAnimationView

import il.co.calrivia.fragments.BaseBottomSheet
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.activities.UnifiedMcActivity
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.data.User
import il.co.calrivia.mcdonalds.managers.UserManager
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageTextView

class EmptyTrayBottomSheet : BaseBottomSheet()
{
    /**
     * Nullable, unlike the lateinit views below, so a layout without these views is tolerated.
     */
    private var ivCloseDialog : ImageView? = null
    private var ivLogo : ImageView? = null

    /**
     * Must be assigned in initViews before initTexts or initListeners touch them. Otherwise Kotlin
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var tvStartOrderText : InManageTextView
    private lateinit var btnInRestaurant : InManageTextView
    private lateinit var btnDelivery : InManageTextView

    private lateinit var lottie : LottieAnimationView


    override fun getContentResource() = R.layout.bottom_sheet_empty_cart

    override fun initViews(v: View)
    {
        ivCloseDialog = v.findViewById(R.id.ivCloseDialog)
        ivLogo = v.findViewById(R.id.ivLogo)

        tvStartOrderText = v.findViewById(R.id.tvStartOrderText)
        btnInRestaurant = v.findViewById(R.id.btnInRestaurant)
        btnDelivery = v.findViewById(R.id.btnDelivery)

        lottie = v.findViewById(R.id.lottieIcon)
    }

    override fun initTexts(v: View, translations: Translations)
    {
        // The logo is hidden here; the animation below takes its place.
        ivLogo?.visibility = View.GONE
        translations.run {
            tvStartOrderText.text = getTranslation("mobile_order_method_popup_title")
            btnDelivery.text = getTranslation("mobile_order_method_popup_delivery_title")
            btnInRestaurant.text = getTranslation("mobile_order_method_popup_resturant_title")
        }

        // Loads the animation from a raw resource. Whether it plays is decided by the view's own
        // settings.
        lottie.setAnimation(R.raw.anim_my_tray_popup)
    }

    override fun initListeners()
    {
        ivCloseDialog?.setOnClickListener {
            // Closing also resets store choice, order-flow state and the tasks waiting for the
            // order, and returns to the main tab, so the user leaves the order flow entirely.
            dismissAllowingStateLoss()
            McApplication.app.orderManager.didChooseStore.value = false
            McApplication.app.orderManager.onOrderSetupFinishedListeners.clear()
            McApplication.app.mainActivity?.changeBottomNavigationTab(UnifiedMcActivity.NavigationTabEnum.TAB_MAIN)
            McApplication.app.orderManager.isComingFromOrderFlow.value = false
        }

        // Dismisses first, then asks for login. The delivery flow starts only from onLoggedIn, so
        // if no login completes, no flow starts.
        btnDelivery.setOnClickListener {
            dismissAllowingStateLoss()
            McApplication.app.userManager.requireLogin(object : UserManager.UserLoginListener {
                override fun onLoggedIn(user: User) {
                    McApplication.app.orderManager.startDeliveryFlow()
                }
            })
        }

        // No login is needed for dining in. The flow is started before the sheet is dismissed.
        btnInRestaurant.setOnClickListener {
            McApplication.app.orderManager.startDineInFlow()
            dismissAllowingStateLoss()
        }
    }

    /**
     * Calls onResume on the fragment that the current activity reports as showing, so that screen
     * reruns its resume logic once the sheet is gone. If there is no activity or no fragment,
     * nothing happens.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        val activity = McApplication.app.currentActivity
        activity?.apply {
            fragmentShowing?.onResume()
        }
    }

}
