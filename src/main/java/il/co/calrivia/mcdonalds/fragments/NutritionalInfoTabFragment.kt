/*
 * Shows a tab with one item's nutritional values. initViews binds the title, table header, column
 * titles, value list and disclaimer views. initTexts fills them with translated text and attaches
 * the list adapter. Every view reference is null-checked, so initTexts changes nothing on views
 * that initViews did not bind.
 */
package il.co.calrivia.mcdonalds.fragments

import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import il.co.calrivia.fragments.BaseFragment
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.adapters.NutritionValuesAdapter
import il.co.calrivia.mcdonalds.server_responses.GetItemInfoServerResponse
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageTextView

class NutritionalInfoTabFragment : BaseFragment()
{
    private var llTableHeader: LinearLayout? = null
    private var tvPerServingTitle: InManageTextView? = null
    private var tvPer100Title: InManageTextView? = null
    private var rvNutrition: RecyclerView? = null
    private var tvDisclaimer: InManageTextView? = null
    private var tvTitle: InManageTextView? = null
    /**
     * Set from outside the fragment and read only in initTexts, so assigning it after initTexts
     * has run does not change the shown list.
     */
    public var nutritionInfo: GetItemInfoServerResponse? = null
    override fun getContentResource(): Int = R.layout.tab_nutritional_info

    override fun initViews(view: View?)
    {
        // A null root view leaves every view field null, and the later safe calls then skip their
        // updates.
        view ?: return
        llTableHeader = view.findViewById(R.id.llTableHeader)
        tvPerServingTitle = view.findViewById(R.id.tvPerServingTitle)
        tvPer100Title = view.findViewById(R.id.tvPer100Title)
        rvNutrition = view.findViewById(R.id.rvNutrition)
        tvDisclaimer = view.findViewById(R.id.tvDisclaimer)
        tvTitle = view.findViewById(R.id.tvTitle)
    }

    override fun initTexts(translations: Translations?)
    {
        translations ?: return
        tvTitle?.text = translations.getTranslation("mobile_item_nurtritional_values")
        tvPer100Title?.text = translations.getTranslation("mobile_nut_per_100_gram")
        tvPerServingTitle?.text = translations.getTranslation("mobile_nut_per_dish")
        // The disclaimer joins two translated paragraphs with a newline.
        tvDisclaimer?.text =
            "${translations.getTranslation("macros-nutritional-info-1")}\n${
                translations.getTranslation(
                    "macros-nutritional-info-2"
                )
            }"
        nutritionInfo?.run {
            nutritionalValueItemList?.apply {
                // A null or empty list leaves the RecyclerView with no layout manager or adapter.
                if (this.isNotEmpty())
                {
                    rvNutrition?.run {
                        val linearLayoutManager = LinearLayoutManager(app(), RecyclerView.VERTICAL, false)
                        this.layoutManager = linearLayoutManager
                        // The adapter receives a new mutable copy of the list, not the response's
                        // own list.
                        this.adapter = NutritionValuesAdapter(this@apply.toMutableList())
                    }
                }
            }
        }
    }

    override fun initListeners()
    {
    }
}
