package com.zenvolio.core;

import static com.zenvolio.core.Chats.msg;

import android.view.View;
import android.widget.ListView;

import com.zenvolio.core.chat.activity.ChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): stores a conversation of several kinds of messages, opens the chat screen on
 * it and prints each row: its side (left for others, right for own) and its texts.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatScreenStart {
    @Test
    public void start() {
        ChatActivity activity = Chats.open(
                msg(9, false, "\"text\":\"Ann joined the group\""),
                msg(1, false, "\"text\":\"Hi, see https://example.invalid/menu\""),
                msg(1, true, "\"text\":\"Looks good\",\"isSendingSuccess\":true"),
                msg(3, false, "\"voiceLength\":7"),
                msg(5, true, "\"location\":{\"longitude\":116.39,\"latitude\":39.9,\"address\":\"West Gate\"},\"isSendingSuccess\":true"),
                msg(6, false, "\"userNickname\":\"Bob\",\"userLabel\":\"Guide\",\"userGender\":1"),
                msg(11, true, "\"operateCardString\":{\"title\":\"Spring trip\",\"desc\":\"Three days\"},\"isSendingSuccess\":true"),
                msg(4, true, "\"videoLength\":65000,\"isSendingSuccess\":true"));
        ListView list = Chats.list(activity);
        for (int i = 0; i < list.getCount(); i++) {
            View row = Chats.row(activity, i);
            String side = row.findViewById(R.id.ivAvatar) == null ? "system" : row.findViewById(R.id.tvNickName) != null ? "left " : "right";
            System.out.println(i + " " + side + " " + Chats.texts(row));
        }
    }
}
