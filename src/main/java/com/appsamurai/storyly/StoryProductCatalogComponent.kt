/*
 * Data for a product catalog component: an optional list of action URLs and optional products,
 * typed as ProductCatalog.
 */
package com.appsamurai.storyly

import com.appsamurai.storyly.data.managers.product.STRProductItem

data class StoryProductCatalogComponent(
    override val id: String,
    val actionUrlList: List<String>?,
    val products: List<STRProductItem>?
) : StoryComponent(id, StoryComponentType.ProductCatalog)
