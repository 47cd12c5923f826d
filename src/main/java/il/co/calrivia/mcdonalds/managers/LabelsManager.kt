/*
 * Shows a menu item's labels as images in a caller-supplied array of ImageViews, and maps a label
 * bit mask to label records. Both drawItemLabels overloads walk the item's nested menuItems and
 * pass each labeled node to processItemLabels. That method hides every view, then fills the first
 * one or two slots through createLabelByType. Each label type takes its image URL from
 * getLabelImageFromGD and falls back to a bundled drawable when that returns an empty string.
 */
package il.co.calrivia.mcdonalds.managers

import android.view.View
import android.widget.ImageView
import il.co.calrivia.managers.BaseLanguageManager
import il.co.calrivia.managers.BaseManager
import il.co.calrivia.mcdonalds.R
import il.co.calrivia.mcdonalds.application.McApplication
import il.co.calrivia.mcdonalds.data.Label
import il.co.calrivia.mcdonalds.data.MenuItem
import il.co.calrivia.singleton_holders.SingletonHolder
import il.co.calrivia.utils.images_fetcher.ImageUtils

class LabelsManager : BaseManager() {

    companion object : SingletonHolder<LabelsManager>({ LabelsManager() })

    /**
     * Makes the view visible; isExtraSpicy picks both the label type looked up remotely and the
     * bundled fallback drawable.
     */
    private fun createSpicyOrExtraSpicyLabel(spicyLabelView: ImageView, isExtraSpicy: Boolean) {
        spicyLabelView.visibility = View.VISIBLE
        val labelImage = getLabelImageFromGD(if (isExtraSpicy) Label.LABEL_TYPE_EXTRA_SPICY_BITWISE else Label.LABEL_TYPE_SPICY_BITWISE)
        if (labelImage.isNotEmpty()) {
            ImageUtils.loadImage(
                labelImage,
                spicyLabelView
            )
        } else {
            spicyLabelView.setImageResource(
                if (isExtraSpicy) {
                    R.drawable.ic_discount
                } else {
                    R.drawable.ic_spicy
                }
            )
        }
    }

    private fun createNewItemLabel(newItemLabelView: ImageView) {
        newItemLabelView.visibility = View.VISIBLE
        if (getLabelImageFromGD(Label.LABEL_TYPE_NEW_BITWISE).isNotEmpty()) {
            ImageUtils.loadImage(getLabelImageFromGD(Label.LABEL_TYPE_NEW_BITWISE), newItemLabelView)
        } else {
            // Without a remote image, the fallback is chosen by comparing language titles: EN and
            // AR get their own drawables, and any other language gets the Hebrew one.
            if (app().languageManager.applicationLanguage.title == BaseLanguageManager.LanguageEnum.EN.title
            ) {
                newItemLabelView.setImageResource(R.drawable.ic_new_english)
            } else if (app().languageManager.applicationLanguage.title == BaseLanguageManager.LanguageEnum.AR.title
            ) {
                newItemLabelView.setImageResource(R.drawable.ic_new_arabic)
            } else {
                newItemLabelView.setImageResource(R.drawable.ic_new_hebrew)
            }
        }
    }

    private fun createRecommendedLabel(recommendedLabelView: ImageView) {
        recommendedLabelView.visibility = View.VISIBLE
        if (getLabelImageFromGD(Label.LABEL_TYPE_RECOMMENDED_BITWISE).isNotEmpty()) {
            ImageUtils.loadImage(
                getLabelImageFromGD(Label.LABEL_TYPE_RECOMMENDED_BITWISE),
                recommendedLabelView
            )
        } else {
            recommendedLabelView.setImageResource(R.drawable.ic_recommended)
        }
    }

    /**
     * Uses the first declared label whose bitwise equals labelType exactly and prefixes its image
     * with mediaServer. A missing generalDeclaration, no match or a null image each give an empty
     * string, which callers treat as a cue to use a bundled drawable.
     */
    fun getLabelImageFromGD(labelType: Int): String {
        val mediaServer = McApplication.app.generalDeclaration?.mediaServer
        val labelImage = McApplication.app.generalDeclaration?.labels?.find { it.bitwise == labelType }?.image
            ?: return ""
        return mediaServer + labelImage
    }

    // Label bitwise values: 1 = new, 2 = recommended, 4 = spicy, 8 = extra spicy
    private fun createLabelByType(
        item: MenuItem,
        labelIndex: Int,
        currentLabelType: Int,
        labelView: ImageView
    ) {
        // A value matching none of the four types leaves the view untouched, so after a reset it
        // stays invisible; item and labelIndex are not read here.
        when (currentLabelType) {
            Label.LABEL_TYPE_NEW_BITWISE -> {
                createNewItemLabel(labelView)
            }
            Label.LABEL_TYPE_RECOMMENDED_BITWISE -> {
                createRecommendedLabel(labelView)
            }
            Label.LABEL_TYPE_SPICY_BITWISE -> {
                createSpicyOrExtraSpicyLabel(labelView, false)
            }
            Label.LABEL_TYPE_EXTRA_SPICY_BITWISE -> {
                createSpicyOrExtraSpicyLabel(labelView, true)
            }
        }
    }

