/*
 * Data for a product tag component: optional action URL and optional products, typed as
 * ProductTag.
 */
package com.appsamurai.storyly

import com.appsamurai.storyly.data.managers.product.STRProductItem

data class StoryProductTagComponent(
    override val id: String,
    val actionUrl: String?,
    val products: List<STRProductItem>?
) : StoryComponent(id, StoryComponentType.ProductTag)
