/*
 * Records the emoji codes offered, a non-null selected index and an optional custom payload,
 * tagged with the Emoji type.
 */
package com.appsamurai.storyly.verticalfeed

public data class VerticalFeedItemEmojiComponent(
    override val id: String,
    val emojiCodes: List<String>,
    val selectedEmojiIndex: Int,
    val customPayload: String?
) : VerticalFeedItemComponent(type = VerticalFeedItemComponentType.Emoji, id = id)
