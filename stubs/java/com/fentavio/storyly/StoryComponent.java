// Stand-in for the stories SDK's story component (com.fentavio.storyly, not served): only the
// listener's signatures name it.
package com.fentavio.storyly;

public class StoryComponent {
}
