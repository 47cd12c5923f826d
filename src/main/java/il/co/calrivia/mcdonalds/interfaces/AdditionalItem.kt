/*
 * Contract for an add-on item holding options, a selected option tracked by index, and an image
 * URL resolved from a silhouette map.
 */
package il.co.calrivia.mcdonalds.interfaces

import il.co.calrivia.mcdonalds.data.AdditionalItemSilhouette

interface AdditionalItem {
    val id: String?
    val title: String?
    var templateItemId: String?
    var indexInGroup: String?

    var subtitle: String?
    fun getImageUrl(silhouettes: HashMap<String, AdditionalItemSilhouette>?): String?


    fun hasOptions(): Boolean
    /**
     * Star-projected, so elements read back only as Any?.
     */
    val options: MutableList<*>
    fun getSelectedOptionIndex(): Int?
    fun getSelectedOptionId(): String?
    fun setSelectedOption(index: Int)
    fun getSelectedItem(): AdditionalItemOption?
    fun isValid(): Boolean
}
