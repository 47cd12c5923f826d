// Stand-in for the stories SDK's story component (com.appsamurai.storyly, not served): only the
// listener's signatures name it.
package com.appsamurai.storyly;

public class StoryComponent {
}
