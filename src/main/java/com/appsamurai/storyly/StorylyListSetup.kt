/*
 * Builds the story group list view from the view's init config, installs it on the view, calls
 * setupView, then reports the list item size; a blank Storyly id returns false and does nothing.
 */
package com.appsamurai.storyly

import com.appsamurai.storyly.storylylist.StoryGroupListView
import com.appsamurai.storyly.storylylist.StoryListItem
import com.appsamurai.storyly.storylylist.StoryListOptions

/**
 * Sets up the list view for stories.
 */
internal class StorylyListSetup(
    private val storylyView: StorylyView,
    storyListOptions: StoryListOptions
) : Function1<StoryListItem?, Boolean> {
    override fun invoke(item: StoryListItem?): Boolean {
        if (storylyView.storylyInit.storylyId.isBlank()) {
            return false
        }

        // With a custom group view factory the builder gets neither the style nor the item;
        // otherwise both are passed.
        val storyGroupListView = if (storylyView.storylyInit.config.group.groupViewFactory != null) {
            StoryGroupListView.Builder(
                storylyView.storylyInit.config, null, null
            )
        } else {
            StoryGroupListView.Builder(
                storylyView.storylyInit.config, storylyView.storylyInit.config.storylyStyle, item
            )
        }.build()

        storylyView.storyGroupListView = storyGroupListView

        storylyView.setupView()

        // Fires only when the list item and its size are non-null; toInt truncates, so a width of
        // 120.7 is reported as 120.
        storyGroupListView.listItem?.size?.let {
            storylyView.storylyListener?.storylySizeChanged(storylyView, Pair(it.width.toInt(), it.height.toInt()))
        }

        return true
    }
}
