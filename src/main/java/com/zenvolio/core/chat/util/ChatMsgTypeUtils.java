package com.zenvolio.core.chat.util;

public class ChatMsgTypeUtils {
    /** The chat list has rows for body types 1 to 14; any other type is unknown to it. */
    public static boolean isUnknownChatType(int type) {
        return type < 1 || type > 14;
    }
}
