/*
 * Renders a list of inactive punch cards as RecyclerView rows drawn entirely in gray. Each row
 * shows one of two layouts: an "equation" of two punch icons plus a prize icon, or a regular
 * layout whose nested Flexbox RecyclerView shows one icon per punch through PunchIconAdapter. Card
 * titles are parsed for {…} segments, which ColoredUnderlineSpan draws with a yellow underline.
 * Each bind resets the expandable toggle to collapsed and applies the gray effect last, so it
 * overrides colors set earlier in the bind. Timestamps arrive in seconds and are formatted through
 * TimeManager's locale and time zone.
 */
package il.co.calrivia.mcdonalds.adapters

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ReplacementSpan
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent

import il.co.calrivia.adapters.BaseRecyclerAdapter
import il.co.calrivia.interfaces.ITranslations
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.data.PunchCard
import il.co.calrivia.mcdonalds.managers.TimeManager
import il.co.calrivia.utils.images_fetcher.ImageUtils
import il.co.calrivia.widgets.InManageTextView

import java.text.SimpleDateFormat
import java.util.Date

/**
 * Row adapter for PunchCard items; BaseRecyclerAdapter receives the list and the
 * row_inactive_punch_card layout id, and every row is bound through InactivePunchCardViewHolder.
 */
class InactivePunchCardsAdapter(mItems: List<PunchCard>)
    : BaseRecyclerAdapter<PunchCard>(mItems, R.layout.row_inactive_punch_card) {

    /**
     * Text color given to every text view in a row by applyGrayEffect.
     */
    private val GRAY_COLOR = Color.GRAY

    /**
     * Built lazily on first use, then one filter instance is shared by all row images and by every
     * icon in the nested punch grids; saturation 0 strips all color while keeping brightness.
     */
    private val grayColorFilter by lazy {
        val colorMatrix = ColorMatrix().apply {
            setSaturation(0f) // 0 = grayscale, 1 = full color
        }
        ColorMatrixColorFilter(colorMatrix)
    }

    override fun onCreateViewHolder(parent: ViewGroup, view: View, viewType: Int): RecyclerViewHolder<out PunchCard> {
        return InactivePunchCardViewHolder(view)
    }

    /**
     * Replaces its text span with a self-drawn copy so the underline's color and thickness can
     * differ from the text paint's.
     */
    class ColoredUnderlineSpan(
        private val underlineColor: Int,
        private val underlineThickness: Float = 6f // stroke width
    ) : ReplacementSpan() {

        /**
         * Reports the span's width as the plain measured width of its text; fm is not touched, so
         * line height comes from the paint's own metrics.
         */
        override fun getSize(
            paint: Paint,
            text: CharSequence,
            start: Int,
            end: Int,
            fm: Paint.FontMetricsInt?
        ): Int {
            return paint.measureText(text, start, end).toInt()
        }

        override fun draw(
            canvas: Canvas,
            text: CharSequence,
            start: Int,
            end: Int,
            x: Float,
            top: Int,
            y: Int,
            bottom: Int,
            paint: Paint
        ) {
            // The paint is handed in by the text layout and reused for later text, so its color
            // and stroke width are saved here and restored after the underline is drawn.
            val color = paint.color
            val strokeWidth = paint.strokeWidth

            val textToDraw = text.subSequence(start, end).toString()

            // Draw the text
            canvas.drawText(textToDraw, x, y.toFloat(), paint)

            // Draw the underline
            paint.color = underlineColor
            paint.strokeWidth = underlineThickness

            // The line sits below the baseline y by half the descent plus the thickness; for
            // example, with a descent of 8 and the default thickness of 6, it is drawn 10 pixels
            // below the baseline.
            val underlineY = y + paint.fontMetrics.descent / 2 + underlineThickness
            val width = paint.measureText(textToDraw)

            canvas.drawLine(x, underlineY, x + width, underlineY, paint)

            paint.color = color // restore
            paint.strokeWidth = strokeWidth
        }
    }

    /**
     * Binds one PunchCard into the row, choosing the equation or regular layout and filling
     * titles, icons, expiry text and the toggle.
     */
    private inner class InactivePunchCardViewHolder(view: View) : RecyclerViewHolder<PunchCard>(view) {

        val rlPunchCard: RelativeLayout = itemView.findViewById(R.id.rlPunchCardEquation)
        val tvTopText: InManageTextView = itemView.findViewById(R.id.tvTopText)
        val llEquation: LinearLayout = itemView.findViewById(R.id.llEquation)
        val ivFirstPunch: ImageView = itemView.findViewById(R.id.ivFirstPunch)
        val ivSecondPunch: ImageView = itemView.findViewById(R.id.ivSecondPunch)
        val ivPrize: ImageView = itemView.findViewById(R.id.ivPrize)
        val tvExpiration: InManageTextView = itemView.findViewById(R.id.tvExpiration)

        val rlToggle: RelativeLayout = itemView.findViewById(R.id.rlToggle)
        val tvToggleTitle: InManageTextView = itemView.findViewById(R.id.tvToggleTitle)
        val tvToggleSubTitle: InManageTextView = itemView.findViewById(R.id.tvToggleSubTitle)

        val rlPunchCardRegular: RelativeLayout = itemView.findViewById(R.id.rlPunchCardRegular)
        val tvTopTextRegular: InManageTextView = itemView.findViewById(R.id.tvTopTextRegular)
        val rvPunchCards: RecyclerView = itemView.findViewById(R.id.rvPunchCards)
        val tvExpirationRegular: InManageTextView = itemView.findViewById(R.id.tvExpirationRegular)

        /**
         * Always overwritten by setToggleExpanded(false) during binding, so every bound row starts
         * collapsed.
         */
        private var isExpanded = true

        /**
         * Titles go into both layouts because only one is visible, chosen by
         * shouldDisplayAsEquation. The hidden layout is INVISIBLE rather than GONE, so it still
         * takes up space.
         */
        override fun updateRowData(item: PunchCard, position: Int, payloads: List<PunchCard>) {
            tvTopText.setText(setTitleWithUnderline(item.punchCardTitle,app() as Context));
            tvTopTextRegular.setText(setTitleWithUnderline(item.punchCardTitle,app() as Context))

            if(!item.shouldDisplayAsEquation){
                rlPunchCard.visibility = View.INVISIBLE
                rlPunchCardRegular.visibility= View.VISIBLE
                rlToggle.visibility = View.GONE
                setPunchCardsRecycler()
            }else{
                rlPunchCard.visibility = View.VISIBLE
                rlPunchCardRegular.visibility = View.INVISIBLE
                rlToggle.visibility = View.VISIBLE
                // With 0 or 1 punches, the toggle is hidden and the prize stays off. With 2
                // punches, the prize icon turns on and the toggle shows the completion title and
                // the prize code.
                when(item.punchesCount){
                    0 -> {
                        ImageUtils.loadImage(item.offICon,ivFirstPunch)
                        ImageUtils.loadImage(item.offICon,ivSecondPunch)
                        ImageUtils.loadImage(item.rewardOffICon,ivPrize)
                        rlToggle.visibility = View.GONE

                    }
                    1 -> {
                        ImageUtils.loadImage(item.onICon,ivFirstPunch)
                        ImageUtils.loadImage(item.offICon,ivSecondPunch)
                        ImageUtils.loadImage(item.rewardOffICon,ivPrize)
                        rlToggle.visibility = View.GONE
                    }
                    2 -> {
                        ImageUtils.loadImage(item.onICon,ivFirstPunch)
                        ImageUtils.loadImage(item.onICon,ivSecondPunch)
                        ImageUtils.loadImage(item.rewardOnICon,ivPrize)
                        tvToggleTitle.text = (app().appManager.translations as ITranslations).getTranslation("mobile_complete_punch_card_personal_area_title")
                        tvToggleSubTitle.text = item.prizeCode
                    }
                }

            }

            tvExpiration.text = app().appManager.translations.getTranslationWithReplacement("mobile_punch_card_expiration_date", getDate(item.validTimeStamp))
            // A card counts as complete when punchesCount equals punchCardTotalPunches. A complete
            // card shows the reward code's expiration; otherwise it shows the card's validity
            // date.
            if (item.punchesCount == item.punchCardTotalPunches) {
                tvExpiration.text = app().appManager.translations.getTranslationWithReplacement("mobile_punch_card_terms_text_in_card", getDate(item.rewardCodeExpiration))
                tvExpirationRegular.text = app().appManager.translations.getTranslationWithReplacement("mobile_punch_card_terms_text_in_card", getDate(item.rewardCodeExpiration))
            } else {
                tvExpiration.text = app().appManager.translations.getTranslationWithReplacement("mobile_punch_card_terms_text", getDate(item.validTimeStamp))
                tvExpirationRegular.text = app().appManager.translations.getTranslationWithReplacement("mobile_punch_card_terms_text", getDate(item.validTimeStamp))

            }

            // Start with the toggle collapsed
            setToggleExpanded(false)
            rlToggle.setOnClickListener { toggleExpandCollapse() }

            // Apply gray effect to all elements
            applyGrayEffect()
        }

        /**
         * Runs at the end of every bind, so text colors, image filters and background tints are
         * gray whichever layout is shown; backgrounds are null-checked before tinting.
         */
        private fun applyGrayEffect() {
            // Apply gray color to text
            tvTopText.setTextColor(GRAY_COLOR)
            tvTopTextRegular.setTextColor(GRAY_COLOR)
            tvExpiration.setTextColor(GRAY_COLOR)
            tvExpirationRegular.setTextColor(GRAY_COLOR)
            tvToggleTitle.setTextColor(GRAY_COLOR)
            tvToggleSubTitle.setTextColor(GRAY_COLOR)

            // Apply grayscale to images
            ivFirstPunch.colorFilter = grayColorFilter
            ivSecondPunch.colorFilter = grayColorFilter
            ivPrize.colorFilter = grayColorFilter

            // Apply gray tint to backgrounds
            rlPunchCard.background?.setTint(Color.LTGRAY)
            rlPunchCardRegular.background?.setTint(Color.LTGRAY)
        }

        /**
         * Copies the title into a builder, dropping each pair of braces and putting a
         * ColoredUnderlineSpan over the text they enclosed. For example, "Buy {2} get {1}" becomes
         * "Buy 2 get 1" with "2" and "1" underlined. An unclosed '{' and everything after it is
         * copied literally, so "a {b" stays "a {b".
         */
        private fun setTitleWithUnderline(punchCardTitle: String?, context: Context): CharSequence {
            val spannableString = SpannableStringBuilder();
            val underlineColor = ContextCompat.getColor(context, R.color.mc_yellow)
            var i = 0
            // The !! assertion means a null title throws a NullPointerException here.
            while (i < punchCardTitle!!.length) {
                val openAt = punchCardTitle.indexOf('{', i)
                if (openAt == -1) {
                    // No more placeholders
                    spannableString.append(punchCardTitle.substring(i))
                    break
                }

                // Add text before the '{'
                if (openAt > i) {
                    spannableString.append(punchCardTitle.substring(i, openAt))
                }

                // Find closing '}'
                val closeAt = punchCardTitle.indexOf('}', openAt)
                if (closeAt == -1) {
                    // Malformed, just append rest
                    spannableString.append(punchCardTitle.substring(openAt))
                    break
                }

                // Extract content between { and }
                val content = punchCardTitle.substring(openAt + 1, closeAt)

                // Append it, then format it
                val start = spannableString.length
                spannableString.append(content)
                val end = spannableString.length
                val span = ColoredUnderlineSpan(underlineColor)
                // A new span is created for each segment because one span object can only cover
                // one range in a Spannable.
                spannableString.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                // Move past the '}'
                i = closeAt + 1
            }
            return spannableString
        }

        /**
         * Reads the card at this holder's adapterPosition from mItems, not from the item passed to
         * updateRowData.
         */
        private fun setPunchCardsRecycler() {
            val punchCard = mItems[adapterPosition]
            val totalPunches = punchCard.punchCardTotalPunches

            // The first punchesCount slots are active; for example, 6 total punches with 2 done
            // gives [true, true, false, false, false, false].
            val punchStates = ArrayList<Boolean>()
            for (i in 0 until totalPunches) {
                val isActive = if (i < punchCard.punchesCount) {
                    true
                } else {
                    false
                }
                punchStates.add(isActive)
            }

            // Calculate first row count for wrapping
            val firstRowCount = if (totalPunches % 2 == 0) {
                totalPunches / 2
            } else {
                (totalPunches + 1) / 2
            }

            val adapter = PunchIconAdapter(itemView.context, punchStates, punchCard, firstRowCount)

            // Items flow left to right and wrap onto new lines; SPACE_EVENLY spreads each line's
            // icons with equal gaps.
            val layoutManager = FlexboxLayoutManager(itemView.context).apply {
                flexDirection = FlexDirection.ROW
                justifyContent = JustifyContent.SPACE_EVENLY
                alignItems = AlignItems.STRETCH
                flexWrap = FlexWrap.WRAP
            }

            rvPunchCards.layoutManager = layoutManager
            rvPunchCards.adapter = adapter
        }

        private fun toggleExpandCollapse() {
            setToggleExpanded(!isExpanded)
        }

        /**
         * Collapsing swaps the negative top margin for the margin_negative_80dp dimension and
         * hides both toggle texts. Expanding uses margin_negative_26dp and shows them. Assigning
         * layoutParams back requests a new layout with the changed margin.
         */
        private fun setToggleExpanded(expanded: Boolean) {
            isExpanded = expanded
            val layoutParams = rlToggle.layoutParams as RelativeLayout.LayoutParams
            if (expanded) {
                layoutParams.topMargin = itemView.context.resources.getDimensionPixelSize(R.dimen.margin_negative_26dp)
                tvToggleTitle.visibility = View.VISIBLE
                tvToggleSubTitle.visibility = View.VISIBLE
            } else {
                layoutParams.topMargin = itemView.context.resources.getDimensionPixelSize(R.dimen.margin_negative_80dp)
                tvToggleTitle.visibility = View.GONE
                tvToggleSubTitle.visibility = View.GONE
            }
            rlToggle.layoutParams = layoutParams
        }

        // The timestamp is in seconds
        fun getDate(mSelectedDateInMilliseconds: Long): String {
            val date = Date(mSelectedDateInMilliseconds * 1000)
            val format = SimpleDateFormat("dd.MM.yyyy", TimeManager.DEFUALT_LOCALE)
            format.timeZone = TimeManager.timeZone
            return format.format(date)
        }
    }

    /**
     * Shows one icon per entry of punchStates. The last slot holds the reward icon, and the slot
     * at index firstRowCount starts a second flex line.
     */
    private inner class PunchIconAdapter(
        private val context: Context,
        private val punchStates: List<Boolean>,
        private val punchCard: PunchCard,
        private val firstRowCount: Int
    ) : RecyclerView.Adapter<PunchIconAdapter.PunchViewHolder>() {

        /**
         * Views are built in code: a square, disabled, grayscale ImageView sized by
         * punch_icon_width inside a FrameLayout whose margins come from the text_size_mcdonalds_22
         * dimension.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PunchViewHolder {
            val imageView = ImageView(context).apply {
                isEnabled = false
                colorFilter = grayColorFilter
                val size = context.resources.getDimensionPixelSize(R.dimen.punch_icon_width)
                layoutParams = ViewGroup.LayoutParams(size, size)
                scaleType = ImageView.ScaleType.FIT_CENTER
            }

            val container = FrameLayout(context).apply {
                layoutParams = ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    val margin = context.resources.getDimensionPixelSize(R.dimen.text_size_mcdonalds_22)
                    setMargins(margin, margin, margin, margin)
                }
                addView(imageView)
            }

            return PunchViewHolder(container)
        }

        override fun onBindViewHolder(holder: PunchViewHolder, position: Int) {
            holder.bind(punchStates[position], position)
        }

        override fun getItemCount(): Int = punchStates.size

        inner class PunchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * Child 0 is the ImageView that onCreateViewHolder adds to the container.
             */
            private val imageView: ImageView = (itemView as ViewGroup).getChildAt(0) as ImageView

            fun bind(isActive: Boolean, position: Int) {
                if (isActive) {
                    ImageUtils.loadImage(punchCard.onICon, imageView)
                } else {
                    ImageUtils.loadImage(punchCard.offICon, imageView)
                }

                // Reuses the Flexbox params if the container already has them; otherwise it wraps
                // the existing params. A zero grow and shrink keeps every icon at its fixed size.
                val layoutParams = itemView.layoutParams as? FlexboxLayoutManager.LayoutParams
                    ?: FlexboxLayoutManager.LayoutParams(itemView.layoutParams)

                layoutParams.flexGrow = 0f
                layoutParams.flexShrink = 0f
                // These 5-pixel margins replace the ones set in onCreateViewHolder.
                layoutParams.setMargins(5, 5, 5, 5)

                // For 5 punches, firstRowCount is 3, so positions 0–2 form the first line and
                // positions 3–4 wrap to the second.
                if (position == firstRowCount) {
                    layoutParams.isWrapBefore = true
                }

                // After the punch icon is requested, the last slot also requests the reward icon,
                // on or off depending on whether that final punch is active; for example, a
                // 6-punch card with 6 punches gets rewardOnICon.
                if (position == itemCount - 1) {
                    if (isActive) {
                        ImageUtils.loadImage(punchCard.rewardOnICon, imageView)
                    } else {
                        ImageUtils.loadImage(punchCard.rewardOffICon, imageView)
                    }
                }

                itemView.layoutParams = layoutParams
            }
        }
    }
}
