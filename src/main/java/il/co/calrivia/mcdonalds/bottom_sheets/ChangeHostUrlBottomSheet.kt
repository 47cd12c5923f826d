/*
 * Lists the environments attached to the current user in a vertical list and reports the tapped
 * one through onEnvironmentSelected. The views are nullable fields set in initViews, so the later
 * steps use safe calls and do nothing if a view was not found. A tap dismisses the sheet first and
 * then invokes the callback.
 */
package il.co.calrivia.mcdonalds.bottom_sheets

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import il.co.calrivia.adapters.BaseRecyclerAdapter
import il.co.calrivia.fragments.BaseBottomSheet
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.adapters.EnvironmentPickerAdapter
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.data.Environment
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageTextView

class ChangeHostUrlBottomSheet() : BaseBottomSheet() {
    override fun getContentResource(): Int {
        return R.layout.bottom_sheet_change_host_url
    }


    /**
     * Assign before the list can be tapped. If it is null, a tap only closes the sheet.
     */
    var onEnvironmentSelected: ((data: Environment) -> Unit)? = null
    private var ivCloseDialog: ImageView? = null
    private var tvTitle: InManageTextView? = null
    private var rvData: RecyclerView? = null

    override fun initViews(view: View) {
        with(view) {
            ivCloseDialog = findViewById(R.id.ivCloseDialog)
            tvTitle = findViewById(R.id.tvTitle)
            rvData = findViewById(R.id.rvData)
        }
    }

    override fun initTexts(view: View, translations: Translations) {
        // A fixed literal title. The translations argument is not used here.
        tvTitle?.text = "בחרו סביבה אליה תרצו לעבור"
    }

    override fun initListeners() {
        ivCloseDialog?.setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    override fun initAdapters() {
        super.initAdapters()
        rvData?.apply {

            var layoutManager =
                LinearLayoutManager(this.context,
                    LinearLayoutManager.VERTICAL,false)
            this.layoutManager = layoutManager

            val user = McApplication.app.userManager.user
            // A missing user or a missing list gives an empty adapter instead of a null
            // dereference.
            val environmentList = user?.environmentList ?: ArrayList()

            val microphonePickerAdapter = EnvironmentPickerAdapter(
                environmentList
            )
            microphonePickerAdapter.onItemSelectedListener = object :
                BaseRecyclerAdapter.OnItemSelectedListener<Environment> {
                override fun onItemSelected(item: Environment, position: Int, view: View) {
                    // Dismissal is requested before the callback runs, so the callback runs while
                    // the sheet is already closing.
                    dismissAllowingStateLoss()
                    onEnvironmentSelected?.invoke(item)
                }
            }
            this.adapter = microphonePickerAdapter

        }
    }
}
