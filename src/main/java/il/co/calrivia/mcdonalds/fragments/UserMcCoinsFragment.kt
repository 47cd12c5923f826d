/*
 * Shows the signed-in user's McCoins balance above a four-tab history pager whose tab labels are
 * custom TextViews. initViews binds the view fields that initTexts then fills: the labels and
 * balance, a UserMcCoinsTabsAdapter on the ViewPager2, a TabLayoutMediator linking the pager to
 * the TabLayout, and a selection listener. Labels use a bold font chosen by the app language. The
 * selected label is black and the rest are gray; tab 0 gets this at creation and updateTabFonts
 * keeps it afterwards.
 */
package il.co.calrivia.mcdonalds.fragments

import android.graphics.Color
import android.graphics.Typeface
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import il.co.calrivia.base.BaseApplication
import il.co.calrivia.managers.BaseLanguageManager
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.adapters.UserMcCoinsTabsAdapter
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageTextView

class UserMcCoinsFragment : McBaseFragment() {
    var tvTitle: InManageTextView? = null

    var btnMcCoinsInfo: InManageTextView? = null

    var tvMccoinsAmountTitle: InManageTextView? = null

    var tvMccoinsAmount: InManageTextView? = null

    var tvHistoryTitle: InManageTextView? = null

    var tabLayout: TabLayout? = null

    var vpMcCoinsTab: ViewPager2? = null

    var rlInfo: RelativeLayout? = null

    override fun getContentResource(): Int = R.layout.frgment_user_mccoins

    override fun initViews(view: View?) {
        if (view == null) {
            return
        }

        tvTitle = view.findViewById(R.id.tvTitle)
        btnMcCoinsInfo = view.findViewById(R.id.btnMcCoinsInfo)
        tvMccoinsAmountTitle = view.findViewById(R.id.tvMccoinsAmountTitle)
        tvMccoinsAmount = view.findViewById(R.id.tvMccoinsAmount)
        tvHistoryTitle = view.findViewById(R.id.tvHistoryTitle)
        tabLayout = view.findViewById(R.id.tabLayout)
        vpMcCoinsTab = view.findViewById(R.id.vpMcCoinsTab)
        rlInfo = view.findViewById(R.id.rlInfo)


        // Scrollable mode lets the four tabs keep their natural widths and scroll sideways instead
        // of being squeezed to equal widths.
        tabLayout?.apply {
            tabMode = TabLayout.MODE_SCROLLABLE
        }
    }

    override fun initTexts(translations: Translations?) {
        if (translations == null) {
            return
        }

        tvTitle?.text = translations.getTranslation("personal-area-my-mccoins-title")
        btnMcCoinsInfo?.text = translations.getTranslation("personal_area_my_mccoins_more_info")
        tvHistoryTitle?.text =
            translations.getTranslation("personal_area_my_mccoins_usage_title")

        tvMccoinsAmountTitle?.text =
            translations.getTranslation("personal_area_my_mccoins_usage_amount_title")

        // A missing user shows an empty amount rather than failing, and the balance string is
        // shown as is.
        val mcCoins = app().userManager.user?.mcCoinsBalance ?: ""
        tvMccoinsAmount?.text = mcCoins

        val adapter = UserMcCoinsTabsAdapter(childFragmentManager, lifecycle)
        // With saving off, the pager's own state is not saved or restored with the view hierarchy,
        // so a rebuilt view starts fresh.
        vpMcCoinsTab?.isSaveEnabled = false
        vpMcCoinsTab?.adapter = adapter


        val context = requireContext()
        val lang = BaseApplication.getApp().languageManager.applicationLanguage
        // Each listed language maps to its own bold font, and any other language falls back to the
        // Hebrew one, narkisblock_bold.
        val candidateResId = when (lang) {
            BaseLanguageManager.LanguageEnum.HE -> R.font.narkisblock_bold

            BaseLanguageManager.LanguageEnum.EN -> R.font.speedee_bold

            BaseLanguageManager.LanguageEnum.AR -> il.co.calrivia.R.font.speedeearabic_a_bold

            else -> R.font.narkisblock_bold
        }

        // If this yields null, no custom views are created below, so the tabs keep TabLayout's
        // default label rendering, which updateTabFonts then leaves alone.
        val typefaceRes = ResourcesCompat.getFont(context, candidateResId)

        // The adapter must already be on the pager at this point, because TabLayoutMediator.attach
        // reads it to create one tab per page.
        tabLayout?.apply {
            vpMcCoinsTab?.let { vp ->
                TabLayoutMediator(this, vp) { tab, position ->

                    when (position) {
                        0 -> tab.text =
                            translations.getTranslation("user_mccoins_total_active_tab_placeholder")

                        1 -> tab.text =
                            translations.getTranslation("user_mccoins_summaries_tab_placeholder")

                        2 -> tab.text =
                            translations.getTranslation("user_mccoins_redemptions_tab_placeholder")

                        3 -> tab.text =
                            translations.getTranslation("user_mccoins_expired_tab_placeholder")

                    }

                    // Only the first tab starts black because TabLayout selects tab 0 on attach,
                    // and that first selection is not reported to the listener added afterwards.
                    val selected = (position == 0) // default selected tab = 0
                    tab.customView = typefaceRes?.let {
                        createCustomTabView(it, "${tab.text}", selected)
                    }

                }.attach()


                addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                    override fun onTabSelected(tab: TabLayout.Tab) {
                        updateTabFonts(tab.position)
                    }

                    override fun onTabUnselected(tab: TabLayout.Tab) {}
                    override fun onTabReselected(tab: TabLayout.Tab) {}
                })
            }
        }

    }

    private fun createCustomTabView(
        typeface: Typeface,
        title: String,
        isSelected: Boolean
    ): TextView {
        return TextView(requireContext()).apply {
            isSingleLine = true
            ellipsize = TextUtils.TruncateAt.END


            // Slightly tighter letter spacing and a zero minimum width help long labels fit, and
            // single-line end ellipsizing cuts off any overflow.
            letterSpacing = -0.02f
            minWidth = 0

            text = title
            this.typeface = typeface


            if (isSelected) {
                setTextColor(Color.BLACK)
            } else {
                setTextColor(Color.GRAY)
            }
        }
    }


    /**
     * Walks every tab and colors only the one at selectedPosition black; for example, selecting 2
     * turns tabs 0, 1 and 3 gray. Tabs without a TextView custom view are skipped.
     */
    fun updateTabFonts(selectedPosition: Int) {
        for (i in 0 until tabLayout!!.tabCount) {
            val tabView = tabLayout?.getTabAt(i)?.customView as? TextView

            tabView?.apply {
                if (selectedPosition == i) {
                    setTextColor(Color.BLACK)
                } else {
                    setTextColor(Color.GRAY)
                }
            }
        }
    }

    override fun initListeners() {
        rlInfo?.setOnClickListener {
            app().myAccountManager.pushMcmoneyInfoPage()
        }
    }
}
