/*
 * Backs a chat ListView. For each MessageObj in the list it picks a view type from the body type
 * and from whether the current user sent it, then inflates or reuses a left or right row and binds
 * that type's content, loading images through Glide. A second pass over non-system rows fills the
 * avatar, nickname, send time, sending status and check box from the ChatBaseHolder fields. Clicks
 * and long clicks go to the hosting activity only when it is a ChatActivity. Selection mode is
 * switched by the static IS_SHOW_CHECKED flag, toggled per row by onTouch and applied by
 * deleteSelectedItems.
 */
package com.zenvolio.core.chat.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.R;
import com.zenvolio.core.activity.SuperActivity;
import com.zenvolio.core.bean.CommonCard;
import com.zenvolio.core.bean.News;
import com.zenvolio.core.bean.OperateAction;
import com.zenvolio.core.bean.OperateCard;
import com.zenvolio.core.chat.activity.ChatActivity;
import com.zenvolio.core.chat.bean.MessageBody;
import com.zenvolio.core.chat.bean.MessageObj;
import com.zenvolio.core.chat.util.ChatMsgTypeUtils;
import com.zenvolio.core.database.handler.CommonHandler;
import com.zenvolio.core.database.handler.MessageHandler;
import com.zenvolio.core.database.handler.RemarksHandler;
import com.zenvolio.core.feed.bean.FeedContentCard;
import com.zenvolio.core.feed.bean.FeedContentImage;
import com.zenvolio.core.feed.bean.FeedContentNews;
import com.zenvolio.core.feed.bean.FeedContentRepost;
import com.zenvolio.core.feed.bean.FeedContentText;
import com.zenvolio.core.feed.bean.FeedContentVideo;
import com.zenvolio.core.feed.util.FeedUtil;
import com.zenvolio.core.image.glide.transformation.CircleCropTransformation;
import com.zenvolio.core.image.glide.transformation.MaskTransformation;
import com.zenvolio.core.network.restful.api.request.feed.Feed;
import com.zenvolio.core.util.BaseUtils;
import com.zenvolio.core.util.CommonDateUtils;
import com.zenvolio.core.util.DeviceUtils;
import com.zenvolio.core.util.MyGsonUtils;
import com.zenvolio.core.util.SharedPreferencesUtils;
import com.zenvolio.core.util.SpanUtils;
import com.zenvolio.core.view.CircleImageView;
import com.zenvolio.core.view.TextViewFixTouchConsume;
import com.zenvolio.core.view.VoiceImageView;
import com.zenvolio.emojilibrary.util.EmoticonUtils;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter itself is the touch listener put on every row while selection mode is on, so one
 * onTouch handles check-box toggling for all rows; it reads its per-row state from view tags that
 * getView writes just before attaching it.
 */
public class MessageListAdapter extends BaseAdapter implements View.OnTouchListener {
    private SuperActivity baseActivity;
    private LayoutInflater layoutInflater;
    /**
     * The adapter stores the list object it was given, not a copy, so the caller's changes and the
     * removals in deleteSelectedItems act on the same list; as with any BaseAdapter,
     * notifyDataSetChanged must follow such changes before the ListView shows them.
     */
    private List<MessageObj> messageObjList;
    /**
     * Static, so one switch controls selection mode for every instance of this adapter; getView
     * reads it on each bind to show or hide the check boxes and to attach or detach the touch
     * listener.
     */
    public static boolean IS_SHOW_CHECKED = false;
    /**
     * Running count of checked rows. onTouch adds or subtracts one per toggle and
     * setCurrentCheckBoxStatus adds one per matching tempID; nothing in this class resets it.
     */
    public int delSelectedNumber = 0;
    /**
     * Screen density read once in the constructor; getView uses it only to scale emoticon sizes.
     */
    private float currentDensity;

    /**
     * Takes the inflater and density once. baseActivity is the Glide context and resource source
     * for every row and, when it is a ChatActivity, also the click and long-click listener.
     */
    public MessageListAdapter(SuperActivity baseActivity, List<MessageObj> messageObjList) {
        this.layoutInflater = LayoutInflater.from(baseActivity);
        this.messageObjList = messageObjList;
        this.baseActivity = baseActivity;
        currentDensity = DeviceUtils.getDisplayMetrics().density;
    }

    @Override
    public int getCount() {
        return messageObjList.size();
    }

    @Override
    public Object getItem(int position) {
        return messageObjList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the position itself, so an id belongs to a slot in the list, not to a message,
        // and changes when items are inserted or removed.
        return position;
    }

