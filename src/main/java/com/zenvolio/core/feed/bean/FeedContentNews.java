/*
 * Holds the text and image of a type 6 or 7 feed, parsed by FeedUtil from its content JSON.
 */
package com.zenvolio.core.feed.bean;

public class FeedContentNews {
    private String text;
    private String newsImage;

    public String getText() {
        return text;
    }

    public String getNewsImage() {
        return newsImage;
    }
}
