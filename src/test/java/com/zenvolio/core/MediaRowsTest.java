/*
 * Checks how the adapter sizes and fills media rows: pictures, voice, video, location and
 * emoticons. It also calls its static getProperWidthAndHeight directly. Rows come from Chats.row
 * on a screen opened by Chats.open, and the tests read layout params, visibility, texts and Glide
 * request models. Some tests fix the screen with Robolectric qualifiers, because the expected
 * pixel sizes depend on density and width.
 */
package com.zenvolio.core;

import static com.zenvolio.core.Chats.model;
import static com.zenvolio.core.Chats.msg;
import static com.zenvolio.core.Chats.row;
import static com.zenvolio.core.Chats.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenvolio.core.chat.activity.ChatActivity;
import com.zenvolio.core.chat.adapter.MessageListAdapter;
import com.zenvolio.core.chat.bean.MessageObj;
import com.zenvolio.core.database.DatabaseHelper;
import com.zenvolio.core.util.MyGsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MediaRowsTest {
    /**
     * Compares the width and height as one "WxH" string, so a failure shows both numbers together.
     */
    private static void assertSize(int width, int height, View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        assertEquals(width + "x" + height, params.width + "x" + params.height);
    }

    @Test
    public void pictureRowsSizeTheBubbleShowUploadsAndLoadOwnImagesFromTheirLocalFile() throws Exception {
        // A real 300x200 PNG on disk is the local file of the own picture. The upload row maps the
        // server URL up.png to that same file.
        String local = Chats.png(300, 200);
        ContentValues upload = new ContentValues();
        upload.put("server_url", "http://img.invalid/up.png");
        upload.put("local_path", local);
        Chats.signIn();
        DatabaseHelper.get().insert("upload", null, upload);
        ChatActivity activity = Chats.open(msg(2, true, "'imageUrl':'" + local + "','isFileUploadSuccess':false"),
                msg(2, false, "'imageUrl':'http://img.invalid/p.png','isSendingSuccess':true"),
                msg(2, true, "'imageUrl':'http://img.invalid/up.png','isSendingSuccess':true"),
                msg(2, false, "'imageUrl':'http://img.invalid/q.png','isShowFailureIcon':null"));
        // With a local file and isFileUploadSuccess false, the row is expected to show the upload
        // overlay. The height 85 is 128 × 200 / 300 = 85.3 with the fraction dropped.
        View sending = row(activity, 0);
        // 320 px wide screen at density 1: two fifths is 128, and 300x200 keeps its ratio.
        assertSize(128, 85, sending.findViewById(R.id.ivImg));
        assertEquals(View.VISIBLE, sending.findViewById(R.id.upload_ivImg).getVisibility());
        View received = row(activity, 1);
        // A received remote picture has no known size, so the test expects a 100x100 bubble and a
        // request with ?w=100&h=100.
        assertSize(100, 100, received.findViewById(R.id.ivImg));
        assertEquals(View.GONE, received.findViewById(R.id.upload_ivImg).getVisibility());
        assertEquals("http://img.invalid/p.png?w=100&h=100", model(received, R.id.ivImg));
        // Uses the row the list laid out and waits for a real load. The own message names up.png,
        // which the upload table maps to the local PNG.
        ImageView uploaded = (ImageView) Chats.list(activity).getChildAt(2).findViewById(R.id.ivImg);
        assertTrue(Chats.loaded(uploaded));
        // A received picture whose isShowFailureIcon is null is expected to show the upload
        // overlay as well.
        assertEquals(View.VISIBLE, row(activity, 3).findViewById(R.id.upload_ivImg).getVisibility());
    }

    @Test
    public void voiceRowsShowTheLengthAndTheUnreadMarker() {
        // isUnRead is spliced in at message level, before scope, not into the body. The length
        // shows as mm:ss, so 7 becomes 00:07. The voice icon is chat_voice_from for others and
        // chat_voice_to for own messages.
        ChatActivity activity = Chats.open(msg(3, false, "'voiceLength':7").replace("\"scope\"", "\"isUnRead\":true,\"scope\""),
                msg(3, false, "'voiceLength':15"), msg(3, true, "'voiceLength':3"));
        View unread = row(activity, 0);
        assertEquals("00:07", text(unread, R.id.tvVoiceLength));
        assertEquals(View.VISIBLE, unread.findViewById(R.id.unread_iv).getVisibility());
        View read = row(activity, 1);
        assertEquals("00:15", text(read, R.id.tvVoiceLength));
        assertEquals(View.GONE, read.findViewById(R.id.unread_iv).getVisibility());
        assertEquals(R.drawable.chat_voice_from, Chats.image(unread, R.id.voice_ivImg));
        View own = row(activity, 2);
        assertEquals("00:03", text(own, R.id.tvVoiceLength));
        assertEquals(R.drawable.chat_voice_to, Chats.image(own, R.id.voice_ivImg));
    }

    @Test
    public void videoRowsShowTheLengthOrTheUploadProgress() {
        // videoLength is in milliseconds: 65000 is 65 s, shown as 01:05. An own video with
        // isFileUploadSuccess false hides the length and shows the progress bar and cancel button.
        // A received one with isShowFailureIcon null is also expected to show progress.
        ChatActivity activity = Chats.open(msg(4, false, "'videoLength':65000,'isSendingSuccess':true"),
                msg(4, true, "'videoLength':5000,'isFileUploadSuccess':false"),
                msg(4, false, "'videoLength':5000,'isShowFailureIcon':null"));
        View sent = row(activity, 0);
        assertEquals("01:05", text(sent, R.id.tvVideoLength));
        assertEquals(View.GONE, sent.findViewById(R.id.video_progress_bar).getVisibility());
        View uploading = row(activity, 1);
        assertEquals(View.GONE, uploading.findViewById(R.id.tvVideoLength).getVisibility());
        assertEquals(View.VISIBLE, uploading.findViewById(R.id.video_progress_bar).getVisibility());
        assertEquals(View.VISIBLE, uploading.findViewById(R.id.cancel_upload).getVisibility());
        assertEquals(View.VISIBLE, row(activity, 2).findViewById(R.id.video_progress_bar).getVisibility());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void locationRowsLoadTheStaticMapAndShowTheAddress() throws Exception {
        ChatActivity activity = Chats.open(msg(5, false, "'location':{'longitude':116.5,'latitude':39.9,'address':'West Gate'}"));
        View row = row(activity, 0);
        assertEquals("West Gate", text(row, R.id.tvLocationDetail));
        // The map request is the static-map URL built from longitude,latitude, zoom 17 and size
        // 400*300, at the xhdpi density set on this test.
        assertEquals("http://restapi.amap.com/v3/staticmap?location=116.5,39.9&zoom=17&size=400*300&key=AMAP_KEY_PLACEHOLDER",
                model(row, R.id.ivImg));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void emoticonRowsScaleFromDensityThreeAndRecoverARawBody() throws Exception {
        // The emoticon is 240x150 at density 3. At xhdpi (density 2) it becomes 240 × 2 / 3 = 160
        // by 150 × 2 / 3 = 100.
        String emoticon = "'emoticon':{'pkgid':'p1','id':'e1','type':2,'width':240,'height':150}";
        // The inner body is escaped by hand, with \" for each quote, and wrapped in quotes so it
        // becomes a JSON string literal.
        String inner = "{\"type\":14," + emoticon.replace('\'', '"') + "}";
        // Gson then encodes that literal once more. After the outer message is parsed,
        // unknownTypeBody holds a JSON string whose value is the body JSON, so it is encoded
        // twice.
        String raw = MyGsonUtils.gson.toJson("\"" + inner.replace("\"", "\\\"") + "\"");
        ChatActivity activity = Chats.open(msg(14, false, emoticon), msg(14, true, "'unknownTypeBody':" + raw));
        View row = row(activity, 0);
        assertSize(160, 100, row.findViewById(R.id.ivEmoticon));
        // The emoticon URL is built from pkgid and id.
        assertEquals("http://emoticon.invalid/p1/e1.gif", model(row, R.id.ivEmoticon));
        View recovered = row(activity, 1);
        assertSize(160, 100, recovered.findViewById(R.id.ivEmoticon));
        // The adapter is expected to rebuild the emoticon from the raw body on the list item
        // itself, not only for drawing.
        assertNotNull(((MessageObj) Chats.list(activity).getItemAtPosition(1)).content.body.emoticon);
        assertEquals(View.GONE, recovered.findViewById(R.id.ivIsSuccessSend).getVisibility());
    }

    @Test
    @Config(qualifiers = "w540dp-h960dp-xhdpi")
    public void properWidthAndHeightFitsImagesIntoTheBubbleLimits() throws Exception {
        ChatActivity activity = Chats.open();
        // At w540dp and xhdpi the screen is 1080 px wide, and two fifths of that is 432. So
        // 1000x500 keeps its 2:1 ratio at 432x216. A tall 100x400 is expected at height 640 with
        // width 160 by its 1:4 ratio. A thin 200x50 comes back as 200x100, so its height is not
        // kept to the ratio. A path with no file gives null.
        assertArrayEquals(new int[]{432, 216}, MessageListAdapter.getProperWidthAndHeight(activity, Chats.png(1000, 500)));
        assertArrayEquals(new int[]{160, 640}, MessageListAdapter.getProperWidthAndHeight(activity, Chats.png(100, 400)));
        assertArrayEquals(new int[]{200, 100}, MessageListAdapter.getProperWidthAndHeight(activity, Chats.png(200, 50)));
        assertNull(MessageListAdapter.getProperWidthAndHeight(activity, "/no/such.png"));
    }
}
