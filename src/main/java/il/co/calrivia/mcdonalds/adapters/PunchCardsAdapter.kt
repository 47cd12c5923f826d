/*
 * Binds a list of PunchCard items to rows that show a card's title, its punch progress and its
 * expiry date. Each row holds two alternative layouts: an equation form with two punch slots plus
 * a prize icon, and a regular form with a nested RecyclerView of punch icons laid out by Flexbox
 * in two rows. The row also has a toggle drawer that is shown only for one prize type. Every bind
 * collapses the drawer, and a collapsed drawer bounces until the user taps it open. Title segments
 * written in braces are drawn with a custom underline span.
 */
package il.co.calrivia.mcdonalds.adapters

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ReplacementSpan
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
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
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.data.PunchCard
import il.co.calrivia.mcdonalds.managers.TimeManager
import il.co.calrivia.mcdonalds.utils.TextUtils
import il.co.calrivia.utils.images_fetcher.ImageUtils
import il.co.calrivia.widgets.InManageTextView

import java.text.SimpleDateFormat
import java.util.Date

import kotlin.math.PI
import kotlin.math.sin

class PunchCardsAdapter(mItems: MutableList<PunchCard>) : BaseRecyclerAdapter<PunchCard>(mItems, R.layout.row_punch_card_equation) {

    override fun onCreateViewHolder(parent: ViewGroup, view: View, viewType: Int): RecyclerViewHolder<out PunchCard> {
        return PunchCardEquationViewHolder(view)
    }

