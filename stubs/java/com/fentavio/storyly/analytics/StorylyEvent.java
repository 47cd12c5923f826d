// Stand-in for the stories SDK's analytics event (com.fentavio.storyly.analytics, not served): the
// stand-in view sends none, so the type only carries the listener's signature.
package com.fentavio.storyly.analytics;

public class StorylyEvent {
}
