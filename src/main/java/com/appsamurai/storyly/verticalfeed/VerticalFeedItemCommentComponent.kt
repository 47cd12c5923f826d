/*
 * Carries a comment's id and text, tagged with the Comment type.
 */
package com.appsamurai.storyly.verticalfeed

public data class VerticalFeedItemCommentComponent(
    override val id: String,
    val text: String
) : VerticalFeedItemComponent(type = VerticalFeedItemComponentType.Comment, id = id)