    /**
     * Binds one row in two stages. A switch on the view type inflates or reuses the row and fills
     * its own content, and for every type except system rows it sets viewHolder. A common pass
     * then uses viewHolder for avatar, nickname, time, status and check box. A branch that leaves
     * viewHolder null skips that pass.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageObj messageObj = messageObjList.get(position);
        // ListView hands back a convertView only from rows created with the same view type, which
        // is what makes the holder casts on convertView.getTag() in each branch valid.
        int viewType = getItemViewType(position);
        ChatBaseHolder viewHolder = null;
        switch (viewType) {
            // View type 0 (unknown body types), 1 and 15 (text) and 10 and 24 share the text
            // layout; only type 0 ends in the fixed notice below instead of rendered text.
            case 0:
            case 1:
            case 10:
            case 15:
            case 24:
                TextHolder textHolder;
                View textConvertView;
                // A new row uses the left layout for received messages and the right layout for
                // sent ones. Sent messages of known types get a view type 14 higher than received
                // ones, so those sides recycle separately and a reused row already has the right
                // layout.
                if (convertView == null) {
                    if (isMsgSendByOthers(messageObj)) {
                        textConvertView = layoutInflater.inflate(R.layout.chat_list_item_left_text, null);
                    } else {
                        textConvertView = layoutInflater.inflate(R.layout.chat_list_item_right_text, null);
                    }
                    textHolder = new TextHolder();
                    // initCommonHolder finds the shared avatar, status and check-box views and
                    // tags the sending indicator with the tempID of the message this row is first
                    // created for.
                    initCommonHolder(textHolder, textConvertView, messageObj.content.tempID);
                    textHolder.tvContent = (TextView) textConvertView.findViewById(R.id.tv_chatcontent);
                    textConvertView.setTag(textHolder);
                } else {
                    textConvertView = convertView;
                    textHolder = (TextHolder) convertView.getTag();
                }

                // The stored preference picks one of three sizes: 3 larger, 2 large, 1 medium,
                // with 1 as the default when unset. Any other value leaves the size the reused
                // view already had.
                int textsize = SharedPreferencesUtils.getInt("textsize", 1);
                switch (textsize) {
                    case 3:
                        textHolder.tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                baseActivity.getResources().getDimensionPixelSize(R.dimen.new_text_size_larger));
                        break;
                    case 2:
                        textHolder.tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                baseActivity.getResources().getDimensionPixelSize(R.dimen.new_text_size_large));
                        break;
                    case 1:
                        textHolder.tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                baseActivity.getResources().getDimensionPixelSize(R.dimen.new_text_size_medium));
                        break;
                }

                // Click listener and movement method are cleared first, so a recycled row keeps no
                // link handling or click target from its previous message; the branches below add
                // back only what this message needs.
                textHolder.tvContent.setOnClickListener(null);
                textHolder.tvContent.setMovementMethod(null);
                textHolder.tvContent.setTag(messageObj);

                // Long clicks reach the activity only in ChatActivity; elsewhere the view keeps
                // whatever long-click listener it already had.
                if (baseActivity instanceof ChatActivity) {
                    textHolder.tvContent.setOnLongClickListener(baseActivity);
                }
                if (viewType == 1 || viewType == 15
                        || viewType == 10 || viewType == 24) {
                    Spanned spannableString = null;
                    // Types 10 and 24 use the operate-spanned builder, which also needs the
                    // activity. The link colour is the blue link colour for received messages and
                    // the other link colour for sent ones.
                    if (viewType == 10 || viewType == 24) {
                        spannableString = SpanUtils.getChatOperateSpanned(messageObj.content.body.text, baseActivity, isMsgSendByOthers(messageObj) ? R.color.blue_link_color : R.color.color_bg_link);
                        // When the ChatActivity reports isConversationFromOtherWord, the whole
                        // text view becomes one click target carrying the message; otherwise links
                        // inside the text get touch handling from the local movement method.
                        if (baseActivity instanceof ChatActivity && ((ChatActivity) baseActivity).isConversationFromOtherWord()) {
                            textHolder.tvContent.setTag(messageObj);
                            textHolder.tvContent.setOnClickListener(baseActivity);
                        } else {
                            textHolder.tvContent.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
                        }
                    } else {
                        spannableString = SpanUtils.getChatSpanned(messageObj.content.body.text, isMsgSendByOthers(messageObj) ? R.color.blue_link_color : R.color.color_bg_link);
                        textHolder.tvContent.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
                    }
                    textHolder.tvContent.setText(spannableString);
                } else {
                    // Reached only for view type 0, the body types ChatMsgTypeUtils reports as
                    // unknown; a fixed upgrade notice replaces the message text.
                    textHolder.tvContent.setText("您的版本不支持此消息类型，请尽快更新版本。");
                }

                convertView = textConvertView;
                viewHolder = textHolder;
                break;
            case 2:
            case 16:
                PictureHolder pictureHolder;
                View pictureConvertView;
                if (convertView == null) {
                    if (isMsgSendByOthers(messageObj)) {
                        pictureConvertView = layoutInflater.inflate(R.layout.chat_list_item_left_picture, null);
                    } else {
                        pictureConvertView = layoutInflater.inflate(R.layout.chat_list_item_right_picture, null);
                    }
                    pictureHolder = new PictureHolder();
                    initCommonHolder(pictureHolder, pictureConvertView, messageObj.content.tempID);
                    pictureHolder.ivImg = (ImageView) pictureConvertView.findViewById(R.id.ivImg);
                    pictureHolder.ivImg2 = (ImageView) pictureConvertView.findViewById(R.id.ivImg2);
                    pictureHolder.uploadIvImg = (ProgressBar) pictureConvertView.findViewById(R.id.upload_ivImg);
                    pictureHolder.progress_tv = (TextView) pictureConvertView.findViewById(R.id.progress_tv);
                    pictureConvertView.setTag(pictureHolder);

                } else {
                    pictureConvertView = convertView;
                    pictureHolder = (PictureHolder) convertView.getTag();
                }

                // These tags are built from tempID and rewritten on each bind, so they follow the
                // message shown now and not the one the row was inflated for.
                pictureHolder.uploadIvImg.setTag("upload" + messageObj.content.tempID);
                pictureHolder.progress_tv.setTag("progress_tv" + messageObj.content.tempID);

                // The upload overlay (progress bar, progress text and the second image) hides once
                // any one of the three flags is true: uploaded, failed or sent. A null flag counts
                // as false, so a message with all three null shows the overlay.
                if (messageObj.content.body.isFileUploadSuccess != null && messageObj.content.body.isFileUploadSuccess
                        || messageObj.content.body.isShowFailureIcon != null && messageObj.content.body.isShowFailureIcon
                        || messageObj.content.body.isSendingSuccess != null && messageObj.content.body.isSendingSuccess) {
                    pictureHolder.uploadIvImg.setVisibility(View.GONE);
                    pictureHolder.progress_tv.setVisibility(View.GONE);
                    pictureHolder.ivImg2.setVisibility(View.GONE);
                } else {
                    pictureHolder.uploadIvImg.setVisibility(View.VISIBLE);
                    pictureHolder.progress_tv.setVisibility(View.VISIBLE);
                    pictureHolder.ivImg2.setVisibility(View.VISIBLE);
                }

                int[] wh = new int[2];
                // In ChatActivity the size comes from getWxH as a width-x-height string split at
                // the last x, so "240x320" gives 240 by 320; an empty string falls back to a 100dp
                // square. Elsewhere the size is read from the image path and fitted by
                // getProperWidthAndHeight, with the same fallback when that returns null.
                if (baseActivity instanceof ChatActivity) {
                    String wxH = ((ChatActivity) baseActivity).getWxH(messageObj.content.tempID);
                    if (TextUtils.isEmpty(wxH)) {
                        wh[0] = DeviceUtils.dip2px(100);
                        wh[1] = DeviceUtils.dip2px(100);
                    } else {
                        wh[0] = Integer.parseInt(wxH.substring(0, wxH.lastIndexOf("x")));
                        wh[1] = Integer.parseInt(wxH.substring((wxH.lastIndexOf("x")) + 1));
                    }
                } else {
                    int[] ints = getProperWidthAndHeight(baseActivity, messageObj.content.body.imageUrl);
                    if (ints == null) {
                        wh[0] = DeviceUtils.dip2px(100);
                        wh[1] = DeviceUtils.dip2px(100);
                    } else {
                        wh[0] = ints[0];
                        wh[1] = ints[1];
                    }
                }

                // The size goes into the image's layout params before loading, so the bubble keeps
                // its final size while the placeholder shows; the cast needs the image's parent to
                // be a FrameLayout.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) pictureHolder.ivImg.getLayoutParams();
                params.width = wh[0];
                params.height = wh[1];
                pictureHolder.ivImg.setLayoutParams(params);

                // Received images load the resized network URL with the left placeholder and mask,
                // cached on disk by Glide's ALL strategy, and are overridden to the bubble size.
                if (isMsgSendByOthers(messageObj)) {
                    Glide.with(baseActivity)
                            .load(BaseUtils.transformImageUrl(messageObj.content.body.imageUrl, wh[0], wh[1]))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(ContextCompat.getDrawable(baseActivity, R.drawable.chat_list_left))
                            .override(wh[0], wh[1])
                            .bitmapTransform(new MaskTransformation(baseActivity, R.drawable.chat_list_left_mask))
                            .into(pictureHolder.ivImg);

                } else {
                    // For sent images the overlay image takes the same params object, so it covers
                    // the picture exactly while the upload runs.
                    pictureHolder.ivImg2.setLayoutParams(params);
                    String thumurl = messageObj.content.body.imageUrl;
                    if (thumurl == null) {
                        thumurl = "";
                    }
                    // A server URL is swapped for the local file CommonHandler records for it, so
                    // the sender's own picture can load from disk; when no local path is found the
                    // URL is kept.
                    if (thumurl.startsWith("http")) {
                        thumurl = CommonHandler.getLocalPathByServerUrl(messageObj.content.body.imageUrl);
                        if (TextUtils.isEmpty(thumurl)) {
                            thumurl = messageObj.content.body.imageUrl;
                        }
                    }
                    // Still remote after that lookup: load the resized network version with the
                    // right mask. Otherwise the path is a local file, center-cropped before
                    // masking so the mask is applied to an image that already fills the override
                    // size.
                    if (thumurl.startsWith("http")) {
                        Glide.with(baseActivity)
                                .load(BaseUtils.transformImageUrl(messageObj.content.body.imageUrl, wh[0], wh[1]))
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .placeholder(ContextCompat.getDrawable(baseActivity, R.drawable.skin_chat_to_n))
                                .override(wh[0], wh[1])
                                .bitmapTransform(new MaskTransformation(baseActivity, R.drawable.chat_list_right_mask))

                                .into(pictureHolder.ivImg);
                    } else {
                        Glide.with(baseActivity)
                                .load(new File(thumurl))
                                .placeholder(ContextCompat.getDrawable(baseActivity, R.drawable.skin_chat_to_n))
                                .override(wh[0], wh[1])
                                .bitmapTransform(
                                        new CenterCrop(Glide.get(baseActivity).getBitmapPool()),
                                        new MaskTransformation(baseActivity, R.drawable.chat_list_right_mask)
                                )
                                .into(pictureHolder.ivImg);
                    }
                }

                // Both images carry the message as their tag, which is how the activity's click
                // and long-click handlers know which message was touched.
                pictureHolder.ivImg.setTag(messageObj);
                pictureHolder.ivImg2.setTag(messageObj);
                if (baseActivity instanceof ChatActivity) {
                    pictureHolder.ivImg.setOnClickListener(baseActivity);
                    pictureHolder.ivImg.setOnLongClickListener(baseActivity);
                    pictureHolder.ivImg2.setOnLongClickListener(baseActivity);
                }
                viewHolder = pictureHolder;
                convertView = pictureConvertView;
                break;
            case 3:
            case 17:
                VoiceHolder voiceHolder;
                View voiceConvertView;
                if (convertView == null) {
                    voiceHolder = new VoiceHolder();
                    if (isMsgSendByOthers(messageObj)) {
                        voiceConvertView = layoutInflater.inflate(R.layout.chat_list_item_left_voice, null);
                    } else {
                        voiceConvertView = layoutInflater.inflate(R.layout.chat_list_item_right_voice, null);
                    }
                    initCommonHolder(voiceHolder, voiceConvertView, messageObj.content.tempID);
                    voiceHolder.tvVoiceLength = (TextView) voiceConvertView.findViewById(R.id.tvVoiceLength);
                    voiceHolder.ivImg = (VoiceImageView) voiceConvertView.findViewById(R.id.voice_ivImg);
                    voiceHolder.msgView = voiceConvertView.findViewById(R.id.msg_view);
                    voiceHolder.unreadIv = (ImageView) voiceConvertView.findViewById(R.id.unread_iv);
                    voiceConvertView.setTag(voiceHolder);
                } else {
                    voiceConvertView = convertView;
                    voiceHolder = (VoiceHolder) convertView.getTag();
                }
                convertView = voiceConvertView;
                viewHolder = voiceHolder;
                // VoiceImageView gets type 0 for received and 1 for sent messages; what the type
                // changes is decided inside VoiceImageView.
                if (isMsgSendByOthers(messageObj)) {
                    voiceHolder.ivImg.setType(0);
                } else {
                    voiceHolder.ivImg.setType(1);
                }

                // Some voice layouts may lack the unread mark, hence the null check. It is hidden
                // first, so a reused row shows it only when this message is unread.
                if (voiceHolder.unreadIv != null) {
                    voiceHolder.unreadIv.setVisibility(View.GONE);
                    if (messageObj.isUnRead) {
                        voiceHolder.unreadIv.setVisibility(View.VISIBLE);
                    }
                    voiceHolder.unreadIv.setTag("unread" + messageObj.content.tempID);
                }
                // The voice image carries the bare tempID as its tag, while msgView carries the
                // whole message for the click and long-click handlers.
                voiceHolder.ivImg.setTag(messageObj.content.tempID);

                int length = messageObj.content.body.voiceLength;
                // Lengths from 10 up are appended as they are and shorter ones get a leading zero,
                // so 7 gives 00:07 and 25 gives 00:25.
                if (length >= 10) {
                    voiceHolder.tvVoiceLength.setText("00:" + length);
                } else {
                    voiceHolder.tvVoiceLength.setText("00:0" + length);
                }

                voiceHolder.msgView.setTag(messageObj);

                if (baseActivity instanceof ChatActivity) {
                    voiceHolder.msgView.setOnClickListener(baseActivity);
                    voiceHolder.msgView.setOnLongClickListener(baseActivity);
                }
                break;
            case 4:
            case 18:
                final VideoHolder videoHolder;
                View videoConvertView;
                if (convertView == null) {
                    if (isMsgSendByOthers(messageObj)) {
                        videoConvertView = layoutInflater.inflate(R.layout.chat_list_item_left_video, null);
                    } else {
                        videoConvertView = layoutInflater.inflate(R.layout.chat_list_item_right_video, null);
                    }
                    videoHolder = new VideoHolder();
                    initCommonHolder(videoHolder, videoConvertView, messageObj.content.tempID);
                    videoHolder.ivImg = (ImageView) videoConvertView.findViewById(R.id.ivImg);
                    videoHolder.tvVideoLength = (TextView) videoConvertView.findViewById(R.id.tvVideoLength);
                    videoHolder.videoProgressBar = (ProgressBar) videoConvertView.findViewById(R.id.video_progress_bar);
                    videoHolder.cancelUpload = (ImageView) videoConvertView.findViewById(R.id.cancel_upload);
                    videoConvertView.setTag(videoHolder);
                } else {
                    videoConvertView = convertView;
                    videoHolder = (VideoHolder) convertView.getTag();
                }

                convertView = videoConvertView;
                viewHolder = videoHolder;

                // The progress bar tag follows the current message and the cancel button carries
                // the message, so a cancel click names the right upload.
                videoHolder.videoProgressBar.setTag("video_progress" + messageObj.content.tempID);
                videoHolder.cancelUpload.setTag(messageObj);
                // The same three flags as for pictures decide the overlay: while uploading,
                // progress and cancel show and the duration hides; once any flag is true it is the
                // other way round.
                if (messageObj.content.body.isFileUploadSuccess != null && messageObj.content.body.isFileUploadSuccess
                        || messageObj.content.body.isShowFailureIcon != null && messageObj.content.body.isShowFailureIcon
                        || messageObj.content.body.isSendingSuccess != null && messageObj.content.body.isSendingSuccess) {
                    videoHolder.videoProgressBar.setVisibility(View.GONE);
                    videoHolder.cancelUpload.setVisibility(View.GONE);
                    videoHolder.tvVideoLength.setVisibility(View.VISIBLE);
                } else {
                    videoHolder.videoProgressBar.setVisibility(View.VISIBLE);
                    videoHolder.cancelUpload.setVisibility(View.VISIBLE);
                    videoHolder.tvVideoLength.setVisibility(View.GONE);
                }

                // Video thumbnails use a fixed 176 by 107 dp box. The received branch passes these
                // dp numbers to transformImageUrl as floats, the sent branch passes the pixel
                // sizes.
                int width = DeviceUtils.dip2px(176);
                int height = DeviceUtils.dip2px(107);

                if (isMsgSendByOthers(messageObj)) {
                    Glide.with(baseActivity)
                            .load(BaseUtils.transformImageUrl(messageObj.content.body.videoImageUrl, 176.0F, 107.0F))
                            .placeholder(ContextCompat.getDrawable(baseActivity, R.drawable.chat_list_left))
                            .override(width, height)
                            .bitmapTransform(new MaskTransformation(baseActivity, R.drawable.chat_list_left_mask))
                            .into(videoHolder.ivImg);
                } else {
                    // Sent videos use the same local-copy lookup as sent pictures. When
                    // videoImageUrl is null nothing is loaded, so the thumbnail view is left as it
                    // is.
                    String thumUrl = messageObj.content.body.videoImageUrl;
                    if (thumUrl != null) {
                        if (thumUrl.startsWith("http")) {
                            thumUrl = CommonHandler.getLocalPathByServerUrl(messageObj.content.body.videoImageUrl);
                            if (TextUtils.isEmpty(thumUrl)) {
                                thumUrl = messageObj.content.body.videoImageUrl;
                            }
                        }
                        if (thumUrl.startsWith("http")) {
                            Glide.with(baseActivity)
                                    .load(BaseUtils.transformImageUrl(thumUrl, width, height))
                                    .placeholder(ContextCompat.getDrawable(baseActivity, R.drawable.skin_chat_to_n))
                                    .override(width, height)
                                    .bitmapTransform(
                                            new MaskTransformation(baseActivity, R.drawable.chat_list_right_mask)
                                    )
                                    .into(videoHolder.ivImg);
                        } else {
                            Glide.with(baseActivity)
                                    .load(new File(thumUrl))
                                    .placeholder(ContextCompat.getDrawable(baseActivity, R.drawable.skin_chat_to_n))
                                    .override(width, height)
                                    .bitmapTransform(
                                            new CenterCrop(Glide.get(baseActivity).getBitmapPool()),
                                            new MaskTransformation(baseActivity, R.drawable.chat_list_right_mask)
                                    )
                                    .into(videoHolder.ivImg);
                        }
                    }
                }

                videoHolder.ivImg.setTag(messageObj);
                if (baseActivity instanceof ChatActivity) {
                    videoHolder.ivImg.setOnClickListener(baseActivity);
                    videoHolder.ivImg.setOnLongClickListener(baseActivity);
                    videoHolder.cancelUpload.setOnClickListener(baseActivity);
                }

                // A null videoLength shows as zero; the value is passed to
                // getMediaTimeByMilliseconds, so it is read as milliseconds.
                int duration = 0;
                if (messageObj.content.body.videoLength != null) {
                    duration = messageObj.content.body.videoLength;
                }
                videoHolder.tvVideoLength.setText(CommonDateUtils.getMediaTimeByMilliseconds(duration));
                break;
            case 5:
            case 19:
                final LocationHolder locationHolder;
                View locationConvertView;
                if (convertView == null) {
                    if (isMsgSendByOthers(messageObj)) {
                        locationConvertView = layoutInflater.inflate(R.layout.chat_list_item_left_location, null);
                    } else {
                        locationConvertView = layoutInflater.inflate(R.layout.chat_list_item_right_location, null);
                    }
                    locationHolder = new LocationHolder();
                    initCommonHolder(locationHolder, locationConvertView, messageObj.content.tempID);
                    locationHolder.ivImg = (ImageView) locationConvertView.findViewById(R.id.ivImg);
                    locationHolder.ivLocationLogo = (ImageView) locationConvertView.findViewById(R.id.ivLocationLogo);
                    locationHolder.tvLocationDetail = (TextView) locationConvertView.findViewById(R.id.tvLocationDetail);
                    locationConvertView.setTag(locationHolder);
                } else {
                    locationConvertView = convertView;
                    locationHolder = (LocationHolder) convertView.getTag();
                }

                convertView = locationConvertView;
                viewHolder = locationHolder;

                locationHolder.ivImg.setTag(messageObj);
                if (baseActivity instanceof ChatActivity) {
                    locationHolder.ivImg.setOnClickListener(baseActivity);
                    locationHolder.ivImg.setOnLongClickListener(baseActivity);
                }

                // The static map is requested at the bubble's pixel size, longitude before
                // latitude, at zoom 17. Map and address are set only when the body has a location;
                // otherwise the reused views are left unchanged.
                int locationWidth = DeviceUtils.dip2px(200);
                int locationHeight = DeviceUtils.dip2px(150);
                if (messageObj.content.body.location != null) {
                    String url = "http://restapi.amap.com/v3/staticmap?location=" + messageObj.content.body.location.longitude
                            + "," + messageObj.content.body.location.latitude + "&zoom=17" + "&size=" + locationWidth + "*" + locationHeight + "&key=" + "AMAP_KEY_PLACEHOLDER";
                    if (!isMsgSendByOthers(messageObj)) {
                        Glide.with(baseActivity)
                                .load(url)
                                .placeholder(ContextCompat.getDrawable(baseActivity, R.drawable.skin_chat_to_n))
                                .bitmapTransform(
                                        new MaskTransformation(baseActivity, R.drawable.chat_list_right_mask)
                                )
                                .into(locationHolder.ivImg);
                    } else {
                        Glide.with(baseActivity)
                                .load(url)
                                .placeholder(ContextCompat.getDrawable(baseActivity, R.drawable.chat_list_left))
                                .bitmapTransform(
                                        new MaskTransformation(baseActivity, R.drawable.chat_list_left_mask)
                                )
                                .into(locationHolder.ivImg);
                    }

                    locationHolder.tvLocationDetail.setText(messageObj.content.body.location.address);
                }
                break;
            case 6:
            case 20:
                final CardHolder cardHolder;
                View cardConvertView;
                if (convertView == null) {
                    if (isMsgSendByOthers(messageObj)) {
                        cardConvertView = layoutInflater.inflate(R.layout.chat_list_item_left_card, null);
                    } else {
                        cardConvertView = layoutInflater.inflate(R.layout.chat_list_item_right_card, null);
                    }
                    cardHolder = new CardHolder();
                    initCommonHolder(cardHolder, cardConvertView, messageObj.content.tempID);
                    cardHolder.ivCardAvatar = (CircleImageView) cardConvertView.findViewById(R.id.ivCardAvatar);
                    cardHolder.tvCardName = (TextView) cardConvertView.findViewById(R.id.tvCardName);
                    cardHolder.tvLabel = (TextView) cardConvertView.findViewById(R.id.tv_user_label);
                    cardHolder.layoutContentBody = cardConvertView.findViewById(R.id.layoutContentBody);
                    cardConvertView.setTag(cardHolder);

                } else {
                    cardConvertView = convertView;
                    cardHolder = (CardHolder) convertView.getTag();
                }

                convertView = cardConvertView;
                viewHolder = cardHolder;

                cardHolder.layoutContentBody.setTag(messageObj);
                if (baseActivity instanceof ChatActivity) {
                    cardHolder.layoutContentBody.setOnClickListener(baseActivity);
                    cardHolder.layoutContentBody.setOnLongClickListener(baseActivity);
                }

                // Gender 1 gets the male badge; any other value, zero included, gets the female
                // badge.
                cardHolder.ivCardAvatar.setDrawableRightBottomResource(messageObj.content.body.userGender == 1 ? R.drawable.user_man : R.drawable.user_woman);

                Glide.with(baseActivity)
                        .load(BaseUtils.transformImageUrl(messageObj.content.body.userAvatar, baseActivity.getResources().getDimensionPixelSize(R.dimen.avatar_size_normal),
                                baseActivity.getResources().getDimensionPixelSize(R.dimen.avatar_size_normal)))
                        .placeholder(R.drawable.placeholder_avatar144)
                        .bitmapTransform(new CircleCropTransformation(baseActivity))
                        .into(cardHolder.ivCardAvatar);
                cardHolder.tvCardName.setText(messageObj.content.body.userNickname);
                // An empty label hides the label view, so a reused row does not keep the previous
                // card's label.
                if (!TextUtils.isEmpty(messageObj.content.body.userLabel)) {
                    cardHolder.tvLabel.setVisibility(View.VISIBLE);
                    cardHolder.tvLabel.setText(messageObj.content.body.userLabel);
                } else {
                    cardHolder.tvLabel.setVisibility(View.GONE);
                }

                break;
            case 21:
            case 7:
                FeedShareHolder feedHolder;
                View feedConvertView;
                if (convertView == null) {
                    if (isMsgSendByOthers(messageObj)) {
                        feedConvertView = layoutInflater.inflate(R.layout.chat_list_item_left_feed, null);
                    } else {
                        feedConvertView = layoutInflater.inflate(R.layout.chat_list_item_right_feed, null);
                    }
                    feedHolder = new FeedShareHolder();
                    initCommonHolder(feedHolder, feedConvertView, messageObj.content.tempID);
                    feedHolder.ivImage = (ImageView) feedConvertView.findViewById(R.id.ivImage);
                    feedHolder.ivSenderAvatar = (ImageView) feedConvertView.findViewById(R.id.ivSenderAvatar);
                    feedHolder.tvSenderName = (TextView) feedConvertView.findViewById(R.id.ivSenderName);
                    feedHolder.tvType = (TextView) feedConvertView.findViewById(R.id.tvType);
                    feedHolder.tvTitle = (TextView) feedConvertView.findViewById(R.id.tvTitle);
                    feedHolder.tvContent = (TextView) feedConvertView.findViewById(R.id.tvContent);
                    feedHolder.layoutContentBody = feedConvertView.findViewById(R.id.layoutContentBody);
                    feedConvertView.setTag(feedHolder);

                } else {
                    feedConvertView = convertView;
                    feedHolder = (FeedShareHolder) convertView.getTag();
                }

                convertView = feedConvertView;
                viewHolder = feedHolder;

                feedHolder.layoutContentBody.setTag(messageObj);
                if (baseActivity instanceof ChatActivity) {
                    feedHolder.layoutContentBody.setOnClickListener(baseActivity);
                    feedHolder.layoutContentBody.setOnLongClickListener(baseActivity);
                }

                // The feed type picks the class its content JSON is parsed into: 1 text, 2 images,
                // 3 video, 5 repost, 6 and 7 news, 8 card. Any other type leaves desc and url
                // empty, which gives an image-less preview with an empty title.
                Feed feed = messageObj.content.body.feedString;
                int type = feed.getFeedType();
                String desc = "";
                String url = "";
                switch (type) {
                    case 1:
                        FeedContentText feedContentText = MyGsonUtils.gson.fromJson(feed.getFeedContent(), FeedContentText.class);
                        desc = feedContentText.getText();
                        break;
                    case 2:
                        FeedContentImage feedContentImage = MyGsonUtils.gson.fromJson(feed.getFeedContent(), FeedContentImage.class);
                        desc = feedContentImage.getText();
                        // For every parsed type except plain text, an empty description is
                        // replaced by fixed fallback text.
                        if (TextUtils.isEmpty(desc)) {
                            desc = "分享了一个动态";
                        }
                        // Only the first image of a multi-image feed is shown as the preview.
                        url = feedContentImage.getImages()[0];
                        break;
                    case 3:
                        FeedContentVideo feedContentVideo = MyGsonUtils.gson.fromJson(feed.getFeedContent(), FeedContentVideo.class);
                        desc = feedContentVideo.getText();
                        if (TextUtils.isEmpty(desc)) {
                            desc = "分享了一个动态";
                        }
                        url = feedContentVideo.getVideoImage();
                        break;
                    case 5:
                        FeedContentRepost feedContentRepost = MyGsonUtils.gson.fromJson(feed.getFeedContent(), FeedContentRepost.class);
                        desc = feedContentRepost.getText();
                        if (TextUtils.isEmpty(desc)) {
                            desc = "分享了一个动态";
                        }
                        // A repost previews the first URL FeedUtil extracts from the inner feed
                        // and falls back to the sender's image when that is empty.
                        String[] urls = FeedUtil.getFeedContent(feedContentRepost.getFeed());
                        if (TextUtils.isEmpty(urls[0])) {
                            url = feed.getSenderImg();
                        } else {
                            url = urls[0];
                        }
                        break;
                    case 6:
                    case 7:
                        FeedContentNews feedContentNews = MyGsonUtils.gson.fromJson(feed.getFeedContent(), FeedContentNews.class);
                        url = feedContentNews.getNewsImage();
                        desc = feedContentNews.getText();
                        if (TextUtils.isEmpty(desc)) {
                            desc = "分享了一个动态";
                        }
                        break;
                    case 8:
                        FeedContentCard feedContentCard = MyGsonUtils.gson.fromJson(feed.getFeedContent(), FeedContentCard.class);
                        url = feedContentCard.getImage();
                        desc = feedContentCard.getText();
                        if (TextUtils.isEmpty(desc)) {
                            desc = "分享了一个动态";
                        }
                        break;
                }
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) feedHolder.tvTitle.getLayoutParams();
                // With an image the title sits 12dp below it; without one the image hides and the
                // title's top margin grows to 26dp. The existing params object is changed in
                // place, so the new margins apply on the next layout pass.
                if (!TextUtils.isEmpty(url)) {
                    layoutParams.setMargins(0, DeviceUtils.dip2px(12), 0, DeviceUtils.dip2px(8));
                    feedHolder.ivImage.setVisibility(View.VISIBLE);
                    // Values not starting with http load as local files; remote ones are first
                    // resized through transformImageUrl to 320 by 118.
                    if (!url.startsWith("http")) {
                        Glide.with(baseActivity)
                                .load(new File(url))
                                .placeholder(R.drawable.placeholder_picture)
                                .centerCrop()
                                .into(feedHolder.ivImage);
                    } else {
                        Glide.with(baseActivity)
                                .load(BaseUtils.transformImageUrl(url, 320.0F, 118.0F))
                                .placeholder(R.drawable.placeholder_picture)
                                .centerCrop()
                                .into(feedHolder.ivImage);
                    }
                } else {
                    layoutParams.setMargins(0, DeviceUtils.dip2px(26), 0, DeviceUtils.dip2px(8));
                    feedHolder.ivImage.setVisibility(View.GONE);
                }

                // Operate tags are stripped, so the title shows plain text without their link
                // markup.
                desc = SpanUtils.removeOperateTagsWithLink(desc);
                SpannableString spannableString = new SpannableString(desc + "");
                spannableString.setSpan(new ForegroundColorSpan(baseActivity.getResources().getColor(R.color.blue_link_color)), 0, 0, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                feedHolder.tvTitle.setText(spannableString);

                feedHolder.tvSenderName.setText(feed.getSenderName());
                Glide.with(baseActivity)
                        .load(BaseUtils.transformImageUrl(feed.getSenderImg(), 30.67f, 30.67f))
                        .placeholder(R.drawable.placeholder_avatar96)
                        .bitmapTransform(new CircleCropTransformation(baseActivity))
                        .into(feedHolder.ivSenderAvatar);

                break;
            case 8:
            case 22:
                final OperateCardHolder articleHolder;
                View articleConvertView;
                if (convertView == null) {
                    if (isMsgSendByOthers(messageObj)) {
                        articleConvertView = layoutInflater.inflate(R.layout.chat_list_item_left_operatecard, null);
                    } else {
                        articleConvertView = layoutInflater.inflate(R.layout.chat_list_item_right_operatecard, null);

                    }
                    articleHolder = new OperateCardHolder();
                    initCommonHolder(articleHolder, articleConvertView, messageObj.content.tempID);
                    articleHolder.ivImage = (ImageView) articleConvertView.findViewById(R.id.ivImage);
                    articleHolder.tvTitle = (TextView) articleConvertView.findViewById(R.id.tvTitle);
                    articleHolder.tvDesc = (TextView) articleConvertView.findViewById(R.id.tvDesc);
                    articleHolder.layoutContentBody = articleConvertView.findViewById(R.id.layoutContentBody);
                    articleConvertView.setTag(articleHolder);

                } else {
                    articleConvertView = convertView;
                    articleHolder = (OperateCardHolder) convertView.getTag();
                }

                convertView = articleConvertView;
                viewHolder = articleHolder;

                // The article comes from the body already parsed; every branch below reads it
                // without a null check.
                final News newsArticle = messageObj.content.body.articleString;
                articleHolder.layoutContentBody.setTag(messageObj);
                if (baseActivity instanceof ChatActivity) {
                    articleHolder.layoutContentBody.setOnClickListener(baseActivity);
                    articleHolder.layoutContentBody.setOnLongClickListener(baseActivity);
                }
                // An empty thumbnail is normalised to the empty string on the News object itself,
                // which changes the message's data, not just the view.
                if (TextUtils.isEmpty(newsArticle.getArticle_thumbnail())) {
                    newsArticle.setArticle_thumbnail("");
                }

                articleHolder.tvTitle.setText(newsArticle.getArticle_title());
                if (!TextUtils.isEmpty(newsArticle.getArticle_desc())) {
                    articleHolder.tvDesc.setVisibility(View.VISIBLE);
                    articleHolder.tvDesc.setText(newsArticle.getArticle_desc());
                } else {
                    articleHolder.tvDesc.setVisibility(View.GONE);
                }
                // With a thumbnail, it loads resized to 220 by 118, center-cropped, then masked
                // with the side's goods mask; without one, a fixed side-specific image replaces
                // whatever the reused view showed.
                if (!TextUtils.isEmpty(newsArticle.getArticle_thumbnail())) {
                    if (isMsgSendByOthers(messageObj)) {
                        Glide.with(baseActivity)
                                .load(BaseUtils.transformImageUrl(newsArticle.getArticle_thumbnail(), 220f, 118f))
                                .placeholder(R.drawable.chat_list_black_goods_grey_left)
                                .bitmapTransform(
                                        new CenterCrop(Glide.get(baseActivity).getBitmapPool()),
                                        new MaskTransformation(baseActivity, R.drawable.chat_list_black_goods_left)
                                )
                                .into(articleHolder.ivImage);
                    } else {
                        Glide.with(baseActivity)
                                .load(BaseUtils.transformImageUrl(newsArticle.getArticle_thumbnail(), 220f, 118f))
                                .placeholder(R.drawable.chat_list_black_goods_gray_right)
                                .bitmapTransform(
                                        new CenterCrop(Glide.get(baseActivity).getBitmapPool()),
                                        new MaskTransformation(baseActivity, R.drawable.chat_list_black_goods_right)
                                )
                                .into(articleHolder.ivImage);
                    }
                } else {
                    if (isMsgSendByOthers(messageObj)) {
                        articleHolder.ivImage.setImageResource(R.drawable.skin_chat_from_information);
                    } else {
                        articleHolder.ivImage.setImageResource(R.drawable.skin_chat_to_information);
                    }
                }

                break;
            case 26:
            case 12:
                NewsHolder commonCardHolder;
                View convNewsView;
                if (convertView == null) {
                    if (isMsgSendByOthers(messageObj)) {
                        convNewsView = layoutInflater.inflate(R.layout.chat_list_item_left_news,
                                null);
                    } else {
                        convNewsView = layoutInflater.inflate(R.layout.chat_list_item_right_news,
                                null);
                    }
                    commonCardHolder = new NewsHolder();
                    initCommonHolder(commonCardHolder, convNewsView,
                            messageObj.content.tempID);
                    commonCardHolder.ivImage = (ImageView) convNewsView.findViewById(R.id.ivImage);
                    commonCardHolder.tvText = (TextView) convNewsView.findViewById(R.id.tvText);
                    commonCardHolder.tvCardName = (TextView) convNewsView.findViewById(R.id.tv);
                    commonCardHolder.layoutContentBody = convNewsView.findViewById(R.id.layoutContentBody);
                    convNewsView.setTag(commonCardHolder);
                } else {
                    convNewsView = convertView;
                    commonCardHolder = (NewsHolder) convertView.getTag();
                }

                convertView = convNewsView;
                viewHolder = commonCardHolder;

                final CommonCard commonCard = messageObj.content.body.cardString;
                commonCardHolder.layoutContentBody.setTag(messageObj);

                if (baseActivity instanceof ChatActivity) {
                    commonCardHolder.layoutContentBody.setOnClickListener(baseActivity);
                    commonCardHolder.layoutContentBody.setOnLongClickListener(baseActivity);

                }

                // An empty image is normalised to the empty string on the card object itself
                // before being passed to transformImageUrl.
                if (TextUtils.isEmpty(commonCard.getCardImage())) {
                    commonCard.setCardImage("");
                }

                Drawable defaultImg = null;
                // The placeholder depends on the card type: 3 and 31 have their own icons and
                // every other type gets the generic photo icon.
                if (commonCard.getCardType() == 3) {
                    defaultImg = baseActivity.getResources().getDrawable(R.drawable.skin_list_icon_video);
                } else if (commonCard.getCardType() == 31) {
                    defaultImg = baseActivity.getResources().getDrawable(R.drawable.placeholder_club_icon);
                } else {
                    defaultImg = baseActivity.getResources().getDrawable(R.drawable.chat_menu_photo_pressed);
                }
                Glide.with(baseActivity)
                        .load(BaseUtils.transformImageUrl(commonCard.getCardImage(), baseActivity.getResources().getDimensionPixelSize(R.dimen.avatar_size_normal),
                                baseActivity.getResources().getDimensionPixelSize(R.dimen.avatar_size_normal)))
                        .placeholder(defaultImg)
                        .bitmapTransform(new CircleCropTransformation(baseActivity))
                        .into(commonCardHolder.ivImage);

                commonCardHolder.tvText.setText(commonCard.getCardTitle());
                // The label starts as a fixed upgrade notice and changes only when the type is
                // recognised. For card type 0 the aid in the click JSON picks the label, with 2
                // and 36 sharing one; an unlisted aid or a JSON error keeps the notice. Other card
                // types go through a second switch, in which 9 and 4 share one string resource.
                String cardName = "你的版本过低，请升级版本";
                if (commonCard.getCardType() == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(commonCard.getCardClick());
                        // optInt returns 0 when aid is absent, and 0 is not among the cases, so
                        // such a card keeps the notice.
                        int aid = jsonObject.optInt("aid");
                        switch (aid) {
                            case 37:
                                cardName = "资讯";
                                break;
                            case 38:
                                cardName = "民宿";
                                break;
                            case 41:
                                cardName = "视频直播";
                                break;
                            case 62:
                                cardName = "赛事";
                                break;
                            case 39:
                                cardName = "配套";
                                break;
                            case 75:
                                cardName = "路书";
                                break;
                            case 68:
                                cardName = "LIVE";
                                break;
                            case 64:
                                cardName = "运营";
                                break;
                            case 45:
                                cardName = "金融产品";
                                break;
                            case 57:
                                cardName = "足迹";
                                break;
                            case 2:
                            case 36:
                                cardName = "链接";
                                break;
                            case 59:
                                cardName = "营地";
                                break;
                            default:
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    switch (commonCard.getCardType()) {
                        case 11:
                            cardName = baseActivity.getString(R.string.company_note_name);
                            break;
                        case 9:
                            cardName = baseActivity.getString(R.string.company_event_name);
                            break;
                        case 10:
                            cardName = baseActivity.getString(R.string.company_meet_name);
                            break;
                        case 3:
                            cardName = "视频直播";
                            break;
                        case 4:
                            cardName = baseActivity.getString(R.string.company_event_name);
                            break;
                        case 31:
                            cardName = "圈子";
                            break;
                        default:
                            break;
                    }
                }

                commonCardHolder.tvCardName.setText(cardName);

                break;
            case 27:
            case 13:
                /*商品分享*/
                GoodsCardHolder goodsCardHolder;
                View goodsCardView;
                if (convertView == null) {
                    if (isMsgSendByOthers(messageObj)) {
                        goodsCardView = layoutInflater.inflate(R.layout.chat_list_item_left_card_goods, null);
                    } else {
                        goodsCardView = layoutInflater.inflate(R.layout.chat_list_item_right_card_goods, null);
                    }
                    goodsCardHolder = new GoodsCardHolder();
                    initCommonHolder(goodsCardHolder, goodsCardView, messageObj.content.tempID);
                    goodsCardHolder.goodsImage = (ImageView) goodsCardView.findViewById(R.id.ivImage);
                    goodsCardHolder.goodsName = (TextView) goodsCardView.findViewById(R.id.tvGoodsName);
                    goodsCardHolder.goodsPrice = (TextView) goodsCardView.findViewById(R.id.tvGoodsPrice);
                    goodsCardHolder.goodsRealPrice = (TextView) goodsCardView.findViewById(R.id.tvGoodsRealPrice);
                    goodsCardHolder.goodsRecommend = (TextView) goodsCardView.findViewById(R.id.tvGoodsRecommend);
                    goodsCardHolder.goodsLikeList = (FrameLayout) goodsCardView.findViewById(R.id.llLikeList);
                    goodsCardHolder.goodsLikeNumber = (TextView) goodsCardView.findViewById(R.id.tvLikeNumber);
                    goodsCardHolder.recommendDivider = goodsCardView.findViewById(R.id.viewGoodsRecommendDivider);
                    goodsCardHolder.layoutContentBody = goodsCardView.findViewById(R.id.layoutContentBody);
                    goodsCardView.setTag(goodsCardHolder);
                } else {
                    goodsCardView = convertView;
                    goodsCardHolder = (GoodsCardHolder) convertView.getTag();
                }
                convertView = goodsCardView;
                viewHolder = goodsCardHolder;

