/*
 * Lays out punch-card stickers as cells of a winding road, three per row, each with an optional
 * count badge and a click callback. For each bound position, updateRowData loads the sticker image
 * and shows or hides the badge. It then works out the row, the column and the total row count from
 * the position and mItems.size, and uses them to choose one road drawable, flipping it in one
 * case. Clicks are passed on through onStickerClickListener, which callers set on the adapter.
 */
package il.co.calrivia.mcdonalds.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import il.co.calrivia.adapters.BaseRecyclerAdapter
import il.co.calrivia.managers.BaseLanguageManager
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.data.PunchCardPunches
import il.co.calrivia.utils.images_fetcher.ImageUtils
import il.co.calrivia.widgets.InManageTextView

class McDriveStickersAdapter(mItems: List<PunchCardPunches>) : BaseRecyclerAdapter<PunchCardPunches>(mItems, R.layout.row_mcdrive_sticker_road) {
    /**
     * Read when a click happens, so assigning it after binding still takes effect; while it is
     * null, clicks do nothing.
     */
    var onStickerClickListener: OnStickerClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, view: View, viewType: Int): BaseRecyclerAdapter<PunchCardPunches>.RecyclerViewHolder<out PunchCardPunches> {
        return McDriveStickersViewHolder(view)
    }

    private inner class McDriveStickersViewHolder constructor(itemView: View) : RecyclerViewHolder<PunchCardPunches>(itemView) {
        var rlBackground: RelativeLayout
        var ivSticker: ImageView
        var badgeContainer: FrameLayout
        var badgeCounter: InManageTextView

        init {
            rlBackground = itemView.findViewById(R.id.rlBackground)
            ivSticker = itemView.findViewById(R.id.ivSticker)
            badgeContainer = itemView.findViewById(R.id.badge_container)
            badgeCounter = itemView.findViewById(R.id.badge_counter)
        }

        override fun updateRowData(item: PunchCardPunches, position: Int, payloads: List<PunchCardPunches>) {
            ImageUtils.loadImage(item.image, ivSticker)
            // A badge appears only for repeated stickers: counter 3 shows "x3", while 1 or less
            // hides the badge.
            if (item.counter > 1) {
                badgeContainer.visibility = View.VISIBLE
                // Arabic is detected by comparing language titles, and only then is the badge text
                // size set to 12.
                if (app().languageManager.applicationLanguage.title == BaseLanguageManager.LanguageEnum.AR.title) {
                    badgeCounter.setTextSize(12.toFloat())
                }
                badgeCounter.text = "x" + item.counter
            } else {
                badgeContainer.visibility = View.GONE
            }

            // Stickers are laid out three per row along a winding road; each cell picks its road segment
            val mCountRows = (mItems.size + 2) / 3
            // Despite its name, this flag is true when the row count is even; it decides which end
            // piece the last cells get.
            val isMCountRowsOdd = mCountRows % 2 == 0

            val currentRow = position / 3
            val currentColumn = position % 3

            // Likewise true for rows 0, 2, 4 and so on, which use the lower-right, middle and
            // upper-left pieces; rows 1, 3 and so on use the opposite set.
            val isCurrentRowOdd = currentRow % 2 == 0

            val isLastRow = currentRow == mCountRows - 1
            val itemsInLastRow = when (mItems.size % 3 != 0) {
                true -> mItems.size % 3
                else -> 0
            }

            val isFirstItem = position == 0
            val isLastItem = position == mItems.size - 1

            // Marks the first cell of the last row; when that cell is also the last item, the
            // earlier branches handle it.
            val isLastItemMirrored = isLastRow && currentColumn == 0

            // Reset on every bind because a recycled holder may still carry the 180-degree flip
            // from an earlier row.
            rlBackground.rotationY = 0f
            // Branch order matters: the first item wins, then the last item, then the start of the
            // last row. With 5 items (2 rows, flag true), position 4 gets end_lower_left and
            // position 3 gets road_end flipped. With 7 items (3 rows, flag false), position 6 gets
            // road_end.
            if (isFirstItem) {
                rlBackground.setBackgroundResource(R.drawable.ic_mcdrive_road_first)
            } else if (isLastItem && isMCountRowsOdd) {
                rlBackground.setBackgroundResource(R.drawable.ic_mcdrive_road_end_lower_left)
            } else if (isLastItem && !isMCountRowsOdd) {
                rlBackground.setBackgroundResource(R.drawable.ic_mcdrive_road_end)
            } else if (isLastItemMirrored) {
                when (isMCountRowsOdd) {
                    true -> {
                        rlBackground.setBackgroundResource(R.drawable.ic_mcdrive_road_end)
                        rlBackground.rotationY = 180f
                    }
                    else -> {
                        // With an odd row count this cell takes the same piece the general table
                        // below would give; with 8 items, position 6 is row 2, column 0, so it
                        // gets end_lower_right.
                        rlBackground.setBackgroundResource(
                                            when {
                                                isCurrentRowOdd -> {
                                                    when (currentColumn) {
                                                        0 -> R.drawable.ic_mcdrive_road_end_lower_right
                                                        1 -> R.drawable.ic_mcdrive_road_middle
                                                        2 -> R.drawable.ic_mcdrive_road_end_upper_left
                                                        else -> R.drawable.ic_mcdrive_road_middle
                                                    }
                                                }
                                                else -> {
                                                    when (currentColumn) {
                                                        0 -> R.drawable.ic_mcdrive_road_end_upper_right
                                                        1 -> R.drawable.ic_mcdrive_road_middle
                                                        2 -> R.drawable.ic_mcdrive_road_end_lower_left
                                                        else -> R.drawable.ic_mcdrive_road_middle
                                                    }
                                                }
                                            }

                        )
                    }
                }

            } else {
                // The general case picks a piece by row parity and column; position % 3 is 0 to 2
                // for non-negative positions, so the else arms only act as fallbacks.
                rlBackground.setBackgroundResource(when {
                    isCurrentRowOdd -> {
                        when (currentColumn) {
                            0 -> R.drawable.ic_mcdrive_road_end_lower_right
                            1 -> R.drawable.ic_mcdrive_road_middle
                            2 -> R.drawable.ic_mcdrive_road_end_upper_left
                            else -> R.drawable.ic_mcdrive_road_middle
                        }
                    }
                    !isCurrentRowOdd -> {
                        when (currentColumn) {
                            0 -> R.drawable.ic_mcdrive_road_end_upper_right
                            1 -> R.drawable.ic_mcdrive_road_middle
                            2 -> R.drawable.ic_mcdrive_road_end_lower_left
                            else -> R.drawable.ic_mcdrive_road_middle
                        }
                    }
                    else -> R.drawable.ic_mcdrive_road_middle
                })
            }

            // The listener is attached again on each bind, so a recycled view reports the item it
            // currently shows.
            itemView.setOnClickListener {
                onStickerClickListener?.onStickerClick(item)
            }
        }


    }


    /**
     * Implemented by callers to receive the PunchCardPunches item that was tapped.
     */
    interface OnStickerClickListener {
        fun onStickerClick(sticker: PunchCardPunches)
    }
}
