/*
 * Holds the text and the reposted feed of a type 5 feed; FeedUtil recurses into that feed to find
 * its image.
 */
package com.zenvolio.core.feed.bean;

import com.zenvolio.core.network.restful.api.request.feed.Feed;

public class FeedContentRepost {
    private String text;
    private Feed feed;

    public String getText() {
        return text;
    }

    public Feed getFeed() {
        return feed;
    }
}