                // Goods rows come from type 12 cards whose click action has aid 26, so the data is
                // the same CommonCard as in news rows.
                CommonCard goodsCard = messageObj.content.body.cardString;
                goodsCardHolder.layoutContentBody.setTag(messageObj);
                if (baseActivity instanceof ChatActivity) {
                    goodsCardHolder.layoutContentBody.setOnClickListener(baseActivity);
                    goodsCardHolder.layoutContentBody.setOnLongClickListener(baseActivity);

                }
                // Goods images are resized to 220 by 237, center-cropped, then masked with the
                // grey left or gray right goods shape for each side.
                if (isMsgSendByOthers(messageObj)) {
                    Glide.with(baseActivity)
                            .load(BaseUtils.transformImageUrl(goodsCard.getCardImage(), 220.0F, 237.0F))
                            .placeholder(R.drawable.chat_list_black_goods_grey_left)
                            .bitmapTransform(new CenterCrop(Glide.get(baseActivity).getBitmapPool()),
                                    new MaskTransformation(baseActivity, R.drawable.chat_list_black_goods_left))
                            .into(goodsCardHolder.goodsImage);

                } else {
                    Glide.with(baseActivity)
                            .load(BaseUtils.transformImageUrl(goodsCard.getCardImage(), 220.0F, 237.0F))
                            .placeholder(R.drawable.chat_list_black_goods_gray_right)
                            .bitmapTransform(new CenterCrop(Glide.get(baseActivity).getBitmapPool()),
                                    new MaskTransformation(baseActivity, R.drawable.chat_list_black_goods_right))
                            .into(goodsCardHolder.goodsImage);
                }

