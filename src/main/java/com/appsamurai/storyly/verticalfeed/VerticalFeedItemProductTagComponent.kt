/*
 * Holds a product-tag feed component with an optional action URL and product list, and fixes its
 * component type to ProductTag.
 */
package com.appsamurai.storyly.verticalfeed

import com.appsamurai.storyly.data.managers.product.STRProductItem

internal data class VerticalFeedItemProductTagComponent(
    override val id: String,
    val actionUrl: String?,
    val products: List<STRProductItem>?
) : VerticalFeedItemComponent(
    id = id,
    type = VerticalFeedItemComponentType.ProductTag
)
