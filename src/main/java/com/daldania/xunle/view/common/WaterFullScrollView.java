/*
 * Builds two equal-width vertical columns inside the ScrollView and fills them from a list of
 * thumbnail URLs, alternating columns by index. Each thumbnail opens ViewImagesChatActivity with
 * the whole list of full-size URLs and its own index. When scrollSelf is false, both touch
 * handlers return false, so this view neither intercepts nor consumes touches and the outer page
 * scrolls instead.
 */
package com.daldania.xunle.view.common;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.daldania.xunle.util.imagecache.ImageLoader;
import com.daldania.xunle.view.viewimage.ViewImagesChatActivity;

import java.util.List;

/**
 * A two-column wall of thumbnails; a tap opens the full images from that one on.
 * When it is embedded in a scrolling page (scrollSelf false) the page does the scrolling.
 */
public class WaterFullScrollView extends ScrollView {
    private final LinearLayout[] columns = new LinearLayout[2];
    private boolean scrollSelf = true;

    public WaterFullScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout row = new LinearLayout(context);
        for (int i = 0; i < columns.length; i++) {
            columns[i] = new LinearLayout(context);
            columns[i].setOrientation(LinearLayout.VERTICAL);
            // Zero width with weight 1 makes the two columns split the width equally.
            row.addView(columns[i], new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(row);
    }

    /**
     * fullUrls must be index-aligned with thumbUrls, since a thumbnail's index is used as the
     * start position in the full list. Earlier thumbnails are removed first, so a second call
     * replaces the wall.
     */
    public void setUrlList(List<String> thumbUrls, final List<String> fullUrls, boolean scrollSelf) {
        this.scrollSelf = scrollSelf;
        // Each thumbnail is as tall as half the screen width; on a 1080 px screen that is 540 px,
        // roughly square in its column.
        int side = getResources().getDisplayMetrics().widthPixels / 2;
        for (LinearLayout column : columns) {
            column.removeAllViews();
        }
        for (int i = 0; i < thumbUrls.size(); i++) {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setPadding(2, 2, 2, 2);
            final int index = i;
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), ViewImagesChatActivity.class);
                    intent.putExtra(ViewImagesChatActivity.IMAGES, fullUrls.toArray(new String[fullUrls.size()]));
                    intent.putExtra(ViewImagesChatActivity.SHOW_INDEX, index);
                    intent.putExtra(ViewImagesChatActivity.FROM_FLAG, ViewImagesChatActivity.FROM_ACTION);
                    getContext().startActivity(intent);
                }
            });
            // Even indices go to the left column and odd ones to the right, so thumbnails 0, 2 and
            // 4 line up on the left.
            columns[i % 2].addView(image, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, side));
            ImageLoader.getInstance().display(thumbUrls.get(i), image);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With scrollSelf false this returns false without asking ScrollView, so taps still reach
        // the child images.
        return scrollSelf && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollSelf && super.onTouchEvent(ev);
    }
}
