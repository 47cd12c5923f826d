/*
 * Shows a list of punch-card sections, one row per PunchCardSection, with a title, an icon, a
 * subtitle about expiry or punches to go, a progress bar and counters. The items and the row
 * layout go to BaseRecyclerAdapter. onCreateViewHolder wraps each row view in a holder, and the
 * holder's updateRowData fills that view every time the row is bound. Subtitle strings come from
 * app().appManager.translations, and a tap on a row is passed to the optional
 * onSectionClickedListener.
 */
package il.co.calrivia.mcdonalds.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.core.content.ContextCompat

import il.co.calrivia.adapters.BaseRecyclerAdapter
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.data.PunchCardSection
import il.co.calrivia.mcdonalds.utils.TextUtils
import il.co.calrivia.utils.images_fetcher.ImageUtils
import il.co.calrivia.widgets.InManageTextView

import java.util.Date

class PunchCardSectionsAdapter(mItems: MutableList<PunchCardSection>) : BaseRecyclerAdapter<PunchCardSection>(mItems,
    R.layout.row_punch_card_section
) {

    /**
     * Read at click time rather than at bind time, so setting it after rows are bound still works;
     * while it is null, taps do nothing.
     */
    var onSectionClickedListener: OnSectionClickedListener? = null

    /**
     * Looks up each child view once per row view; later binds only rewrite their contents.
     */
    private inner class PunchCardSectionViewHolder(itemView: View) : RecyclerViewHolder<PunchCardSection>(itemView) {

        var tvSectionTitle: InManageTextView = itemView.findViewById(R.id.tvSectionTitle)
        var tvSectionSubtitle: InManageTextView = itemView.findViewById(R.id.tvSectionSubtitle)
        var ivSectionIcon: ImageView = itemView.findViewById(R.id.ivSectionIcon)
        var customProgressBar: ProgressBar = itemView.findViewById(R.id.customProgressBar)
        var tvTotalCounter: InManageTextView = itemView.findViewById(R.id.tvTotalCounter)
        var tvCurrentCompleted: InManageTextView = itemView.findViewById(R.id.tvCurrentCompleted)
        var rlProgressCounter: LinearLayout = itemView.findViewById(R.id.rlProgressCounter)
        var ivArrow: ImageView = itemView.findViewById(R.id.ivArrow)

        override fun updateRowData(item: PunchCardSection, position: Int, payloads: List<PunchCardSection>) {

            tvSectionTitle.text = item.sectionName

            var punchesLeftVal = ""
            // Picks the punches-left figure: punchesLeft when there are active cards or only
            // inactive ones, and the default card's total punches when both lists are null or
            // empty.
            punchesLeftVal = if (!item.activePunchCards.isNullOrEmpty()) {
                item.punchesLeft.toString()
            } else if (item.inactivePunchCards.isNullOrEmpty()) {
                item.defaultPunchCard?.punchCardTotalPunches.toString()
            } else {
                item.punchesLeft.toString()
            }
            // A fully completed Minecraft section shows the full card size
            if (item.designKey == PunchCardSection.PunchCardDesignKeyType.MINECRAFT.design && item.punchCardsCompleted != 0 && item.punchCardsCompleted == item.totalPunchCards) {
                punchesLeftVal = item.defaultPunchCard?.punchCardTotalPunches.toString()
            }

            customProgressBar.visibility = View.VISIBLE
            rlProgressCounter.visibility = View.VISIBLE
            item.defaultPunchCard?.let {
                // validTimeStamp is in seconds and Date needs milliseconds, so 1,700,000,000
                // becomes 1,700,000,000,000. A value of zero or less skips the expiry check and
                // the subtitle update.
                if (it.validTimeStamp > 0) {
                    val date = Date(it.validTimeStamp * 1000L)
                    if (date.before(Date())) {
                        // Punch card was expired
                        tvSectionSubtitle.text =
                            app().appManager.translations.getTranslation("mobile_punch_card_has_expired")
                        // The completed-cards text is added only when at least one card is done,
                        // and it is appended straight after the expiry text.
                        val punchCardSectionsTxt =
                            if (item.punchCardsCompleted > 0) app().appManager.translations.getTranslationWithReplacement(
                                "mobile_punch_card_section_cards_completed",
                                item.punchCardsCompleted.toString()
                            ) else ""
                        tvSectionSubtitle.text = tvSectionSubtitle.text.toString() + punchCardSectionsTxt
                        customProgressBar.visibility = View.INVISIBLE
                        // Only the expired branch hides these views; they are made visible again
                        // at the start of every bind, so a recycled row shows them for an active card.
                        rlProgressCounter.visibility = View.INVISIBLE

                    } else {
                        // Punch card is active
                        val punchCardSectionsTxt =
                            if (item.punchCardsCompleted > 0) app().appManager.translations.getTranslationWithReplacement(
                                "mobile_punch_card_section_cards_completed",
                                item.punchCardsCompleted.toString()
                            ) else ""
                        val pointsToCompleteTxt =
                            app().appManager.translations.getTranslationWithReplacement("mobile_punch_card_section_punches_to_completion",
                                punchesLeftVal)
                        // With punchesLeftVal "3" and two completed cards, this joins the
                        // to-completion text for 3, a space and the completed text for 2. With no
                        // completed cards, the subtitle ends in a trailing space.
                        tvSectionSubtitle.text = "$pointsToCompleteTxt $punchCardSectionsTxt"
                    }
                    // Runs after either branch has set its final subtitle text, and passes
                    // punchesLeftVal with three gradient colours.
                    tvSectionSubtitle.text = TextUtils().addGradientByText(tvSectionSubtitle,
                        punchesLeftVal,
                        intArrayOf(
                            ContextCompat.getColor(McApplication.app, R.color.grad_orange),
                            ContextCompat.getColor(McApplication.app, R.color.grad_red),
                            ContextCompat.getColor(McApplication.app, R.color.grad_purple)
                        )
                    )
                }
            }

            ImageUtils.loadImage(item.logo, ivSectionIcon)
            // Integer percent of punches made, truncated: 3 of 8 gives 37.5, shown as 37. The
            // check for a positive total keeps a zero total from producing a NaN or infinite
            // ratio.
            val progress =
                if (item.totalNumberOfPunches > 0) ((item.currentNumberOfPunches.toFloat() / item.totalNumberOfPunches.toFloat()) * 100).toInt() else 0
            customProgressBar.max = 100
            customProgressBar.progress = progress

            // Uses the same three-way case as punchesLeftVal, but shows totalNumberOfPunches where
            // that one shows punchesLeft.
            if (!item.activePunchCards.isNullOrEmpty()) {
                tvTotalCounter.text = item.totalNumberOfPunches.toString()
            } else if (item.inactivePunchCards.isNullOrEmpty()) {
                tvTotalCounter.text = item.defaultPunchCard?.punchCardTotalPunches.toString()
            } else {
                tvTotalCounter.text = item.totalNumberOfPunches.toString()
            }

            tvCurrentCompleted.text = TextUtils().getColorfulText(item.currentNumberOfPunches.toString(), false)

            // The arrow drawable is mirrored for left-to-right languages and left as drawn for
            // right-to-left ones.
            ivArrow.rotationY = if (app().languageManager.isRTL) 0.0f else 180.0f

            // Set again on every bind, so a recycled row reports the item it shows now, not an
            // earlier one.
            itemView.setOnClickListener {
                onSectionClickedListener?.onSectionClicked(item)
            }

        }


    }

    /**
     * Every view type gets this one holder type; the row view is passed in already built, so it
     * only needs wrapping.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        view: View,
        viewType: Int
    ): RecyclerViewHolder<out PunchCardSection> = PunchCardSectionViewHolder(view)

    /**
     * The callback receives the whole PunchCardSection of the tapped row.
     */
    interface OnSectionClickedListener {
        fun onSectionClicked(section: PunchCardSection)
    }

}
