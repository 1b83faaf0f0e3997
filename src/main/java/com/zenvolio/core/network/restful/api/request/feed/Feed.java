package com.zenvolio.core.network.restful.api.request.feed;

/** A feed post; feedContent is the JSON of the FeedContent class of its type. */
public class Feed {
    private int feedType;
    private String feedContent;
    private String senderImg;
    private String senderName;

    public int getFeedType() {
        return feedType;
    }

    public String getFeedContent() {
        return feedContent;
    }

    public String getSenderImg() {
        return senderImg;
    }

    public String getSenderName() {
        return senderName;
    }
}
