/*
 * Mirrors the button component's fields except that the text may be null, and passes the
 * ProductCard type to the base.
 */
package com.appsamurai.storyly.verticalfeed

import com.appsamurai.storyly.data.managers.product.STRProductItem

public data class VerticalFeedItemProductCardComponent(
    override val id: String,
    val text: String?,
    val actionUrl: String?,
    val products: List<STRProductItem>?
) : VerticalFeedItemComponent(type = VerticalFeedItemComponentType.ProductCard, id = id)
