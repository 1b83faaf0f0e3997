/*
 * Drives ChatActivity end to end over conversation "c1". It checks that stored messages load in
 * order, with others' rows on the left and own rows on the right. It covers system rows and the
 * parts every row shares: remark names, labels, the system sender icon, the send time and the send
 * state. Multi-select and delete are exercised through real touch events dispatched to the
 * ListView, with the main looper advanced to the gesture's length.
 * MessageListAdapter.IS_SHOW_CHECKED is a static flag, so it is read directly before and after
 * each step.
 */
package com.zenvolio.core;

import static com.zenvolio.core.Chats.msg;
import static com.zenvolio.core.Chats.row;
import static com.zenvolio.core.Chats.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.zenvolio.core.chat.activity.ChatActivity;
import com.zenvolio.core.chat.adapter.MessageListAdapter;
import com.zenvolio.core.chat.bean.MessageObj;
import com.zenvolio.core.database.DatabaseHelper;
import com.zenvolio.core.database.handler.MessageHandler;
import com.zenvolio.core.util.CommonDateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest {
    @Test
    public void opensTheStoredConversationInOrderWithOthersLeftAndOwnRight() {
        // Stores a message in conversation c2 by rewriting its cid. Seeing only three rows
        // afterwards shows that other conversations are left out. The call also uses up one id
        // from Chats.nextId.
        Chats.store(msg(1, false, "'text':'elsewhere'").replace("c1", "c2"));
        ChatActivity activity = Chats.open(msg(1, false, "'text':'hello'"), msg(1, true, "'text':'hi'"),
                msg(1, false, "'text':'bye'"));
        ListView list = Chats.list(activity);
        assertEquals(3, list.getChildCount());
        for (int i = 0; i < 3; i++) {
            View row = list.getChildAt(i);
            assertEquals(Arrays.asList("hello", "hi", "bye").get(i), text(row, R.id.tv_chatcontent));
            // Only others' rows have a tvNickName view, and the message at index 1 is the own one.
            assertEquals(i != 1, row.findViewById(R.id.tvNickName) != null);
        }
    }

    @Test
    public void systemRowsShowTextTheNewMessageDividerAndTime() {
        // These are three system rows (type 9). isShowSendTime true shows the time formatted from
        // date. The row with time -1604 is expected to become the new-message divider, with its
        // text and time hidden. A null isShowSendTime hides the time.
        ChatActivity activity = Chats.open(msg(9, false, "'text':'Ann joined','isShowSendTime':true"),
                msg(9, true, "'time':-1604"), msg(9, false, "'text':'Bo left','isShowSendTime':null"));
        View notice = row(activity, 0);
        assertEquals("Ann joined", text(notice, R.id.tvSystemText));
        assertEquals(View.GONE, notice.findViewById(R.id.llBelowIsNewMsg).getVisibility());
        MessageObj first = (MessageObj) Chats.list(activity).getItemAtPosition(0);
        assertEquals(CommonDateUtils.getChatTime(first.date), text(notice, R.id.tvSendTime));
        View divider = row(activity, 1);
        assertEquals(View.VISIBLE, divider.findViewById(R.id.llBelowIsNewMsg).getVisibility());
        assertEquals(View.GONE, divider.findViewById(R.id.tvSystemText).getVisibility());
        assertEquals(View.GONE, divider.findViewById(R.id.tvSendTime).getVisibility());
        assertEquals(View.GONE, row(activity, 2).findViewById(R.id.tvSendTime).getVisibility());
    }

    @Test
    public void sharedRowPartsShowRemarkLabelSystemIconTimeAndSendState() {
        // A remark for role_id MY_ROLE with type 1 on target "80". That target matches the roleID
        // that Chats.msg gives every sender who is not the user.
        ContentValues remark = new ContentValues();
        remark.put("role_id", Chats.MY_ROLE);
        remark.put("type", 1);
        remark.put("target_id", "80");
        remark.put("remark", "Aunt Ann");
        String group = "'scope':2";
        // Signs in before the direct insert, in the same order Chats.open uses before it stores
        // messages.
        Chats.signIn();
        DatabaseHelper.get().insert("remark", null, remark);
        // Row a is a group message (scope 2) from role 80, so the remark replaces its nickname and
        // its label is hidden. Row b comes from role 81, which has no remark, and carries the
        // label Guide. Row c has sender uid 1000 and is expected to show as a system sender: no
        // nickname, the icon_system avatar, the time from 1000, and the failure icon instead of
        // the sent tick. The own text row d shows the tick, and the own picture row e does not.
        ChatActivity activity = Chats.open(
                msg(1, false, "'text':'a'").replace("\"scope\":1", group).replace("\"label\"", "x"),
                msg(1, false, "'text':'b'").replace("\"scope\":1", group).replace("\"roleID\":80", "\"roleID\":81,\"label\":\"Guide\""),
                msg(1, false, "'text':'c','time':1000,'isShowSendTime':true,'isShowFailureIcon':true").replace("\"uid\":8", "\"uid\":1000"),
                msg(1, true, "'text':'d'"),
                msg(2, true, "'imageUrl':'http://img.invalid/p.png'"));
        View remarked = row(activity, 0);
        assertEquals("Aunt Ann", text(remarked, R.id.tvNickName));
        assertEquals(View.GONE, remarked.findViewById(R.id.tvSenderLable).getVisibility());
        View labelled = row(activity, 1);
        assertEquals("Ann", text(labelled, R.id.tvNickName));
        assertEquals("Guide", text(labelled, R.id.tvSenderLable));
        View system = row(activity, 2);
        assertEquals(View.GONE, system.findViewById(R.id.tvNickName).getVisibility());
        assertEquals(R.drawable.icon_system, Chats.image(system, R.id.ivAvatar));
        assertEquals(CommonDateUtils.getChatTime(1000), text(system, R.id.tvSendTime));
        assertEquals(View.VISIBLE, system.findViewById(R.id.ivShowFailureIcon).getVisibility());
        assertEquals(View.GONE, system.findViewById(R.id.ivIsSuccessSend).getVisibility());
        assertEquals(View.VISIBLE, row(activity, 3).findViewById(R.id.ivIsSuccessSend).getVisibility());
        assertEquals(View.GONE, row(activity, 4).findViewById(R.id.ivIsSuccessSend).getVisibility());
    }

    /** Touches the middle of that row's text through the list for that long, running the looper on. */
    private static void touch(ChatActivity activity, int position, long ms) {
        // Finds the row's text view through the list's laid-out children, so the touch hits what
        // is actually on screen.
        ListView list = Chats.list(activity);
        View text = list.getChildAt(position).findViewById(R.id.tv_chatcontent);
        Rect at = new Rect();
        text.getDrawingRect(at);
        // Converts the text's own drawing rect into list coordinates, because the list receives
        // and routes the events.
        list.offsetDescendantRectToMyCoords(text, at);
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at.centerX(), at.centerY(), 0));
        // Advances the main looper by the press length while the finger is still down. At 700 ms
        // this passes the platform's default 500 ms long-press timeout, so a long press fires; at
        // 50 ms it does not.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
        // The UP event is timed at down + ms so the gesture's duration matches the time the looper
        // was advanced.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + ms, MotionEvent.ACTION_UP, at.centerX(), at.centerY(), 0));
        // Runs the callbacks posted on release, such as click handling, before the caller checks
        // the result.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Taps the link and the second text, long-presses the second, taps the third; returns the screen. */
    private ChatActivity selectSecondAndThird() {
        // Tapping the link in row 0 starts an activity whose data is that URL. Tapping row 1
        // before any long press must not start selecting. The long press on row 1 starts selecting
        // with row 1 checked, and the tap on row 2 then checks row 2, leaving row 0 unchecked.
        ChatActivity activity = Chats.open(msg(1, false, "'text':'https://x.invalid/a'"), msg(1, true, "'text':'b'"),
                msg(1, false, "'text':'c'"));
        touch(activity, 0, 50);
        assertEquals("https://x.invalid/a", shadowOf(activity).getNextStartedActivity().getDataString());
        touch(activity, 1, 50);
        assertFalse(MessageListAdapter.IS_SHOW_CHECKED);
        touch(activity, 1, 700);
        touch(activity, 2, 50);
        return activity;
    }

    @Test
    public void longPressStartsSelectingWithThatMessageCheckedAndTapsToggleRows() {
        ChatActivity activity = selectSecondAndThird();
        assertTrue(MessageListAdapter.IS_SHOW_CHECKED);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnDelete).getVisibility());
        int[] boxes = {R.drawable.check_box_unchecked, R.drawable.check_box_checked, R.drawable.check_box_checked};
        for (int i = 0; i < 3; i++) {
            View row = row(activity, i);
            assertEquals(View.VISIBLE, row.findViewById(R.id.ivCheck).getVisibility());
            assertEquals(boxes[i], Chats.image(row, R.id.ivCheck));
        }
        MessageListAdapter adapter = (MessageListAdapter) Chats.list(activity).getAdapter();
        // The adapter's count of checked rows is 2, for rows 1 and 2. Tapping row 2 again unchecks
        // it, lowering the count to 1 and setting that message's isChecked to false.
        assertEquals(2, adapter.delSelectedNumber);
        touch(activity, 2, 50);
        assertEquals(1, adapter.delSelectedNumber);
        assertFalse(((MessageObj) adapter.getItem(2)).content.body.isChecked);
        activity.finish();
        // Reopens the same stored conversation with no new messages. The rows are expected to
        // start with their check boxes hidden, and a fresh long press on row 2 starts selecting
        // again.
        activity = Chats.open();
        assertEquals(View.GONE, row(activity, 1).findViewById(R.id.ivCheck).getVisibility());
        touch(activity, 2, 700);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnDelete).getVisibility());
        assertEquals(R.drawable.check_box_checked, Chats.image(row(activity, 2), R.id.ivCheck));
    }

    @Test
    public void deleteRemovesExactlyTheCheckedMessagesFromScreenAndDatabase() {
        ChatActivity activity = selectSecondAndThird();
        activity.findViewById(R.id.btnDelete).performClick();
        // Lets the work posted by the delete click finish before checking the screen and the
        // database.
        Chats.idle();
        assertFalse(MessageListAdapter.IS_SHOW_CHECKED);
        assertEquals(View.GONE, activity.findViewById(R.id.btnDelete).getVisibility());
        assertEquals(1, Chats.list(activity).getCount());
        assertEquals("https://x.invalid/a", text(Chats.list(activity).getChildAt(0), R.id.tv_chatcontent));
        assertEquals(View.GONE, row(activity, 0).findViewById(R.id.ivCheck).getVisibility());
        List<MessageObj> stored = MessageHandler.getMessageObjs(Chats.MY_ROLE, "c1");
        assertEquals(1, stored.size());
        assertEquals("https://x.invalid/a", stored.get(0).content.body.text);
        // After the reload from the database, the remaining message has no isChecked value and
        // still has its sender, so the delete is expected to leave unchecked messages as they
        // were.
        assertNull(stored.get(0).content.body.isChecked);
        assertNotNull(stored.get(0).content.sender);
    }
}
