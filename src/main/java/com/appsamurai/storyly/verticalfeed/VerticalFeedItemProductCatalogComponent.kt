/*
 * Pairs an optional list of action URLs with an optional product list, tagged ProductCatalog;
 * nothing here ties their lengths together.
 */
package com.appsamurai.storyly.verticalfeed

import com.appsamurai.storyly.data.managers.product.STRProductItem

public data class VerticalFeedItemProductCatalogComponent(
    override val id: String,
    val actionUrlList: List<String>?,
    val products: List<STRProductItem>?
) : VerticalFeedItemComponent(type = VerticalFeedItemComponentType.ProductCatalog, id = id)
