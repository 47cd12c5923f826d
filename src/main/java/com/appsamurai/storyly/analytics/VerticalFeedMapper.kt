/*
 * Converts Storyly story models into their vertical feed counterparts, in a stateless object that
 * holds no fields, so its methods can be called in any order. A group flows through
 * toVerticalFeedGroup, which hands each story to toVerticalFeedItem, which in turn hands each
 * component to toVerticalFeedItemComponent. The result is a tree of vertical feed objects with the
 * same shape and order as the input. toVerticalFeedEvent stands apart: it maps a single analytics
 * event value and touches no models. Field values pass through as they are, and only enum
 * constants and subclasses are swapped for the vertical feed ones.
 */
package com.appsamurai.storyly.analytics

import com.appsamurai.storyly.Story
import com.appsamurai.storyly.StoryButtonComponent
import com.appsamurai.storyly.StoryCommentComponent
import com.appsamurai.storyly.StoryComponent
import com.appsamurai.storyly.StoryComponentType
import com.appsamurai.storyly.StoryEmojiComponent
import com.appsamurai.storyly.StoryGroup
import com.appsamurai.storyly.StoryGroupType
import com.appsamurai.storyly.StoryImageQuizComponent
import com.appsamurai.storyly.StoryPollComponent
import com.appsamurai.storyly.StoryProductCardComponent
import com.appsamurai.storyly.StoryProductCatalogComponent
import com.appsamurai.storyly.StoryProductTagComponent
import com.appsamurai.storyly.StoryPromoCodeComponent
import com.appsamurai.storyly.StoryQuizComponent
import com.appsamurai.storyly.StoryRatingComponent
import com.appsamurai.storyly.StorySwipeComponent
import com.appsamurai.storyly.verticalfeed.VerticalFeedGroup
import com.appsamurai.storyly.verticalfeed.VerticalFeedGroupBadgeStyle
import com.appsamurai.storyly.verticalfeed.VerticalFeedGroupStyle
import com.appsamurai.storyly.verticalfeed.VerticalFeedGroupType
import com.appsamurai.storyly.verticalfeed.VerticalFeedItem
import com.appsamurai.storyly.verticalfeed.VerticalFeedItemButtonComponent
import com.appsamurai.storyly.verticalfeed.VerticalFeedItemCommentComponent
import com.appsamurai.storyly.verticalfeed.VerticalFeedItemComponent
import com.appsamurai.storyly.verticalfeed.VerticalFeedItemComponentType
import com.appsamurai.storyly.verticalfeed.VerticalFeedItemEmojiComponent
import com.appsamurai.storyly.verticalfeed.VerticalFeedItemImageQuizComponent
import com.appsamurai.storyly.verticalfeed.VerticalFeedItemPollComponent
import com.appsamurai.storyly.verticalfeed.VerticalFeedItemProductCardComponent
import com.appsamurai.storyly.verticalfeed.VerticalFeedItemProductCatalogComponent
import com.appsamurai.storyly.verticalfeed.VerticalFeedItemProductTagComponent
import com.appsamurai.storyly.verticalfeed.VerticalFeedItemPromoCodeComponent
import com.appsamurai.storyly.verticalfeed.VerticalFeedItemQuizComponent
import com.appsamurai.storyly.verticalfeed.VerticalFeedItemRatingComponent
import com.appsamurai.storyly.verticalfeed.VerticalFeedItemSwipeComponent

/**
 * Maps Storyly story models one-to-one onto their vertical feed counterparts, copying fields
 * without transforming them.
 */
internal object VerticalFeedMapper {

