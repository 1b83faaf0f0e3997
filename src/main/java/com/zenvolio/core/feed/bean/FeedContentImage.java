/*
 * Holds the text and image URLs of a type 2 feed; FeedUtil uses the first image.
 */
package com.zenvolio.core.feed.bean;

public class FeedContentImage {
    private String text;
    private String[] images;

    public String getText() {
        return text;
    }

    public String[] getImages() {
        return images;
    }
}
