/*
 * A header view for timeline screens that shows a user's or a group's name, avatar and background,
 * and the follow, chat and join buttons. Constructors inflate the layout into this view, and
 * initView looks up the child views and gives them one shared click listener. setCallBack has to
 * supply the image loader before SetUserInfo or setGroupInfo gets non-null data, because both load
 * images through it. The stored show type and role decide which operation bar and upload prompt
 * are visible. Later calls to updateUserInfo, updateBackground and restore change that state in
 * place.
 */
package com.daldania.xunle.view.timeline;

import static com.daldania.xunle.util.ImageUrlUtil.AvatarSize.H_AVATAR;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldania.xunle.R;
import com.daldania.xunle.model.friendRing.FriendRingStat;
import com.daldania.xunle.model.friendRing.TLUserInfo;
import com.daldania.xunle.model.friendRing.TimeLine;
import com.daldania.xunle.model.friendRing.TimeLine.ShowType;
import com.daldania.xunle.model.group.GroupInfo;
import com.daldania.xunle.model.user.User;
import com.daldania.xunle.util.ImageUrlUtil;
import com.daldania.xunle.util.imagecache.ImageLoader;
import com.daldania.xunle.util.StringUtil;
import com.daldania.xunle.view.chatedit.ExpressionUtil;
import com.daldania.xunle.view.timeline.ITimelineHeaderOnClick.ClickType;

public class TimeLineHeaderView extends LinearLayout {

	/**
	 * Kept so the text-with-expression calls can build nickname strings after construction.
	 */
	private Context context;

	private LinearLayout uploadLayout;
	private LinearLayout otherOperationLayout;
	private LinearLayout selfOperationLayout;
	private LinearLayout newMessageLayout;
	private ImageView bgImageView;
	private ImageView authedImageView;
	private ImageView avatarImageView;
	private TextView nickNameTextView;
	private TextView newMessageTextView;
	private ImageButton commentsImageButton;
	private ImageButton favoriteImageButton;
	private ImageButton chatImageButton;
	private ImageButton joinImageButton;
	private ImageView newMessageAvatarImageView;
	private TextView chatTextView;
	private TextView joinTextView;

	private GroupInfo groupInfo;
	private TLUserInfo userInfo;
	/**
	 * Last show type passed to SetUserInfo or setGroupInfo. restore leaves it in place, so
	 * updateUserInfo still reads it afterwards.
	 */
	private TimeLine.ShowType showType;
	private int role;// 自己在群中的角色

	/**
	 * Supplied by setCallBack rather than created here. Every avatar and background load goes
	 * through it.
	 */
	private ImageLoader asyncImageLoader;

	/**
	 * May stay null; clicks are then dropped silently.
	 */
	private ITimelineHeaderOnClick timelineHeaderOnClick;

	/**
	 * The callback and image loader come in together, so one call prepares the view for both
	 * clicks and image loading.
	 */
	public void setCallBack(ITimelineHeaderOnClick callBack, ImageLoader imageLoader) {
		this.timelineHeaderOnClick = callBack;
		this.asyncImageLoader = imageLoader;
	}

	/**
	 * Maps a status code to the follow icon: 2 shows the mutual-follow icon, 1 shows the
	 * cancel-follow icon, and any other value (0, negative, unknown) shows the plain follow icon.
	 */
	public void UpdateFavoriteState(int status) {
		if (status == 2) {
			favoriteImageButton.setImageResource(R.drawable.icon_bule_each_other_follow);
		} else if (status == 1) {
			favoriteImageButton.setImageResource(R.drawable.icon_bule_cancal_follow);
		} else {
			favoriteImageButton.setImageResource(R.drawable.icon_bule_follow);
		}
	}

	// 刷新数据时清空数据
	public void restore() {
		// Clearing the stored user makes updateUserInfo do nothing until SetUserInfo is called
		// again. groupInfo, role and the upload prompt are left as they are.
		userInfo = null;
		nickNameTextView.setText("");
		authedImageView.setVisibility(GONE);
		newMessageLayout.setVisibility(GONE);
		avatarImageView.setImageResource(R.drawable.avatar_default_circle);
		bgImageView.setImageResource(R.drawable.other_profile_bg);
		selfOperationLayout.setVisibility(GONE);
		otherOperationLayout.setVisibility(GONE);
	}

	public void SetUserInfo(TLUserInfo userInfo, ShowType showType) {
		this.userInfo = userInfo;
		this.showType = showType;
		// Hidden first; initUserInfo shows it again only for the RINGS case that has unread items.
		newMessageLayout.setVisibility(GONE);
		if (showType == ShowType.SELF) {
			otherOperationLayout.setVisibility(GONE);
			selfOperationLayout.setVisibility(VISIBLE);
		} else if (showType == ShowType.OTHERS) {
			// In the OTHERS case userInfo must be non-null, because it is read here before
			// initUserInfo's null check.
			UpdateFavoriteState(userInfo.getFocusStatus());
			otherOperationLayout.setVisibility(VISIBLE);
			selfOperationLayout.setVisibility(GONE);
		} else {
			otherOperationLayout.setVisibility(GONE);
			selfOperationLayout.setVisibility(GONE);
		}

		initUserInfo();
	}

