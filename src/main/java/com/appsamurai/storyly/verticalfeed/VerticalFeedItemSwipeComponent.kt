/*
 * Holds a swipe-action feed component's text, optional action URL and optional product list, with
 * its type fixed to SwipeAction.
 */
package com.appsamurai.storyly.verticalfeed

import com.appsamurai.storyly.data.managers.product.STRProductItem

internal data class VerticalFeedItemSwipeComponent(
    override val id: String,
    val text: String,
    val actionUrl: String?,
    val products: List<STRProductItem>?
) : VerticalFeedItemComponent(
    id = id,
    type = VerticalFeedItemComponentType.SwipeAction
)
