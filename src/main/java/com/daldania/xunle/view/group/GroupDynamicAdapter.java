/*
 * Binds each GroupActivityInfo in dataList to one list row: poster nickname and avatar, activity
 * icon, title, time, place and a status image, a grid of pictures, and a praise-and-comment block
 * whose parts are shown or hidden depending on which lists are non-empty. Tapping a row's comment
 * button opens a GroupDynamicPopuwindow. Its choice comes back through PopuWindowCallback, which
 * either calls addPraise or opens a CommentsEditPopupView whose send goes to sendComment, then
 * scrolls the list to that row. Click objects keep the row position and holder from bind time, and
 * they read dataList again only when they fire.
 */
package com.daldania.xunle.view.group;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldania.xunle.R;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.CommentType;
import com.daldania.xunle.model.friendRing.FriendRingMember;
import com.daldania.xunle.model.friendRing.FriendRingPair;
import com.daldania.xunle.model.group.GroupActivityInfo;
import com.daldania.xunle.util.DateUtil;
import com.daldania.xunle.util.DensityUtil;
import com.daldania.xunle.util.ImageUrlUtil;
import com.daldania.xunle.util.imagecache.ImageLoader;
import com.daldania.xunle.view.chatedit.ExpressionUtil;
import com.daldania.xunle.view.chatedit.ICommentsEditCallBack;
import com.daldania.xunle.view.common.FullHeightGridView;
import com.daldania.xunle.view.common.FullHeightListView;
import com.daldania.xunle.view.common.MyTipsDialog;
import com.daldania.xunle.view.timeline.CommentListAdapter;
import com.daldania.xunle.view.timeline.CommentsEditPopupView;
import com.daldania.xunle.view.timeline.PraiseGridAdapter;
import com.daldania.xunle.view.xlistview.ExtendedListView;

import java.util.ArrayList;
import java.util.List;

public class GroupDynamicAdapter extends BaseAdapter {
	private Context mContext;
	private List<GroupActivityInfo> dataList;
	private ImageLoader asyncImageLoader;
	/**
	 * Scratch list that each getView call overwrites; it holds the picture list of the row bound
	 * most recently.
	 */
	private ArrayList<String> imagePathList;
	private UserMediator userMediator;

	/**
	 * Static, so every instance of this adapter shares it; getView points it at the holder of the
	 * row being bound, and each new OprationClick copies it at that moment.
	 */
	private static ViewHolder viewHolder;
	/**
	 * Picture-grid mode: 0 and 3 show only the row's own pictures, while any other value shows a
	 * camera cell; 1 and 2 also make initGridItemsData add "default_add".
	 */
	private int type;
	/**
	 * Used only by ScrolltoSelected to bring a commented row into view.
	 */
	private ExtendedListView listView;

