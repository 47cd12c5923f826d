/*
 * Shows a screen whose texts come from the friends new-user translation keys, under a standard
 * header with a back icon. It has two buttons that switch tabs in the hosting activity. initViews
 * binds the lateinit views, initTexts fills them and initListeners wires the buttons, so both of
 * the latter need initViews to have run first.
 */
package il.co.calrivia.mcdonalds.fragments

import android.view.View
import android.widget.ImageView

import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.activities.UnifiedMcActivity
import il.co.calrivia.mcdonalds.custom_views.McHeader
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageTextView

class McFriendsCodeRedeemedFragment : McBaseFragment() {

    //#region Members

    private lateinit var ivHeader : ImageView
    /**
     * These are lateinit, so reading any of them before initViews assigns it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var tvTitle : InManageTextView
    private lateinit var tvSubTitle : InManageTextView
    private lateinit var tvDescriptionText : InManageTextView
    private lateinit var ivFooter : ImageView
    private lateinit var btnNewOrder : InManageTextView
    private lateinit var btnHomePage : InManageTextView

    //#endregion Members

    //#region + Life Cycle

    override fun getContentResource(): Int = R.layout.fragment_mc_friends_redeemed_code

    override fun initHeader() {
        getHeader()?.initialize(McHeader.HeaderStyle.STANDARD,McHeader.IconActionType.BACK)
    }

    override fun initViews(v: View?) {
        // With a null root view nothing is bound. initListeners, and initTexts when given
        // translations, would then throw on the unassigned fields.
        if ( v == null ) return

        ivHeader = v.findViewById(R.id.ivHeader)
        tvTitle = v.findViewById(R.id.tvTitle)
        tvSubTitle = v.findViewById(R.id.tvSubTitle)
        tvDescriptionText = v.findViewById(R.id.tvDescriptionText)
        ivFooter = v.findViewById(R.id.ivFooter)
        btnNewOrder = v.findViewById(R.id.btnNewOrder)
        btnHomePage = v.findViewById(R.id.btnHomePage)
    }

    override fun initTexts(t: Translations?) {
        if ( t == null ) return

        tvTitle.text = t.getTranslation("mobile_friends_new_user_upper_title")
        tvSubTitle.text = t.getTranslation("mobile_friends_new_user_main_title")
        tvDescriptionText.text = t.getTranslation("mobile_friends_new_user_explanation")
        btnNewOrder.text = t.getTranslation("mobile_friends_new_user_btn_order")
        btnHomePage.text = t.getTranslation("mobile_friends_new_user_btn_home")
    }

    override fun initListeners() {
        // The cast throws ClassCastException if the current activity is not a UnifiedMcActivity.
        btnHomePage.setOnClickListener {
            (app().currentActivity as UnifiedMcActivity).onMainTabSelected()
        }

        // This switches to the main tab first and then to the tray tab, looking up the current
        // activity again for each call.
        btnNewOrder.setOnClickListener {
            (app().currentActivity as UnifiedMcActivity).onMainTabSelected()
            (app().currentActivity as UnifiedMcActivity).onMyTrayTabSelected()
        }
    }

    //#endregion Life Cycle
}
