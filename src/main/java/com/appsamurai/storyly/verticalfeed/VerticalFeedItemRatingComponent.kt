/*
 * Holds a rating feed component's emoji code, numeric rating and optional payload, with its type
 * fixed to Rating.
 */
package com.appsamurai.storyly.verticalfeed

internal data class VerticalFeedItemRatingComponent(
    override val id: String,
    val emojiCode: String,
    val rating: Int,
    val customPayload: String?
) : VerticalFeedItemComponent(
    id = id,
    type = VerticalFeedItemComponentType.Rating
)
