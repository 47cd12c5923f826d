// Stand-in for the stories SDK's config (com.appsamurai.storyly.config, not served): the layout
// direction StorylyView takes; the group styling is taken and unused, as no group is drawn.
package com.appsamurai.storyly.config;

import com.appsamurai.storyly.StorylyLayoutDirection;
import com.appsamurai.storyly.config.styling.group.StorylyStoryGroupStyling;

public class StorylyConfig {

    private final StorylyLayoutDirection layoutDirection;

    private StorylyConfig(StorylyLayoutDirection layoutDirection) {
        this.layoutDirection = layoutDirection;
    }

    public StorylyLayoutDirection getLayoutDirection() {
        return layoutDirection;
    }

    public static class Builder {

        private StorylyLayoutDirection layoutDirection = StorylyLayoutDirection.LTR;

        public Builder setStoryGroupStyling(StorylyStoryGroupStyling storyGroupStyling) {
            return this;
        }

        public Builder setLayoutDirection(StorylyLayoutDirection layoutDirection) {
            this.layoutDirection = layoutDirection;
            return this;
        }

        public StorylyConfig build() {
            return new StorylyConfig(layoutDirection);
        }
    }
}
