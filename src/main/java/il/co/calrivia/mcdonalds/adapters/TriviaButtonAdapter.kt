/*
 * Supplies trivia answer buttons for a grid. Each answers entry is an id and label pair that
 * becomes a TriviaAnswerBtn, whose height comes from the parent height, row count and spacing.
 * getView sets layout, font and text size only when it builds a new button. On reuse it rewrites
 * only the id and text, so a recycled button keeps the styling from when it was first built.
 */
package il.co.calrivia.mcdonalds.adapters

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.custom_views.TriviaAnswerBtn
import il.co.calrivia.mcdonalds.data.Language
import il.co.calrivia.mcdonalds.managers.FontManager
import il.co.calrivia.utils.ScreenUtils

class TriviaButtonAdapter(
    val context: Context,
    private val answers: List<Pair<String, String>>,
    numRows:Int,
    parentHeight: Int,
    verticalSpacing: Int,
) :
    BaseAdapter() {

    /**
     * Spacing is subtracted once per row and the rest is split evenly with integer division before
     * being passed to convertDpToPixel. For example, parentHeight 400, verticalSpacing 10 and
     * numRows 2 give (400-20)/2 = 190. numRows 0 gives 0 and avoids dividing by zero.
     */
    private val maxButtonHeight = if (numRows!=0) ScreenUtils.convertDpToPixel(context,((parentHeight - verticalSpacing * numRows) / numRows).toFloat()) else 0

    override fun getCount(): Int = answers.size

    override fun getItem(position: Int): Pair<String, String>? {
        // Positions outside the list give null instead of throwing.
        return if (position in 0..answers.lastIndex) {
            answers[position]
        } else null
    }

    /**
     * Every item reports id 0, so ids cannot tell answers apart.
     */
    override fun getItemId(position: Int): Long = 0

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A new button is built only when there is no recycled view and the position is in range;
        // otherwise convertView is cast and given the answerid and text of this position.
        return if (convertView == null && position in 0..answers.lastIndex) {
            val item = answers[position]
            TriviaAnswerBtn(context).apply {
                this.answerid = item.first
                // The height is set exactly to maxButtonHeight, so all buttons are the same
                // height.
                this.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    maxButtonHeight
                )
                this.maxLines=2
                this.text = item.second
                if (!McApplication.app.languageManager.isRTL){
                    this.setFontType(FontManager.FontTypeEnum.getFontTypeByLanguage(FontManager.FontTypeEnum.SpeedeeBold))
                    this.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.text_size_mcdonalds_small_plus))
                }
                // This check runs after the RTL branch, so for Arabic this font and size are the
                // ones left on the button.
                if (McApplication.app.languageManager.applicationLanguage.title == Language.LanguageEnum.AR.title){

                    this.setFontType(FontManager.FontTypeEnum.getFontTypeByLanguage(FontManager.FontTypeEnum.SpeedeeArabicBold))
                    this.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.text_size_mcdonalds_small_plus))
                }
            }
        } else {
            (convertView as TriviaAnswerBtn).apply {
                answers.getOrNull(position)?.let { answerid = it.first; text = it.second }
            }
        }
    }
}
