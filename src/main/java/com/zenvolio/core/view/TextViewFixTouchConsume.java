/*
 * Lets a TextView's link spans take their taps while other touches pass to the parent, such as a
 * list row's click handler. LocalLinkMovementMethod finds the span under the touch, selects it on
 * down and clicks it on up, and sets the view's linkHit flag when it finds one. onTouchEvent
 * clears that flag, runs the normal handling, which calls the movement method, and then returns
 * the flag instead of the usual result.
 */
package com.zenvolio.core.view;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A TextView whose links take their clicks while a touch anywhere else is not consumed, so that the
 * list row under it still gets it. This holds while LocalLinkMovementMethod is its movement method.
 */
public class TextViewFixTouchConsume extends TextView {
    boolean linkHit;

    public TextViewFixTouchConsume(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The flag is cleared before each event, so a link hit from an earlier event does not
        // count.
        linkHit = false;
        boolean handled = super.onTouchEvent(event);
        // With any other movement method, the TextView's own result is returned unchanged.
        return getMovementMethod() instanceof LocalLinkMovementMethod ? linkHit : handled;
    }

    public static class LocalLinkMovementMethod extends LinkMovementMethod {
        private static LocalLinkMovementMethod instance;

        public static LocalLinkMovementMethod getInstance() {
            // A single shared instance is created on first use, without locking.
            if (instance == null) {
                instance = new LocalLinkMovementMethod();
            }
            return instance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            // Only down and up events are checked for links; moves and cancels go to
            // LinkMovementMethod.
            if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
                return super.onTouchEvent(widget, buffer, event);
            }
            // Subtracting the padding and adding the scroll turns the touch point into the
            // layout's text coordinates.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            // getOffsetForHorizontal returns the nearest offset on the line, so a touch in blank
            // space after the line's text maps to the end of that line.
            int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
            ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
            if (links.length == 0) {
                // With no link at this point, the selection is cleared and false is returned, so
                // the touch is not consumed and reaches the parent.
                Selection.removeSelection(buffer);
                return false;
            }
            if (action == MotionEvent.ACTION_UP) {
                // When spans overlap, only the first one returned is used.
                links[0].onClick(widget);
            } else {
                Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
            }
            if (widget instanceof TextViewFixTouchConsume) {
                ((TextViewFixTouchConsume) widget).linkHit = true;
            }
            return true;
        }
    }
}