	public GroupDynamicAdapter(Context mContext,
			List<GroupActivityInfo> dataList, int type,
			ExtendedListView listView) {
		this.mContext = mContext;
		this.type = type;
		this.dataList = dataList;
		this.listView = listView;
		this.asyncImageLoader = ImageLoader.getInstance();
		// The mediator is looked up by name once; its getUserId() is handed to every
		// CommentListAdapter that getView builds.
		this.userMediator = (UserMediator) MediatorManager.getInstance()
				.getMediator("UserMediator");
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift whenever items are added to or removed from
		// dataList.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a new row is inflated and searched for views; a recycled row reuses the ViewHolder
		// stored in its tag, so every visibility set below must be set again for each item.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) this.mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// With a null parent, the layout params in the row XML are not resolved against the
			// list.
			convertView = inflater.inflate(R.layout.grou_dynamic_list_item,
					null);

			viewHolder.meetingTitleTextView = (TextView) convertView
					.findViewById(R.id.group_dynamic_title);
			viewHolder.meetingTimeTextView = (TextView) convertView
					.findViewById(R.id.group_dynamic_time);
			viewHolder.meetingAddressTextView = (TextView) convertView
					.findViewById(R.id.group_dynamic_address);
			viewHolder.nickNameTextView = (TextView) convertView
					.findViewById(R.id.group_dynamic_user_nickname);
			viewHolder.avaterImageView = (ImageView) convertView
					.findViewById(R.id.group_dynamic_avatar);
			viewHolder.statusImageView = (ImageView) convertView
					.findViewById(R.id.group_dynamic_status);
			viewHolder.iconImageView = (ImageView) convertView
					.findViewById(R.id.group_dynamic_icon);

			viewHolder.gridView = (GridView) convertView
					.findViewById(R.id.group_dynamic_grids);

			viewHolder.commentImageButton = (ImageButton) convertView
					.findViewById(R.id.group_dynamic_comment);

			// 点赞和评论
			viewHolder.addOnLayout = (LinearLayout) convertView
					.findViewById(R.id.group_dynamic_praise_comment_linear);

			// 点赞
			viewHolder.praiseFullHeightGridView = (FullHeightGridView) convertView
					.findViewById(R.id.praiseGridView);

			// 评论
			viewHolder.commListView = (FullHeightListView) convertView
					.findViewById(R.id.commentsListView);
			viewHolder.praiseLayout = (LinearLayout) convertView
					.findViewById(R.id.praiseLayout);
			viewHolder.spliteImageView = (ImageView) convertView
					.findViewById(R.id.spliteImageView);
			viewHolder.groupDynamicPhotoTextView = (TextView) convertView
					.findViewById(R.id.group_dynamic_photo);
			// 设置tag
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		GroupActivityInfo activityInfo = dataList.get(position);
		// Only the header fields are guarded; the later lines call activityInfo directly, so
		// entries must be non-null.
		if (activityInfo != null) {
			viewHolder.nickNameTextView
					.setText(ExpressionUtil.getExpressionString(mContext,
							activityInfo.getNickName(), false));
			String imageUrl = ImageUrlUtil.getAvatarUrlBySize(
					activityInfo.getCreateUid(),
					activityInfo.getUserAvatar(), ImageUrlUtil.AvatarSize.H_AVATAR);
			viewHolder.avaterImageView.setTag(imageUrl);
			asyncImageLoader.displayWithPlaceholder(imageUrl,
					viewHolder.avaterImageView, R.drawable.avatar_default);

			viewHolder.iconImageView.setTag(activityInfo.getUserAvatar());
			ImageLoader.getInstance().displayWithPlaceholder(
					activityInfo.getAvatar(), viewHolder.iconImageView,
					R.drawable.avatar_default);

			// A seat count of exactly 1 selects group_dynamic_signup; any other value, including
			// 0, selects group_dynamic_sigdown.
			int imageId = activityInfo.getSeatCount() == 1 ? R.drawable.group_dynamic_signup
					: R.drawable.group_dynamic_sigdown;
			viewHolder.statusImageView.setImageResource(imageId);

			viewHolder.meetingTitleTextView.setText(activityInfo
					.getReplaceName());
			viewHolder.meetingTimeTextView.setText(DateUtil
					.formatChineseDate(activityInfo.getBeginTime()));
			viewHolder.meetingAddressTextView.setText(activityInfo
					.getLocation());
		}

		// padCount starts at 1 and rises by one for each comment whose num is -1, but never past
		// capacity. Example: capacity 3 and four such comments gives 1, 2, 3, then it stays at 3.
		// With no comments it is 0. With capacity 0 or less it stays 1.
		int praiseCount = 0;
		int commentsCount = 0;
		int padCount = 1;
		// Either list may be null; a null list is treated the same as an empty one below.
		List<FriendRingMember> commList = activityInfo.getComments();
		List<FriendRingPair> praiseList = activityInfo.getPraises();
		// 评论人数
		if (commList != null && commList.size() > 0) {
			commentsCount = commList.size();
			for (int i = 0; i < commentsCount; i++) {
				if (commList.get(i).getNum() == -1
						&& padCount < activityInfo.getCapacity()) {
					padCount++;
				}
			}
		} else {
			commentsCount = 0;
			// With no comments padCount is forced to 0, so it equals capacity only when capacity
			// is also 0.
			padCount = 0;
		}
		// 点赞人数
		if (praiseList != null && praiseList.size() > 0) {
			praiseCount = praiseList.size();
		} else {
			praiseCount = 0;
		}

		// Four cases: both lists non-empty, praises only, comments only, or neither; because rows
		// are recycled, each case sets the visibility of the parts it depends on.
		if (praiseList != null && praiseCount > 0 && commList != null
				&& commentsCount > 0) {
			// 点赞和评论
			viewHolder.addOnLayout.setVisibility(View.VISIBLE);
			viewHolder.praiseLayout.setVisibility(View.VISIBLE);
			viewHolder.spliteImageView.setVisibility(View.VISIBLE);
			viewHolder.commListView.setVisibility(View.VISIBLE);
			// 用当前数据初始化点赞列表
			viewHolder.praiseFullHeightGridView
					.setAdapter(new PraiseGridAdapter(this.mContext, activityInfo
							.getPraises(), asyncImageLoader));
			// No "more comments" row when padCount reaches capacity or capacity is 0. Example:
			// capacity 2 and one comment with num -1 gives padCount 2, which takes this branch;
			// capacity 5 with the same comment gives 2 and takes the else branch.
			if (padCount == activityInfo.getCapacity()
					|| activityInfo.getCapacity() == 0) {
				// 用评论数据初始化评论列表
				viewHolder.commListView
						.setAdapter(new CommentListAdapter(this.mContext, commList,
								userMediator.getUserId(), asyncImageLoader,CommentType.TIMELINE));

			} else {
				// 用评论数据初始化评论列表
				viewHolder.commListView
						.setAdapter(new CommentListAdapter(this.mContext, commList,
								userMediator.getUserId(), asyncImageLoader,CommentType.TIMELINE));
				viewHolder.moreCommentLayout.setVisibility(View.VISIBLE);
			}
		} else if (praiseList != null && praiseCount > 0) {
			// 只显示点赞列表
			viewHolder.addOnLayout.setVisibility(View.VISIBLE);
			viewHolder.praiseLayout.setVisibility(View.VISIBLE);
			viewHolder.spliteImageView.setVisibility(View.GONE);
			viewHolder.commListView.setVisibility(View.GONE);// 评论数据隐藏
			// 用当前数据初始化点赞
			viewHolder.praiseFullHeightGridView
					.setAdapter(new PraiseGridAdapter(this.mContext, praiseList,
							asyncImageLoader));

		} else if (commList != null && commentsCount > 0) {
			// 只显示评论列表
			viewHolder.addOnLayout.setVisibility(View.VISIBLE);
			viewHolder.commListView.setVisibility(View.VISIBLE);
			viewHolder.praiseLayout.setVisibility(View.GONE);// 点赞数据隐藏

			// 隐藏分割线
			viewHolder.spliteImageView.setVisibility(View.GONE);
			if (padCount == activityInfo.getCapacity()
					|| activityInfo.getCapacity() == 0) {
				// 用评论数据初始化评论列表
				viewHolder.commListView
						.setAdapter(new CommentListAdapter(this.mContext, commList,
								userMediator.getUserId(), asyncImageLoader,CommentType.TIMELINE));

			} else {
				// 用评论数据初始化评论列表
				viewHolder.commListView
						.setAdapter(new CommentListAdapter(this.mContext, commList,
								userMediator.getUserId(), asyncImageLoader,CommentType.TIMELINE));
				viewHolder.moreCommentLayout.setVisibility(View.VISIBLE);
			}
		} else {
			// 点赞和评论 都不显示
			viewHolder.addOnLayout.setVisibility(View.GONE);
		}

		imagePathList = activityInfo.getPictures();
		// In modes 0 and 3 the model's list is given to the grid unchanged; an empty or null list
		// hides both the grid and its caption.
		if (type == 3 || type == 0) {
			if (imagePathList != null && imagePathList.size() > 0) {
				viewHolder.gridView.setVisibility(View.VISIBLE);
				viewHolder.groupDynamicPhotoTextView.setVisibility(View.VISIBLE);
				GroupDynamicImageAdapter adapter = new GroupDynamicImageAdapter(
						this.mContext, imagePathList);
				viewHolder.gridView.setAdapter(adapter);
			} else {
				viewHolder.gridView.setVisibility(View.GONE);
				viewHolder.groupDynamicPhotoTextView.setVisibility(View.GONE);
			}
		} else {

			// With fewer than 9 pictures a "camera_default" cell is appended to a copy, so the
			// model's own list is not changed. Example: 4 pictures give 5 cells, the last one the
			// camera. With 9 or more, or with null, no cell is added.
			if (imagePathList != null && imagePathList.size() < 9) {
				imagePathList = new ArrayList<String>(imagePathList);
				imagePathList.add("camera_default");
			}

			GroupDynamicImageAdapter adapter = new GroupDynamicImageAdapter(
					this.mContext, imagePathList);
			viewHolder.gridView.setAdapter(adapter);
		}

		ArrayList<String> imagePathList2 = null;
		imagePathList2 = initGridItemsData(imagePathList2, type);

		// 点赞和评论按钮
		viewHolder.commentImageButton.setOnClickListener(new OprationClick(
				position, activityInfo.containsMember(activityInfo
						.getActivityName())));

		return convertView;
	}

