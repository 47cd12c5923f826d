/*
 * Data for a button action component: text, optional action URL and optional products, typed as
 * ButtonAction.
 */
package com.appsamurai.storyly

import com.appsamurai.storyly.data.managers.product.STRProductItem

data class StoryButtonComponent(
    override val id: String,
    val text: String,
    val actionUrl: String?,
    val products: List<STRProductItem>?
) : StoryComponent(id, StoryComponentType.ButtonAction)