	public void setGroupInfo(GroupInfo groupInfo, ShowType showType, int role) {
		this.groupInfo = groupInfo;
		this.showType = showType;
		this.role = role;
		if (showType == ShowType.GROUP) {
			// Role 3 swaps chat for join: the join button and its label appear and the chat pair
			// hides. Any other role gets chat.
			if (role == 3) {
				joinImageButton.setVisibility(VISIBLE);
				joinTextView.setVisibility(VISIBLE);
				chatImageButton.setVisibility(GONE);
				chatTextView.setVisibility(GONE);
			} else {
				joinImageButton.setVisibility(GONE);
				joinTextView.setVisibility(GONE);
				chatImageButton.setVisibility(VISIBLE);
				chatTextView.setVisibility(VISIBLE);
			}
			// For groups the group's score is passed in as the follow status, so a score of 2
			// shows the mutual icon.
			UpdateFavoriteState(groupInfo.getScore());
			otherOperationLayout.setVisibility(VISIBLE);
			selfOperationLayout.setVisibility(GONE);
		} else {
			otherOperationLayout.setVisibility(GONE);
			selfOperationLayout.setVisibility(GONE);
		}

		initGroupInfo();
	}

	public TimeLineHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTimeLineHeaderView(context);
	}

	public TimeLineHeaderView(Context context) {
		super(context);
		initTimeLineHeaderView(context);
	}

	private void initTimeLineHeaderView(Context context) {
		this.context = context;
		// Inflating with this as the parent attaches the layout's views to this LinearLayout, so
		// the findViewById calls in initView can find them.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.timeline_header_view, this);
		initView();
	}

	private void initGroupInfo() {
		if (groupInfo == null) {
			return;
		}
		nickNameTextView.setText(ExpressionUtil.getExpressionString(context, groupInfo.getNickName(), false));

		// Group avatar and background strings go to the loader as they are, without the
		// ImageUrlUtil builders used for users.
		asyncImageLoader.displayWithPlaceholder(groupInfo.getAvatar(), avatarImageView, R.drawable.avatar_default);
		if (StringUtil.isNotEmpty(groupInfo.getBackground())) {
			asyncImageLoader.displayWithPlaceholder(groupInfo.getBackground(), bgImageView, R.drawable.other_profile_bg);
			uploadLayout.setVisibility(GONE);
		} else {
			bgImageView.setImageResource(R.drawable.other_profile_bg);
			// With no group background, the upload prompt shows for every role except 3, the same
			// role that gets the join button.
			if (role != 3) {
				uploadLayout.setVisibility(VISIBLE);
			} else {
				uploadLayout.setVisibility(GONE);
			}
		}
		newMessageLayout.setVisibility(GONE);
	}

	private void initUserInfo() {
		if (userInfo == null) {
			return;
		}
		nickNameTextView.setText(ExpressionUtil.getExpressionString(context, userInfo.getNickName(), false));
		// Only a video-auth value of exactly 1 shows the verified badge.
		if (userInfo.getVideoAuth() == 1) {
			authedImageView.setVisibility(VISIBLE);
		} else {
			authedImageView.setVisibility(GONE);
		}

		FriendRingStat stat = userInfo.getRingStat();
		// Unread count appears only on the RINGS screen with a stat whose count is above zero. For
		// example, a count of 3 sets the text to "3条新消息" and loads the unread avatar beside it.
		if (showType == ShowType.RINGS && stat != null && stat.getCount() > 0) {
			newMessageTextView.setText(String.valueOf(userInfo.getRingStat().getCount()) + "条新消息");
			newMessageLayout.setVisibility(VISIBLE);
			asyncImageLoader.displayWithPlaceholder(ImageUrlUtil.getAvatarUrl150(userInfo.getUid(), userInfo.getRingStat().getUnreadAvatar()), newMessageAvatarImageView,
					R.drawable.avatar_default);
		}

		asyncImageLoader.displayWithPlaceholder(ImageUrlUtil.getAvatarUrlBySize(userInfo.getUid(), userInfo.getAvatar(), H_AVATAR), avatarImageView, R.drawable.avatar_default);
		if (StringUtil.isNotEmpty(userInfo.getBackgroundImg())) {
			asyncImageLoader.displayWithPlaceholder(ImageUrlUtil.getLargeImageUrl(userInfo.getUid(), userInfo.getBackgroundImg(), false
			), bgImageView, R.drawable.other_profile_bg );
			uploadLayout.setVisibility(GONE);
		} else {
			// When there is no background, these four show types offer the upload prompt; every
			// other type hides it.
			if (showType == ShowType.SELF || showType == ShowType.RINGS || showType == ShowType.GROUP || showType == ShowType.NEARBY) {
				uploadLayout.setVisibility(VISIBLE);
			} else {
				uploadLayout.setVisibility(GONE);
			}
		}
	}

	// 用户上传背景
	public void updateBackground(Bitmap bitmap) {
		// A bitmap the caller already has is shown directly, and the upload prompt hides because a
		// background now exists.
		bgImageView.setImageBitmap(bitmap);
		uploadLayout.setVisibility(GONE);
	}

	// 更新用户信息
	public void updateUserInfo(User userInfo) {
		if (this.userInfo != null && userInfo != null) {
			// User ids are compared ignoring case; the avatar, nickname and background are refreshed
			// only when they match the shown user.
			if (userInfo.getUid().equalsIgnoreCase(this.userInfo.getUid())) {
				asyncImageLoader.displayWithPlaceholder(ImageUrlUtil.getAvatarUrlBySize(userInfo.getUid(), userInfo.getAvatar(), H_AVATAR), avatarImageView, R.drawable.avatar_default);
				nickNameTextView.setText(ExpressionUtil.getExpressionString(context, userInfo.getNickName(), false));
			// Which branch runs depends on the background of the stored TLUserInfo, while the
			// image that loads is built from the incoming User's uid and background. The stored
			// TLUserInfo itself is never replaced here.
			if (StringUtil.isNotEmpty(this.userInfo.getBackgroundImg())) {
				asyncImageLoader.displayWithPlaceholder(ImageUrlUtil.getLargeImageUrl(userInfo.getUid(), userInfo.getBackgroundImg(), false
				), bgImageView,
						R.drawable.other_profile_bg
						);
				uploadLayout.setVisibility(GONE);
			} else {
				bgImageView.setImageResource(R.drawable.other_profile_bg);
				// Unlike initUserInfo, GROUP is not in this set, so a GROUP header without a
				// background hides the prompt on update.
				if (showType == ShowType.SELF || showType == ShowType.RINGS || showType == ShowType.NEARBY) {
					uploadLayout.setVisibility(VISIBLE);
				} else {
					uploadLayout.setVisibility(GONE);
				}
			}
			}
		}
	}

	private void initView() {
		uploadLayout = (LinearLayout) findViewById(R.id.uploadLayout);
		bgImageView = (ImageView) findViewById(R.id.bgImageView);
		// The avatar field is bound to the id spelled avatorImageView in the layout.
		avatarImageView = (ImageView) findViewById(R.id.avatorImageView);
		authedImageView = (ImageView) findViewById(R.id.authedImageView);
		nickNameTextView = (TextView) findViewById(R.id.nickNameTextView);
		otherOperationLayout = (LinearLayout) findViewById(R.id.otherOperationLayout);
		selfOperationLayout = (LinearLayout) findViewById(R.id.selfOperationLayout);
		newMessageTextView = (TextView) findViewById(R.id.newMessageTextView);
		commentsImageButton = (ImageButton) findViewById(R.id.commentsImageButton);
		favoriteImageButton = (ImageButton) findViewById(R.id.favoriteImageButton);
		chatImageButton = (ImageButton) findViewById(R.id.chatImageButton);
		chatTextView = (TextView) findViewById(R.id.chatTextview);
		joinImageButton = (ImageButton) findViewById(R.id.joinImageButton);
		joinTextView = (TextView) findViewById(R.id.joinTextview);
		newMessageLayout = (LinearLayout) findViewById(R.id.newMessageLayout);
		newMessageAvatarImageView = (ImageView) findViewById(R.id.newMessageAvatarImageView);

		// One listener serves all seven clickable views. It finds the clicked view by comparing it
		// with each field in turn and reports NONE if none matches.
		OnClickListener onClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (timelineHeaderOnClick != null) {
					ClickType clickType = ClickType.NONE;
					if (commentsImageButton.equals(v)) {
						clickType = ClickType.COMMENTS;
					} else if (favoriteImageButton.equals(v)) {
						clickType = ClickType.FAVORIATE;
					} else if (chatImageButton.equals(v)) {
						clickType = ClickType.CHAT;
					} else if (joinImageButton.equals(v)) {
						clickType = ClickType.JOIN;
					} else if (bgImageView.equals(v)) {
						clickType = ClickType.BGIMAGE;
					} else if (avatarImageView.equals(v)) {
						clickType = ClickType.AVATAR;
					} else if (newMessageLayout.equals(v)) {
						clickType = ClickType.NEWMESSAGE;
					}

					// The callback is told only the click type, not the view, so the receiver must
					// keep its own data to act on it.
					timelineHeaderOnClick.onHeaderButtonClick(clickType);
				}
			}

		};
		// Registration happens once at construction, so hiding a view later only stops clicks
		// while it is hidden; the listener stays attached.
		bgImageView.setOnClickListener(onClick);
		avatarImageView.setOnClickListener(onClick);
		commentsImageButton.setOnClickListener(onClick);
		favoriteImageButton.setOnClickListener(onClick);
		chatImageButton.setOnClickListener(onClick);
		joinImageButton.setOnClickListener(onClick);
		newMessageLayout.setOnClickListener(onClick);
	}

}
