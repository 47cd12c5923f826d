// Stand-in for the stories SDK's set-up (com.appsamurai.storyly, not served): the instance token and
// the config that StorylyView is started with; the stand-in loads nothing, so the token goes nowhere.
package com.appsamurai.storyly;

import com.appsamurai.storyly.config.StorylyConfig;

public class StorylyInit {

    private final StorylyConfig config;

    public StorylyInit(String storylyId, StorylyConfig config) {
        this.config = config;
    }

    public StorylyConfig getConfig() {
        return config;
    }
}
