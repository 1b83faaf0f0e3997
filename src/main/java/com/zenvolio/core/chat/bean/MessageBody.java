/*
 * Holds one message's body as Gson reads it from the stored JSON. The type decides which fields
 * mean something, and the other fields keep their defaults. Location and Emoticon are nested parts
 * that some types carry. The Boolean fields hold send and display state alongside the content.
 */
package com.zenvolio.core.chat.bean;

import com.zenvolio.core.bean.CommonCard;
import com.zenvolio.core.bean.News;
import com.zenvolio.core.bean.OperateCard;
import com.zenvolio.core.network.restful.api.request.feed.Feed;

/** The body of a message; type says which of its parts are set. */
public class MessageBody {
    /**
     * Chat rows exist for types 1 to 14, and ChatMsgTypeUtils treats any other value as unknown.
     */
    public int type;
    public String text;
    public String imageUrl;
    public int voiceLength;
    public String videoImageUrl;
    /** Milliseconds. */
    public Integer videoLength;
    public Location location;
    public int userGender;
    public String userAvatar;
    public String userNickname;
    public String userLabel;
    public Feed feedString;
    public News articleString;
    public CommonCard cardString;
    public OperateCard operateCardString;
    public Emoticon emoticon;
    public String unknownTypeBody;
    public long time;
    /**
     * These Boolean fields are null, not false, when the JSON leaves them out.
     */
    public Boolean isFileUploadSuccess;
    public Boolean isSendingSuccess;
    /**
     * These two start as false through their initializers, so they stay false when the JSON omits
     * them.
     */
    public Boolean isShowFailureIcon = false;
    public Boolean isShowSendTime = false;
    public Boolean isChecked;

    public static class Location {
        public double longitude;
        public double latitude;
        public String address;
    }

    public static class Emoticon {
        private String pkgid;
        private String id;
        private int type;
        private int width;
        private int height;

        public String getPkgid() {
            return pkgid;
        }

        public String getId() {
            return id;
        }

        public int getType() {
            return type;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
