/*
 * Data for a product card component: optional text, optional action URL and optional products,
 * typed as ProductCard.
 */
package com.appsamurai.storyly

import com.appsamurai.storyly.data.managers.product.STRProductItem

data class StoryProductCardComponent(
    override val id: String,
    val text: String?,
    val actionUrl: String?,
    val products: List<STRProductItem>?
) : StoryComponent(id, StoryComponentType.ProductCard)
