// Stand-in for the stories SDK's load source (com.appsamurai.storyly, not served): the stand-in view
// loads from nowhere.
package com.appsamurai.storyly;

public enum StorylyDataSource {
    None
}
