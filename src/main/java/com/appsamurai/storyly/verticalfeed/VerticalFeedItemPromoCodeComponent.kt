/*
 * Holds a promo-code feed component's id and text, with its type fixed to PromoCode.
 */
package com.appsamurai.storyly.verticalfeed

internal data class VerticalFeedItemPromoCodeComponent(
    override val id: String,
    val text: String
) : VerticalFeedItemComponent(
    id = id,
    type = VerticalFeedItemComponentType.PromoCode
)
