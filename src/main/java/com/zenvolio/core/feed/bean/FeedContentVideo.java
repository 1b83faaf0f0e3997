/*
 * Holds the text and cover image of a type 3 feed; FeedUtil returns the cover image as the feed's
 * URL.
 */
package com.zenvolio.core.feed.bean;

public class FeedContentVideo {
    private String text;
    private String videoImage;

    public String getText() {
        return text;
    }

    public String getVideoImage() {
        return videoImage;
    }
}