    /**
     * Every `when` in this object is an expression with no `else` over the enum, so adding a
     * constant to a source enum fails compilation until a mapping is added here.
     */
    fun toVerticalFeedGroup(group: StoryGroup): VerticalFeedGroup {
        // Builds the group in one constructor call. The stories list is mapped element by element,
        // so the item list keeps both the stories' order and their count. For example, a group
        // with three stories yields three items whose index values match the stories' own indexes,
        // and a group with no stories yields an empty item list. A null style gives a null style,
        // and a null badge inside a present style gives a style with a null badge, through the two
        // nested safe-call lets.
        return VerticalFeedGroup(
            uniqueId = group.uniqueId,
            title = group.title,
            iconUrl = group.iconUrl,
            iconVideoUrl = group.iconVideoUrl,
            iconVideoThumbnailUrl = group.iconVideoThumbnailUrl,
            index = group.index,
            seen = group.seen,
            verticalFeedItems = group.stories.map { toVerticalFeedItem(it) },
            pinned = group.pinned,
            type = when (group.type) {
                // Each group type maps to the constant of the same name, so a Live group becomes a
                // Live vertical feed group with no fallback value.
                StoryGroupType.Default -> VerticalFeedGroupType.Default
                StoryGroupType.Ad -> VerticalFeedGroupType.Ad
                StoryGroupType.Live -> VerticalFeedGroupType.Live
                // AUTOMATED_SHOPPABLE keeps its upper-case spelling on both sides, unlike the
                // other three constants.
                StoryGroupType.AUTOMATED_SHOPPABLE -> VerticalFeedGroupType.AUTOMATED_SHOPPABLE
            },
            style = group.style?.let { style ->
                VerticalFeedGroupStyle(
                    borderUnseenColors = style.borderUnseenColors,
                    textUnseenColor = style.textUnseenColor,
                    badge = style.badge?.let { badge ->
                        VerticalFeedGroupBadgeStyle(
                            text = badge.text,
                            textColor = badge.textColor,
                            backgroundColor = badge.backgroundColor,
                            endTime = badge.endTime,
                            template = badge.template
                        )
                    }
                )
            },
            name = group.name,
            nudge = group.nudge
        )
    }

    /**
     * Converts one story and its components. The item keeps the story's index, seen flag and
     * currentTime unchanged.
     */
    fun toVerticalFeedItem(story: Story): VerticalFeedItem {
        // The safe call on storyComponentList means a story with a null component list produces an
        // item whose verticalFeedComponents is null rather than empty. An empty list stays an
        // empty list. Otherwise each component goes through toVerticalFeedItemComponent in list
        // order, one output per input.
        return VerticalFeedItem(
            uniqueId = story.uniqueId,
            index = story.index,
            title = story.title,
            name = story.name,
            seen = story.seen,
            currentTime = story.currentTime,
            previewUrl = story.previewUrl,
            verticalFeedComponents = story.storyComponentList
                ?.map { toVerticalFeedItemComponent(it) },
            actionUrl = story.actionUrl,
            actionProducts = story.actionProducts
        )
    }

