/*
 * Holds a button's id, label text, optional action URL and optional product list, passing the
 * ButtonAction type and id up to the base component.
 */
package com.appsamurai.storyly.verticalfeed

import com.appsamurai.storyly.data.managers.product.STRProductItem

public data class VerticalFeedItemButtonComponent(
    override val id: String,
    val text: String,
    val actionUrl: String?,
    val products: List<STRProductItem>?
) : VerticalFeedItemComponent(type = VerticalFeedItemComponentType.ButtonAction, id = id)
