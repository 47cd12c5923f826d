// Stand-in for the stories SDK's group styling (com.appsamurai.storyly.config.styling.group, not
// served): the stand-in draws no story groups, so the size is taken and unused.
package com.appsamurai.storyly.config.styling.group;

import com.appsamurai.storyly.StoryGroupSize;

public class StorylyStoryGroupStyling {

    public static class Builder {

        public Builder setSize(StoryGroupSize size) {
            return this;
        }

        public StorylyStoryGroupStyling build() {
            return new StorylyStoryGroupStyling();
        }
    }
}