	/**
	 * Returns the given list, or a new one if it is null, with "default_add" appended for type 1
	 * or 2; other types get the list back unchanged. Example: null and type 2 give
	 * ["default_add"].
	 */
	private ArrayList<String> initGridItemsData(ArrayList<String> list, int type) {
		if (list == null) {
			list = new ArrayList<String>();
		}
		switch (type) {
		case 1:// 默认只显示加按钮
			list.add("default_add");
			break;
		case 2:// 默认只显示加按钮
			list.add("default_add");
			break;
		default:
			break;
		}
		return list;
	}

	/**
	 * gridview的单张图片点击处理
	 * 
	 */
	private class OnImageItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The item string comes from the picture grid's adapter at the tapped cell.
			String itemObject = (String) parent.getItemAtPosition(position);
			// The cell index inside the grid is also used as the index into dataList.
			GroupActivityInfo groupActivity = dataList.get(position);
			// A seat count of 1 shows a tip that photos can be uploaded only after the activity
			// ends.
			if (groupActivity.getSeatCount() == 1) {
				// 提示活动结束才可以上传照片
				MyTipsDialog.showContentDialog(mContext,
						"活动结束才可以上传照片");
			} else {
				if (itemObject.contains("camera_default")) {
				}
			}
		}
	}

	/** 评论点击 **/
	private class OprationClick implements View.OnClickListener {
		private int postion;
		private boolean isPraise;
		/**
		 * Copied from the static field when getView creates this listener, so it is the holder of
		 * the row bound at that moment.
		 */
		private ViewHolder holder = viewHolder;

		public OprationClick(int position, boolean isPraise) {
			this.postion = position;
			this.isPraise = isPraise;
		}

		@Override
		public void onClick(View v) {
			ToastUtils.showToast("----------------addOprationClcik", mContext);
			GroupDynamicPopuwindow dynamicPopuwindow = new GroupDynamicPopuwindow(
					mContext);
			// The callback carries the position and holder so a comment editor can anchor to this
			// row's praise-and-comment block.
			PopuWindowCallback callback = new PopuWindowCallback(postion);
			callback.holder = holder;
			dynamicPopuwindow.showGroupDynamicPopupWindow(v, callback);
		}
	}

	/**
	 * 操作点击的回调
	 */
	private class PopuWindowCallback implements GroupDynamicPopuwindow.DynamicPopupWindowCallback {
		private int postion;
		private ViewHolder holder;

		public PopuWindowCallback(int position) {
			this.postion = position;
		}

		@Override
		public void popupWindowBack(GroupDynamicPopuwindow.DynamicPopupWindow which) {
			// The item is read at tap time, so it is whatever dataList holds at that position
			// then.
			GroupActivityInfo groupActivityInfo = dataList.get(postion);

			switch (which) {
			case DYNAMIC_PRAISE:
				// 点赞
				ToastUtils.showToast("----------------DYNAMIC_PRAISE",
						mContext);
				addPraise(String.valueOf(groupActivityInfo.getActivityId()),
						postion);
				break;
			case DYNAMIC_COMMENT:
				// 评论
				CommentsEditPopupView cEditPopupView = new CommentsEditPopupView(
						mContext);
				// The editor drops below this row's praise-and-comment block and gets the activity
				// name and group id; its send goes through a callback bound to the same position.
				cEditPopupView.showAsDropDown(holder.addOnLayout, "",
						groupActivityInfo.getActivityName(),groupActivityInfo
						.getGroupId(),0,
						new CustormCommentsEditCallBack(postion));
				// 滚动到当前条目
				ScrolltoSelected(postion);
				ToastUtils.showToast("----------------DYNAMIC_COMMENT",
						mContext);
				break;
			}
		}
	}

	/**
	 * 评论编辑后回调
	 * 
	 */
	private class CustormCommentsEditCallBack implements ICommentsEditCallBack {
		private int postion;

		public CustormCommentsEditCallBack(int postion) {
			this.postion = postion;
		}

		/**
		 * Flowers are ignored here; only comments are forwarded.
		 */
		@Override
		public void sendFlowers(int count, String receiverId,
				String codeReceving) {
		}

		@Override
		public void sendCommments(String commToId, String content,
				String commTapById) {
			// Forwards the text with the row position captured when the editor was opened.
			sendComment(commToId, content, commTapById, postion);
		}
	}

	/**
	 * 点赞
	 * 
	 * @param str
	 * @param position
	 */
	private void addPraise(String str, int position) {

	}

	/**
	 * 取消赞
	 * 
	 * @param str
	 * @param position
	 */
	private void delPraise(String str, int position) {

	}

	/**
	 * 发送评论
	 */
	private void sendComment(String commToId, String commentText,
			String commentId, int postion) {

	}

	/**
	 * 延时滚动到指定条目
	 */
	private void ScrolltoSelected(final int addonPosition) {
		// A Handler made with no arguments uses the looper of the calling thread; here that is the
		// UI thread, since the call comes from a click callback.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				// List positions count header views, so the row index is shifted by them. Example:
				// row 3 with one header goes to position 4, shown 20 dp below the top.
				int position = addonPosition + listView.getHeaderViewsCount();
				int offset = DensityUtil.dpToPx(mContext, 20);
				listView.setSelectionFromTop(position, offset);
			}
		}, 200);
	}

	/**
	 * Caches the row's views so a recycled row skips findViewById; one instance lives in each
	 * row's tag.
	 */
	private class ViewHolder {
		// 会议标题
		private TextView meetingTitleTextView;
		// 会议时间
		private TextView meetingTimeTextView;
		// 会议地点
		private TextView meetingAddressTextView;
		// 昵称
		private TextView nickNameTextView;
		// 用户头像
		private ImageView avaterImageView;
		// 动态时间
		private TextView dynamicTimeTextView;
		// 动态地址
		private TextView dynamicAddressTextView;
		// 发贴人头像
		private ImageView iconImageView;
		// 动态状态
		private ImageView statusImageView;
		// 图片
		private GridView gridView;

		// 点评评论按钮
		private ImageButton commentImageButton;

		// 点赞和评论
		private LinearLayout addOnLayout;
		private LinearLayout praiseLayout;
		// 点赞列表
		private FullHeightGridView praiseFullHeightGridView;

		// 评论列表
		private FullHeightListView commListView;
		// 查看更多评论
		private RelativeLayout moreCommentLayout;

		private ImageView spliteImageView;
		private TextView groupDynamicPhotoTextView;
	}
}
