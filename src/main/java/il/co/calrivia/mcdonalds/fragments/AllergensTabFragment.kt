/*
 * Fills an allergens tab with one inflated row per entry in nutritionInfo's allergenic info, then
 * sets a translated note beneath the rows. nutritionInfo must be assigned before initTexts runs.
 * updateAllergenicText sets each row's title and value and styles the value by its priority.
 */
package il.co.calrivia.mcdonalds.fragments

import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import il.co.calrivia.enums.TypeFaceType
import il.co.calrivia.fragments.BaseFragment
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.data.IngridientsInfo
import il.co.calrivia.mcdonalds.server_responses.GetItemInfoServerResponse
import il.co.calrivia.utils.Translations
import il.co.calrivia.widgets.InManageTextView

class AllergensTabFragment : BaseFragment() {

    private var itemsLayout: LinearLayout? = null
    private var allergenicText: InManageTextView? = null
    var nutritionInfo: GetItemInfoServerResponse? = null

    override fun getContentResource(): Int {
        return R.layout.tab_allergens
    }

    override fun initViews(view: View?) {

        if(view == null) return

        itemsLayout = view.findViewById(R.id.itemsLayout)
        allergenicText = view.findViewById(R.id.allergenicText)
    }

    override fun initTexts(translations: Translations?) {

        // Copied to a local so the chain below reads one fixed value, even though the property is
        // mutable.
        val nutritionInfo = this.nutritionInfo

        nutritionInfo?.allergenicInfo?.values?.forEach {

            // Rows are appended to itemsLayout, so each extra call to initTexts adds another full
            // set.
            val row = View.inflate(activity, R.layout.allergenic_screen_row,null)

            // The lambda parameter shadows row, while it still refers to the allergen entry from
            // forEach.
            row?.let { row ->
                updateAllergenicText(it,row)
                itemsLayout?.addView(row)
            }
        }

        var allergenicTextString: String? = null

        if (translations != null) {
            // Each '#' in the translation becomes a line break, so "a#b" shows as two lines; with
            // no Translations the note is set to null.
            allergenicTextString = translations.getTranslation("allergenic_text")?.replace("#","\n")
        }

        allergenicText?.text = allergenicTextString
    }

    override fun initListeners() {

    }

    private fun updateAllergenicText(allergenicInfo: IngridientsInfo, row: View){

        row.findViewById<InManageTextView>(R.id.title).text = allergenicInfo.title

        val value = row.findViewById<InManageTextView>(R.id.value)

        value.text = allergenicInfo.value

        val typeFace: TypeFaceType
        val color : Int

        // priorities "1" and "2" are highlighted
        when(allergenicInfo.priority){

            "1","2" -> {

                color = R.color.fragment_allergenic_red
                typeFace = TypeFaceType.MEDIUM
            }

            else->{

                // Any other priority, such as "3", gets the regular color and weight.
                color = R.color.fragment_allergenic_regular
                typeFace = TypeFaceType.REGULAR
            }
        }

        value.setTypefaceByLanguage(typeFace)
        value.setTextColor(ContextCompat.getColor(requireContext(), color))
    }
}
