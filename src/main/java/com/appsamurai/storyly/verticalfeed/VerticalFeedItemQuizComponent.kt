/*
 * Holds a quiz feed component's title, options, selected option index and optional payload, with
 * its type fixed to Quiz.
 */
package com.appsamurai.storyly.verticalfeed

internal data class VerticalFeedItemQuizComponent(
    override val id: String,
    val title: String,
    val options: List<String>,
    val rightAnswerIndex: Int?,
    val selectedOptionIndex: Int,
    val customPayload: String?,
) : VerticalFeedItemComponent(
    id = id,
    type = VerticalFeedItemComponentType.Quiz,
)