                goodsCardHolder.goodsName.setText(goodsCard.getCardTitle());
                goodsCardHolder.goodsPrice.setText(goodsCard.getCardDescr());
                // What the click JSON fills is cleared first, so a reused row keeps none of it.
                goodsCardHolder.goodsRealPrice.setText("");
                goodsCardHolder.goodsRecommend.setVisibility(View.GONE);
                goodsCardHolder.recommendDivider.setVisibility(View.GONE);
                goodsCardHolder.goodsLikeNumber.setText("");
                goodsCardHolder.goodsLikeList.removeAllViews();

                try {
                    // The click string is parsed twice: Gson maps it to an OperateAction whose p
                    // field is itself a JSON string, read with optString and optInt so absent keys
                    // give empty text or 0. Any exception, for example a null p, is printed and
                    // the row keeps the cleared state above.
                    OperateAction operateAction = MyGsonUtils.gson.fromJson(goodsCard.getCardClick(), OperateAction.class);
                    JSONObject jsonObject = new JSONObject(operateAction.getP());
                    if (!TextUtils.isEmpty(jsonObject.optString("goodsPrice"))) {
                        // The price from the JSON is shown with a strike-through. setFlags
                        // replaces all paint flags, so anti-aliasing and dithering are set again
                        // together with it.
                        goodsCardHolder.goodsRealPrice.setText("¥ " + jsonObject.optString("goodsPrice"));
                        goodsCardHolder.goodsRealPrice.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                    if (!TextUtils.isEmpty(jsonObject.optString("goodsRecommend"))) {
                        goodsCardHolder.goodsRecommend.setVisibility(View.VISIBLE);
                        goodsCardHolder.recommendDivider.setVisibility(View.VISIBLE);
                        // The recommendation gets a bold prefix through Html.fromHtml; its divider
                        // shows and hides with it.
                        goodsCardHolder.goodsRecommend.setText(Html.fromHtml("<b>推荐语：</b>" + jsonObject.optString("goodsRecommend")));
                    } else {
                        goodsCardHolder.goodsRecommend.setVisibility(View.GONE);
                        goodsCardHolder.recommendDivider.setVisibility(View.GONE);
                    }
                    // A missing like count shows as 0; the avatars come from goodsLikeUserList,
                    // and a null array leaves the list empty.
                    goodsCardHolder.goodsLikeNumber.setText("" + jsonObject.optInt("goodsLikeNumber"));
                    showLikeList(goodsCardHolder.goodsLikeList, jsonObject.optJSONArray("goodsLikeUserList"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case 28:
            case 14:
                EmoticonHolder emoticonHolder;
                View emoticonConvertView;

                if (convertView == null) {
                    if (isMsgSendByOthers(messageObj)) {
                        emoticonConvertView = layoutInflater.inflate(R.layout.chat_list_item_left_emoticon, null);
                    } else {
                        emoticonConvertView = layoutInflater.inflate(R.layout.chat_list_item_right_emoticon, null);
                    }
                    emoticonHolder = new EmoticonHolder();
                    initCommonHolder(emoticonHolder, emoticonConvertView, messageObj.content.tempID);
                    emoticonHolder.ivEmoticon = (ImageView) emoticonConvertView.findViewById(R.id.ivEmoticon);
                    emoticonConvertView.setTag(emoticonHolder);
                } else {
                    emoticonConvertView = convertView;
                    emoticonHolder = (EmoticonHolder) convertView.getTag();
                }

                convertView = emoticonConvertView;

                emoticonHolder.ivEmoticon.setTag(messageObj);
                if (baseActivity instanceof ChatActivity) {
                    emoticonHolder.ivEmoticon.setOnClickListener(baseActivity);
                    emoticonHolder.ivEmoticon.setOnLongClickListener(baseActivity);
                }

                // This handles the case where no emoticon was parsed but the raw body was kept as
                // a string. A copy of the string is unescaped, stripped of its outer quotes and
                // parsed into a new MessageBody that replaces the old one on the message itself.
                // Later binds therefore find the emoticon directly and skip this step; the kept
                // string is left as it is, so a body that fails to parse is not trimmed again.
                if (messageObj.content.body.emoticon == null && messageObj.content.body.unknownTypeBody != null) {
                    String unknownTypeBody = messageObj.content.body.unknownTypeBody.replace("\\\"", "\"");
                    // A stored value such as "{\"id\":1}" with its outer quotes becomes {"id":1}:
                    // the replace turns each escaped quote into a plain one and the substring
                    // drops the first and last characters.
                    unknownTypeBody = unknownTypeBody.substring(1, unknownTypeBody.length() - 1);
                    try {
                        messageObj.content.body = MyGsonUtils.gson.fromJson(unknownTypeBody, MessageBody.class);
                        // The reparsed body is marked sent and uploaded with no failure icon, so
                        // the status pass below hides both indicators for it.
                        messageObj.content.body.isSendingSuccess = true;
                        messageObj.content.body.isFileUploadSuccess = true;
                        messageObj.content.body.isShowFailureIcon = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Only here does the emoticon row get a holder, so avatar, time and status are
                // filled only for messages whose emoticon is present.
                if (messageObj.content.body.emoticon != null) {
                    // A locally stored emoticon file is preferred; when its path is empty, the
                    // emoticon's URL from the same package, id and type is used.
                    String path = EmoticonUtils.getLocalPath(baseActivity, messageObj.content.body.emoticon.getPkgid(), messageObj.content.body.emoticon.getId(), messageObj.content.body.emoticon.getType());
                    if (TextUtils.isEmpty(path)) {
                        path = EmoticonUtils.getEmoticonUrl(messageObj.content.body.emoticon.getPkgid(), messageObj.content.body.emoticon.getId(), messageObj.content.body.emoticon.getType());
                    }
                    // Sizes are scaled relative to density 3 and rounded: at density 2 a 240 px
                    // wide emoticon becomes 240 times 0.667 plus 0.5, giving 160; at density 3 it
                    // stays 240.
                    float scale = currentDensity / 3f;
                    ViewGroup.LayoutParams ivParams = emoticonHolder.ivEmoticon.getLayoutParams();
                    ivParams.width = (int) (messageObj.content.body.emoticon.getWidth() * scale + 0.5f);
                    ivParams.height = (int) (messageObj.content.body.emoticon.getHeight() * scale + 0.5f);
                    emoticonHolder.ivEmoticon.setLayoutParams(ivParams);
                    EmoticonUtils.loadEmoticonView(path, emoticonHolder.ivEmoticon, ivParams.width, ivParams.height, messageObj.content.body.emoticon.getType(), baseActivity);
                    viewHolder = emoticonHolder;
                }
                break;
            case 25:
            case 11:
                final OperateCardHolder operateCardHolder;
                View operateCardConvertView;
                if (convertView == null) {
                    if (isMsgSendByOthers(messageObj)) {
                        operateCardConvertView = layoutInflater.inflate(R.layout.chat_list_item_left_operatecard, null);
                    } else {
                        operateCardConvertView = layoutInflater.inflate(R.layout.chat_list_item_right_operatecard, null);

                    }
                    operateCardHolder = new OperateCardHolder();
                    initCommonHolder(operateCardHolder, operateCardConvertView, messageObj.content.tempID);
                    operateCardHolder.ivImage = (ImageView) operateCardConvertView.findViewById(R.id.ivImage);
                    operateCardHolder.tvTitle = (TextView) operateCardConvertView.findViewById(R.id.tvTitle);
                    operateCardHolder.tvDesc = (TextView) operateCardConvertView.findViewById(R.id.tvDesc);
                    operateCardHolder.layoutContentBody = operateCardConvertView.findViewById(R.id.layoutContentBody);
                    operateCardConvertView.setTag(operateCardHolder);

                } else {
                    operateCardConvertView = convertView;
                    operateCardHolder = (OperateCardHolder) convertView.getTag();
                }

                convertView = operateCardConvertView;
                viewHolder = operateCardHolder;

                // The operate card is read from the already parsed body; title, description and
                // image all come from it.
                final OperateCard operateCard = messageObj.content.body.operateCardString;
                operateCardHolder.layoutContentBody.setTag(messageObj);
                if (baseActivity instanceof ChatActivity) {
                    operateCardHolder.layoutContentBody.setOnClickListener(baseActivity);
                    operateCardHolder.layoutContentBody.setOnLongClickListener(baseActivity);
                }
                operateCardHolder.tvTitle.setText(operateCard.getTitle());
                // An empty description hides its view, so a reused row shows only this card's
                // text.
                if (!TextUtils.isEmpty(operateCard.getDesc())) {
                    operateCardHolder.tvDesc.setVisibility(View.VISIBLE);
                    operateCardHolder.tvDesc.setText(operateCard.getDesc());
                } else {
                    operateCardHolder.tvDesc.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(operateCard.getImgUrl())) {
                    if (isMsgSendByOthers(messageObj)) {
                        Glide.with(baseActivity)
                                .load(BaseUtils.transformImageUrl(operateCard.getImgUrl(), 220f, 118f))
                                .placeholder(R.drawable.chat_list_black_goods_grey_left)
                                .bitmapTransform(
                                        new CenterCrop(Glide.get(baseActivity).getBitmapPool()),
                                        new MaskTransformation(baseActivity, R.drawable.chat_list_black_goods_left)
                                )
                                .into(operateCardHolder.ivImage);
                    } else {
                        Glide.with(baseActivity)
                                .load(BaseUtils.transformImageUrl(operateCard.getImgUrl(), 220f, 118f))
                                .placeholder(R.drawable.chat_list_black_goods_gray_right)
                                .bitmapTransform(
                                        new CenterCrop(Glide.get(baseActivity).getBitmapPool()),
                                        new MaskTransformation(baseActivity, R.drawable.chat_list_black_goods_right)
                                )
                                .into(operateCardHolder.ivImage);
                    }
                } else {
                    // Glide.clear cancels any load still pending for this view from its previous
                    // message, so a late image cannot land on a card without one; the drawable is
                    // then emptied.
                    Glide.clear(operateCardHolder.ivImage);
                    operateCardHolder.ivImage.setImageDrawable(null);
                }
                break;

            case 9:
                // System rows use their own holder, which is not a ChatBaseHolder; they have one
                // layout for both sides and are skipped by the common pass below.
                SystemBaseHolder systemBaseHolder;
                View systemBaseConvertView;
                if (convertView == null) {
                    systemBaseConvertView = layoutInflater.inflate(R.layout.chat_list_item_system, null);

                    systemBaseHolder = new SystemBaseHolder();

                    systemBaseHolder.tvSendTime = (TextView) systemBaseConvertView
                            .findViewById(R.id.tvSendTime);
                    systemBaseHolder.tvSystemText = (TextView) systemBaseConvertView
                            .findViewById(R.id.tvSystemText);
                    systemBaseHolder.viewHasNewMsg = systemBaseConvertView.findViewById(R.id.llBelowIsNewMsg);
                    systemBaseConvertView.setTag(systemBaseHolder);
                } else {
                    systemBaseConvertView = convertView;
                    systemBaseHolder = (SystemBaseHolder) convertView.getTag();
                }

                convertView = systemBaseConvertView;

                // this time value marks the "new messages below" divider row
                if (messageObj.content.body.time == -1604L) {
                    systemBaseHolder.tvSystemText.setVisibility(View.GONE);
                    systemBaseHolder.viewHasNewMsg.setVisibility(View.VISIBLE);
                } else {
                    systemBaseHolder.tvSystemText.setVisibility(View.VISIBLE);
                    systemBaseHolder.viewHasNewMsg.setVisibility(View.GONE);
                    systemBaseHolder.tvSystemText.setText(messageObj.content.body.text);
                }

                // Shown only when isShowSendTime is true. A time of 0 falls back to the message's
                // date, and system rows format it with getChatTime rather than the function used
                // for bubbles.
                if (messageObj.content.body.isShowSendTime != null && messageObj.content.body.isShowSendTime) {
                    systemBaseHolder.tvSendTime.setVisibility(View.VISIBLE);
                    long showTime = messageObj.content.body.time;
                    if (messageObj.content.body.time == 0) {
                        showTime = messageObj.date;
                    }
                    systemBaseHolder.tvSendTime.setText(CommonDateUtils.getChatTime(showTime));
                } else {
                    systemBaseHolder.tvSendTime.setVisibility(View.GONE);
                }
                break;

            default:
                break;
        }

        // Common pass for every non-system row whose branch set a holder; every view it touches is
        // reset or set here, so a reused row takes its state from this message only.
        int chatViewType = getItemViewType(position);
        if (chatViewType != 9) {
            if (viewHolder != null) {
                // Nickname and label appear only on received messages with scope 2 or 3. A remark
                // stored for the sender's role under the current role is preferred over the
                // sender's nick_name.
                if (isMsgSendByOthers(messageObj) && (messageObj.scope == 2 || messageObj.scope == 3)) {
                    if (viewHolder.tvNickName != null) {
                        viewHolder.tvNickName.setVisibility(View.VISIBLE);
                        String tempRemark = RemarksHandler.getRemark(BaseApplication.getCurrentUserRole(baseActivity.getBindIid()).getId(), 1, "" + messageObj.content.sender.roleID);
                        if (TextUtils.isEmpty(tempRemark)) {
                            viewHolder.tvNickName.setText(messageObj.content.sender.nick_name);
                        } else {
                            viewHolder.tvNickName.setText(tempRemark);
                        }
                    }
                    // An empty sender label hides the label view and clears its text, so a reused
                    // row drops the previous sender's label.
                    if (viewHolder.tvSenderLable != null && !TextUtils.isEmpty(messageObj.content.sender.label)) {
                        viewHolder.tvSenderLable.setVisibility(View.VISIBLE);
                        viewHolder.tvSenderLable.setText(messageObj.content.sender.label);
                    } else if (viewHolder.tvSenderLable != null) {
                        viewHolder.tvSenderLable.setVisibility(View.GONE);
                        viewHolder.tvSenderLable.setText("");
                    }
                }

                // The avatar URL is resized to the chat avatar dimension before loading.
                if (viewHolder.ivAvatar != null) {
                    String url = null;
                    boolean matchesTempId = false;
                    if (baseActivity instanceof ChatActivity) {
                        if (messageObj.content.tempID == ((ChatActivity) baseActivity).getTempId()) {
                            matchesTempId = true;
                        }
                    }
                    if (matchesTempId) {
                        url = BaseUtils.transformImageUrl(messageObj.content.sender.avatar, baseActivity.getResources().getDimensionPixelSize(R.dimen.avatar_size_chat),
                                baseActivity.getResources().getDimensionPixelSize(R.dimen.avatar_size_chat));
                    } else {
                        url = BaseUtils.transformImageUrl(messageObj.content.sender.avatar, baseActivity.getResources().getDimensionPixelSize(R.dimen.avatar_size_chat),
                                baseActivity.getResources().getDimensionPixelSize(R.dimen.avatar_size_chat));
                    }
                    // Sender uid 1000 gets the system icon tinted blue instead of a loaded avatar.
                    // The drawable is mutated before tinting, so the tint stays on this copy and
                    // does not change other users of the same resource.
                    if (messageObj.content.sender.uid == 1000) {
                        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(baseActivity, R.drawable.icon_system).mutate()).mutate();
                        DrawableCompat.setTint(drawable, baseActivity.getResources().getColor(R.color.blue));
                        viewHolder.ivAvatar.setImageDrawable(drawable);
                    } else {
                        Glide.with(baseActivity)
                                .load(url)
                                .placeholder(R.drawable.placeholder_avatar128)
                                .bitmapTransform(new CircleCropTransformation(baseActivity))
                                .into(viewHolder.ivAvatar);
                    }
                    viewHolder.ivAvatar.setTag(messageObj);
                    // Avatar clicks go to the activity unless the conversation is from the other
                    // word. A long click is added only in scope 2 or 3 and only for senders whose
                    // role id differs from the current role.
                    if (baseActivity instanceof ChatActivity) {
                        if (!((ChatActivity) baseActivity).isConversationFromOtherWord()) {
                            viewHolder.ivAvatar.setOnClickListener(baseActivity);
                        }
                        if (messageObj.scope == 2 || messageObj.scope == 3) {
                            if (messageObj.content.sender.roleID != BaseApplication.getCurrentUserRole(baseActivity.getBindIid()).getId()) {
                                viewHolder.ivAvatar.setTag(messageObj);
                                viewHolder.ivAvatar.setOnLongClickListener(baseActivity);
                            }
                        }
                    }
                }

                // Bubble rows show the time only when isShowSendTime is true, using the body time
                // or, when that is 0, the message date, formatted with the feed-action function.
                if (messageObj.content.body.isShowSendTime != null && messageObj.content.body.isShowSendTime) {
                    viewHolder.tvSendTime.setVisibility(View.VISIBLE);
                    long showTime = messageObj.content.body.time;
                    if (messageObj.content.body.time == 0) {
                        showTime = messageObj.date;
                    }
                    viewHolder.tvSendTime.setText(CommonDateUtils.getChatTimeByMillisecondsOfFeedAction(showTime));
                } else {
                    viewHolder.tvSendTime.setVisibility(View.GONE);
                }

                // Both indicators hide first, so a reused row shows at most the one this message
                // needs.
                viewHolder.ivShowFailureIcon.setVisibility(View.GONE);
                viewHolder.ivIsSuccessSend.setVisibility(View.GONE);

                // A null isSendingSuccess counts as not sent. A failed message shows the failure
                // icon, which becomes a click target in ChatActivity; one still sending shows the
                // sending indicator.
                if (messageObj.content.body.isSendingSuccess == null || !messageObj.content.body.isSendingSuccess) {
                    if (messageObj.content.body.isShowFailureIcon != null && messageObj.content.body.isShowFailureIcon) {
                        viewHolder.ivShowFailureIcon.setVisibility(View.VISIBLE);
                        if (baseActivity instanceof ChatActivity) {
                            viewHolder.ivShowFailureIcon.setTag(messageObj);
                            viewHolder.ivShowFailureIcon.setOnClickListener(baseActivity);
                        }
                    } else {
                        // images and videos show their own upload progress
                        if (messageObj.content.body.type != 2 && messageObj.content.body.type != 4) {
                            viewHolder.ivIsSuccessSend.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            // Layouts without a check box skip this block, so their rows keep whatever touch
            // listener they had.
            if (viewHolder != null && viewHolder.ivCheck != null) {
                if (IS_SHOW_CHECKED) {
                    viewHolder.ivCheck.setVisibility(View.VISIBLE);
                    // A null isChecked is stored back as false, so later checks and
                    // deleteSelectedItems see an explicit value.
                    if (messageObj.content.body.isChecked != null && messageObj.content.body.isChecked) {
                        ImageView ivCheck = (ImageView) convertView.findViewById(R.id.ivCheck);
                        ivCheck.setImageResource(R.drawable.check_box_checked);
                        // Colour resource ids serve only as unique keys, since setTag(int, Object)
                        // needs an id from the app's resources: the red key holds 1 or 0 for the
                        // checked state and the black key holds the message; onTouch reads and
                        // flips both.
                        convertView.setTag(R.color.red, 1);
                    } else {
                        messageObj.content.body.isChecked = false;
                        ImageView ivCheck = (ImageView) convertView.findViewById(R.id.ivCheck);
                        ivCheck.setImageResource(R.drawable.check_box_unchecked);
                        convertView.setTag(R.color.red, 0);
                    }
                    convertView.setTag(R.color.black, messageObj);
                    // Attached only in selection mode; switching the mode off below removes it
                    // again on the next bind.
                    convertView.setOnTouchListener(this);
                } else {
                    viewHolder.ivCheck.setVisibility(View.GONE);
                    convertView.setOnTouchListener(null);
                }
            }
        }
        return convertView;
    }

    /**
     * Types 0 to 28: received messages use their body type and sent ones add 14, so body types up
     * to 14 fit, a sent type 14 giving 28. Body type 9 and unknown types map to 9 and 0 for both
     * sides.
     */
    @Override
    public int getViewTypeCount() {
        return 29;
    }

    @Override
    public int getItemViewType(int position) {
        MessageObj messageObj = messageObjList.get(position);
        return getItemViewType(messageObj);
    }

    /**
     * Unknown body types map to 0 and type 9 to 9 for either sender. A type 12 card of card type 0
     * with aid 26 becomes goods, 13 received or 27 sent. Anything else maps to the body type for
     * received messages and the body type plus 14 for sent ones.
     */
    private int getItemViewType(MessageObj messageObj) {
        if (ChatMsgTypeUtils.isUnknownChatType(messageObj.content.body.type)) {
            return 0;
        }
        if (messageObj.content.body.type == 9) {
            return 9;
        }

        int viewType = -1;
        // a common card whose action is aid 26 is shown as a goods card
        if (messageObj.content.body.type == 12
                && messageObj.content.body.cardString.getCardType() == 0) {
            // The card's click string is parsed with Gson into an OperateAction only to read its
            // aid.
            String cardClick = messageObj.content.body.cardString.getCardClick();
            OperateAction operateAction = MyGsonUtils.gson.fromJson(cardClick, OperateAction.class);

            if (operateAction.getAid() == 26) {
                if (isMsgSendByOthers(messageObj)) {
                    viewType = 13;
                } else {
                    viewType = 27;
                }
            }
        }

        // For example, a received picture with body type 2 gets view type 2 and a sent one gets
        // 16.
        if (viewType == -1) {
            if (isMsgSendByOthers(messageObj)) {
                viewType = messageObj.content.body.type;
            } else {
                viewType = messageObj.content.body.type + 14;
            }
        }
        return viewType;
    }

    /**
     * True when the sender's uid differs from BaseApplication.getCurrentUid(). This decides both the
     * layout side and the view type offset.
     */
    private boolean isMsgSendByOthers(MessageObj messageObj) {
        return !(BaseApplication.getCurrentUid() == messageObj.content.sender.uid);
    }

    /**
     * In selection mode, a row's touches toggle the check state stored in its tags and in the
     * message body, and update the count and the check-box image.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_UP toggles, so one tap changes the state exactly once however many move
        // events come between down and up.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Both tags are written by getView just before this listener is attached, so they are
            // set whenever this runs.
            int tag = (int) v.getTag(R.color.red);
            MessageObj messageObj = (MessageObj) v.getTag(R.color.black);
            if (tag == 1) {
                v.setTag(R.color.red, 0);
                messageObj.content.body.isChecked = false;
                delSelectedNumber--;
                ImageView ivCheck = (ImageView) v.findViewById(R.id.ivCheck);
                ivCheck.setImageResource(R.drawable.check_box_unchecked);

            } else {
                v.setTag(R.color.red, 1);
                messageObj.content.body.isChecked = true;
                delSelectedNumber++;
                ImageView ivCheck = (ImageView) v.findViewById(R.id.ivCheck);
                ivCheck.setImageResource(R.drawable.check_box_checked);
            }
            v.setTag(R.color.black, messageObj);
        }

        // Returning true for every event, ACTION_DOWN included, is what keeps the later ACTION_UP
        // coming to this listener.
        return true;
    }

    /**
     * Views shared by the bubble layouts. Avatar, nickname, label and check box are checked for
     * null before use, so a layout may lack them; send time and both status views are used
     * directly and must exist in every bubble layout.
     */
    static class ChatBaseHolder {
        public ImageView ivAvatar;
        public TextView tvNickName;
        public TextView tvSendTime;
        public View ivIsSuccessSend;
        public TextView tvSenderLable;
        public View ivShowFailureIcon;
        public ImageView ivCheck;
    }

    static class TextHolder extends ChatBaseHolder {
        public TextView tvContent;

    }

    static class PictureHolder extends ChatBaseHolder {
        public ImageView ivImg;
        public ImageView ivImg2;
        public ProgressBar uploadIvImg;
        public TextView progress_tv;

    }

    static class VoiceHolder extends ChatBaseHolder {
        public VoiceImageView ivImg;
        public TextView tvVoiceLength;
        public View msgView;
        public ImageView unreadIv;
    }

    static class VideoHolder extends ChatBaseHolder {
        public ImageView ivImg;
        public ProgressBar videoProgressBar;
        public TextView tvVideoLength;
        public ImageView cancelUpload;
    }

    static class LocationHolder extends ChatBaseHolder {
        public ImageView ivImg;
        public ImageView ivLocationLogo;
        public TextView tvLocationDetail;

    }

    static class CardHolder extends ChatBaseHolder {
        public CircleImageView ivCardAvatar;
        public TextView tvCardName;
        public TextView tvLabel;
        public View layoutContentBody;
    }

    /**
     * Holder for system rows only; it does not extend ChatBaseHolder, because those rows have no
     * avatar, status or check box.
     */
    static class SystemBaseHolder {
        public TextView tvSendTime;
        public TextView tvSystemText;
        public View viewHasNewMsg;
    }

    static class FeedShareHolder extends ChatBaseHolder {
        public ImageView ivImage;
        public ImageView ivSenderAvatar;
        public TextView tvSenderName;
        public TextView tvType;
        public TextView tvTitle;
        public TextView tvContent;
        public View layoutContentBody;
    }

    static class OperateCardHolder extends ChatBaseHolder {
        public ImageView ivImage;
        public TextView tvTitle;
        public TextView tvDesc;
        public View layoutContentBody;
    }

    static class NewsHolder extends ChatBaseHolder {
        public ImageView ivImage;
        public TextView tvText;
        public View layoutContentBody;
        public TextView tvCardName;

    }


    static class GoodsCardHolder extends ChatBaseHolder {
        public ImageView goodsImage;
        public TextView goodsName;
        public TextView goodsPrice;
        public TextView goodsRealPrice;
        public TextView goodsRecommend;
        public FrameLayout goodsLikeList;
        public TextView goodsLikeNumber;
        public View recommendDivider;
        public View layoutContentBody;

    }

    static class EmoticonHolder extends ChatBaseHolder {
        public ImageView ivEmoticon;
    }

    /**
     * Runs only when a row is inflated. The sending indicator's tag uses the tempID passed in,
     * which belongs to the message the row was first created for.
     */
    private void initCommonHolder(ChatBaseHolder viewHolder, View convertView, long tempId) {
        viewHolder.ivIsSuccessSend = convertView.findViewById(R.id.ivIsSuccessSend);
        // The tag is set without a null check, so every bubble layout needs an ivIsSuccessSend
        // view.
        viewHolder.ivIsSuccessSend.setTag("progress" + tempId);
        viewHolder.ivAvatar = (ImageView) convertView.findViewById(R.id.ivAvatar);
        viewHolder.tvNickName = (TextView) convertView.findViewById(R.id.tvNickName);
        viewHolder.tvSendTime = (TextView) convertView.findViewById(R.id.tvSendTime);
        viewHolder.tvSenderLable = (TextView) convertView.findViewById(R.id.tvSenderLable);
        viewHolder.ivCheck = (ImageView) convertView.findViewById(R.id.ivCheck);
        viewHolder.ivShowFailureIcon = convertView.findViewById(R.id.ivShowFailureIcon);
    }

    /**
     * Checks each message whose tempID matches the given one and unchecks all the others, adding
     * one to delSelectedNumber per match; rows show the change on their next bind.
     */
    public void setCurrentCheckBoxStatus(MessageObj messageObj) {
        for (MessageObj obj : messageObjList) {
            if (obj.content.tempID == messageObj.content.tempID) {
                delSelectedNumber++;
                obj.content.body.isChecked = true;
            } else {
                obj.content.body.isChecked = false;
            }
        }
    }

    /**
     * Draws up to four overlapping 25dp avatars from the JSON array; the container is emptied
     * first, so an empty or null array leaves it blank.
     */
    private void showLikeList(FrameLayout frameLayout, JSONArray array) {
        int maxSize = 4;
        frameLayout.removeAllViews();
        if (null != array) {

            int size = array.length();

            if (size > 0) {
                if (size > maxSize) {
                    size = maxSize;
                }

                int diameter = DeviceUtils.dip2px(25);
                int interval = baseActivity.getResources().getDimensionPixelOffset(R.dimen.homeHeadCoverSpacing);

                JSONObject obj;
                CircleImageView circleImageView;
                FrameLayout.LayoutParams params;
                int marginLeft = 0;
                int totalWidth = (size - 1) * interval;
                // Avatars are added from last to first, so the first one is the last child and is
                // drawn on top of its neighbours.
                for (int i = size - 1; i >= 0; i--) {
                    obj = array.optJSONObject(i);
                    marginLeft = diameter * i;
                    circleImageView = new CircleImageView(baseActivity);
                    circleImageView.setBorderColor(baseActivity.getResources().getColor(R.color.white));
                    circleImageView.setBorderWidth(DeviceUtils.dip2px(2.33f));
                    frameLayout.addView(circleImageView);
                    params = (FrameLayout.LayoutParams) circleImageView.getLayoutParams();
                    params.width = diameter;
                    params.height = diameter;
                    params.gravity = Gravity.CENTER_VERTICAL;
                    if (i != (size - 1)) {
                        marginLeft += interval * (size - 1 - i);
                    }
                    // The margin works out to i times (diameter minus interval), so each avatar
                    // overlaps the previous one by interval. With a 75 px diameter, a 15 px
                    // interval and three avatars, the margins are 0, 60 and 120.
                    params.leftMargin = marginLeft - totalWidth;
                    circleImageView.setLayoutParams(params);
                    // Each avatar URL is read from img_path and resized with transformImageUrl
                    // before loading.
                    String imgUrl = obj.optString("img_path");
                    imgUrl = BaseUtils.transformImageUrl(imgUrl, 22.67f, 22.67f);
                    Glide.with(baseActivity)
                            .load(imgUrl)
                            .placeholder(R.drawable.placeholder_avatar96)
                            .bitmapTransform(new CircleCropTransformation(baseActivity))
                            .into(circleImageView);
                }
            }
        }
    }

    /**
     * Removes every checked message from the list and deletes it from storage by its role id, cid,
     * tempID and the current role's id; it does not notify the adapter.
     */
    public void deleteSelectedItems() {
        Iterator<MessageObj> iterator = messageObjList.iterator();
        while (iterator.hasNext()) {
            MessageObj obj = iterator.next();
            if (obj.content.body.isChecked != null && obj.content.body.isChecked) {
                // Removing through the iterator keeps the loop valid while the list shrinks; a
                // list remove here would throw ConcurrentModificationException.
                iterator.remove();
                MessageHandler.deleteMessageObjById(obj.myRoleId, obj.content.cid, obj.content.tempID, BaseApplication.getCurrentUserRole(baseActivity.getBindIid()).getId());
            }
        }
    }

    /**
     * Fits an image's pixel size into a chat bubble. A width over two fifths of the first value
     * from DeviceUtils.getDeviceInfo, or under 80dp, is set to that bound and the height scaled by
     * the aspect ratio. The height is then kept at least 50dp and at most 4000 px.
     */
    private static int[] fitBubbleSize(Activity context, int width, int height) {
        int maxWidth = DeviceUtils.getDeviceInfo(context)[0] * 2 / 5;
        int minWidth = DeviceUtils.dip2px(80);
        int[] wh = new int[2];
        // Example with a max width of 432 and density 3: 1000 by 500 gives ratio 2 and becomes 432
        // by 216; 100 by 400 is under the 240 px minimum width and becomes 240 by 960.
        float ratio = (float) width / (float) height;
        if (width > maxWidth) {
            wh[0] = maxWidth;
            wh[1] = (int) (maxWidth / ratio);
        } else if (width < (minWidth)) {
            wh[0] = minWidth;
            wh[1] = (int) (minWidth / ratio);
        } else {
            wh[0] = width;
            wh[1] = height;
        }
        int minHeight = DeviceUtils.dip2px(50);
        if (wh[1] < minHeight) {
            wh[1] = minHeight;
        }
        // The 4000 px cap is applied after the minimum, so a very tall narrow image is cut to 4000
        // whatever its width.
        if (wh[1] > 4000) {
            wh[1] = 4000;
        }
        return wh;
    }

    /**
     * Returns null when the path is null or no width and height can be read from it; callers in
     * this file then fall back to a 100dp square.
     */
    public static int[] getProperWidthAndHeight(Activity context, String filePath) {
        if (filePath == null) {
            return null;
        }
        int[] wh = BaseUtils.getWidthHeightFromPath(filePath);
        if (wh == null) {
            return null;
        }

        return fitBubbleSize(context, wh[0], wh[1]);
    }
}
