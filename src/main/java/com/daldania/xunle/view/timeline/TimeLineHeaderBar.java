/*
 * Header bar view that inflates timeline_header_bar into itself and reports taps on its five
 * buttons to one ITimelineHeaderOnClick as a ClickType. showButtons reveals comments for SELF, or
 * favorite with chat or join for others. hideButtons hides those four buttons and leaves back
 * alone. buttonShow and showType hold the last state, so repeating a show with the same type does
 * nothing. Setting the click callback also hides the buttons, so a show call is expected
 * afterwards.
 */
package com.daldania.xunle.view.timeline;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.daldania.xunle.R;
import com.daldania.xunle.model.friendRing.TimeLine.ShowType;
import com.daldania.xunle.view.timeline.ITimelineHeaderOnClick.ClickType;

public class TimeLineHeaderBar extends LinearLayout {

    private ImageButton backImageButton;
    private ImageButton commentsImageButton;
    private ImageButton favoriteImageButton;
    private ImageButton chatImageButton;
    private ImageButton joinImageButton;
    private ITimelineHeaderOnClick timelineHeaderOnClick;
    private ShowType showType;
    private Context context;
    /**
     * Starts true so that the first hideButtons call really hides the buttons inflated from the
     * layout.
     */
    private boolean buttonShow = true;

    public TimeLineHeaderBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initTimeLineHeaderView(context);
    }

    public TimeLineHeaderBar(Context context) {
        super(context);

        this.initTimeLineHeaderView(context);
    }

    public void setTimelineHeaderOnClick(ITimelineHeaderOnClick timelineHeaderOnClick) {
        this.timelineHeaderOnClick = timelineHeaderOnClick;
        hideButtons();
    }

    /**
     * Nothing is hidden here, so buttons shown for an earlier type stay visible unless hideButtons
     * runs between calls.
     */
    public void showButtons(ShowType showType) {
        if (buttonShow && this.showType == showType)
            return;
        buttonShow = true;
        this.showType = showType;
        // Any other ShowType is only recorded, and no button is shown.
        if (showType == ShowType.SELF) {
            this.commentsImageButton.setVisibility(VISIBLE);
        } else if (showType == ShowType.OTHERS) {
            this.favoriteImageButton.setVisibility(VISIBLE);
            this.chatImageButton.setVisibility(VISIBLE);
        }

    }

    /**
     * showType only feeds the skip check and the stored state; joinStatus picks the buttons. 3
     * shows favorite and chat, any other value shows favorite and join.
     */
    public void showButtons(ShowType showType, int joinStatus) {
        if (buttonShow && this.showType == showType)
            return;
        buttonShow = true;
        this.showType = showType;
        if (joinStatus == 3) {
            this.favoriteImageButton.setVisibility(VISIBLE);
            this.chatImageButton.setVisibility(VISIBLE);
        } else {
        	// 未加群的显示加群按钮
            this.favoriteImageButton.setVisibility(VISIBLE);
            this.joinImageButton.setVisibility(VISIBLE);
        }

    }

    /**
     * Clearing buttonShow makes the next showButtons call run even when its type equals the stored
     * one.
     */
    public void hideButtons() {
        if(!buttonShow)
            return;
        buttonShow = false;
    	this.commentsImageButton.setVisibility(GONE);
        this.favoriteImageButton.setVisibility(GONE);
        this.chatImageButton.setVisibility(GONE);
        this.joinImageButton.setVisibility(GONE);
    }

    /**
     * 更新主页收听状态(2 互相收听 1 已收听 0 未收听)
     */
    public void UpdateFavoriteState(int favotite) {
        // Any value other than 2 or 1 gets the follow icon.
        if (favotite == 2) {
            this.favoriteImageButton.setImageResource(R.drawable.icon_bule_each_other_follow);
        } else if (favotite == 1) {
            this.favoriteImageButton.setImageResource(R.drawable.icon_bule_cancal_follow);
        } else {
            this.favoriteImageButton.setImageResource(R.drawable.icon_bule_follow);
        }
    }

    private void initTimeLineHeaderView(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Using this view as the root attaches the layout's children to this LinearLayout, which
        // lets initView find them with findViewById.
        inflater.inflate(R.layout.timeline_header_bar, this);
        this.initView();
    }

    private void initView() {
        this.backImageButton = (ImageButton) this.findViewById(R.id.backImageButton);
        this.commentsImageButton = (ImageButton) this.findViewById(R.id.commentsImageButton);
        this.favoriteImageButton = (ImageButton) this.findViewById(R.id.favoriteImageButton);
        this.chatImageButton = (ImageButton) this.findViewById(R.id.chatImageButton);
        this.joinImageButton = (ImageButton) this.findViewById(R.id.joinImageButton);


        // One shared listener maps the tapped view to a ClickType by identity; a view matching
        // none of them reports NONE.
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Taps before setTimelineHeaderOnClick are ignored.
                if (TimeLineHeaderBar.this.timelineHeaderOnClick != null) {
                    ClickType type = ClickType.NONE;
                    if (backImageButton.equals(v)) {
                        type = ClickType.BACK;
                    } else if (commentsImageButton.equals(v)) {
                        type = ClickType.COMMENTS;
                    } else if (favoriteImageButton.equals(v)) {
                        type = ClickType.FAVORIATE;
                    } else if (chatImageButton.equals(v)) {
                        type = ClickType.CHAT;
                    }else if (joinImageButton.equals(v)) {
                    	type = ClickType.JOIN;
                    }
                    // The field is read on each tap, so replacing the callback takes effect from
                    // the next tap.
                    timelineHeaderOnClick.onHeaderButtonClick(type);
                }
            }
        };
        this.backImageButton.setOnClickListener(onClickListener);
        this.commentsImageButton.setOnClickListener(onClickListener);
        this.favoriteImageButton.setOnClickListener(onClickListener);
        this.chatImageButton.setOnClickListener(onClickListener);
        this.joinImageButton.setOnClickListener(onClickListener);
    }
}
