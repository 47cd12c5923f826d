// Stand-in for the stories SDK's story group (com.appsamurai.storyly, not served): the stand-in view
// loads none, so the type only carries the listener's signatures.
package com.appsamurai.storyly;

public class StoryGroup {
}
