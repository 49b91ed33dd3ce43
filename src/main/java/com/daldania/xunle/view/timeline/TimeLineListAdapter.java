/*
 * Shows a list of TLDynamic posts in a ListView and carries out what the user does on each row.
 * getView fills a recycled row from one post: its text, images or video, likes, comments and
 * header, with a layout that depends on showType. Click listeners and popup callbacks record the
 * row index in addonPosition. A background thread then calls a mediator, and a Handler applies the
 * result to items and refreshes the list. The addonPosition field ties these steps together, so it
 * must still name the same post when the result arrives.
 */
package com.daldania.xunle.view.timeline;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldania.xunle.R;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.ProgressDialogHelper;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.mediator.DynamicMediator;
import com.daldania.xunle.mediator.FriendRingMediator;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.mediator.SettingMediator;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.CommentType;
import com.daldania.xunle.model.friendRing.FriendRingMember;
import com.daldania.xunle.model.friendRing.FriendRingPair;
import com.daldania.xunle.model.friendRing.FriendRingSummary;
import com.daldania.xunle.model.friendRing.TLDynamic;
import com.daldania.xunle.model.friendRing.TimeLine;
import com.daldania.xunle.util.BitmapUtil;
import com.daldania.xunle.util.DensityUtil;
import com.daldania.xunle.util.ImageUrlUtil;
import com.daldania.xunle.util.DateUtil;
import com.daldania.xunle.util.StringUtil;
import com.daldania.xunle.util.imagecache.ImageLoader;
import com.daldania.xunle.view.ShareFlowerActivity;
import com.daldania.xunle.view.account.LoginMainActivity;
import com.daldania.xunle.view.chatedit.ExpressionUtil;
import com.daldania.xunle.view.chatedit.FlowerSendViewDimBg;
import com.daldania.xunle.view.chatedit.ICommentsEditCallBack;
import com.daldania.xunle.view.common.MyTipsDialog;
import com.daldania.xunle.view.dynamic.DynamicDetailActivity;
import com.daldania.xunle.view.dynamic.DynamicIssueService;
import com.daldania.xunle.view.nearby.VideoPlayActivity;
import com.daldania.xunle.view.setting.profile.OtherProfileActivity;
import com.daldania.xunle.view.viewimage.ViewImagesChatActivity;
import com.daldania.xunle.view.viewimage.ViewImagesLocalActivity;

import java.util.List;

/**
 * Acts as the list adapter and also as the callback for the flower, comment-edit, add-on and
 * comment-delete popups. Each popup reports back into this object, which then starts the matching
 * network operation.
 */
public class TimeLineListAdapter extends BaseAdapter implements FlowerSendViewDimBg.IFlowerSendCallback,ICommentsEditCallBack,AddonPopupView.IAddOnsOnClick,CommentDeletePopupView.ICommentDeleteOnClick{
	/**
	 * The same list that getView reads. Resend, delete and the handlers change it in place and
	 * then call notifyDataSetChanged.
	 */
	private List<TLDynamic> items = null;
	private Context context;
	private FriendRingMediator friendRingMediator;
	private DynamicMediator dynamicMediator;
	private UserMediator userMediator;
	private SettingMediator settingMediator;
	/**
	 * Overwritten on every getView call with the post being bound. Listeners created there keep a
	 * row position or their own post reference, not this field.
	 */
	private TLDynamic dynamic;
	private ImageLoader asyncImageLoader;
	/**
	 * Holds the owner or user id that the last unsent comment draft was meant for. Reopening the
	 * editor for the same id refills the box with content.
	 */
	private String contentID = "";
	private String content = "";
	/**
	 * Index into items of the row whose action last started, or -1 before any.
	 * AddonOperationThread, AddonOperationHandler, getAddonAnchor and ScrolltoSelected all read it
	 * when they run, not when the action began.
	 */
	private int addonPosition = -1;
	
	private ListView listView;
	private TimeLine.ShowType showType;
	
	/**
	 * Each mediator is fetched from MediatorManager by its name string and cast to its type. A
	 * name that maps to another type fails here with a ClassCastException.
	 */
	public TimeLineListAdapter(Context c,ListView l, List<TLDynamic> its,ImageLoader loader,TimeLine.ShowType s) {
		this.context = c;
		this.listView = l;
		this.items = its;
		this.asyncImageLoader = loader;
		this.showType = s;
		friendRingMediator = (FriendRingMediator) MediatorManager.getInstance().getMediator("FriendRingMediator");
		dynamicMediator = (DynamicMediator) MediatorManager.getInstance().getMediator("DynamicMediator");
		userMediator = (UserMediator) MediatorManager.getInstance().getMediator("UserMediator");
		settingMediator = (SettingMediator)MediatorManager.getInstance().getMediator("SettingMediator");
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the list position as the id, so an id names a post only until items changes.
		return position;
	}
	
