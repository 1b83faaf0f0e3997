/*
 * Holds the text taken from a feed's content JSON.
 */
package com.zenvolio.core.feed.bean;

public class FeedContentText {
    private String text;

    public String getText() {
        return text;
    }
}
