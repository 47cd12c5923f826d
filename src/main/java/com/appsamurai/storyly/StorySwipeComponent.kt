/*
 * Data for a swipe action component: text, optional action URL and optional products, typed as
 * SwipeAction.
 */
package com.appsamurai.storyly

import com.appsamurai.storyly.data.managers.product.STRProductItem

data class StorySwipeComponent(
    override val id: String,
    val text: String,
    val actionUrl: String?,
    val products: List<STRProductItem>?
) : StoryComponent(id, StoryComponentType.SwipeAction)
