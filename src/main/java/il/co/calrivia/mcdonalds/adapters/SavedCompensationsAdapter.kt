/*
 * Binds a list of Compensation items to rows that show a title, a redeem label and the start and
 * end of the validity window. Each bind reads the language direction, translations and
 * offset-adjusted time from app(), so a recycled row is rebuilt from scratch every time it is
 * rebound. Rows whose start time has not arrived are disabled and desaturated. Rows that are
 * already valid get back the colours captured when their view holder was created, and they report
 * taps through onCompensationRedeemClicked.
 */
package il.co.calrivia.mcdonalds.adapters

import android.content.Context
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import il.co.calrivia.adapters.BaseRecyclerAdapter
import il.co.calrivia.interfaces.ITranslations
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.data.Compensation
import il.co.calrivia.mcdonalds.managers.TimeManager
import il.co.calrivia.utils.ScreenUtils
import il.co.calrivia.widgets.InManageTextView

class SavedCompensationsAdapter(mItem: MutableList<Compensation>) : BaseRecyclerAdapter<Compensation>(mItem, R.layout.row_saved_compensation) {

    /**
     * Read when a row is tapped, not when it is bound, so it can be set or replaced after the list
     * is shown; while it is null, taps do nothing.
     */
    var onCompensationRedeemClicked: OnCompensationRedeemClicked? = null

    interface OnCompensationRedeemClicked {
        fun onCompensationRedeem(compensation: Compensation)
    }

    override fun onCreateViewHolder(parent: ViewGroup, view: View, viewType: Int): RecyclerViewHolder<out Compensation> {
        return CompensationViewHolder(view)
    }

    private val GRAY_COLOR = Color.GRAY
    /**
     * Built on first use and shared by every row of this adapter; saturation 0 maps each pixel to
     * its gray value.
     */
    private val grayColorFilter by lazy {
        ColorMatrix().apply { setSaturation(0f) }
            .let { ColorMatrixColorFilter(it) }
    }

    private inner class CompensationViewHolder(itemView: View) : RecyclerViewHolder<Compensation>(itemView) {

        private var ivCompensationImage: ImageView = itemView.findViewById(R.id.ivCompensationImage)
        private var tvCompensationTitle: InManageTextView = itemView.findViewById(R.id.tvCompensationTitle)
        private var tvRedeem: InManageTextView = itemView.findViewById(R.id.tvRedeem)
        private var tvCompensationFromExpirationTitle: InManageTextView = itemView.findViewById(R.id.tvCompensationFromExpirationTitle)
        private var tvCompensationFromExpiration: InManageTextView = itemView.findViewById(R.id.tvCompensationFromExpiration)
        private var tvCompensationToExpirationTitle: InManageTextView = itemView.findViewById(R.id.tvCompensationToExpirationTitle)
        private var tvCompensationToExpiration: InManageTextView = itemView.findViewById(R.id.tvCompensationToExpiration)
        private val textViews = listOf(tvCompensationTitle, tvRedeem, tvCompensationFromExpirationTitle,
                tvCompensationFromExpiration, tvCompensationToExpirationTitle, tvCompensationToExpiration)
        /**
         * Captured once from the freshly inflated views, before any gray is applied, and kept in
         * the same order as textViews so clearGrayEffect can restore each colour by index.
         */
        private val defaultTextColors = textViews.map { it.textColors }

        override fun updateRowData(item: Compensation, position: Int, payloads: List<Compensation>) {

            val isRtl = app().languageManager.isRTL

            // Outside RTL the image is mirrored about its vertical axis, and the 12dp padding sits
            // on the left in RTL and on the right otherwise.
            ivCompensationImage.rotationY = if (isRtl) 0f else 180f

            val paddingInPx = ScreenUtils.convertDpToPixel(app() as Context, 12f)
            ivCompensationImage.setPadding(
                    if (isRtl) paddingInPx else 0,
                    0, if (isRtl) 0 else paddingInPx, 0)

            // Titles longer than 45 characters keep their first 44 and gain "...", so a
            // 60-character title shows as 47 characters; a title of exactly 45 is shown whole.
            val title = if (item.title.length > 45) {
                item.title.subSequence(0, 44).toString() + "..."
            } else {
                item.title
            }

            tvCompensationTitle.text = title

            tvRedeem.text = (app().appManager.translations as ITranslations).getTranslation("mobile_my_benefits_to_implements_button")
            tvCompensationFromExpirationTitle.text = (app().appManager.translations as ITranslations).getTranslation("benefit_component_valid_from")
            tvCompensationToExpirationTitle.text = (app().appManager.translations as ITranslations).getTranslation("benefit_component_valid_till")

            // Both ends of the validity window go through formatDateTime, which drops a trailing
            // 00:00 time.
            tvCompensationFromExpiration.text = formatDateTime(TimeManager.getInstance().getFullTimeDate(item.validFromInMilli))
            tvCompensationToExpiration.text = formatDateTime(TimeManager.getInstance().getFullTimeDate(item.validUntilInMilli))

            itemView.setOnClickListener {
                onCompensationRedeemClicked?.onCompensationRedeem(item)
            }

            val currentTime = app().timeManager.currentTimeWithOffsetInMs
            // Only the start time decides the state: a row turns active once the offset-adjusted
            // current time reaches validFromInMilli, and each branch installs its own click
            // handling, replacing the listener set above.
            if (item.validFromInMilli <= currentTime) {
                itemView.isEnabled = true
                itemView.isClickable = true
                clearGrayEffect()
                itemView.setOnClickListener {
                    onCompensationRedeemClicked?.onCompensationRedeem(item)
                }
            } else {
                itemView.isEnabled = false
                itemView.isClickable = false
                // Grayed rows get their colours restored on the enabled branch, so a recycled
                // view that was once grayed shows normally when rebound to a valid item.
                applyGrayEffect()
                itemView.setOnClickListener(null)
            }
        }

        private fun applyGrayEffect() {
            tvCompensationTitle.setTextColor(GRAY_COLOR)
            tvRedeem.setTextColor(Color.WHITE)
            tvCompensationFromExpirationTitle.setTextColor(GRAY_COLOR)
            tvCompensationFromExpiration.setTextColor(GRAY_COLOR)
            tvCompensationToExpirationTitle.setTextColor(GRAY_COLOR)
            tvCompensationToExpiration.setTextColor(GRAY_COLOR)
            // mutate() gives this view its own drawable state, so the tint and filter do not
            // spread to other views that share the same background resource.
            tvRedeem.background?.mutate()?.setTint(Color.LTGRAY)
            ivCompensationImage.background?.mutate()?.colorFilter = grayColorFilter
            ivCompensationImage.colorFilter = grayColorFilter // Ensure image is grayscaled
        }

        /**
         * Undoes applyGrayEffect: text colours come back from defaultTextColors, and the tint and
         * both filters are removed.
         */
        private fun clearGrayEffect() {
            textViews.forEachIndexed { i, tv -> tv.setTextColor(defaultTextColors[i]) }
            tvRedeem.background?.mutate()?.setTintList(null)
            ivCompensationImage.background?.mutate()?.colorFilter = null
            ivCompensationImage.colorFilter = null
        }

        /**
         * Cuts at the first occurrence of 00:00 and trims, so "d 00:00" becomes "d"; a string that
         * does not end in 00:00 is returned unchanged.
         */
        fun formatDateTime(dateTime: String): String {
            var dateTimeString = dateTime
            when {
                dateTimeString.endsWith("00:00") -> {
                    dateTimeString = dateTimeString.substringBefore("00:00").trim()
                }
            }

            return dateTimeString

        }
    }

}
