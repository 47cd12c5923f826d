// Stand-in for the stories SDK's group size (com.fentavio.storyly, not served).
package com.fentavio.storyly;

public enum StoryGroupSize {
    Small
}
