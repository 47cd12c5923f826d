/*
 * Shows the signed-in user's coin balance, a list of past coin movements and a row that opens an
 * info page. initViews binds the views and logs an analytics event, then initTexts fills the
 * labels from translations. initListeners wires the info row, and initAdapters builds the history
 * list from userMcMoneyResponse. Those three methods use lateinit views, so they depend on
 * initViews having run with a non-null view. The balance comes from the user manager, while the
 * history comes from the response the caller assigns.
 */
package il.co.calrivia.mcdonalds.fragments

import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.adapters.MccoinsHistoryAdapter
import il.co.calrivia.mcdonalds.analytics.AnalyticsManager
import il.co.calrivia.mcdonalds.custom_views.McHeader
import il.co.calrivia.mcdonalds.server_responses.GetUserMcMoneyResponse
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageTextView

class McMoneyFragment : McBaseFragment() {

    private lateinit var tvTitle: InManageTextView
    private lateinit var btnMcCoinsInfo: InManageTextView
    private lateinit var tvMccoinsAmountTitle: InManageTextView
    private lateinit var tvMccoinsAmount: InManageTextView
    private lateinit var tvHistoryTitle: InManageTextView
    private lateinit var rvMccoinsHistory: RecyclerView
    private lateinit var rlInfo: RelativeLayout

    private var mccoinsHistoryAdapter: MccoinsHistoryAdapter? = null
    /**
     * The caller must assign this before initAdapters runs; while it is null, the history list
     * gets no adapter.
     */
    var userMcMoneyResponse: GetUserMcMoneyResponse? = null

    /**
     * The property initializer runs before this block, so the response is still null here and the
     * adapter stays null until initAdapters.
     */
    init {
        mccoinsHistoryAdapter = userMcMoneyResponse?.mcDonaldsMoneyAll?.let { MccoinsHistoryAdapter(it) }
    }

    override fun getContentResource(): Int {
        return R.layout.fragment_mcmoney
    }

    override fun initHeader() {
        header?.initialize(McHeader.HeaderStyle.STANDARD, McHeader.IconActionType.BACK)
    }

    override fun initViews(view: View?) {
        // A null view leaves every lateinit view unassigned, and the later init methods would then
        // fail when they touch them.
        if (view == null)
            return

        // Logs the event each time the views are bound, passing null for the extra arguments.
        AnalyticsManager.getInstance().sendEventToAnalytics("view_my_mccoins", null, null, null)

        tvTitle = view
            .findViewById(R.id.tvTitle)

        btnMcCoinsInfo = view
            .findViewById(R.id.btnMcCoinsInfo)

        tvMccoinsAmountTitle = view
            .findViewById(R.id.tvMccoinsAmountTitle)
        tvMccoinsAmount = view
            .findViewById(R.id.tvMccoinsAmount)

        tvHistoryTitle = view
            .findViewById(R.id.tvHistoryTitle)

        rvMccoinsHistory = view
            .findViewById(R.id.rvMccoinsHistory)

        rlInfo = view
            .findViewById(R.id.rlInfo)
    }

    override fun initTexts(translations: Translations?) {
        if (translations == null)
            return

        tvTitle.text = translations.getTranslation("personal-area-my-mccoins-title")

        btnMcCoinsInfo.text = translations.getTranslation("personal_area_my_mccoins_more_info")

        tvHistoryTitle.text = translations.getTranslation("personal_area_my_mccoins_usage_title")

        tvMccoinsAmountTitle.text = translations
            .getTranslation("personal_area_my_mccoins_usage_amount_title")

        // A null user or null balance shows an empty string, not a stale value.
        tvMccoinsAmount.text = app().userManager.user?.mcCoinsBalance ?: ""
    }

    override fun initListeners() {
        // The listener sits on the whole rlInfo row and opens the info page through
        // myAccountManager.
        rlInfo.setOnClickListener { app().myAccountManager.pushMcmoneyInfoPage() }
    }

    override fun initAdapters() {
        // Rebuilt from the current response; a null response or null list leaves the RecyclerView
        // with no adapter.
        mccoinsHistoryAdapter = userMcMoneyResponse?.mcDonaldsMoneyAll?.let { MccoinsHistoryAdapter(it) }
        rvMccoinsHistory.adapter = mccoinsHistoryAdapter
        // Uses the default vertical LinearLayoutManager, created with the application context.
        rvMccoinsHistory.layoutManager = LinearLayoutManager(app())
        rvMccoinsHistory.addItemDecoration(DividerItemDecoration(app(), DividerItemDecoration.HORIZONTAL))
    }

}
