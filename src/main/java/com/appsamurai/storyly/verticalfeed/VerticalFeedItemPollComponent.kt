/*
 * Holds a poll's required title and option list, the selected option index and an optional custom
 * payload, tagged Poll.
 */
package com.appsamurai.storyly.verticalfeed

public data class VerticalFeedItemPollComponent(
    override val id: String,
    val title: String,
    val options: List<String>,
    val selectedOptionIndex: Int,
    val customPayload: String?
) : VerticalFeedItemComponent(type = VerticalFeedItemComponentType.Poll, id = id)