    /**
     * Renames each Story* or StoryGroup* event to its VerticalFeedItem* or VerticalFeedGroup*
     * event. A new StorylyEvent case will not compile until it is mapped here.
     */
    fun toVerticalFeedEvent(event: StorylyEvent): VerticalFeedEvent {
        // The branches reference each StorylyEvent case without `is`, so each case is a single
        // value, and the whole when is the return value. Apart from the Story or StoryGroup
        // prefix, the result keeps the rest of the source name, as in StoryGroupClosed becoming
        // VerticalFeedGroupClosed.
        return when (event) {
            StorylyEvent.StoryGroupOpened -> VerticalFeedEvent.VerticalFeedGroupOpened
            StorylyEvent.StoryGroupUserOpened -> VerticalFeedEvent.VerticalFeedGroupUserOpened
            StorylyEvent.StoryGroupDeepLinkOpened ->
                VerticalFeedEvent.VerticalFeedGroupDeepLinkOpened
            StorylyEvent.StoryGroupProgrammaticallyOpened ->
                VerticalFeedEvent.VerticalFeedGroupProgrammaticallyOpened
            StorylyEvent.StoryGroupCompleted -> VerticalFeedEvent.VerticalFeedGroupCompleted
            StorylyEvent.StoryGroupPreviousSwiped ->
                VerticalFeedEvent.VerticalFeedGroupPreviousSwiped
            StorylyEvent.StoryGroupNextSwiped -> VerticalFeedEvent.VerticalFeedGroupNextSwiped
            StorylyEvent.StoryGroupClosed -> VerticalFeedEvent.VerticalFeedGroupClosed
            // Per-story events map to item events, while the StoryGroup* events above map to group
            // events.
            StorylyEvent.StoryImpression -> VerticalFeedEvent.VerticalFeedItemImpression
            // Viewed and Completed are kept as separate item events, distinct from
            // StoryGroupCompleted above, which becomes a group-level completion.
            StorylyEvent.StoryViewed -> VerticalFeedEvent.VerticalFeedItemViewed
            StorylyEvent.StoryCompleted -> VerticalFeedEvent.VerticalFeedItemCompleted
            StorylyEvent.StoryPreviousClicked -> VerticalFeedEvent.VerticalFeedItemPreviousClicked
            StorylyEvent.StoryNextClicked -> VerticalFeedEvent.VerticalFeedItemNextClicked
            StorylyEvent.StoryPaused -> VerticalFeedEvent.VerticalFeedItemPaused
            StorylyEvent.StoryResumed -> VerticalFeedEvent.VerticalFeedItemResumed
            StorylyEvent.StoryShared -> VerticalFeedEvent.VerticalFeedItemShared
            StorylyEvent.StoryLiked -> VerticalFeedEvent.VerticalFeedItemLiked
            StorylyEvent.StoryCTAClicked -> VerticalFeedEvent.VerticalFeedItemCTAClicked
            StorylyEvent.StoryEmojiClicked -> VerticalFeedEvent.VerticalFeedItemEmojiClicked
            StorylyEvent.StoryPollAnswered -> VerticalFeedEvent.VerticalFeedItemPollAnswered
            StorylyEvent.StoryQuizAnswered -> VerticalFeedEvent.VerticalFeedItemQuizAnswered
            StorylyEvent.StoryImageQuizAnswered ->
                VerticalFeedEvent.VerticalFeedItemImageQuizAnswered
            // The countdown reminder add and remove cases map to two separate events, so a
            // listener can tell the two actions apart.
            StorylyEvent.StoryCountdownReminderAdded ->
                VerticalFeedEvent.VerticalFeedItemCountdownReminderAdded
            StorylyEvent.StoryCountdownReminderRemoved ->
                VerticalFeedEvent.VerticalFeedItemCountdownReminderRemoved
            StorylyEvent.StoryRated -> VerticalFeedEvent.VerticalFeedItemRated
            StorylyEvent.StoryInteractiveImpression ->
                VerticalFeedEvent.VerticalFeedItemInteractiveImpression
            StorylyEvent.StoryProductTagExpanded ->
                VerticalFeedEvent.VerticalFeedItemProductTagExpanded
            StorylyEvent.StoryProductTagClicked ->
                VerticalFeedEvent.VerticalFeedItemProductTagClicked
            StorylyEvent.StoryProductCardClicked ->
                VerticalFeedEvent.VerticalFeedItemProductCardClicked
            StorylyEvent.StoryProductCatalogClicked ->
                VerticalFeedEvent.VerticalFeedItemProductCatalogClicked
            StorylyEvent.StoryPromoCodeCopied ->
                VerticalFeedEvent.VerticalFeedItemPromoCodeCopied
            StorylyEvent.StoryCommentSent -> VerticalFeedEvent.VerticalFeedItemCommentSent
            StorylyEvent.StoryCommentInputOpened ->
                VerticalFeedEvent.VerticalFeedItemCommentInputOpened
            StorylyEvent.StoryCommentInputClosed ->
                VerticalFeedEvent.VerticalFeedItemCommentInputClosed
            StorylyEvent.StorySeeked -> VerticalFeedEvent.VerticalFeedItemSeeked
            // A successful cart add and a failed one map to different item events, so the failure
            // is reported under its own event rather than merged with the success.
            StorylyEvent.StoryProductCartAdded -> VerticalFeedEvent.VerticalFeedItemProductCartAdded
            StorylyEvent.StoryProductCartAddFailed ->
                VerticalFeedEvent.VerticalFeedItemProductCartAddFailed
            StorylyEvent.StoryProductSheetOpened ->
                VerticalFeedEvent.VerticalFeedItemProductSheetOpened
            StorylyEvent.StoryProductAdded -> VerticalFeedEvent.VerticalFeedItemProductAdded
            StorylyEvent.StoryProductUpdated -> VerticalFeedEvent.VerticalFeedItemProductUpdated
            StorylyEvent.StoryProductRemoved -> VerticalFeedEvent.VerticalFeedItemProductRemoved
            StorylyEvent.StoryCheckoutButtonClicked ->
                VerticalFeedEvent.VerticalFeedItemCheckoutButtonClicked
            StorylyEvent.StoryCartButtonClicked -> VerticalFeedEvent.VerticalFeedItemCartButtonClicked
            StorylyEvent.StoryCartViewClicked -> VerticalFeedEvent.VerticalFeedItemCartViewClicked
            StorylyEvent.StoryProductSelected -> VerticalFeedEvent.VerticalFeedItemProductSelected
        }
    }

