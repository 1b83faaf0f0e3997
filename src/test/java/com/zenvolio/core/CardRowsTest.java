/*
 * Checks, under Robolectric, how the chat screen's adapter draws card-like rows: contact cards
 * (type 6), feed shares (7), articles (8), operate cards (11), common cards (12) and goods cards
 * (13). Each test builds message JSON with Chats.msg and the local helpers, opens ChatActivity on
 * it through Chats.open, and then builds single rows with Chats.row to read their texts,
 * visibility, drawable resources or Glide request models. Payloads nested inside a message, such
 * as feed content and card clicks, are JSON objects carried as JSON strings, so they pass through
 * str before being spliced into the outer body.
 */
package com.zenvolio.core;

import static com.zenvolio.core.Chats.model;
import static com.zenvolio.core.Chats.msg;
import static com.zenvolio.core.Chats.row;
import static com.zenvolio.core.Chats.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvolio.core.chat.activity.ChatActivity;
import com.zenvolio.core.util.MyGsonUtils;
import com.zenvolio.core.view.CircleImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CardRowsTest {
    /** A JSON object, written with ' for ", as a JSON string. */
    private static String str(String json) {
        // Replaces ' with " and then has Gson encode the whole text as one JSON string literal, so
        // {'a':1} becomes "{\"a\":1}" with its quotes escaped. Those escaped quotes survive the
        // later ' to " pass in Chats.msg, which lets the result sit as a string value inside
        // another JSON body.
        return MyGsonUtils.gson.toJson(json.replace('\'', '"'));
    }

    /**
     * Builds the feedString body field. Its senderImg is also the cover the adapter is expected to
     * fall back to for a repost whose inner feed has no image.
     */
    private static String feed(int type, String content) {
        return "'feedString':{'feedType':" + type + ",'feedContent':" + str(content)
                + ",'senderName':'Dan','senderImg':'http://img.invalid/d.png'}";
    }

    /**
     * Builds the cardString body field. cardDescr later shows as the goods price, and the aid and
     * p keys in the click JSON select the label or the goods layout.
     */
    private static String card(int cardType, String click) {
        return "'cardString':{'cardType':" + cardType + ",'cardTitle':'Title','cardDescr':'¥ 80','cardClick':" + str(click) + "}";
    }

    /**
     * The gender badge is kept only in the private field rightBottomDrawable of CircleImageView,
     * so it is read by reflection. The field name must stay in step with that class. Robolectric's
     * shadow then gives the resource id the drawable was created from.
     */
    private static int badge(View row) throws ReflectiveOperationException {
        Field field = CircleImageView.class.getDeclaredField("rightBottomDrawable");
        field.setAccessible(true);
        return shadowOf((Drawable) field.get(row.findViewById(R.id.ivCardAvatar))).getCreatedFromResId();
    }

    private static int visibility(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    @Test
    public void contactCardRowsShowNameLabelAndGenderBadge() throws Exception {
        // Bob has a label and gender 1, so the test expects a shown label and the user_man badge.
        // Cat has no label and gender 2, so the test expects the label to be GONE and the
        // user_woman badge. The avatar request gets ?w=48&h=48 appended to its URL.
        ChatActivity activity = Chats.open(msg(6, false, "'userNickname':'Bob','userLabel':'Guide','userGender':1,'userAvatar':'http://img.invalid/b.png'"),
                msg(6, true, "'userNickname':'Cat','userGender':2"));
        View bob = row(activity, 0);
        assertEquals("Bob", text(bob, R.id.tvCardName));
        assertEquals("Guide", text(bob, R.id.tv_user_label));
        assertEquals(R.drawable.user_man, badge(bob));
        assertEquals("http://img.invalid/b.png?w=48&h=48", model(bob, R.id.ivCardAvatar));
        View cat = row(activity, 1);
        assertEquals(View.GONE, visibility(cat, R.id.tv_user_label));
        assertEquals(R.drawable.user_woman, badge(cat));
    }

    @Test
    public void feedShareRowsShowCaptionAndCoverByFeedType() throws Exception {
        // Six feed shares, one per case. Type 2 takes its first image as the cover. Type 3 has
        // empty text, so it falls back to the fixed caption and uses videoImage. Type 1 has its
        // HTML tags stripped; the \' inside it turns into escaped quotes through str. Type 5 with
        // an inner type 8 takes the inner image, while type 5 with an inner type 1 falls back to
        // the sender's image. Type 4 gets an empty title and no cover. Every cover request carries
        // ?w=320&h=118.
        ChatActivity activity = Chats.open(
                msg(7, false, feed(2, "{'text':'trip','images':['http://img.invalid/f1.png','http://img.invalid/f2.png']}")),
                msg(7, true, feed(3, "{'text':'','videoImage':'http://img.invalid/v.png'}")),
                msg(7, false, feed(1, "{'text':'see <a href=\\'http://x.invalid\\'>the lake</a>'}")),
                msg(7, false, feed(5, "{'feed':{'feedType':8,'feedContent':" + str("{'image':'http://img.invalid/c.png'}") + "}}")),
                msg(7, false, feed(5, "{'text':'again','feed':{'feedType':1,'feedContent':" + str("{'text':'x'}") + "}}")),
                msg(7, false, feed(4, "{'text':'poll'}")));
        View image = row(activity, 0);
        assertEquals("trip", text(image, R.id.tvTitle));
        assertEquals("Dan", text(image, R.id.ivSenderName));
        assertEquals("http://img.invalid/f1.png?w=320&h=118", model(image, R.id.ivImage));
        View video = row(activity, 1);
        assertEquals("分享了一个动态", text(video, R.id.tvTitle));
        assertEquals("http://img.invalid/v.png?w=320&h=118", model(video, R.id.ivImage));
        View tagged = row(activity, 2);
        assertEquals("see the lake", text(tagged, R.id.tvTitle));
        assertEquals(View.GONE, visibility(tagged, R.id.ivImage));
        // When a text feed has no cover, the title is expected to move to a top margin of 26
        // instead.
        assertEquals(26, ((ViewGroup.MarginLayoutParams) tagged.findViewById(R.id.tvTitle).getLayoutParams()).topMargin);
        View repost = row(activity, 3);
        assertEquals("分享了一个动态", text(repost, R.id.tvTitle));
        assertEquals("http://img.invalid/c.png?w=320&h=118", model(repost, R.id.ivImage));
        // The inner feed is plain text and has no image, so the cover comes from the senderImg
        // that feed() puts in every share.
        assertEquals("http://img.invalid/d.png?w=320&h=118", model(row(activity, 4), R.id.ivImage));
        View other = row(activity, 5);
        assertEquals("", text(other, R.id.tvTitle));
        assertEquals(View.GONE, visibility(other, R.id.ivImage));
    }

    @Test
    public void articleAndOperateCardRowsShowTitleDescriptionAndImage() throws Exception {
        // A received article without a thumbnail is expected to show skin_chat_from_information,
        // and an own one skin_chat_to_information. A thumbnail becomes a Glide request with
        // ?w=220&h=118. Operate cards use the same title, description and image views and the same
        // size suffix, and a missing description hides tvDesc on both kinds.
        ChatActivity activity = Chats.open(
                msg(8, false, "'articleString':{'article_title':'News','article_desc':'Today'}"),
                msg(8, true, "'articleString':{'article_title':'Mine'}"),
                msg(8, true, "'articleString':{'article_title':'Pic','article_thumbnail':'http://img.invalid/t.png'}"),
                msg(11, false, "'operateCardString':{'title':'Trip','desc':'Three days','imgUrl':'http://img.invalid/o.png'}"),
                msg(11, true, "'operateCardString':{'title':'Walk'}"));
        View news = row(activity, 0);
        assertEquals("News", text(news, R.id.tvTitle));
        assertEquals("Today", text(news, R.id.tvDesc));
        assertEquals(R.drawable.skin_chat_from_information, Chats.image(news, R.id.ivImage));
        View mine = row(activity, 1);
        assertEquals(View.GONE, visibility(mine, R.id.tvDesc));
        assertEquals(R.drawable.skin_chat_to_information, Chats.image(mine, R.id.ivImage));
        assertEquals("http://img.invalid/t.png?w=220&h=118", model(row(activity, 2), R.id.ivImage));
        View trip = row(activity, 3);
        assertEquals("Trip", text(trip, R.id.tvTitle));
        assertEquals("Three days", text(trip, R.id.tvDesc));
        assertEquals("http://img.invalid/o.png?w=220&h=118", model(trip, R.id.ivImage));
        assertEquals(View.GONE, visibility(row(activity, 4), R.id.tvDesc));
    }

    @Test
    public void commonCardRowsAreLabelledByCardTypeAndAid() {
        // cardType 3 and cardType 9 have fixed labels, the second taken from the
        // company_event_name string. With cardType 0 the label is chosen by the aid in the click
        // JSON: 37 gives a fixed label, the unlisted 99 gives the upgrade prompt, and 26 together
        // with p switches the row to the goods layout, where the title lands in tvGoodsName.
        ChatActivity activity = Chats.open(msg(12, false, card(3, "{}")), msg(12, true, card(9, "{}")),
                msg(12, false, card(0, "{'aid':37}")), msg(12, false, card(0, "{'aid':99}")),
                msg(12, false, card(0, "{'aid':26,'p':'{}'}")));
        assertEquals("Title", text(row(activity, 0), R.id.tvText));
        assertEquals("视频直播", text(row(activity, 0), R.id.tv));
        assertEquals(activity.getString(R.string.company_event_name), text(row(activity, 1), R.id.tv));
        assertEquals("资讯", text(row(activity, 2), R.id.tv));
        assertEquals("你的版本过低，请升级版本", text(row(activity, 3), R.id.tv));
        assertEquals("Title", text(row(activity, 4), R.id.tvGoodsName));
    }

    @Test
    public void goodsCardRowsShowPricesRecommendationAndLikers() {
        StringBuilder likers = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            likers.append(i == 0 ? "" : ",").append("{'img_path':'http://img.invalid/u").append(i).append(".png'}");
        }
        // p is encoded twice over: str(p) makes it a string inside the click JSON, and card() then
        // makes the whole click a string inside the body.
        String p = "{'goodsPrice':'99','goodsRecommend':'Nice','goodsLikeNumber':5,'goodsLikeUserList':[" + likers + "]}";
        ChatActivity activity = Chats.open(msg(13, false, card(0, "{'aid':26,'p':" + str(p) + "}")),
                msg(13, true, card(0, "{'aid':26,'p':'{}'}")), msg(13, false, card(0, "{}")));
        View goods = row(activity, 0);
        assertEquals("Title", text(goods, R.id.tvGoodsName));
        // cardDescr is shown as the current price. goodsPrice is expected as "¥ 99" with the
        // strike-through paint flag set.
        assertEquals("¥ 80", text(goods, R.id.tvGoodsPrice));
        TextView realPrice = (TextView) goods.findViewById(R.id.tvGoodsRealPrice);
        assertEquals("¥ 99", realPrice.getText().toString());
        assertTrue((realPrice.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("推荐语：Nice", text(goods, R.id.tvGoodsRecommend));
        assertEquals("5", text(goods, R.id.tvLikeNumber));
        assertEquals(4, ((ViewGroup) goods.findViewById(R.id.llLikeList)).getChildCount());
        View plain = row(activity, 1);
        assertEquals(View.GONE, visibility(plain, R.id.tvGoodsRecommend));
        assertEquals(View.GONE, visibility(plain, R.id.viewGoodsRecommendDivider));
        assertEquals("0", text(plain, R.id.tvLikeNumber));
        assertEquals(0, ((ViewGroup) plain.findViewById(R.id.llLikeList)).getChildCount());
        // Passes the goods row as convertView for position 2, a goods card whose click is empty.
        // This checks that a recycled row does not keep the earlier price, recommendation or
        // likers. Only the title and the price text may remain, and the like list must be emptied.
        View reused = Chats.list(activity).getAdapter().getView(2, goods, Chats.list(activity));
        assertEquals(Arrays.asList("Title", "¥ 80"), Chats.texts(reused.findViewById(R.id.layoutContentBody)));
        assertEquals(0, ((ViewGroup) reused.findViewById(R.id.llLikeList)).getChildCount());
    }
}
