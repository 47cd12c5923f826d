// Stand-in for the stories SDK's group size (com.appsamurai.storyly, not served).
package com.appsamurai.storyly;

public enum StoryGroupSize {
    Small
}
