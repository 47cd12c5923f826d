/*
 * Shows a bottom sheet listing where the McCoins of one order came from, with a title and a label
 * for that order's number. The caller sets orderNum before the texts are built. initViews fills
 * the view fields, and the other init methods reach them through safe calls, so an unfound view is
 * skipped. The list rows come from the order details already held by the app's userMcCoinsManager;
 * this sheet sends no request of its own.
 */
package il.co.calrivia.mcdonalds.bottom_sheets

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import il.co.calrivia.fragments.BaseBottomSheet
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.adapters.McCoinsInOrderSourceAdapter
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.utils.TextUtils
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageTextView

class McCoinsInfoBottomSheet: BaseBottomSheet() {

    var tvTitle: InManageTextView? = null
    var tvOrderNum: InManageTextView? = null
    var rvMcCoinsInfo: RecyclerView? = null
    var ivClose: ImageView? = null

    override fun getContentResource(): Int {
        return R.layout.bottom_sheet_mccoins_info
    }

    /**
     * Appended to the translated order label after one space. A caller must set it before the
     * texts are built.
     */
    var orderNum: String? = null

    override fun initViews(view: View) {
        tvTitle = view.findViewById(R.id.tvTitle)
        tvOrderNum = view.findViewById(R.id.tvOrderNum)
        rvMcCoinsInfo = view.findViewById(R.id.rvMcCoinsInfo)
        ivClose = view.findViewById(R.id.ivClose)
    }

    override fun initTexts(view: View, translations: Translations) {

        tvTitle?.text = TextUtils().getColorfulText(translations.getTranslation("mobile_details_from_mccoins_drawer_title"),false)
        tvOrderNum?.text = translations.getTranslation("mobile_details_from_mccoins_drawer_order_title")+" "+orderNum
    }

    override fun initListeners() {
        ivClose?.setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    override fun initAdapters() {
        // Reads the last stored order-details response. If it or its infoList is null, the adapter
        // is null and the list stays empty.
        val details = McApplication.app.userMcCoinsManager.getMcCoinsOrderDetailsResponse
        val adapter = details?.infoList?.let { McCoinsInOrderSourceAdapter(it) }

        val layout = LinearLayoutManager(McApplication.app)

        // The divider follows the layout manager's orientation, which is vertical by default, so
        // each row gets a horizontal line between it and the next.
        rvMcCoinsInfo?.addItemDecoration(DividerItemDecoration(rvMcCoinsInfo?.context, layout.orientation))
        rvMcCoinsInfo?.layoutManager = layout
        rvMcCoinsInfo?.adapter = adapter
    }
}
