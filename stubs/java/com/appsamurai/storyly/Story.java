// Stand-in for the stories SDK's story (com.appsamurai.storyly, not served): its position and the
// action link of its media.
package com.appsamurai.storyly;

public class Story {

    private final int index;
    private final Media media;

    Story(int index, Media media) {
        this.index = index;
        this.media = media;
    }

    public int getIndex() {
        return index;
    }

    public Media getMedia() {
        return media;
    }

    public String getActionUrl() {
        return media.getActionUrl();
    }

    public static class Media {

        private final String actionUrl;

        Media(String actionUrl) {
            this.actionUrl = actionUrl;
        }

        public String getActionUrl() {
            return actionUrl;
        }
    }
}
