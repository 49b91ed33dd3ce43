/*
 * Pairs a TextView with a LinkMovementMethod subclass. On DOWN over a ClickableSpan the span's
 * text is selected, and on UP its onClick runs; either way the view is marked as having hit a
 * link. With that movement method installed, onTouchEvent returns true only when a link was hit,
 * so taps on plain text are left unconsumed and the parent list row can handle them.
 */
package com.daldania.xunle.view.common;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * TextView whose clickable spans react to taps while taps elsewhere still reach the list row.
 */
public class TextViewWithClickSpan extends TextView {
    private boolean linkHit;

    public TextViewWithClickSpan(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reset before each event, since only the movement method, called from within
        // super.onTouchEvent, sets it.
        linkHit = false;
        boolean handled = super.onTouchEvent(event);
        // Any other movement method keeps the normal TextView result.
        return getMovementMethod() instanceof LocalLinkMovementMethod ? linkHit : handled;
    }

    public static class LocalLinkMovementMethod extends LinkMovementMethod {
        /**
         * Shared by every view that installs it; created on first request.
         */
        private static LocalLinkMovementMethod instance;

        public static LocalLinkMovementMethod getInstance() {
            if (instance == null) {
                instance = new LocalLinkMovementMethod();
            }
            return instance;
        }

        public static LocalLinkMovementMethod getLocalInstance() {
            return getInstance();
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                // Converts the touch to layout coordinates by removing padding and adding the
                // scroll offset, so the right character offset is found.
                int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
                int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
                Layout layout = widget.getLayout();
                int off = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
                // A zero-length range returns the spans that cover this offset; only the first one
                // is used.
                ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
                if (links.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        links[0].onClick(widget);
                    } else {
                        Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
                    }
                    if (widget instanceof TextViewWithClickSpan) {
                        ((TextViewWithClickSpan) widget).linkHit = true;
                    }
                    return true;
                }
                // A touch outside any span clears a selection left by an earlier DOWN.
                Selection.removeSelection(buffer);
            }
            // Everything not on a link goes to the plain Touch handling, which scrolls the text.
            return Touch.onTouchEvent(widget, buffer, event);
        }
    }
}
