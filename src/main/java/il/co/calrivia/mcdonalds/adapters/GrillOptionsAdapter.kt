/*
 * Shows one row per GrillItem with its image and title. Items of TYPE_IMAGE_WITH_CHECKBOX also get
 * a visible checkbox, which is ticked unless currentValue is 2. A tick or untick first writes a
 * new currentValue onto the GrillItem and then notifies the listener, so the listener sees the
 * updated value. Each time a row is bound, the checkbox font is chosen from the application's
 * current language.
 */
package il.co.calrivia.mcdonalds.adapters

import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.res.ResourcesCompat
import com.google.android.material.checkbox.MaterialCheckBox
import il.co.calrivia.adapters.BaseRecyclerAdapter
import il.co.calrivia.managers.BaseLanguageManager
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.data.GrillItem
import il.co.calrivia.utils.images_fetcher.ImageUtils

class GrillOptionsAdapter(
    mItems: MutableList<GrillItem>,
    private val listener: GrillOptionsAdapterListener,
) :
    BaseRecyclerAdapter<GrillItem>(
        mItems,
        R.layout.row_ingredient
    ) {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        view: View,
        viewType: Int
    ): RecyclerViewHolder<out GrillItem> {
        val holder = IngredientViewHolder(view)
        // Recycling is off, so each row keeps its own holder and the click listener set in
        // updateRowData.
        holder.setIsRecyclable(false)
        return holder
    }

    override fun getItemCount(): Int {
        return mItems.size
    }

    private inner class IngredientViewHolder(view: View) : RecyclerViewHolder<GrillItem>(view) {
        private val image: ImageView = view.findViewById(R.id.image)
        private val checkbox: MaterialCheckBox = view.findViewById(R.id.checkbox)

        override fun updateRowData(item: GrillItem, position: Int, payloads: List<GrillItem>) {
            initByType(item)
            setFontByLanguage()

            // By the time this runs, the click has already toggled the box, so isChecked holds the
            // new state.
            checkbox.setOnClickListener {
                onCheckboxGrillItemCheckedChanged(item, checkbox.isChecked)
                listener.onGrillItemChecked(item, checkbox.isChecked)
            }
        }

        private fun setFontByLanguage() {
            // Languages other than AR, HE and EN keep this bold font.
            var font: Typeface? =  ResourcesCompat.getFont(app(), il.co.calrivia.R.font.narkisblock_bold)
            when (McApplication.app.languageManager.applicationLanguage) {
                BaseLanguageManager.LanguageEnum.AR -> {
                    font = ResourcesCompat.getFont(app(), il.co.calrivia.R.font.speedeearabic_a_rg)
                }
                BaseLanguageManager.LanguageEnum.HE -> {
                    font =  ResourcesCompat.getFont(app(), il.co.calrivia.R.font.narkisblock_regular)
                }
                BaseLanguageManager.LanguageEnum.EN -> {
                    font =  ResourcesCompat.getFont(app(), il.co.calrivia.R.font.speedee)
                }
                else -> {}
            }
            checkbox.setTypeface(font)
        }

        fun initByType(item: GrillItem) {
            ImageUtils.loadImage(item.imageUrl, image)
            checkbox.setText(item.title)
            // Other types get an invisible checkbox that still takes up its space, and its checked
            // state is left untouched.
            checkbox.visibility = when (item.type) {
                GrillItem.TYPE_IMAGE_WITH_CHECKBOX -> {
                    // A value of 2 means unchecked, which matches what
                    // onCheckboxGrillItemCheckedChanged stores when the box is cleared.
                    checkbox.isChecked = item.currentValue != 2
                    View.VISIBLE
                }
                else -> View.INVISIBLE
            }
        }

        /**
         * On check, the value goes back to the default. If the default is 2, which would read as
         * unchecked, it is replaced by the first option code other than "2". For example, with
         * codes ["2","1","3"] the value becomes 1. If that code is not numeric, the parse error is
         * swallowed and the value stays 2.
         */
        fun onCheckboxGrillItemCheckedChanged(grillItem: GrillItem, isChecked: Boolean) {
            if (isChecked) {
                val defVal = grillItem.defaultValue
                grillItem.currentValue = grillItem.defaultValue
                if (defVal == 2) {
                    // Take the first option whose code differs from the default code
                    grillItem.itemOptions.firstOrNull {
                        it.optionCode != "2"
                    }?.let {
                        try {
                            grillItem.currentValue = it.optionCode.toInt()
                        } catch (e: Exception) {
                        }
                    }
                }
            } else {
                grillItem.currentValue = 2
            }
            // This writes back the state just read from the same checkbox, so the box matches the
            // value passed to the listener.
            checkbox.isChecked = isChecked
        }
    }

    /**
     * The item has already been updated by the time this is called, and didCheck is the checkbox's
     * state after the click.
     */
    public interface GrillOptionsAdapterListener {
        fun onGrillItemChecked(item: GrillItem, didCheck: Boolean)
    }
}
