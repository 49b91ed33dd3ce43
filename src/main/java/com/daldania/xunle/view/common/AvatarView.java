/*
 * Loads the 150 px avatar URL for a uid and avatar name through ImageLoader, passing
 * R.drawable.avatar_default along. After the image is drawn, it paints a filled circle at the
 * bottom-right corner when verified is set.
 */
package com.daldania.xunle.view.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.daldania.xunle.R;
import com.daldania.xunle.util.ImageUrlUtil;
import com.daldania.xunle.util.imagecache.ImageLoader;

/**
 * A user's avatar, with a small badge in the corner when the user is video-verified.
 */
public class AvatarView extends ImageView {
    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean verified;

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        badgePaint.setColor(Color.rgb(0xff, 0x99, 0x00));
    }

    public void showView(String uid, String avatarName, boolean verified) {
        this.verified = verified;
        ImageLoader.getInstance().displayWithResource(ImageUrlUtil.getAvatarUrl150(uid, avatarName), this,
                R.drawable.avatar_default);
        // Forces a redraw so the badge appears or disappears right away.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (verified) {
            // The radius is an eighth of the shorter side; a 96 by 96 view gets r 12 and a circle
            // centered at (84, 84) that touches the right and bottom edges.
            float r = Math.min(getWidth(), getHeight()) / 8f;
            canvas.drawCircle(getWidth() - r, getHeight() - r, r, badgePaint);
        }
    }
}
