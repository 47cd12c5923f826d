// Stand-in for the stories SDK's load source (com.fentavio.storyly, not served): the stand-in view
// loads from nowhere.
package com.fentavio.storyly;

public enum StorylyDataSource {
    None
}
