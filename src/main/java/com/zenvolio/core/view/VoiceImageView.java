package com.zenvolio.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zenvolio.core.R;

/** The voice icon of a voice message: type 0 for a received one, 1 for a sent one. */
public class VoiceImageView extends ImageView {
    public VoiceImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setType(int type) {
        setImageResource(type == 0 ? R.drawable.chat_voice_from : R.drawable.chat_voice_to);
    }
}
