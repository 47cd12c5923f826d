/*
 * Describes an image quiz whose title, options and right-answer index may all be null, while the
 * selected option index is always present.
 */
package com.appsamurai.storyly.verticalfeed

public data class VerticalFeedItemImageQuizComponent(
    override val id: String,
    val title: String?,
    val options: List<String>?,
    val rightAnswerIndex: Int?,
    val selectedOptionIndex: Int,
    val customPayload: String?
) : VerticalFeedItemComponent(type = VerticalFeedItemComponentType.ImageQuiz, id = id)
