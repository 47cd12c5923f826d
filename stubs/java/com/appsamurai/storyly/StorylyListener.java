// Stand-in for the stories SDK's listener (com.appsamurai.storyly, not served): the callbacks
// StorylyView makes; each does nothing unless the caller overrides it.
package com.appsamurai.storyly;

import com.appsamurai.storyly.analytics.StorylyEvent;

import java.util.List;

public interface StorylyListener {

    default void storylyActionClicked(StorylyView storylyView, Story story) {
    }

    default void storylyLoaded(StorylyView storylyView, List<StoryGroup> storyGroupList, StorylyDataSource dataSource) {
    }

    default void storylyLoadFailed(StorylyView storylyView, String errorMessage) {
    }

    default void storylyStoryShown(StorylyView storylyView) {
    }

    default void storylyStoryShowFailed(StorylyView storylyView, String errorMessage) {
    }

    default void storylyStoryDismissed(StorylyView storylyView) {
    }

    default void storylyUserInteracted(StorylyView storylyView, StoryGroup storyGroup, Story story, StoryComponent storyComponent) {
    }

    default void storylyEvent(StorylyView storylyView, StorylyEvent storylyEvent, StoryGroup storyGroup, Story story, StoryComponent storyComponent) {
    }
}
