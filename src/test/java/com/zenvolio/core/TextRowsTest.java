/*
 * Robolectric tests that open a ChatActivity over stored messages and inspect each row's text
 * view: its size from the "textsize" preference, link spans and their colours for incoming and own
 * messages, the notice for an unknown type, and operate-tag text turned into links or, when opened
 * with "fromOtherWord", into one click target. link and linkColor let each assertion find a single
 * span by its text and read the colour it paints with.
 */
package com.zenvolio.core;

import static com.zenvolio.core.Chats.msg;
import static com.zenvolio.core.Chats.row;
import static com.zenvolio.core.Chats.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.TextPaint;
import android.widget.TextView;

import com.zenvolio.core.chat.activity.ChatActivity;
import com.zenvolio.core.util.SharedPreferencesUtils;
import com.zenvolio.core.view.TextViewFixTouchConsume;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextRowsTest {
    /**
     * Finds the first occurrence of linkText and asserts that exactly one ClickableSpan starts and
     * ends on its bounds, so partial, wider or overlapping links fail.
     */
    private static ClickableSpan link(TextView view, String linkText) {
        Spanned text = (Spanned) view.getText();
        int start = text.toString().indexOf(linkText);
        ClickableSpan[] spans = text.getSpans(start, start + linkText.length(), ClickableSpan.class);
        assertEquals(1, spans.length);
        assertEquals(start, text.getSpanStart(spans[0]));
        assertEquals(start + linkText.length(), text.getSpanEnd(spans[0]));
        return spans[0];
    }

    /**
     * Lets the span set up a fresh TextPaint and reads back its colour, the colour the link is
     * drawn in.
     */
    private static int linkColor(ClickableSpan span) {
        TextPaint paint = new TextPaint();
        span.updateDrawState(paint);
        return paint.getColor();
    }

    @Test
    public void textRowsFollowTheTextSizePreferenceLinkUrlsAndNoticeUnknownTypes() {
        // commit writes synchronously, so the value is in place before the activity reads it; 3 is
        // expected to select new_text_size_larger.
        RuntimeEnvironment.getApplication().getSharedPreferences(SharedPreferencesUtils.NAME, Context.MODE_PRIVATE)
                .edit().putInt("textsize", 3).commit();
        // Rows 0 to 2: an incoming text with a URL, an own text with a bare www address, and type
        // 99, outside the known types.
        ChatActivity activity = Chats.open(msg(1, false, "'text':'menu at https://x.invalid/m now'"),
                msg(1, true, "'text':'see www.x.invalid'"), msg(99, false, "'text':'new kind'"));
        TextView others = (TextView) row(activity, 0).findViewById(R.id.tv_chatcontent);
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.new_text_size_larger), others.getTextSize(), 0);
        // Incoming links use blue_link_color and own links color_bg_link, each span covering
        // exactly the address text.
        assertEquals(activity.getColor(R.color.blue_link_color), linkColor(link(others, "https://x.invalid/m")));
        assertTrue(others.getMovementMethod() instanceof TextViewFixTouchConsume.LocalLinkMovementMethod);
        TextView own = (TextView) row(activity, 1).findViewById(R.id.tv_chatcontent);
        assertEquals(activity.getColor(R.color.color_bg_link), linkColor(link(own, "www.x.invalid")));
        // An unknown type shows the fixed update notice in place of its text.
        assertEquals("您的版本不支持此消息类型，请尽快更新版本。", text(row(activity, 2), R.id.tv_chatcontent));
    }

    @Test
    public void textSizeOutsideThePreferenceValuesKeepsTheLayoutSize() {
        // 7 is not one of the preference values, so no preference size should be applied.
        RuntimeEnvironment.getApplication().getSharedPreferences(SharedPreferencesUtils.NAME, Context.MODE_PRIVATE)
                .edit().putInt("textsize", 7).commit();
        ChatActivity activity = Chats.open(msg(1, false, "'text':'a'"));
        // A fresh TextView in the same activity gives the default size the row must keep.
        float layoutSize = new TextView(activity).getTextSize();
        assertEquals(layoutSize, ((TextView) row(activity, 0).findViewById(R.id.tv_chatcontent)).getTextSize(), 0);
    }

    @Test
    public void operateTagsBecomeColouredLinks() {
        ChatActivity activity = Chats.open(msg(10, false, "'text':'go <a href=\\'http://x.invalid/e\\'>to the event</a> now'"));
        TextView view = (TextView) row(activity, 0).findViewById(R.id.tv_chatcontent);
        // The tag is replaced by its inner text, which is linked in blue_link_color as incoming
        // URLs are.
        assertEquals("go to the event now", view.getText().toString());
        assertEquals(activity.getColor(R.color.blue_link_color), linkColor(link(view, "to the event")));
        assertTrue(view.getMovementMethod() instanceof TextViewFixTouchConsume.LocalLinkMovementMethod);
        // Taps reach the link only through the movement method; the view itself has no click
        // listener.
        assertFalse(view.hasOnClickListeners());
    }

    @Test
    public void operateTextFromAnotherWorldIsOneClickTarget() {
        // The "fromOtherWord" extra turns operate text into a whole-view click target with no link
        // movement method.
        Intent intent = new Intent().putExtra("fromOtherWord", true);
        ChatActivity activity = Chats.open(intent, msg(10, true, "'text':'<a href=\\'http://x.invalid\\'>x</a>'"));
        TextView view = (TextView) row(activity, 0).findViewById(R.id.tv_chatcontent);
        assertNull(view.getMovementMethod());
        assertTrue(view.hasOnClickListeners());
    }
}
