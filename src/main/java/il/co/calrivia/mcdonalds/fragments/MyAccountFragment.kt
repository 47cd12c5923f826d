/*
 * Shows the account screen: a greeting with the user's name, two shortcut buttons for McCoins and
 * benefits, and a vertical list of account actions supplied by the account manager. The base
 * fragment's hooks fill it in stages. initViews binds the views, initTexts sets the greeting, and
 * initListeners wires the two buttons to manager calls. initAdapters builds the action list and
 * then fills the two buttons from the manager's button items, so it relies on the views bound in
 * initViews.
 */
package il.co.calrivia.mcdonalds.fragments

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import il.co.calrivia.adapters.BaseRecyclerAdapter
import il.co.calrivia.interfaces.ITranslations
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.activities.UnifiedMcActivity
import il.co.calrivia.mcdonalds.adapters.MyAccountAdapter
import il.co.calrivia.mcdonalds.custom_views.McHeader
import il.co.calrivia.mcdonalds.data.MyAccountActionItem
import il.co.calrivia.utils.Translations
import il.co.calrivia.utils.images_fetcher.ImageUtils
import il.co.calrivia.widgets.InManageTextView

class MyAccountFragment : McBaseFragment() {

    /**
     * Nullable, so the adapter setup in initAdapters does nothing if this view was never bound.
     */
    private var rvAccount: RecyclerView? = null
    lateinit var tvUserName: InManageTextView
    lateinit var tvMyMccoinsTitle: InManageTextView
    lateinit var tvMyBenefitsTitle: InManageTextView
    lateinit var ivMyBenefits: ImageView
    lateinit var ivMyMccoins: ImageView
    /**
     * Starts empty and is replaced in initAdapters; an empty list leaves both buttons' titles and
     * images as the layout defines them.
     */
    var buttonsList: List<MyAccountActionItem> = ArrayList()
    lateinit var rlMyMccoinsButton: RelativeLayout
    lateinit var rlMyBenefitsButton: RelativeLayout

    override fun getSelectedBottomTab(): UnifiedMcActivity.NavigationTabEnum =
        UnifiedMcActivity.NavigationTabEnum.TAB_MY_ACCOUNT

    override fun getContentResource(): Int = R.layout.fragment_my_account

    override fun initHeader() {
        header?.initialize(McHeader.HeaderStyle.STANDARD, McHeader.IconActionType.MENU)
    }

    /**
     * A null view returns before any lateinit field is assigned, and later hooks that touch those
     * fields would then throw.
     */
    override fun initViews(view: View?) {
        if (view == null) {
            return
        }

        // Highlights this tab in the main activity's bottom navigation, matching
        // getSelectedBottomTab; nothing happens without a main activity.
        app().mainActivity?.changeBottomNavigationTab(UnifiedMcActivity.NavigationTabEnum.TAB_MY_ACCOUNT)

        rvAccount = view.findViewById(R.id.rvAccount)

        tvUserName = view.findViewById(R.id.tvUserName)
        tvMyMccoinsTitle = view.findViewById(R.id.tvMyMccoinsTitle)
        tvMyBenefitsTitle = view.findViewById(R.id.tvMyBenefitsTitle)
        ivMyBenefits = view.findViewById(R.id.ivMyBenefits)
        ivMyMccoins = view.findViewById(R.id.ivMyMccoins)
        rlMyMccoinsButton = view.findViewById(R.id.rlMyMccoinsButton)
        rlMyBenefitsButton = view.findViewById(R.id.rlMyBenefitsButton)
    }

    override fun initTexts(translations: Translations?) {
        if (translations == null) {
            return
        }
        // A missing user or full name yields null and clears the text; otherwise the name is
        // substituted into the "personal_area_user_name" translation.
        tvUserName.text = app().userManager.user?.let {
            it.fullName?.let { fullName ->
                translations.getTranslationWithReplacement("personal_area_user_name", fullName)
            }
        }

    }


    override fun initListeners() {

        rlMyMccoinsButton.setOnClickListener {
            // The McCoins button sends a server request rather than opening a screen directly.
            app().myAccountManager.sendGetUserMcMoneyServerRequest()
        }

        rlMyBenefitsButton.setOnClickListener {
            app().myAccountManager.attemptToLaunchCompensationsFragment()
        }
    }

    override fun initAdapters() {
        try {

            // toMutableList gives the adapter its own list, separate from the manager's items.
            val adapter = MyAccountAdapter(app().myAccountManager.getActionsItems().toMutableList())
            buttonsList = app().myAccountManager.buttonsItemsList
            rvAccount?.adapter = adapter
            rvAccount?.layoutManager = LinearLayoutManager(app())
            rvAccount?.addItemDecoration(DividerItemDecoration(app(), DividerItemDecoration.HORIZONTAL))

            adapter.onItemSelectedListener = (object : BaseRecyclerAdapter.OnItemSelectedListener<MyAccountActionItem> {
                override fun onItemSelected(item: MyAccountActionItem, position: Int, view: View) {
                    // A tapped row passes only its key to the manager, which picks the action.
                    app().myAccountManager.preformAction(item.key)
                }
            })

            // Runs after buttonsList is assigned; calling it earlier would walk the empty default
            // list.
            initButtons()

        } catch (exception: Exception) {
            // Any failure in building the list or buttons is printed and swallowed, so the screen
            // keeps whatever was set before it.
            exception.printStackTrace()
        }

    }

    // Fills the McCoins and benefits buttons from the action items whose keys match the general declaration ids
    private fun initButtons() {
        // Keys are compared as strings with the general declaration ids; if several items match
        // the same id, the last one wins.
        for (data in buttonsList) {
            if (data.key == app().generalDeclaration?.myMccoinsID.toString()) {
                val strMyMccoinsTitle = (app().appManager.translations as ITranslations).getTranslation("personal-area-my-mccoins")

                // For example, a balance of 120 shows "120 " followed by the translated McCoins
                // title.
                tvMyMccoinsTitle.text = app().userManager.user?.mcCoinsBalance + " " + strMyMccoinsTitle

                try {
                    // A failed image load is caught so the loop still reaches the remaining items.
                    ImageUtils.loadImage(data.imageUrl, ivMyMccoins)

                } catch (ex: Exception) {
                    ex.printStackTrace()
                }


            } else if (data.key == app().generalDeclaration?.myBenefitsID.toString()) {
                // Caught separately, so a failed image load still lets the benefits title below be
                // set.
                try {
                    ImageUtils.loadImage(data.imageUrl, ivMyBenefits)

                } catch (ex: Exception) {
                    ex.printStackTrace()
                }

                var strMyBenefitsTitle = (app().appManager.translations as ITranslations).getTranslation("personal-area-my-benefits")
                // Only a compensation list known to be empty drops the count prefix; for example,
                // three compensations show "3 " followed by the translated title.
                var isEmpty = false

                app().userManager.user?.compensationList?.apply {
                    isEmpty = this.size == 0
                }

                if (!isEmpty) {
                    strMyBenefitsTitle = app().userManager.user?.compensationList?.size.toString() + " " + strMyBenefitsTitle
                }
                tvMyBenefitsTitle.text = strMyBenefitsTitle
            }
        }

    }

    override fun onBackPressed(): Boolean {
        // Always returns to the main tab and returns true to report the back press as handled.
        app()?.mainActivity?.onMainTabSelected()

        return true
    }
}
