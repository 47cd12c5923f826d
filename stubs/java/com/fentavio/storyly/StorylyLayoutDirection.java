// Stand-in for the stories SDK's layout direction (com.fentavio.storyly, not served).
package com.fentavio.storyly;

public enum StorylyLayoutDirection {
    LTR,
    RTL
}
