/*
 * Finds the image URL to show for a feed by parsing its content JSON into the class that matches
 * its type, and returns it in a one-element array.
 */
package com.zenvolio.core.feed.util;

import com.zenvolio.core.feed.bean.FeedContentCard;
import com.zenvolio.core.feed.bean.FeedContentImage;
import com.zenvolio.core.feed.bean.FeedContentNews;
import com.zenvolio.core.feed.bean.FeedContentRepost;
import com.zenvolio.core.feed.bean.FeedContentVideo;
import com.zenvolio.core.network.restful.api.request.feed.Feed;
import com.zenvolio.core.util.MyGsonUtils;

public class FeedUtil {
    /** [0] is the feed's first media URL, "" when it has none. A repost gives its inner feed's. */
    public static String[] getFeedContent(Feed feed) {
        String url = null;
        if (feed != null) {
            // Types other than 2, 3, 5, 6, 7 and 8 match no case, so url stays null and the result
            // is "".
            String content = feed.getFeedContent();
            switch (feed.getFeedType()) {
                case 2:
                    String[] images = MyGsonUtils.gson.fromJson(content, FeedContentImage.class).getImages();
                    // For type 2, a null or empty images array gives "", and otherwise the first
                    // image is used.
                    url = images == null || images.length == 0 ? null : images[0];
                    break;
                case 3:
                    url = MyGsonUtils.gson.fromJson(content, FeedContentVideo.class).getVideoImage();
                    break;
                case 5:
                    // A repost recurses into its inner feed. For example, a repost of a type 3
                    // feed gives that video's cover image, and a null inner feed gives "".
                    url = getFeedContent(MyGsonUtils.gson.fromJson(content, FeedContentRepost.class).getFeed())[0];
                    break;
                case 6:
                case 7:
                    url = MyGsonUtils.gson.fromJson(content, FeedContentNews.class).getNewsImage();
                    break;
                case 8:
                    url = MyGsonUtils.gson.fromJson(content, FeedContentCard.class).getImage();
                    break;
            }
        }
        // The result always has exactly one element, and that element is never null.
        return new String[]{url == null ? "" : url};
    }
}
