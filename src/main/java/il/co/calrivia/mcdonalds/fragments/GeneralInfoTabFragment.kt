/*
 * Fills an item's general-information tab from the nutritionInfo response, which the caller must
 * set before initTexts runs; if it is null, the tab keeps its layout defaults. When the response's
 * isShowNutritionTable flag is false, initTexts adds one inflated row per nutrition item to
 * itemsLayout and then fills the total-calories row. When the flag is true, both the rows and the
 * total are hidden. Row and total labels come from the app manager's translations, not from the
 * Translations passed to initTexts.
 */
package il.co.calrivia.mcdonalds.fragments

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import il.co.calrivia.fragments.BaseFragment
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.server_responses.GetItemInfoServerResponse
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageTextView

class GeneralInfoTabFragment : BaseFragment() {

    private var image: ImageView? = null
    private var itemsLayout: LinearLayout? = null
    private var itemDescription: InManageTextView? = null
    private var nutritionTextGeneral: InManageTextView? = null
    private var rlTotalWrapper: RelativeLayout? = null
    private var tvTotalTitle: InManageTextView? = null
    private var tvTotalNum: InManageTextView? = null


    /**
     * Response for the item shown; read in initTexts and again in addTotalRow for the calorie
     * total.
     */
    var nutritionInfo: GetItemInfoServerResponse? = null

    override fun getContentResource() = R.layout.tab_general_info

    override fun initViews(view: View?) {
        view ?: return
        image = view.findViewById(R.id.image)
        itemsLayout = view.findViewById(R.id.itemsLayout)
        itemDescription = view.findViewById(R.id.itemDescription)
        nutritionTextGeneral = view.findViewById(R.id.nutritionTextGeneral)
        rlTotalWrapper = view.findViewById(R.id.rlTotalWrapper)
        tvTotalTitle = view.findViewById(R.id.tvTotalTitle)
        tvTotalNum = view.findViewById(R.id.tvTotalNum)
    }

    override fun initTexts(translations: Translations?) {
        translations ?: return
        nutritionInfo?.let {
            itemDescription?.text = it.description
            nutritionTextGeneral?.apply {
                // The translation marks line breaks with '#', so a value such as 'a#b' is shown on
                // two lines.
                text = translations.getTranslation("macros-nutritional-info-1").replace("#", "\n")
                // Hidden only when there is no text and the nutrition table is not shown
                visibility = if (this.text.isEmpty() && !it.isShowNutritionTable) View.GONE else View.VISIBLE
            }
            if (!it.isShowNutritionTable) {
                // Items appear in their natural sort order. Weight value and unit come from the
                // 'Weight' entry and calories from the 'calory' entry; a missing entry shows as an
                // empty string rather than dropping the row.
                it.nutritionItems.sorted().forEach { item ->
                    val ingridientsInfo = item.getIngridientsInfo("Weight")
                    itemsLayout?.addView(
                        createNutritionItemRow(
                            itemName = item.title,
                            itemWeight = ingridientsInfo?.value ?: "",
                            weightUnit = ingridientsInfo?.units ?: "",
                            itemCalories = item.getIngridientsInfo("calory")?.value ?: ""
                        )
                    )
                }

                addTotalRow()
            } else {
                rlTotalWrapper?.visibility = View.GONE
                itemsLayout?.visibility = View.GONE

            }
        }
    }

    private fun addTotalRow() {
        tvTotalTitle?.text = app().appManager.translations.getTranslation("mobile_nut_general_info_total_energy")
        // Builds the number followed by one space and the translated calorie unit; a total of 540
        // gives '540 ' plus the unit text.
        val totalCalories =
            "${nutritionInfo?.totalCalories} ${app().appManager.translations.getTranslation("mobile_nut_general_info_calory")}"

        tvTotalNum?.text = totalCalories
    }

    override fun initListeners() = Unit

    private fun createNutritionItemRow(
        itemName: String,
        itemWeight: String,
        weightUnit: String,
        itemCalories: String
    ): View {
        // Inflated without a parent, so the row gets its layout params only when the caller adds
        // it to itemsLayout; every row shows the same translated calorie unit label.
        val view = View.inflate(activity, R.layout.general_info_nutrition_screen_row, null)
        view.findViewById<InManageTextView>(R.id.itemTitle).text = itemName
        view.findViewById<InManageTextView>(R.id.itemCalories).text = itemCalories
        view.findViewById<InManageTextView>(R.id.caloriesUnit).text = app().appManager.translations.getTranslation("mobile_nut_general_info_calory")
        view.findViewById<InManageTextView>(R.id.itemWeight).text = itemWeight
        view.findViewById<InManageTextView>(R.id.weightUnit).text = weightUnit
        return view
    }
}