    /**
     * When isRecommended is true, a node whose label equals the recommended type exactly is
     * skipped. Within processed nodes, the recommended slot is left hidden.
     */
    fun drawItemLabels(item: MenuItem, labelViews: Array<ImageView>, isRecommended: Boolean) {
        // The walk goes at most three levels down: entrees, their sides, then the sides'
        // additions. A side with children is never processed itself, only its additions, and an
        // entree's own label counts only when it has no children.
        if (!item.menuItems.isNullOrEmpty()) {
            for (entree in item.menuItems!!) {
                if (!entree.menuItems.isNullOrEmpty()) {
                    for (side in entree.menuItems!!) {
                        if (side.menuItems.isNullOrEmpty()) {
                            if (side.label != 0) {
                                if (!(isRecommended && side.label == Label.LABEL_TYPE_RECOMMENDED_BITWISE)) {
                                    processItemLabels(side, labelViews, isRecommended)
                                }
                            }
                        } else if (!side.menuItems.isNullOrEmpty()) {
                            for (addition in side.menuItems!!) {
                                if (addition.label != 0) {
                                    if (!(isRecommended && addition.label == Label.LABEL_TYPE_RECOMMENDED_BITWISE)) {
                                        processItemLabels(addition, labelViews, isRecommended)
                                    }
                                }
                            }
                        }

                    }
                } else if (entree.label != 0) {
                    if (!(isRecommended && entree.label == Label.LABEL_TYPE_RECOMMENDED_BITWISE)) {
                        processItemLabels(entree, labelViews, isRecommended)
                    }
                }
            }
        }
        // The item is processed last. Since processItemLabels resets all views first, a labeled
        // item's badges replace whatever nested nodes drew.
        if (item.label != 0) {
            if (!(isRecommended && item.label == Label.LABEL_TYPE_RECOMMENDED_BITWISE)) {
                processItemLabels(item, labelViews, isRecommended)
            }
        }
    }

    /**
     * Same walk and last-wins order as the overload above, but no label is filtered out.
     */
    fun drawItemLabels(item: MenuItem, labelViews: Array<ImageView>) {
        if (!item.menuItems.isNullOrEmpty()) {
            for (entree in item.menuItems!!) {
                if (!entree.menuItems.isNullOrEmpty()) {
                    for (side in entree.menuItems!!) {
                        if (side.menuItems.isNullOrEmpty()) {
                            if (side.label != 0) {
                                processItemLabels(side, labelViews)
                            }
                        } else if (!side.menuItems.isNullOrEmpty()) {
                            for (addition in side.menuItems!!) {
                                if (addition.label != 0) {
                                    processItemLabels(addition, labelViews)
                                }
                            }
                        }
                    }
                } else if (entree.label != 0) {
                    processItemLabels(entree, labelViews)
                }
            }
        }
        if (item.label != 0) {
            processItemLabels(item, labelViews)
        }
    }

    private fun processItemLabels(item: MenuItem, labelViews: Array<ImageView>) {
        // Without both itemLabels and a nonzero label, the views are neither reset nor changed.
        if (!item.itemLabels.isNullOrEmpty() && item.label != 0) {
            resetLabelViews(labelViews)
            // At most two labels are drawn, into labelViews[0] and [1] in itemLabels order. The
            // array therefore needs two views whenever itemLabels has two or more entries; with
            // three labels, only the first two are drawn.
            val labelLimit = if (item.itemLabels!!.size > 1) 2 else 1
            for (i in 0 until labelLimit) {
                val currentLabelType = item.itemLabels!![i].bitwise
                createLabelByType(item, i, currentLabelType, labelViews[i])
            }
        }
    }

    private fun processItemLabels(
        item: MenuItem,
        labelViews: Array<ImageView>,
        isRecommended: Boolean
    ) {
        if (!item.itemLabels.isNullOrEmpty() && item.label != 0) {
            resetLabelViews(labelViews)
            val labelLimit = if (item.itemLabels!!.size > 1) 2 else 1
            for (i in 0 until labelLimit) {
                // A recommended label is skipped, not shifted. For example, with itemLabels [new,
                // recommended] and isRecommended true, view 0 shows new and view 1 stays
                // invisible.
                if (!isRecommended || item.itemLabels!![i].bitwise != Label.LABEL_TYPE_RECOMMENDED_BITWISE) {
                    val currentLabelType = item.itemLabels!![i].bitwise
                    createLabelByType(item, i, currentLabelType, labelViews[i])
                }
            }
        }
    }

    private fun resetLabelViews(labelViews: Array<ImageView>) {
        for (labelView in labelViews) {
            // INVISIBLE keeps each view's space in the layout, unlike GONE.
            labelView.visibility = View.INVISIBLE
        }
    }

    /**
     * Returns labels in the order they are declared; the !! throws if generalDeclaration is
     * absent.
     */
    fun getItemLabelsByBitwise(itemLabel: Int): MutableList<Label> {
        val labels = mutableListOf<Label>()
        for (label in McApplication.app.generalDeclaration!!.labels) {
            // The infix and binds tighter than !=, so this tests the masked bits. For example,
            // itemLabel 5 matches bitwise 1 and 4 but not 2.
            if (itemLabel and label.bitwise != 0) {
                labels.add(label)
            }
        }
        return labels
    }
}
