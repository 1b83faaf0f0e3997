/*
 * Holds the text and image of a type 8 feed, parsed by FeedUtil from the feed's content JSON.
 */
package com.zenvolio.core.feed.bean;

public class FeedContentCard {
    private String text;
    private String image;

    public String getText() {
        return text;
    }

    public String getImage() {
        return image;
    }
}
