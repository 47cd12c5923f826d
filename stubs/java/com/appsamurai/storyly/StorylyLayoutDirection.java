// Stand-in for the stories SDK's layout direction (com.appsamurai.storyly, not served).
package com.appsamurai.storyly;

public enum StorylyLayoutDirection {
    LTR,
    RTL
}