    /**
     * Row holder that fills both the equation and regular layouts on each bind, then shows one of
     * them and keeps the drawer state and its bounce animator per row.
     */
    private inner class PunchCardEquationViewHolder(itemView: View) : RecyclerViewHolder<PunchCard>(itemView) {
        /**
         * Holds the running infinite bounce animator so it can be cancelled before a new one
         * starts or when the drawer is tapped; null while no bounce runs.
         */
        private var bounceAnimator: ValueAnimator? = null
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

        override fun updateRowData(item: PunchCard, position: Int, payloads: List<PunchCard>) {

            // Both title views get the same text, so switching between the two layouts needs no
            // further title binding.
            tvTopText.setText(setTitleWithUnderline(item.punchCardTitle, app() as Context))
            tvTopTextRegular.setText(setTitleWithUnderline(item.punchCardTitle, app() as Context))
            if (item.prizeTye == 2) {
                rlToggle.setVisibility(View.VISIBLE);
            } else {
                rlToggle.setVisibility(View.GONE);
            }

            // Only an explicit false selects the regular grid; any other value shows the equation
            // layout.
            if (item.shouldDisplayAsEquation == false) {
                // INVISIBLE, not GONE, so the hidden layout still takes its space in the row.
                rlPunchCard.setVisibility(View.INVISIBLE);
                rlPunchCardRegular.setVisibility(View.VISIBLE);
                setPunchCardsRecycler()
            } else {
                rlPunchCard.setVisibility(View.VISIBLE);
                rlPunchCardRegular.setVisibility(View.INVISIBLE);
                // Only punch counts 0, 1 and 2 have a branch; the equation layout has just two
                // punch slots and one prize icon.
                when (item.punchesCount) {
                    0 -> {
                        ImageUtils.loadImage(item.offICon, ivFirstPunch)
                        ImageUtils.loadImage(item.offICon, ivSecondPunch)
                        ImageUtils.loadImage(item.rewardOffICon, ivPrize)
                        tvToggleTitle.setText(app().appManager.translations.getTranslation("mobile_punch_card_drawer_waiting_to_start_title"))
                        tvToggleSubTitle.setText("")
                    }

                    1 -> {
                        ImageUtils.loadImage(item.onICon, ivFirstPunch)
                        ImageUtils.loadImage(item.offICon, ivSecondPunch)
                        ImageUtils.loadImage(item.rewardOffICon, ivPrize)
                        tvToggleTitle.setText(app().appManager.translations.getTranslation("mobile_punch_card_drawer_in_progress_title"))
                        tvToggleSubTitle.setText(TextUtils().getColorfulText(app().appManager.translations.getTranslation("mobile_punch_card_drawer_what_are_you_waiting_for"), false))
                    }

                    2 -> {
                        ImageUtils.loadImage(item.onICon, ivFirstPunch)
                        ImageUtils.loadImage(item.onICon, ivSecondPunch)
                        ImageUtils.loadImage(item.rewardOnICon, ivPrize)
                        tvToggleTitle.setText(app().appManager.translations.getTranslation("mobile_complete_punch_card_personal_area_title"))
                        // On a full two-punch card the drawer subtitle shows the prize code
                        // itself.
                        tvToggleSubTitle.setText(TextUtils().getColorfulText(item.prizeCode, false))

                    }
                }
            }
            // A completed card shows the reward code's expiry; an unfinished one shows how long
            // the card itself is valid. Both layouts' expiry views are filled either way.
            if (item.punchesCount == item.punchCardTotalPunches) {
                tvExpiration.setText(app().appManager.translations.getTranslationWithReplacement("mobile_punch_card_terms_text_in_card", getDate(item.rewardCodeExpiration)))
                tvExpirationRegular.setText(app().appManager.translations.getTranslationWithReplacement("mobile_punch_card_terms_text_in_card", getDate(item.rewardCodeExpiration)))
            } else {
                tvExpiration.setText(app().appManager.translations.getTranslationWithReplacement("mobile_punch_card_terms_text", getDate(item.validTimeStamp)))
                tvExpirationRegular.setText(app().appManager.translations.getTranslationWithReplacement("mobile_punch_card_terms_text", getDate(item.validTimeStamp)))
            }

            // Every bind resets the row to collapsed, which also starts the bounce, so the initial
            // value of isExpanded is never what a row shows.
            setToggleExpanded(false)

            // The listener is replaced on each bind, so a recycled row never keeps more than one.
            rlToggle.setOnClickListener(View.OnClickListener { toggleExpandCollapse() })

        }

        private var isExpanded: Boolean = true

        // Parts of the title wrapped in {braces} are shown without the braces and underlined.
        private fun setTitleWithUnderline(punchCardTitle: String, context: Context): CharSequence {
            // Scans left to right from lastIndex. For "Buy {two} get one", "Buy " is copied, "two"
            // is appended and spanned at 4..7, and the rest is copied on the next pass. An
            // unclosed brace copies the remainder verbatim, brace included. The closing brace is
            // the first one after the opening brace, so "{a{b}" underlines "a{b".
            val builder = SpannableStringBuilder()
            val defaultColor = ContextCompat.getColor(context, R.color.mc_yellow)
            var lastIndex = 0
            while (lastIndex < punchCardTitle.length) {
                val openBraceIndex = punchCardTitle.indexOf('{', lastIndex)
                if (openBraceIndex == -1) {
                    builder.append(punchCardTitle.substring(lastIndex))
                    break
                }
                if (openBraceIndex > lastIndex) {
                    builder.append(punchCardTitle.substring(lastIndex, openBraceIndex))
                }

                val closeBraceIndex = punchCardTitle.indexOf('}', openBraceIndex)
                if (closeBraceIndex == -1) {
                    builder.append(punchCardTitle.substring(openBraceIndex))
                    break
                }

                val content = punchCardTitle.substring(openBraceIndex + 1, closeBraceIndex)
                val spanStart = builder.length
                builder.append(content)
                val spanEnd = builder.length

                // EXCLUSIVE_EXCLUSIVE keeps text inserted later at either edge of the segment
                // outside the underline.
                builder.setSpan(ColoredUnderlineSpan(defaultColor), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                lastIndex = closeBraceIndex + 1
            }
            return builder
        }
        private fun setPunchCardsRecycler() {
            // Reads the card from the adapter list by the holder's current position, not from the
            // item passed to updateRowData.
            val punchCardData = mItems[adapterPosition]
            val totalPunches = punchCardData.punchCardTotalPunches
            val punchCount = punchCardData.punchesCount
            val punchStates = mutableListOf<Boolean>()
            // One flag per punch slot, with the first punchCount slots true; for 5 slots and 2
            // punches this gives [true, true, false, false, false].
            for (i in 0 until totalPunches) {
                punchStates.add(i < punchCount)
            }
            // Rounds half the total up, so 5 slots give 3 and 6 give 3; PunchIconAdapter starts a
            // new row at that index, which yields rows of 3 and 2, or 3 and 3.
            val firstRowCount = if (totalPunches % 2 == 0) totalPunches / 2 else (totalPunches + 1) / 2

            // A new adapter and layout manager are created on every bind of a regular card.
            val adapter = PunchIconAdapter(itemView.context, punchStates, punchCardData, firstRowCount)
            val layoutManager = FlexboxLayoutManager(itemView.context)
            layoutManager.flexDirection = FlexDirection.ROW
            layoutManager.justifyContent = JustifyContent.SPACE_EVENLY
            layoutManager.alignItems = AlignItems.STRETCH
            // WRAP lets the forced line break set on an item take effect; SPACE_EVENLY spreads
            // each row's icons across the width.
            layoutManager.flexWrap = FlexWrap.WRAP

            rvPunchCards.layoutManager = layoutManager
            rvPunchCards.adapter = adapter
        }
        /**
         * Expanding cancels view-level animations and pulls the drawer up less. Collapsing hides
         * its texts, moves it further up under the card and starts the bounce.
         */
        private fun setToggleExpanded(expanded: Boolean) {
            isExpanded = expanded
            val toggleParams = rlToggle.layoutParams as RelativeLayout.LayoutParams
            if (expanded) {
                rlToggle.clearAnimation()
                rlToggle.animate().cancel()
                toggleParams.topMargin = itemView.context.getResources().getDimensionPixelSize(R.dimen.margin_negative_26dp)
                rlToggle.setBackgroundResource(R.drawable.background_toggle_punch_cards_open)
                tvToggleTitle.setVisibility(View.VISIBLE)
                tvToggleSubTitle.setVisibility(View.VISIBLE)
            } else {
                rlToggle.setBackgroundResource(R.drawable.background_toggle_punch_cards)
                toggleParams.topMargin = itemView.context.getResources().getDimensionPixelSize(R.dimen.margin_negative_80dp)
                tvToggleTitle.setVisibility(View.GONE)
                tvToggleSubTitle.setVisibility(View.GONE)
                animateToggleBounce()
            }
            // Reassigning the params requests a layout, so the changed top margin is applied.
            rlToggle.layoutParams = toggleParams
        }

        private fun animateToggleBounce() {
            // Cancels any earlier animator first, so at most one bounce runs per row.
            stopToggleAnimation()
            rlToggle.clearAnimation()
            rlToggle.animate().cancel()
            // With REVERSE the value runs 0 to 1 and back, one second each way. sin(progress·π) is
            // 0 at both ends and 1 at 0.5, so each pass lifts the drawer up to 15 px and returns
            // it; at progress 0.5 the translation is −15.
            val animator = ValueAnimator.ofFloat(0f, 1f)
            animator.duration = 1000L
            animator.repeatCount = ValueAnimator.INFINITE
            animator.repeatMode = ValueAnimator.REVERSE
            animator.interpolator = AccelerateDecelerateInterpolator()
            animator.addUpdateListener { valueAnimator ->
                val progress = valueAnimator.animatedValue as Float
                val translation = -15f * sin(progress * PI.toFloat())
                rlToggle.setTranslationY(translation)
            }
            animator.start()
            bounceAnimator = animator
        }

        private fun stopToggleAnimation() {
            // Cancelling leaves translationY at whatever value the last update set.
            bounceAnimator?.cancel()
            bounceAnimator = null
        }

        private fun toggleExpandCollapse() {
            // Stops the bounce before the state flips, because setToggleExpanded cancels only view
            // animations, not this ValueAnimator.
            stopToggleAnimation()
            setToggleExpanded(!isExpanded)
        }

        // The timestamp is given in seconds.
        fun getDate(timeInMillis: Long): String {
            // Multiplies by 1000 to get the milliseconds Date expects, then formats as
            // day.month.year in the time zone and locale taken from TimeManager.
            val date = Date(timeInMillis * 1000)
            val format = SimpleDateFormat("dd.MM.yyyy", TimeManager.DEFUALT_LOCALE)
            format.timeZone = TimeManager.timeZone
            return format.format(date)
        }
    }


    /**
     * Feeds the nested grid one icon per punch slot, using the flags built in
     * setPunchCardsRecycler, and puts the reward icon in the last slot.
     */
    private inner class PunchIconAdapter(
        private val context: Context,
        private val punchStates: List<Boolean>,
        private val punchCard: PunchCard,
        private val firstRowCount: Int
    ) : RecyclerView.Adapter<PunchIconAdapter.PunchViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PunchViewHolder {
            // Builds each cell in code: a square ImageView sized by punch_icon_width inside a
            // FrameLayout. PunchViewHolder relies on the image being the container's first child.
            val imageView = ImageView(context)
            val size = context.resources.getDimensionPixelSize(R.dimen.punch_icon_width)
            val layoutParams = ViewGroup.LayoutParams(size, size)
            imageView.layoutParams = layoutParams
            imageView.scaleType = ImageView.ScaleType.FIT_CENTER

            val container = FrameLayout(context)
            val padding = context.resources.getDimensionPixelSize(R.dimen.text_size_mcdonalds_22)
            val containerParams = ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // These margins are replaced in bind once the params become Flexbox params.
            containerParams.setMargins(padding, padding, padding, padding)
            container.layoutParams = containerParams
            container.addView(imageView)
            return PunchViewHolder(container)
        }

        override fun onBindViewHolder(holder: PunchViewHolder, position: Int) {
            holder.bind(punchStates[position], position)
        }

        override fun getItemCount(): Int = punchStates.size

        inner class PunchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val imageView: ImageView = (itemView as ViewGroup).getChildAt(0) as ImageView

            fun bind(isActive: Boolean, position: Int) {
                if (isActive) {
                    ImageUtils.loadImage(punchCard.onICon, imageView)
                } else {
                    ImageUtils.loadImage(punchCard.offICon, imageView)
                }
                // FlexboxLayoutManager reads flexGrow, flexShrink and wrapBefore only from its own
                // LayoutParams, so other params are converted first.
                val layoutParams = itemView.layoutParams as? FlexboxLayoutManager.LayoutParams
                    ?: FlexboxLayoutManager.LayoutParams(itemView.layoutParams)
                layoutParams.flexGrow = 0f
                layoutParams.flexShrink = 0f
                // Replaces any earlier margins with 5 px on every side.
                layoutParams.setMargins(5, 5, 5, 5)
                // Forces a line break before index firstRowCount; with 5 slots, index 3 starts the
                // second row.
                if (position == firstRowCount) {
                    layoutParams.isWrapBefore = true
                }
                // The last slot shows the reward icon instead of a punch icon, lit only when that
                // final slot is punched, which means the card is full.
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
    /**
     * Replacement span that draws its text unchanged and then draws a colored line under it.
     */
    class ColoredUnderlineSpan(
        private val underlineColor: Int,
        private val underlineThickness: Float = 6f
    ) : ReplacementSpan() {

        /**
         * Reports only the text width and leaves the font metrics alone, so line height comes from
         * the surrounding text.
         */
        override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
            return paint.measureText(text, start, end).toInt()
        }

        /**
         * The text is drawn in the paint's current color before the paint is recolored. Color and
         * stroke width are restored at the end because the paint is shared with the rest of the
         * line.
         */
        override fun draw(canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
            val originalColor = paint.color
            val originalStroke = paint.strokeWidth
            val chars = text.subSequence(start, end).toString()
            canvas.drawText(chars, x, y.toFloat(), paint)

            paint.color = underlineColor
            paint.strokeWidth = underlineThickness

            val textWidth = paint.measureText(chars)
            // The line sits a third of the descent plus the thickness below the baseline; with a
            // descent of 12 and thickness 6 that is 10 px below it.
            val underlineY = y + paint.fontMetrics.descent / 3 + underlineThickness
            canvas.drawLine(x, underlineY, x + textWidth, underlineY, paint)
            paint.color = originalColor
            paint.strokeWidth = originalStroke
        }
    }
}
