// Stand-in for the stories SDK's analytics event (com.appsamurai.storyly.analytics, not served): the
// stand-in view sends none, so the type only carries the listener's signature.
package com.appsamurai.storyly.analytics;

public class StorylyEvent {
}