    /**
     * Subclass checks come first so typed components keep their specific fields. Anything else
     * falls back to a plain component that carries only its id and type.
     */
    fun toVerticalFeedItemComponent(component: StoryComponent): VerticalFeedItemComponent {
        // Kotlin checks the `is` branches top to bottom and takes the first match, so if one
        // component class extends another, the earlier branch decides the output. Every typed
        // branch sets uniqueId from component.id. For example, a quiz component with id "q1" and
        // two options becomes a VerticalFeedItemQuizComponent with uniqueId "q1" and the same
        // options and indexes.
        return when (component) {
            is StoryQuizComponent -> {
                // Quiz and image quiz copy the right answer and the user's selection as they are.
                // The indexes are not checked against the options list.
                VerticalFeedItemQuizComponent(
                    uniqueId = component.id,
                    title = component.title,
                    options = component.options,
                    rightAnswerIndex = component.rightAnswerIndex,
                    selectedOptionIndex = component.selectedOptionIndex,
                    customPayload = component.customPayload
                )
            }
            is StoryImageQuizComponent -> {
                // Takes the same six fields as the quiz branch. Only the result class differs,
                // which keeps image quizzes apart from text quizzes downstream.
                VerticalFeedItemImageQuizComponent(
                    uniqueId = component.id,
                    title = component.title,
                    options = component.options,
                    rightAnswerIndex = component.rightAnswerIndex,
                    selectedOptionIndex = component.selectedOptionIndex,
                    customPayload = component.customPayload
                )
            }
            is StoryPollComponent -> {
                // Poll carries no right answer, only the user's selectedOptionIndex, which is
                // copied without being checked against options.
                VerticalFeedItemPollComponent(
                    uniqueId = component.id,
                    title = component.title,
                    options = component.options,
                    selectedOptionIndex = component.selectedOptionIndex,
                    customPayload = component.customPayload
                )
            }
            is StoryEmojiComponent -> {
                // selectedEmojiIndex is meant to point into emojiCodes, but it is copied without
                // any check against the list's size.
                VerticalFeedItemEmojiComponent(
                    uniqueId = component.id,
                    emojiCodes = component.emojiCodes,
                    selectedEmojiIndex = component.selectedEmojiIndex,
                    customPayload = component.customPayload
                )
            }
            is StoryRatingComponent -> {
                // Rating keeps a single emojiCode and the rating value as given, with no range
                // check here.
                VerticalFeedItemRatingComponent(
                    uniqueId = component.id,
                    emojiCode = component.emojiCode,
                    rating = component.rating,
                    customPayload = component.customPayload
                )
            }
            is StoryPromoCodeComponent -> {
                // Promo code and comment carry only id and text. Any other fields on the source
                // are not copied.
                VerticalFeedItemPromoCodeComponent(
                    uniqueId = component.id,
                    text = component.text
                )
            }
            is StoryCommentComponent -> {
                // Shares the promo code shape of id plus text, but the distinct result class keeps
                // comments apart from promo codes.
                VerticalFeedItemCommentComponent(
                    uniqueId = component.id,
                    text = component.text
                )
            }
            is StorySwipeComponent -> {
                // Swipe and button take the same four fields, text, actionUrl and products as well
                // as the id, and differ only in the class they produce.
                VerticalFeedItemSwipeComponent(
                    uniqueId = component.id,
                    text = component.text,
                    actionUrl = component.actionUrl,
                    products = component.products
                )
            }
            is StoryButtonComponent -> {
                // A button with a null or empty products list is passed on with that value
                // unchanged, since no filtering happens here.
                VerticalFeedItemButtonComponent(
                    uniqueId = component.id,
                    text = component.text,
                    actionUrl = component.actionUrl,
                    products = component.products
                )
            }
            is StoryProductTagComponent -> {
                // Product tag carries no text field, only the action URL and products, unlike the
                // card branch below.
                VerticalFeedItemProductTagComponent(
                    uniqueId = component.id,
                    actionUrl = component.actionUrl,
                    products = component.products
                )
            }
            is StoryProductCardComponent -> {
                // Product card adds text to the tag's fields, so it matches the swipe and button
                // shape.
                VerticalFeedItemProductCardComponent(
                    uniqueId = component.id,
                    text = component.text,
                    actionUrl = component.actionUrl,
                    products = component.products
                )
            }
            is StoryProductCatalogComponent -> {
                // The product catalog keeps a list of action URLs instead of the single actionUrl
                // used by swipe, button, tag and card.
                VerticalFeedItemProductCatalogComponent(
                    uniqueId = component.id,
                    actionUrlList = component.actionUrlList,
                    products = component.products
                )
            }
            else -> {
                // Reached for components that match none of the subclasses above, such as Text,
                // Image, Countdown, Video and LongVideo. Types whose subclass is checked above
                // still appear here so that this `when` stays exhaustive.
                VerticalFeedItemComponent(
                    uniqueId = component.id,
                    type = when (component.type) {
                        // Only components outside every subclass above reach this table, and each
                        // type maps to the constant of the same name. A component whose type is
                        // Quiz but whose class is not StoryQuizComponent still lands here and
                        // becomes a plain VerticalFeedItemComponent of type Quiz. Its options,
                        // answer indexes and payload are dropped, and only uniqueId and type
                        // remain.
                        StoryComponentType.Quiz -> VerticalFeedItemComponentType.Quiz
                        StoryComponentType.Poll -> VerticalFeedItemComponentType.Poll
                        StoryComponentType.Emoji -> VerticalFeedItemComponentType.Emoji
                        StoryComponentType.Rating -> VerticalFeedItemComponentType.Rating
                        StoryComponentType.PromoCode ->
                            VerticalFeedItemComponentType.PromoCode
                        StoryComponentType.SwipeAction ->
                            VerticalFeedItemComponentType.SwipeAction
                        StoryComponentType.ButtonAction ->
                            VerticalFeedItemComponentType.ButtonAction
                        // For a Text component the output is a plain component carrying its id and
                        // the Text type, since no text-specific class is built here.
                        StoryComponentType.Text -> VerticalFeedItemComponentType.Text
                        StoryComponentType.Image -> VerticalFeedItemComponentType.Image
                        StoryComponentType.Countdown -> VerticalFeedItemComponentType.Countdown
                        StoryComponentType.ProductTag ->
                            VerticalFeedItemComponentType.ProductTag
                        StoryComponentType.ProductCard ->
                            VerticalFeedItemComponentType.ProductCard
                        StoryComponentType.ProductCatalog ->
                            VerticalFeedItemComponentType.ProductCatalog
                        StoryComponentType.Comment -> VerticalFeedItemComponentType.Comment
                        StoryComponentType.Video -> VerticalFeedItemComponentType.Video
                        StoryComponentType.LongVideo ->
                            VerticalFeedItemComponentType.LongVideo
                        // ImageQuiz is the last constant handled. Because this inner when is an
                        // expression with no else, a new StoryComponentType constant stops
                        // compilation until a branch is added.
                        StoryComponentType.ImageQuiz ->
                            VerticalFeedItemComponentType.ImageQuiz
                    }
                )
            }
        }
    }
}
