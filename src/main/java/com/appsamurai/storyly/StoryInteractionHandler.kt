/*
 * Reacts to a user tapping a story component by telling the view's listener, then passing the
 * component with the presenter's current cart to the data manager.
 */
package com.appsamurai.storyly

import com.appsamurai.storyly.data.managers.processing.StorylyDataManager

internal class StoryInteractionHandler(
    private val storylyView: StorylyView
) : Function3<StoryGroup, Story, StoryComponent, Unit> {
    /**
     * Notifies the listener first, then hands the component to the data manager.
     */
    override fun invoke(
        storyGroup: StoryGroup,
        story: Story,
        storyComponent: StoryComponent
    ) {
        storylyView.storylyListener?.storylyUserInteracted(
            storylyView, storyGroup, story, storyComponent
        )
        val storylyDataManager: StorylyDataManager = storylyView.storylyDataManager
        // The cart is null when there is no presenter or no cart was stored, but processing still
        // runs.
        storylyDataManager.process(
            storyComponent = storyComponent, cart = storylyView.storylyPresenter?.productCart
        )
    }
}
