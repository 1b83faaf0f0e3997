package com.zenvolio.core.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.View;

import com.zenvolio.core.BaseApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Chat text spans. An operate tag is an HTML anchor, {@code <a href="LINK">TEXT</a>}: TEXT is shown
 * and LINK opens when it is clicked.
 */
public class SpanUtils {
    private static final Pattern OPERATE_TAG = Pattern.compile("<a href=\"([^\"]*)\">(.*?)</a>");

    /** The text with its web links clickable in the given colour. */
    public static Spanned getChatSpanned(String text, int colorRes) {
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        int color = BaseApplication.getInstance().getResources().getColor(colorRes);
        Matcher matcher = Patterns.WEB_URL.matcher(spannable);
        while (matcher.find()) {
            spannable.setSpan(new LinkSpan(matcher.group(), color), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /** The text with each operate tag replaced by its text, a link in the given colour. */
    public static Spanned getChatOperateSpanned(String text, Context context, int colorRes) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        int color = context.getResources().getColor(colorRes);
        Matcher matcher = OPERATE_TAG.matcher(text == null ? "" : text);
        int last = 0;
        while (matcher.find()) {
            builder.append(text, last, matcher.start());
            int start = builder.length();
            builder.append(matcher.group(2));
            builder.setSpan(new LinkSpan(matcher.group(1), color), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            last = matcher.end();
        }
        if (text != null) {
            builder.append(text, last, text.length());
        }
        return builder;
    }

    /** The text with operate tags removed and their text kept. */
    public static String removeOperateTagsWithLink(String text) {
        return TextUtils.isEmpty(text) ? "" : OPERATE_TAG.matcher(text).replaceAll("$2");
    }

    static class LinkSpan extends ClickableSpan {
        final String link;
        private final int color;

        LinkSpan(String link, int color) {
            this.link = link;
            this.color = color;
        }

        @Override
        public void onClick(View widget) {
            Uri uri = Uri.parse(link.contains("://") ? link : "http://" + link);
            widget.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            super.updateDrawState(paint);
            paint.setColor(color);
        }
    }
}