	/**
	 * Shows a two-entry dialog. Only the first entry (which == 0) does anything: it puts the given
	 * text on the clipboard. The second entry simply lets the dialog close.
	 */
	private void showClipDialog(final String text){
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setItems(new String[]{"复制","取消"}, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch(which){
				case 0:
					ClipboardManager cmm = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
                    
                    cmm.setText(text);
					break;
				default:
					break;
				}
			}
		});
		dialog.create().show();
	}
	
	/**
	 * Static, so one holder is shared by every instance of this adapter. It always points at the
	 * row bound most recently by getView. onButtonClick anchors its popups to the row of
	 * addonPosition and falls back to this holder only when that row is not on screen.
	 */
	static DynamicHolder  holder;

	private LinearLayout getAddonAnchor(){
		// Converts the adapter index to a child index among the visible rows. For example, with 1
		// header, addonPosition 5 and first visible position 3, it looks at child 3. A row
		// scrolled off screen gives null.
		View row = listView.getChildAt(listView.getHeaderViewsCount() + addonPosition - listView.getFirstVisiblePosition());
		if(row != null && row.getTag() instanceof DynamicHolder){
			return ((DynamicHolder) row.getTag()).addOnLayout;
		}
		return holder.addOnLayout;
	}

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		// Only the ring/nearby layout has avatar, nickname and VIP views, and only the other
		// layout has a date view. Code below must check showType before touching these.
		if ( view == null){		
			holder = new DynamicHolder();
			if(showType == TimeLine.ShowType.RINGS || showType == TimeLine.ShowType.NEARBY){
				view = LayoutInflater.from(context).inflate(R.layout.timeline_ring_list_item, null);
				holder.avatarImageView =  (ImageView) view.findViewById(R.id.avatarImageView);
				holder.nickNameTextView = (TextView) view.findViewById(R.id.nickNameTextView);
				holder.vipImageView = (ImageView) view.findViewById(R.id.vipImageView);
			}else{
				view = LayoutInflater.from(context).inflate(R.layout.timeline_other_list_item, null);
				holder.dateTextView = (TextView)view.findViewById(R.id.dateTextView);
			}
			holder.contentTextView = (TextView) view.findViewById(R.id.contentTextView);
			holder.videoLayout = (RelativeLayout)view.findViewById(R.id.videoLayout);
			holder.videoImageView = (ImageView) view.findViewById(R.id.videoImageView);
			holder.imageGridView  = (GridView) view.findViewById(R.id.imageGridView);
			holder.locationTextView = (TextView) view.findViewById(R.id.locationTextView);
			holder.timeTextView = (TextView) view.findViewById(R.id.timeTextView);
			holder.commentButton = (ImageButton) view.findViewById(R.id.commentButton);
			holder.deleteTextView = (TextView) view.findViewById(R.id.delete_textview);
			holder.addOnLayout  = (LinearLayout) view.findViewById(R.id.addOnLayout);
			holder.praiseLayout = (LinearLayout) view.findViewById(R.id.praiseLayout);
			holder.praiseGridView  = (GridView) view.findViewById(R.id.praiseGridView);
			holder.spliteImageView = (ImageView) view.findViewById(R.id.spliteImageView);
			holder.commentsListView = (ListView) view.findViewById(R.id.commentsListView);
			holder.authedImageView = (ImageView) view.findViewById(R.id.image_auth);
			holder.resendButton = (Button) view.findViewById(R.id.button_resend);
			holder.deleteButton = (Button) view.findViewById(R.id.button_del);
			holder.buttonLayout = (RelativeLayout) view.findViewById(R.id.layout_button);
			holder.singleImageview = (ImageView) view.findViewById(R.id.singleImageView);
			holder.singleLayout = (FrameLayout) view.findViewById(R.id.singleLayout);
			holder.moreCommentLayout = (RelativeLayout) view.findViewById(R.id.timeline_more_layout);
			view.setTag(holder);
		}else{
			holder = (DynamicHolder) view.getTag();
		}
		// Reset for every bind, because a recycled row may still show the "more" row of the post
		// it held before. The comment section below turns it back on when needed.
		holder. moreCommentLayout.setVisibility(View.GONE);
		dynamic = items.get(position);
		// Unsent posts show the resend/delete button pair in place of the comment button and
		// delete text.
		if(dynamic.isLocal()){
			holder.buttonLayout.setVisibility(View.VISIBLE);
			holder.commentButton.setVisibility(View.GONE);
			holder.deleteTextView.setVisibility(View.GONE);
			if(dynamic.isSending()){
				// INVISIBLE rather than GONE, so the delete button keeps its space while sending.
				// OnFailedItemClickListener checks the resend label to ignore taps during a send.
				holder.deleteButton.setVisibility(View.INVISIBLE);
				holder.resendButton.setText("发送中");
				holder.resendButton.setClickable(false);
			}else{
				holder.deleteButton.setVisibility(View.VISIBLE);
				holder.resendButton.setText("重新发送");
				holder.resendButton.setClickable(true);
				holder.resendButton.setOnClickListener(new OnFailedItemClickListener(TimeLineClickType.RESEND,position));
				holder.deleteButton.setOnClickListener(new OnFailedItemClickListener(TimeLineClickType.DELETE_LOCAL,position));
			}
		}else{
			holder.buttonLayout.setVisibility(View.GONE);
			// The owner of a sent post gets the delete text, and anyone else gets the comment
			// button.
			if(this.dynamic.isOwner(userMediator.getUserId())){
				holder.commentButton.setVisibility(View.GONE);
				holder.deleteTextView.setVisibility(View.VISIBLE);
				holder.deleteTextView.setOnClickListener(new OnFailedItemClickListener(TimeLineClickType.DELETE,position));
			}else{
				holder.commentButton.setVisibility(View.VISIBLE);
				holder.deleteTextView.setVisibility(View.GONE);
			}
		}
		holder.contentTextView.setText(ExpressionUtil.getExpressionString(context, dynamic.getContent(), false));
		// Plain-text form of the same expression string. It is kept for the copy dialog opened by
		// a long press.
		final String contentStr = ExpressionUtil.getExpressionString(context, dynamic.getContent(), false).toString();
		holder.contentTextView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View arg0) {
				TimeLineListAdapter.this.showClipDialog(contentStr);
				// Returns false, so the long press is reported as not consumed.
				return false;
			}
		});
		if(StringUtil.isEmpty(dynamic.getContent())){
			holder.contentTextView.setVisibility(View.GONE);
		}else{
			holder.contentTextView.setVisibility(View.VISIBLE);
		}
		holder.locationTextView.setText(StringUtil.trimToEmpty(dynamic.getLocation()));
		if(StringUtil.isEmpty(dynamic.getLocation())){
			holder.locationTextView.setVisibility(View.GONE);
		}else{
			holder.locationTextView.setVisibility(View.VISIBLE);
		}
		// Type 1 posts show images and type 2 posts show a video thumbnail. For any other type,
		// getView does not touch the image and video views.
		if(dynamic.getType() == 1){
			holder.videoLayout.setVisibility(View.GONE);
			// One image shows in a single sized frame. Several images go into a grid.
			if(dynamic.getImages().length == 1){
				holder.singleLayout.setVisibility(View.VISIBLE);
				holder.imageGridView.setVisibility(View.GONE);
				if(dynamic.isLocal()){
					// Local images are decoded from the file within 120 by 160. Their size string
					// is passed to applyImageSize in the same way a remote size string is.
					Bitmap bm = BitmapUtil.loadScaledRotated(dynamic.getImages()[0], 120.0F, 160.0F);
					holder.singleImageview.setImageBitmap(bm);
					String w_h = BitmapUtil.describeSize(bm);
					holder.singleImageview.setLayoutParams(BitmapUtil.applyImageSize(context, holder.singleImageview.getLayoutParams(), w_h));
					holder.singleLayout.setLayoutParams(BitmapUtil.applyImageSize(context, holder.singleLayout.getLayoutParams(), w_h));
				}else{
					// A remote size string from getImgSizes sets the size of both the image view
					// and its frame, so the two stay equal.
					if(StringUtil.isNotEmpty(dynamic.getImgSizes()[0])){
						holder.singleImageview.setLayoutParams(BitmapUtil.applyImageSize(context, holder.singleImageview.getLayoutParams(), dynamic.getImgSizes()[0]));
						holder.singleLayout.setLayoutParams(BitmapUtil.applyImageSize(context, holder.singleLayout.getLayoutParams(), dynamic.getImgSizes()[0]));
					}else{
						// Without a size, the single image falls back to a fixed 120 by 150
						// dp box.
						ViewGroup.LayoutParams lp = holder.singleImageview.getLayoutParams();
						lp.width = DensityUtil.dpToPx(context, 120.0F);
						lp.height = DensityUtil.dpToPx(context, 150.0F);
						holder.singleImageview.setLayoutParams(lp);
						lp = holder.singleLayout.getLayoutParams();
						lp.width = DensityUtil.dpToPx(context, 120.0F);
						lp.height = DensityUtil.dpToPx(context, 150.0F);
						holder.singleLayout.setLayoutParams(lp);
					}
					// The image source decides which URL builder is used: 1, 2 and 3 each have
					// their own, and any other value uses the 150 photo URL. The third argument of
					// -1 is passed as the placeholder.
					switch (dynamic.getImageSource()) {
					case 1:
						asyncImageLoader.displayWithPlaceholder(ImageUrlUtil.getAvatarUrl300(dynamic.getOwnerId(), dynamic.getImages()[0]), holder.singleImageview,-1);
						break;
					case 2:
						asyncImageLoader.displayWithPlaceholder(ImageUrlUtil.getLiveImageUrl(dynamic.getOwnerId(), dynamic.getImages()[0],true), holder.singleImageview,-1);	
						break;
					case 3:
						asyncImageLoader.displayWithPlaceholder(ImageUrlUtil.getLargeImageUrl(dynamic.getOwnerId(), dynamic.getImages()[0], true), holder.singleImageview,-1);
						break;
					default:
						asyncImageLoader.displayWithPlaceholder(ImageUrlUtil.getPhotoUrl150(dynamic.getOwnerId(), dynamic.getImages()[0], true), holder.singleImageview,-1);
						break;
					}
				}
				holder.singleImageview.setOnClickListener(new OnMyClickListener(TimeLineClickType.IMAGESINGLE, position));
			}else{
				holder.singleLayout.setVisibility(View.GONE);
				// A new grid adapter is built on every bind, so the recycled grid always shows the
				// current post's images.
				holder.imageGridView.setAdapter(new ImagesGridAdapter(context, this.dynamic.getOwnerId(), this.dynamic.getImages(), this.dynamic.getImageSource(),asyncImageLoader,dynamic.isLocal()));
				holder.imageGridView.setVisibility(View.VISIBLE);
			}	
		}else if(dynamic.getType() == 2){
			if(dynamic.isLocal()){
				// A local video gets its thumbnail decoded from the file at 150 by 200, using the
				// post's stored frame index.
				holder.videoImageView.setImageBitmap(BitmapUtil.loadVideoThumbnail(dynamic.getImages()[0],150,200, dynamic.getVideoFrameIndex()));
			}else{
				asyncImageLoader.displayWithPlaceholder(ImageUrlUtil.getPhotoUrl150(dynamic.getOwnerId(), dynamic.getImages()[0], true), holder.videoImageView, R.drawable.default_image_bg);
			}
			holder.singleLayout.setVisibility(View.GONE);
			holder.imageGridView.setVisibility(View.GONE);
			holder.videoLayout.setVisibility(View.VISIBLE);
			holder.videoImageView.setOnClickListener(new OnMyClickListener(TimeLineClickType.VIDEO, position));
		}
		// The comment list decides whether the "more" row is shown. Likes and comments together
		// decide which parts of addOnLayout are visible.
		List<FriendRingMember> comments = dynamic.getComments();
		List<FriendRingPair> praises = dynamic.getPraises();
		int commentsSize = 0;
		int size = 0;
		if(comments!=null&&comments.size()>0){
			size = 1;
			commentsSize = comments.size();
			for (int i = 0; i < commentsSize; i++) {
				// size starts at 1 and rises by one for each comment whose num is -1, stopping
				// once it reaches getCommentCount(). For example, with commentCount 5 and three
				// such comments, size is 4. That differs from 5, so the "more" row is shown below.
				if(comments.get(i).getNum() == -1&&size< dynamic.getCommentCount()){
					size++;
				}
			}
		}
		int praisesSize = 0;
		if(praises!=null && praises.size()>0){
			praisesSize = praises.size();
		}
		//如果点赞和评论都有，则需要分割线
		if((praises != null && praisesSize > 0) && (comments!=null && commentsSize >0)){
			holder.addOnLayout.setVisibility(View.VISIBLE);
			holder.praiseLayout.setVisibility(View.VISIBLE);
			holder.spliteImageView.setVisibility(View.VISIBLE);
			holder.commentsListView.setVisibility(View.VISIBLE);
			holder.praiseGridView.setAdapter(new PraiseGridAdapter(context, this.dynamic.getPraises(),asyncImageLoader));
			// The "more" row shows only when the counted size differs from a non-zero
			// getCommentCount. Both branches set the same comment adapter.
			if(size != dynamic.getCommentCount() &&dynamic.getCommentCount() != 0){
				holder.commentsListView.setAdapter(new CommentListAdapter(context, comments, userMediator.getUserId(),asyncImageLoader,CommentType.TIMELINE));
				holder.moreCommentLayout.setVisibility(View.VISIBLE);
			}else{
				holder.commentsListView.setAdapter(new CommentListAdapter(context, comments, userMediator.getUserId(),asyncImageLoader,CommentType.TIMELINE));
			}
		}else if(praises != null && praisesSize > 0){
			holder.addOnLayout.setVisibility(View.VISIBLE);
			holder.praiseLayout.setVisibility(View.VISIBLE);
			holder.spliteImageView.setVisibility(View.GONE);
			holder.commentsListView.setVisibility(View.GONE);
			// This branch shows likes alone and hides the divider and the comment list.
			holder.praiseGridView.setAdapter(new PraiseGridAdapter(context, praises,asyncImageLoader));
		}else if(comments!=null && commentsSize >0){
			holder.addOnLayout.setVisibility(View.VISIBLE);
			holder.commentsListView.setVisibility(View.VISIBLE);
			holder.praiseLayout.setVisibility(View.GONE);
			holder.spliteImageView.setVisibility(View.GONE);
			if(size!= dynamic.getCommentCount()&&dynamic.getCommentCount() != 0){
				holder.commentsListView.setAdapter(new CommentListAdapter(context, comments, userMediator.getUserId(),asyncImageLoader,CommentType.TIMELINE));
				holder.moreCommentLayout.setVisibility(View.VISIBLE);
			}else{
				holder.commentsListView.setAdapter(new CommentListAdapter(context, comments, userMediator.getUserId(),asyncImageLoader,CommentType.TIMELINE));
			}
		}else{
			// With neither likes nor comments, the whole add-on area is hidden.
			holder.addOnLayout.setVisibility(View.GONE);
		}
		
		// Ring and nearby rows show a relative time with nickname and avatar. Other rows split the
		// date and the time into two views.
		if(showType == TimeLine.ShowType.RINGS || showType == TimeLine.ShowType.NEARBY){
			holder.timeTextView.setText(DateUtil.formatTimeAgoOrDate(dynamic.getCreateTime()));
			holder.nickNameTextView.setText(ExpressionUtil.getExpressionString(context,dynamic.getNickname(), false));
			asyncImageLoader.displayWithPlaceholder(ImageUrlUtil.getAvatarUrl150(dynamic.getOwnerId(), dynamic.getAvatar()), holder.avatarImageView, R.drawable.avatar_default);
			holder.nickNameTextView.setOnClickListener(new OnMyClickListener(TimeLineClickType.NICKNAME, position));
			holder.avatarImageView.setOnClickListener(new OnMyClickListener(TimeLineClickType.AVATAR, position));
			if(dynamic.getAuthStatus() == 1){
				holder.authedImageView.setVisibility(View.VISIBLE);
			}else{
				holder.authedImageView.setVisibility(View.GONE);
			}
		}else{
			holder.dateTextView.setText(DateUtil.formatDayLabel(dynamic.getCreateTime()));
			holder.timeTextView.setText(DateUtil.formatRecentTime(dynamic.getCreateTime()));
		}
		if(showType == TimeLine.ShowType.RINGS || showType == TimeLine.ShowType.NEARBY){
			if(dynamic.getAuthStatus() == 1){
				holder.authedImageView.setVisibility(View.VISIBLE);
			}else{
				holder.authedImageView.setVisibility(View.GONE);
			}
		}
		// For unsent posts, the avatar is loaded again at the H_AVATAR size after the ring branch
		// above.
		if(dynamic.isLocal()){
			asyncImageLoader.displayWithPlaceholder(ImageUrlUtil.getAvatarUrlBySize(dynamic.getOwnerId(), dynamic.getAvatar(), ImageUrlUtil.AvatarSize.H_AVATAR), holder.avatarImageView, R.drawable.avatar_default);
		}
		// All listeners are rebuilt on each bind, so a recycled row acts on its new post. The
		// "more" listener keeps the post object itself, while the others keep the position.
		holder.moreCommentLayout.setOnClickListener(new CheckMoreListener(dynamic));
		holder.commentButton.setOnClickListener(new OnMyClickListener(TimeLineClickType.ADDONS,position));
		holder.imageGridView.setOnItemClickListener(new OnMyItemClickListener(TimeLineClickType.IMAGEGRID,position,dynamic.isLocal()));
		holder.praiseGridView.setOnItemClickListener(new OnMyItemClickListener(TimeLineClickType.PRAISELIST,position,false));
		holder.commentsListView.setOnItemClickListener(new OnMyItemClickListener(TimeLineClickType.COMMENTLIST,position,false));
		return view;
	}
	
	/**
	 * Opens the detail screen. An unsent post is passed whole as an extra. A sent post is passed
	 * as owner id plus dynamic id, for the detail screen to load.
	 */
	private class CheckMoreListener implements View.OnClickListener{

		TLDynamic dynamic;
		CheckMoreListener(TLDynamic dynamic){
			this.dynamic=dynamic;
		}
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context,DynamicDetailActivity.class);
			if(dynamic.isLocal()){
				intent.putExtra("dynamic", dynamic);
			}else{
				intent.putExtra("userId", dynamic.getOwnerId());
				intent.putExtra("dynamicId", dynamic.getDynamicId());
			}				
			context.startActivity(intent);
		}
	}
	
	/**
	 * Handles the resend and delete buttons. The post is looked up from items at click time by the
	 * position captured when the row was bound.
	 */
	private class OnFailedItemClickListener implements View.OnClickListener {
		private int position;
		private TimeLineClickType type;
		public OnFailedItemClickListener(TimeLineClickType t, int p) {
			this.type = t;
			this.position = p;
		}
		@Override
		public void onClick(View v) {
			TLDynamic dynamic = items.get(position);
			if(type == TimeLineClickType.RESEND){
				// Skips the action while the label shows the sending text. A post already being
				// sent is not queued twice.
				if(!((Button)v).getText().equals("发送中")){
					// Offline users are sent to the login screen and nothing is queued.
					if(userMediator.isOffline()){
						Intent intent = new Intent();
						intent.setClass(context, LoginMainActivity.class);
						context.startActivity(intent);
					}else{
						Intent intent = new Intent(context, DynamicIssueService.class);
						Bundle b = new Bundle();
						b.putSerializable("dynamic", dynamic);
						intent.putExtras(b);
						intent.putExtra("type", 1);
						dynamic.setSending(true);
						// A post that is not first is moved to the top and marked local. The
						// refresh then rebinds it with the sending state set just above. The first
						// row keeps its place, so its button is updated directly.
						if(position != 0){
							items.remove(dynamic);
							dynamic.setLocal(true);
							items.add(0, dynamic);
							notifyDataSetChanged();
						}else{
							((Button)v).setText("发送中");
							v.setClickable(false);
						}
						// The service gets the post in a Bundle and type 1. It is started only
						// after the list has been updated.
						context.startService(intent);
					}
				}
			}else if(type == TimeLineClickType.DELETE_LOCAL){
				// Deleting an unsent post is done right away on this thread: it is removed from
				// the local store, then from items.
				dynamicMediator.deleteDynamic(dynamic.getId());
				items.remove(dynamic);
				notifyDataSetChanged();
			}else if(type == TimeLineClickType.DELETE){
				try {
					// A failure to show the progress dialog is only printed, and the delete still
					// goes ahead. DeleteThread receives the enum ordinal as its type code.
					ProgressDialogHelper.showProgress("", context);
				} catch (Exception e) {
					e.printStackTrace();
				}
				new DeleteThread(type.ordinal(),position).start();
			}
			
		}
	}
	
	/**
	 * Handles taps on the add-on button, nickname, avatar, video and single image. Every tap
	 * except the add-on button opens another screen, and each one sends offline users to login
	 * first.
	 */
	private class OnMyClickListener implements View.OnClickListener{
		private TimeLineClickType type;
		private int position;
		public OnMyClickListener(TimeLineClickType t,int p){
			this.type = t;
			this.position = p;
		}
		@Override
		public void onClick(View v) {
			TLDynamic dyanmic = items.get(this.position);
			if(type  == TimeLineClickType.ADDONS){
				if(userMediator.isOffline()){
					Intent intent = new Intent();
					intent.setClass(context, LoginMainActivity.class);
					context.startActivity(intent);
				}else{
					AddonPopupView addonPopupView = new AddonPopupView(context);
					// The owner's own post gets the delete popup. Others get the comment popup,
					// told whether the current user already likes the post. The popup reports back
					// through onButtonClick.
					if(dyanmic.isOwner(userMediator.getCurrentUser().getUserId())){
						addonPopupView.showDeleteView(v, position,TimeLineListAdapter.this);
					}else{
						addonPopupView.showCommentsView(v, position, dyanmic.isLikedBy(userMediator.getCurrentUser().getUserId()),TimeLineListAdapter.this);
					}
				}
			}else if(type == TimeLineClickType.NICKNAME || type == TimeLineClickType.AVATAR){	
				if(userMediator.isOffline()){
					Intent intent = new Intent();
					intent.setClass(context, LoginMainActivity.class);
					context.startActivity(intent);
				}else{
					String uid = dyanmic.getOwnerId();
					Intent intent = new Intent(context,OtherProfileActivity.class);
					intent.putExtra("o_uid", uid);
					context.startActivity(intent);
				}
			}else if(type == TimeLineClickType.VIDEO){
				if(userMediator.isOffline()){
					Intent intent = new Intent();
					intent.setClass(context, LoginMainActivity.class);
					context.startActivity(intent);
				}else{
					Intent intent = new Intent(context,VideoPlayActivity.class);
					intent.putExtra(VideoPlayActivity.USERID, dyanmic.getOwnerId());
					intent.putExtra(VideoPlayActivity.DID, dyanmic.getDynamicId());
					intent.putExtra(VideoPlayActivity.VIDEO, dyanmic.getImages()[0]);
					intent.putExtra(VideoPlayActivity.FROM, VideoPlayActivity.FROM_DYNAMIC);
					context.startActivity(intent);
				}
			}else if(type == TimeLineClickType.IMAGESINGLE){
				if(userMediator.isOffline()){
					Intent intent = new Intent();
					intent.setClass(context, LoginMainActivity.class);
					context.startActivity(intent);
				}else{
					if(dyanmic.isLocal()){
						Intent intent = new Intent(context,ViewImagesLocalActivity.class);
						intent.putExtra("images", dyanmic.getImages());
						intent.putExtra("showIndex",0);
						context.startActivity(intent);
					}else{
						Intent intent = new Intent(context,ViewImagesChatActivity.class);
						intent.putExtra("uid", dyanmic.getOwnerId());
						intent.putExtra("did", dyanmic.getDynamicId());
						intent.putExtra("images", dyanmic.getImages());
						intent.putExtra("showIndex",0);
						// Image source 1 maps to fromFlag 2, source 2 maps to 6, and any other
						// source maps to 0 for the image viewer.
						switch (dyanmic.getImageSource()) {
						case 1:
							intent.putExtra("fromFlag", 2);
							break;
						case 2:
							intent.putExtra("fromFlag", 6);
							break;
						default:
							intent.putExtra("fromFlag", 0);
							break;
						}
						context.startActivity(intent);
					}
				}
			}
		}
		
	}

	@Override
	public void onButtonClick(int buttonType, int position) {
		addonPosition = position;
		switch (buttonType) {
		case 1://1.点赞  2.取消赞  5.删除动态
		case 2:
		case 5:
			// Like, unlike and delete-post need no extra data. The button type passed as objs[0]
			// is not read by the thread for these types.
			this.startAddonOperationThread(buttonType,buttonType);
			break;
		case 3:// 3.送花
			// With 0 flowers, a tips dialog appears and the row is not scrolled. With 1 to 10
			// flowers, one flower is sent at once. With 11 or more, a popup lets the user choose
			// how many.
			int count = userMediator.getCurrentUser().getFlowerCount();
			if(count<1){
				MyTipsDialog.showFlowertipsDialog(context);
				break;
			}else if(count < 11){
				// Argument order is number, then objs[1] and objs[2]. Here the owner id fills
				// objs[1] and an empty string fills objs[2], the same as sendFlowers(int).
				this.startAddonOperationThread(buttonType,1,items.get(addonPosition).getOwnerId(),"");
			}else{
				FlowerSendPopupView flowerSendPopupView = new FlowerSendPopupView(context,this);
				flowerSendPopupView.showAsDropDown(getAddonAnchor());
			}
			ScrolltoSelected();
			break;
		case 4:// 4.评论
			CommentsEditPopupView commentsEditPopupView = new CommentsEditPopupView(context);
			// Refills the editor with the saved draft only when the draft was meant for this
			// post's owner.
			if(contentID.equals(items.get(addonPosition).getOwnerId())){
				commentsEditPopupView.setEditTextView(content);
			}
			commentsEditPopupView.showAsDropDown(getAddonAnchor(), "", items.get(addonPosition).getOwnerId(), "",userMediator.getCurrentUser().getFlowerCount(),this);
			ScrolltoSelected();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onCommentDeleteButtonClick(int cancelType,int position) {
		switch (cancelType) {
		case 17:
			startAddonOperationThread(17,position);
			break;
		default:
			break;
		}
	}

	@Override
	public void sendFlowers(int number) {
		// Flowers from the count popup go to the post owner at addonPosition, with an empty second
		// string.
		startAddonOperationThread(3,number,items.get(addonPosition).getOwnerId(),"");
	}

	@Override
	public void sendFlowers(int number,String content,String contentID) {
		startAddonOperationThread(3,number,content,contentID);
	}
	@Override
	public void sendCommments(String content,String contentID,String replyName) {
		String sendContent;
		if(TextUtils.isEmpty(replyName)){
			sendContent = userMediator.getCurrentUser().getNickname() + ": " + content;
		}else{
			sendContent = userMediator.getCurrentUser().getNickname() + content;
		}
		// Keeps the second piece of the split as the draft. For example, nickname "Ann" and
		// content "hi" give "Ann: hi", and the draft becomes "hi". The draft is cleared only once
		// a send succeeds.
		this.content = sendContent.split(": ")[1];
		this.contentID = contentID;
		// Object order for comment type 4: objs[0] is contentID, objs[1] is replyName and objs[2]
		// is the full text.
		startAddonOperationThread(4,contentID,replyName,sendContent);
	}
	
	/**
	 * DeleteThread and DeleteHandler both use DELETE.ordinal() as the message code. Adding
	 * constants before DELETE changes that number on both sides together.
	 */
	public enum TimeLineClickType{
		NICKNAME,//nickname
		AVATAR,//avatar
		ADDONS,//imagebutton
		IMAGEGRID,//imagegridview
		PRAISELIST,//praisegridview
		COMMENTLIST,//commentlistview
		DELETE_LOCAL,
		DELETE,//trash
		VIDEO,//videoimageview
		RESEND,
		IMAGESINGLE
	}
	/**
	 * The progress dialog is shown on the calling thread before the worker starts.
	 * AddonOperationHandler dismisses it whatever the result.
	 */
	private void startAddonOperationThread(final int type,final Object...objs){
		try {
			ProgressDialogHelper.showProgress("", context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		new AddonOperationThread(type,objs).start();
	}
	/**
	 * Runs one mediator call off the UI thread. It reports back with what set to the operation
	 * code and arg1 set to 0 or the MCException error code. obj and arg2 carry extra data only for
	 * some types.
	 */
	public class AddonOperationThread extends Thread{
		private Object[] objs;
		private int addOnType;
		public AddonOperationThread(int type,Object...ojs){
			this.objs = ojs;
			this.addOnType=type;
		}
		@Override
		public void run() {
			Message message = new Message();
			message.what = this.addOnType;
			try {	
				// Reads addonPosition when the thread runs. The post acted on is whichever one
				// that index names at that moment.
				TLDynamic tldynamic = items.get(addonPosition);
				switch (this.addOnType) {
				case 1:// 1.点赞
					friendRingMediator.praiseDynamic(userMediator.getCurrentUser().getUserId(), tldynamic.getDynamicId(),tldynamic.getOwnerId());
					break;
				case 2: //2.取消赞
					friendRingMediator.cancelPraise(userMediator.getCurrentUser().getUserId(), tldynamic.getDynamicId(), tldynamic.getOwnerId());
					break;
				case 4:// 4.评论
					FriendRingSummary summary = friendRingMediator.sendComment(userMediator.getCurrentUser().getUserId(), tldynamic.getDynamicId(), (String)objs[0], (String)objs[1], (String)objs[2],userMediator.getCurrentUser().getNickname());
					message.obj = summary.getItems();
					message.arg2 = summary.getNum();
					break;
				case 3:// 3.送花
					// Flower objects: objs[0] is the count as an Integer, and objs[1] and objs[2]
					// are the two strings. The returned summary also updates the user's stored
					// counts.
					FriendRingSummary summaryFlower = friendRingMediator.sendFlowers(userMediator.getCurrentUser().getUserId(), tldynamic.getDynamicId(), (String)objs[1], (String)objs[2], (Integer)objs[0],userMediator.getCurrentUser().getNickname());
					message.obj = summaryFlower.getItems();
					message.arg2 = summaryFlower.getNum();
					userMediator.setUserCounts(summaryFlower.getIntegral(), summaryFlower.getSingleIntegral());
					break;
				case 5://删除动态
					dynamicMediator.deleteRemoteDynamic(userMediator.getCurrentUser().getUserId(), tldynamic.getDynamicId());
					break;				
				case 17://删除评论
					// objs[0] is the comment's index in this post's comment list. It is copied to
					// arg2 so the handler removes the same entry.
					friendRingMediator.deleteComment(userMediator.getUserId(), tldynamic.getComments().get((Integer)objs[0]).getId(), tldynamic.getDynamicId());
					message.arg2 = (Integer)objs[0];
					break;
				default:
					break;
				}
				// Reached only when the mediator call threw no MCException, so arg1 of 0 means
				// success.
				message.arg1 = 0;
			} catch (MCException e) {
				message.arg1 = e.getErrorCode();
				e.printStackTrace();
			}
		
			// Sent to AddonOperationHandler, which runs on the looper of the thread that built
			// this adapter.
			AddonOperationHandler.sendMessage(message);
		}
	}
	/**
	 * Applies a finished operation to items on the handler's thread. On success it updates the
	 * post at addonPosition and refreshes. On failure it shows an error toast.
	 */
	Handler AddonOperationHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			if(msg.arg1 == 0){
				TLDynamic tlDynamic = items.get(addonPosition);
				switch (msg.what) {
				case 1:// 1.点赞
				case 2: //2.取消赞
					// Like and unlike share one toggle based on the post's current state. For
					// example, if the user's like is already present after code 1, it is removed.
					if(tlDynamic.isLikedBy(userMediator.getCurrentUser().getUserId())){
						tlDynamic.removeLike(userMediator.getCurrentUser().getUserId());
						break;
					}
					tlDynamic.addLike(userMediator.getCurrentUser().getUserId(),userMediator.getCurrentUser().getAvatarUrl());
					break;
				case 3:// 3.送花
					// The server's returned comment list replaces the post's list. A positive arg2
					// opens the sharing screen with that number. Otherwise the saved draft is
					// cleared.
					tlDynamic.setComments((List<FriendRingMember>) msg.obj);
					if(msg.arg2>0){
						Intent intent = new Intent(context,ShareFlowerActivity.class);
						intent.putExtra("integral", msg.arg2);
						context.startActivity(intent);
						
					}else{
						content = "";
						contentID = "";
					}
					break;
				case 4:// 4.评论
					tlDynamic.setComments((List<FriendRingMember>) msg.obj);
					if(msg.arg2>0){
						Intent intent = new Intent(context,ShareFlowerActivity.class);
						intent.putExtra("integral", msg.arg2);
						context.startActivity(intent);
						
					}else{
						content = "";
						contentID = "";
					}
					break;
				case 5://删除动态
					// Removes by index, so the post at addonPosition is dropped.
					items.remove(addonPosition);
					break;				
				case 17://删除评论
					// arg2 is an int, so List.remove(int) removes the comment at that index, not a
					// matching object.
					tlDynamic.getComments().remove(msg.arg2);
					break;
				default:
					break;
				}
				// A single refresh after any successful operation redraws the changed row.
				notifyDataSetChanged();
			}else{
				switch (msg.what) {
				case 1:// 1.点赞
					ToastUtils.showErrorToast(msg.arg1, context);
					break;
				case 2: //2.取消赞
					ToastUtils.showErrorToast(msg.arg1, context);
					break;
				case 4:// 4.评论
					ToastUtils.showErrorToast(msg.arg1, context);
					break;
				case 3:// 3.送花
					ToastUtils.showErrorToast(msg.arg1, context);
					break;
				case 5://删除动态
					ToastUtils.showErrorToast(msg.arg1, context);
					ToastUtils.showErrorToast(msg.arg1, context);
					break;				
				case 17://删除评论
					ToastUtils.showErrorToast(msg.arg1, context);
					break;
				default:
					break;
				}
			}
			// Dismissed after both outcomes, matching the show in startAddonOperationThread.
			ProgressDialogHelper.dismissProgress();
		}
	};
	
	/**
	 * Handles taps inside a row's image grid, like grid and comment list. dynamicIndex is the row,
	 * and position is the item within the inner view.
	 */
	private class OnMyItemClickListener implements AdapterView.OnItemClickListener{
		private TimeLineClickType type;
		private int dynamicIndex;
		private boolean isLocal;
		public OnMyItemClickListener(TimeLineClickType t,int dI,boolean local){
			this.type = t;
			this.dynamicIndex = dI;
			this.isLocal = local;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Set before the offline check, so the delete or reply popup opened below acts on this
			// row.
			addonPosition = dynamicIndex;
			if(userMediator.isOffline()){
				Intent intent = new Intent();
				intent.setClass(context, LoginMainActivity.class);
				context.startActivity(intent);
			}else{
				if(type ==TimeLineClickType.IMAGEGRID){
					if(isLocal){
						Intent intent = new Intent(context,ViewImagesLocalActivity.class);
						intent.putExtra("images", items.get(dynamicIndex).getImages());
						intent.putExtra("showIndex",position);
						context.startActivity(intent);
					}else{
						Intent intent = new Intent(context,ViewImagesChatActivity.class);
						intent.putExtra("uid", items.get(dynamicIndex).getOwnerId());
						intent.putExtra("did", items.get(dynamicIndex).getDynamicId());
						intent.putExtra("images", items.get(dynamicIndex).getImages());
						intent.putExtra("showIndex",position);
						intent.putExtra("fromFlag", 0);
						context.startActivity(intent);
					}
				}else if(type == TimeLineClickType.COMMENTLIST){
					FriendRingMember member = items.get(dynamicIndex).getComments().get(position);
					String userid = userMediator.getCurrentUser().getUserId();
					if(userid.equalsIgnoreCase(member.getUid())){
						// Only the user's own comments with num 0 get the delete popup. Own
						// comments with any other num do nothing.
						if(member.getNum() == 0){
							CommentDeletePopupView commentDeletePopupView = new CommentDeletePopupView(context);
							commentDeletePopupView.showAsDropDown(view,position,TimeLineListAdapter.this);
						}
					}else{
						CommentsEditPopupView commentsEditPopupView = new CommentsEditPopupView(context);
						if(contentID.equals(member.getUid())){
							commentsEditPopupView.setEditTextView(content);
						}
						// The reply popup gets a reply prefix built from the commenter's nickname,
						// their uid as the target and the comment id. It reports back through
						// sendCommments.
						commentsEditPopupView.showAsDropDown(view,"回复"+member.getNickname()+": ",member.getUid(),member.getId(),userMediator.getCurrentUser().getFlowerCount(),TimeLineListAdapter.this);
						ScrolltoSelected();
					}
				}else if(type == TimeLineClickType.PRAISELIST){
					Intent intent = new Intent(context,OtherProfileActivity.class);
					intent.putExtra("o_uid", items.get(dynamicIndex).getPraises().get(position).getUid());
					context.startActivity(intent);
				}
			}
		}
		
	}
	/**
	 * Holds one row's views so recycled rows skip the view lookups. Fields missing from the
	 * inflated layout stay null.
	 */
	class DynamicHolder{
		RelativeLayout timeLayout;
		TextView dateTextView;
		ImageView vipImageView;
		ImageView avatarImageView;
		TextView nickNameTextView;
		TextView contentTextView;
		RelativeLayout videoLayout;
		ImageView videoImageView;
		FrameLayout singleLayout;
		ImageView singleImageview;
		GridView imageGridView;
		TextView locationTextView;
		TextView timeTextView;
		ImageButton commentButton;
		TextView deleteTextView;
		LinearLayout addOnLayout;
		LinearLayout praiseLayout;
		GridView praiseGridView;
		ImageView spliteImageView;
		ListView commentsListView;
		RelativeLayout moreCommentLayout;
		ImageView authedImageView;
		Button resendButton;
		Button deleteButton;
		RelativeLayout buttonLayout;
	}
	/**
	 * Waits 200 ms before scrolling, so the popup and any relayout can settle. It then puts the
	 * row at addonPosition near the top.
	 */
	private void ScrolltoSelected(){
		Handler handler = new Handler();   
		handler.postDelayed(new Runnable() {   
		    @Override  
		    public void run() {   
		    	int position = addonPosition;
		        // Header rows come before items. For example, with 1 header and addonPosition 4 it
		        // selects list position 5, placed 100 dp from the top for OTHERS and 20 dp for
		        // rings or nearby.
		        int gotoPosition = listView.getHeaderViewsCount() + position;
		        int dpValue = 0;
		        if(showType == TimeLine.ShowType.OTHERS){
		        	dpValue = DensityUtil.dpToPx(context, 100.0F);
		        }else if(showType == TimeLine.ShowType.RINGS || showType == TimeLine.ShowType.NEARBY){
		        	dpValue = DensityUtil.dpToPx(context, 20.0F);
		        }
		        listView.setSelectionFromTop(gotoPosition, dpValue); 
		    }   
		}, 200);
	}
	/**
	 * Deletes a sent post on the server. The position is captured at click time and read back from
	 * items when the thread runs.
	 */
	public class DeleteThread extends Thread{
		private int type;
		private int position;
		public DeleteThread(int type,int position){
			this.type=type;
			this.position = position;
		}
		@Override
		public void run() {
			Message message = new Message();
			message.what = this.type;
			try {			
				TLDynamic tldynamic = items.get(this.position);
				// Only DELETE does any work, but every type still sends a success message with
				// arg1 0.
				if(type == TimeLineClickType.DELETE.ordinal()){
					dynamicMediator.deleteRemoteDynamic(userMediator.getCurrentUser().getUserId(), tldynamic.getDynamicId());
					message.arg2 = this.position;
				}
				message.arg1 = 0;
			} catch (MCException e) {
				message.arg1 = e.getErrorCode();
				e.printStackTrace();
			}
		
			DeleteHandler.sendMessage(message);
		}
	}
	/**
	 * Dismisses the progress dialog first. On success it removes the post by index arg2 and
	 * refreshes, and on failure it shows an error toast.
	 */
	Handler DeleteHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			ProgressDialogHelper.dismissProgress();
			if(msg.arg1 == 0){
				if(msg.what == TimeLineClickType.DELETE.ordinal()){
					items.remove(msg.arg2);
					notifyDataSetChanged();
				}
			}else{
				ToastUtils.showErrorToast(msg.arg1, context);
			}
		}
	};
}
