/*
 * Robolectric tests of chat storage and text helpers: rows written straight into the database by
 * insert are read back through the upload, remark and message handlers, whose lookups must match
 * every key column, and message deletion must remove a row only when role, conversation and temp
 * id all agree. The other tests pin down link spans built from operate tags, media and chat time
 * formats, image URL sizing at xhdpi density, the range of known chat types, and which touches the
 * link-aware text view consumes.
 */
package com.zenvolio.core;

import static com.zenvolio.core.Chats.msg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zenvolio.core.chat.util.ChatMsgTypeUtils;
import com.zenvolio.core.database.DatabaseHelper;
import com.zenvolio.core.database.handler.CommonHandler;
import com.zenvolio.core.database.handler.MessageHandler;
import com.zenvolio.core.database.handler.RemarksHandler;
import com.zenvolio.core.util.BaseUtils;
import com.zenvolio.core.util.CommonDateUtils;
import com.zenvolio.core.util.SpanUtils;
import com.zenvolio.core.view.TextViewFixTouchConsume;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * Writes one row from arguments given alternately as column name then value; every value goes
     * in as its String.valueOf text, so 70 is stored as "70", and an odd number of arguments fails
     * on the missing value.
     */
    private static void insert(String table, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        DatabaseHelper.get().insert(table, null, values);
    }

    @Test
    public void handlersMatchEveryKeyOfTheirRows() {
        insert("upload", "server_url", "http://img.invalid/a.png", "local_path", "/sdcard/a.png");
        assertEquals("/sdcard/a.png", CommonHandler.getLocalPathByServerUrl("http://img.invalid/a.png"));
        // A server URL with no upload row yields the empty string rather than null.
        assertEquals("", CommonHandler.getLocalPathByServerUrl("http://img.invalid/b.png"));
        insert("remark", "role_id", 70, "type", 1, "target_id", "80", "remark", "Aunt Ann");
        assertEquals("Aunt Ann", RemarksHandler.getRemark(70, 1, "80"));
        // Changing any one of role id, type or target id finds no remark, so the lookup needs all
        // three to match.
        assertEquals("", RemarksHandler.getRemark(71, 1, "80"));
        assertEquals("", RemarksHandler.getRemark(70, 2, "80"));
        assertEquals("", RemarksHandler.getRemark(70, 1, "81"));
        // A target id whose quotes would make the condition true for every row if pasted into the
        // SQL text must still find nothing, so the value has to be compared as data.
        assertEquals("", RemarksHandler.getRemark(70, 1, "' OR '1'='1"));
    }

    @Test
    public void messagesAreReadInDateOrderAndDeletedOnlyWhenEveryIdMatches() {
        String later = msg(1, false, "'text':'later'");
        // The copy's date is set to 0 so that it sorts before the other message even though it is
        // stored after it.
        String earlier = msg(1, false, "'text':'earlier'").replaceFirst("\"date\":\\d+", "\"date\":0");
        // The third message is put in conversation c2 by renaming its conversation id, so it must
        // stay out of every c1 read.
        Chats.store(later, earlier, msg(1, false, "'text':'other'").replace("c1", "c2"));
        // The same JSON filed under current role 71 is a separate row that the role-70 reads and
        // deletes must ignore.
        insert("message", "current_role_id", 71, "my_role_id", 70, "cid", "c1", "temp_id", 1, "json", later);
        // Reads come back oldest first, so the date-0 message is at index 0.
        assertEquals("earlier", MessageHandler.getMessageObjs(70, "c1").get(0).content.body.text);
        assertEquals(2, MessageHandler.getMessageObjs(70, "c1").size());
        // Temp id of the later message, the one deleted below.
        long tempID = MessageHandler.getMessageObjs(70, "c1").get(1).content.tempID;
        // Wrong conversation, then wrong first role id: neither call may delete anything, as the
        // unchanged count of 2 shows.
        MessageHandler.deleteMessageObjById(70, "c2", tempID, 70);
        MessageHandler.deleteMessageObjById(69, "c1", tempID, 70);
        assertEquals(2, MessageHandler.getMessageObjs(70, "c1").size());
        MessageHandler.deleteMessageObjById(70, "c1", tempID, 70);
        assertEquals("earlier", MessageHandler.getMessageObjs(70, "c1").get(0).content.body.text);
        // After the matching delete only the earlier message is left, while the copies under c2
        // and under role 71 stay.
        assertEquals(1, MessageHandler.getMessageObjs(70, "c1").size());
        assertEquals(1, MessageHandler.getMessageObjs(70, "c2").size());
        assertEquals(1, MessageHandler.getMessageObjs(71, "c1").size());
    }

    @Test
    public void operateTagsBecomeLinksOrAreStrippedWithTheirTextKept() {
        String text = "a <a href=\"http://x.invalid/1\">one</a> b <a href=\"http://x.invalid/2\">two</a> c";
        // Each anchor tag is replaced by its inner text, which carries a ClickableSpan over
        // exactly that text.
        Spanned spanned = SpanUtils.getChatOperateSpanned(text, RuntimeEnvironment.getApplication(), R.color.blue);
        assertEquals("a one b two c", spanned.toString());
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        // The spans come back in text order here, the second one covering "two".
        assertEquals("two", spanned.subSequence(spanned.getSpanStart(links[1]), spanned.getSpanEnd(links[1])).toString());
        // The stripping variant returns the same visible text as a plain string.
        assertEquals("a one b two c", SpanUtils.removeOperateTagsWithLink(text));
        assertEquals("plain", SpanUtils.getChatOperateSpanned("plain", RuntimeEnvironment.getApplication(), R.color.blue).toString());
        // Text with no link gets no ClickableSpan; 12 is the length of "no link here".
        assertEquals(0, SpanUtils.getChatSpanned("no link here", R.color.blue).getSpans(0, 12, ClickableSpan.class).length);
    }

    @Test
    public void mediaAndChatTimes() {
        // 999 ms shows as 00:00, so milliseconds are cut down to whole seconds, not rounded; 65000
        // ms is 1 min 5 s.
        assertEquals("00:00", CommonDateUtils.getMediaTimeByMilliseconds(999));
        assertEquals("01:05", CommonDateUtils.getMediaTimeByMilliseconds(65000));
        // 3,661,000 ms is 61 min 1 s: minutes keep counting past 60 instead of rolling into hours.
        assertEquals("61:01", CommonDateUtils.getMediaTimeByMilliseconds(3661000));
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, 9);
        time.set(Calendar.MINUTE, 5);
        // A time on the current day shows only hour and minute.
        assertEquals("09:05", CommonDateUtils.getChatTime(time.getTimeInMillis()));
        // Steps one day back, or forward when today is the first day of the year, so the time
        // stays in the current year but on another day.
        time.add(Calendar.DAY_OF_YEAR, time.get(Calendar.DAY_OF_YEAR) > 1 ? -1 : 1);
        // Another day of the same year adds month and day.
        assertTrue(CommonDateUtils.getChatTime(time.getTimeInMillis()).matches("\\d\\d-\\d\\d 09:05"));
        time.add(Calendar.YEAR, -1);
        // A time in an earlier year adds the four-digit year as well.
        assertTrue(CommonDateUtils.getChatTime(time.getTimeInMillis()).matches("\\d{4}-\\d\\d-\\d\\d 09:05"));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void onlyHttpImageUrlsAreSizedForTheImageServer() {
        // The xhdpi qualifier sets density 2; whole-number sizes are appended as given, as a new
        // query string here and after & when the URL already has one.
        assertEquals("http://img.invalid/a.png?w=10&h=20", BaseUtils.transformImageUrl("http://img.invalid/a.png", 10, 20));
        assertEquals("http://img.invalid/a?v=1&w=10&h=20", BaseUtils.transformImageUrl("http://img.invalid/a?v=1", 10, 20));
        // Fractional sizes are scaled by density and rounded: 220.4 × 2 = 440.8 gives 441 and
        // 118.3 × 2 = 236.6 gives 237.
        assertEquals("http://img.invalid/a.png?w=441&h=237", BaseUtils.transformImageUrl("http://img.invalid/a.png", 220.4f, 118.3f));
        // A local path that is not http is returned unchanged, and null stays null.
        assertEquals("/sdcard/a.png", BaseUtils.transformImageUrl("/sdcard/a.png", 10, 20));
        assertEquals(null, BaseUtils.transformImageUrl(null, 10, 20));
    }

    @Test
    public void unknownChatTypesAreThoseWithoutARow() {
        // 0 and 15 fall outside the known types, while 1 and 14 are inside them.
        assertTrue(ChatMsgTypeUtils.isUnknownChatType(0));
        assertFalse(ChatMsgTypeUtils.isUnknownChatType(1));
        assertFalse(ChatMsgTypeUtils.isUnknownChatType(14));
        assertTrue(ChatMsgTypeUtils.isUnknownChatType(15));
    }

    @Test
    public void linkTouchesAreTakenAndOtherTouchesGoOnToTheRow() {
        // At 300 px wide the link on the first line is followed by twenty plain words that wrap
        // onto further lines.
        TextViewFixTouchConsume view = new TextViewFixTouchConsume(RuntimeEnvironment.getApplication(), null);
        view.setText(SpanUtils.getChatSpanned("http://x.invalid" + " plain".repeat(20), R.color.blue));
        view.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
        // A long-click listener makes the view long-clickable, yet the plain-text touch below must
        // still not be consumed.
        view.setOnLongClickListener(v -> true);
        view.setLayoutParams(new ViewGroup.LayoutParams(300, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        view.layout(0, 0, 300, view.getMeasuredHeight());
        // One pixel above the bottom edge at the far right lands on the last wrapped line of plain
        // text, away from the link.
        float below = view.getMeasuredHeight() - 1;
        // With the link movement method, a touch off every link returns false so the list row
        // beneath can handle it.
        assertFalse(view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 299, below, 0)));
        // A touch at the top-left corner hits the link and is consumed.
        assertTrue(view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
        view.setMovementMethod(null);
        view.setOnClickListener(v -> { });
        // Without the movement method, a view with a click listener consumes the same touch as
        // usual.
        assertTrue(view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 299, below, 0)));
    }
}
