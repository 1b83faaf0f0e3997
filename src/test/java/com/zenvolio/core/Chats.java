/*
 * Test helpers that feed the chat screen the way the app stores data. They write sign-in values to
 * shared preferences, insert message JSON straight into the "message" table, launch ChatActivity
 * on conversation "c1", and read back rows, texts, drawables and Glide request models. The usual
 * order is open(), which signs in, stores and launches, followed by row() or list() to inspect the
 * result.
 */
package com.zenvolio.core;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.zenvolio.core.chat.activity.ChatActivity;
import com.zenvolio.core.chat.bean.MessageObj;
import com.zenvolio.core.database.DatabaseHelper;
import com.zenvolio.core.util.MyGsonUtils;
import com.zenvolio.core.util.SharedPreferencesUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import javax.imageio.ImageIO;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Stores a conversation as the rest of the app does, signs in, and opens the chat screen on it. */
public final class Chats {
    /**
     * The uid of the signed-in user and of every own message's sender.
     */
    public static final int ME = 7;
    /**
     * The role of the signed-in user. It is also used as each message's myRoleId and as
     * current_role_id in the database.
     */
    public static final int MY_ROLE = 70;
    /**
     * Goes up by one on each msg call and serves as both tempID and date. The stored conversation
     * therefore sorts in the order its messages were built.
     */
    private static long nextId = 1;

    /**
     * The stored JSON of a message of that body type in conversation "c1", from others or own; body
     * adds body fields, written with ' for ".
     */
    public static String msg(int type, boolean own, String body) {
        // For example, the first call gets tempID 1 and date 1, and the second gets 2 and 2.
        long id = nextId++;
        // Every ' in body becomes ", so a body cannot carry a literal apostrophe; nested values
        // must be escaped first, as str does in the card tests.
        body = body.replace('\'', '"');
        // Others' messages come from uid 8 and role 80, and own messages from ME and MY_ROLE, all
        // with nick_name Ann. An empty body leaves only the type. Tests patch this exact text with
        // replace (the c1 cid, "scope":1, "roleID":80, "uid":8), so its spelling is relied on.
        return "{\"content\":{\"tempID\":" + id + ",\"cid\":\"c1\",\"sender\":{\"uid\":" + (own ? ME : 8)
                + ",\"roleID\":" + (own ? MY_ROLE : 80) + ",\"nick_name\":\"Ann\",\"avatar\":\"http://img.invalid/a.png\"},"
                + "\"body\":{\"type\":" + type + (body.isEmpty() ? "" : "," + body) + "}},\"scope\":1,\"date\":" + id
                + ",\"myRoleId\":" + MY_ROLE + "}";
    }

    /**
     * Writes the uid and the role_id_1 entry. commit() writes synchronously, so the values are in
     * place before the activity starts.
     */
    public static void signIn() {
        RuntimeEnvironment.getApplication().getSharedPreferences(SharedPreferencesUtils.NAME, Context.MODE_PRIVATE).edit()
                .putInt("uid", ME).putInt("role_id_1", MY_ROLE).commit();
    }

    public static void store(String... messages) {
        for (String json : messages) {
            // Parses the message only to fill the index columns. The json column receives the
            // original string unchanged.
            MessageObj obj = MyGsonUtils.gson.fromJson(json, MessageObj.class);
            ContentValues values = new ContentValues();
            values.put("current_role_id", MY_ROLE);
            values.put("my_role_id", obj.myRoleId);
            values.put("cid", obj.content.cid);
            values.put("temp_id", obj.content.tempID);
            values.put("date", obj.date);
            values.put("json", json);
            DatabaseHelper.get().insert("message", null, values);
        }
    }

    public static ChatActivity open(String... messages) {
        return open(new Intent(), messages);
    }

    public static ChatActivity open(Intent intent, String... messages) {
        signIn();
        store(messages);
        // The extras pick conversation c1 and bindIid 1 on whatever intent the caller passed,
        // which may already carry other extras.
        intent.setClass(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("cid", "c1").putExtra("bindIid", 1);
        // setup() takes the activity through create, start, resume and becoming visible. idle()
        // then runs the work it posted, so the list is filled before the caller looks at it.
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        // Runs the tasks queued on Robolectric's main looper that are due now; it does not move
        // the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static ListView list(ChatActivity activity) {
        return (ListView) activity.findViewById(R.id.lvMessages);
    }

    /** The row the screen's adapter makes for that position. */
    public static View row(ChatActivity activity, int position) {
        ListView list = list(activity);
        // A null convertView makes the adapter inflate and bind a fresh row, independent of what
        // the ListView has laid out.
        return list.getAdapter().getView(position, null, list);
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The drawable resource an ImageView of the row shows. */
    public static int image(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The model (URL or file) of the Glide request on that view. */
    public static Object model(View row, int id) throws ReflectiveOperationException {
        // Glide keeps its request as the view tag under glide_tag. The private model field is then
        // read by reflection. A view with no request makes request null and getClass throw.
        Object request = row.findViewById(id).getTag(R.id.glide_tag);
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return model.get(request);
    }

    /** Waits until Glide has loaded an image into the view; false when it has not within 5 s. */
    public static boolean loaded(ImageView view) throws InterruptedException {
        // At most 100 rounds of 50 ms each, about 5 s in total. A cross-fade leaves a
        // TransitionDrawable whose layer 1 is the loaded image. Each round idles the main looper
        // so Glide's main-thread callbacks can run.
        for (int i = 0; i < 100; i++) {
            Drawable drawable = view.getDrawable();
            if (drawable instanceof TransitionDrawable) {
                drawable = ((TransitionDrawable) drawable).getDrawable(1);
            }
            if (drawable instanceof GlideDrawable) {
                return true;
            }
            Thread.sleep(50);
            idle();
        }
        return false;
    }

    /** A PNG file of that size. */
    public static String png(int width, int height) throws IOException {
        // The temporary file is removed when the JVM exits. The image is a blank ARGB picture, and
        // only its size matters to the callers.
        File file = File.createTempFile("img", ".png");
        file.deleteOnExit();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB), "png", file);
        return file.getPath();
    }

    /** The texts of the row's visible TextViews, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is GONE or INVISIBLE drops its whole subtree, which is why hidden labels
        // never appear in the result.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Empty TextViews are skipped. Buttons and other TextView subclasses count too. Children
        // are visited depth-first in index order.
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
