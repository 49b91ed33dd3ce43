/*
 * Shows one timeline post (a "dynamic") with its praises and comments, and runs the actions on it:
 * praise, comment, reply, send flowers, delete and report. It has two modes. If the intent carries
 * an unsent local dynamic, it is drawn from the current user's profile, with resend and delete
 * options. Otherwise CommunicateThread fetches the remote detail and initDynamic binds it. Network
 * work runs on plain threads, and each thread posts a Message back to a main-thread Handler.
 * CommunicateThread posts to GetDynamicHandler, AddonOperationThread to AddonOperationHandler, and
 * the report and blacklist tasks to mHandler. Those handlers edit the shared dynamic field and its
 * comment list in place, refresh the adapters and dismiss the progress dialog that the matching
 * start method showed.
 */
package com.daldania.xunle.view.dynamic;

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
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldania.xunle.MainApplication;
import com.daldania.xunle.R;
import com.daldania.xunle.core.DebugLog;
import com.daldania.xunle.core.ErrorMessages;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.ProgressDialogHelper;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.mediator.ChatMediator;
import com.daldania.xunle.mediator.ReportMediator;
import com.daldania.xunle.mediator.DynamicMediator;
import com.daldania.xunle.mediator.FriendMediator;
import com.daldania.xunle.mediator.FriendRingMediator;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.mediator.SettingMediator;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.CommentType;
import com.daldania.xunle.model.chat.MessageType;
import com.daldania.xunle.model.friendRing.FriendRingMember;
import com.daldania.xunle.model.friendRing.FriendRingPair;
import com.daldania.xunle.model.friendRing.FriendRingSummary;
import com.daldania.xunle.model.friendRing.TLDynamic;
import com.daldania.xunle.model.nearby.NearbyPeaple;
import com.daldania.xunle.model.prefs.PrefKeys;
import com.daldania.xunle.model.user.User;
import com.daldania.xunle.util.DateUtil;
import com.daldania.xunle.util.ImageUrlUtil;
import com.daldania.xunle.util.imagecache.ImageLoader;
import com.daldania.xunle.view.AbstractActivity;
import com.daldania.xunle.view.ShareFlowerActivity;
import com.daldania.xunle.view.chat.ChattingReportActivity;
import com.daldania.xunle.view.chatedit.ChatEditViewer;
import com.daldania.xunle.view.chatedit.ExpressionUtil;
import com.daldania.xunle.view.chatedit.FlowerSendViewDimBg;
import com.daldania.xunle.view.chatedit.ICommentsEditCallBack;
import com.daldania.xunle.view.chatedit.ITextEditCallBack;
import com.daldania.xunle.view.common.MyTipsDialog;
import com.daldania.xunle.view.nearby.VideoPlayActivity;
import com.daldania.xunle.view.setting.profile.OtherProfileActivity;
import com.daldania.xunle.view.timeline.AddonPopupView;
import com.daldania.xunle.view.timeline.CommentDeletePopupView;
import com.daldania.xunle.view.timeline.CommentListAdapter;
import com.daldania.xunle.view.timeline.FlowerSendPopupView;
import com.daldania.xunle.view.timeline.PraiseGridAdapter;
import com.daldania.xunle.view.timeline.TimeLineListAdapter;
import com.daldania.xunle.view.viewimage.ViewImagesChatActivity;

import java.util.List;

/**
 * The activity is also the ITextEditCallBack of chatEditViewer and the delete callback of
 * CommentDeletePopupView, so typed comments, flower sends and comment deletions arrive through its
 * methods.
 */
public class DynamicDetailActivity extends AbstractActivity implements ImageLoader.BitmapLoadListener,ITextEditCallBack,CommentDeletePopupView.ICommentDeleteOnClick{
	//获取动态
	public static final int GET_DYNAMIC=1;
	//删除动态
	public static final int DELETE_DYNAMIC=2;
	//送花
	public static final int SEND_FLOWER=3;
	//评论
	public static final int SEND_COMMENT=4;
	//删除评论的标识符
	public static final int DELETE_COMMENT=5;
	
	/**
	 * Intent extra keys read in onCreate. userId is the dynamic owner's uid, dynamicId the remote
	 * id, and DYNAMIC_LOCAL a serialized TLDynamic that has not been published yet.
	 */
	public static final String DYNAMIC_ID="dynamicId";
	public static final String USER_ID="userId";
	public static final String DYNAMIC_LOCAL="dynamic";
	//输入内容回复提示
	private String replyHint;
	/**
	 * Captures this at construction, so dialogs, toasts and intents in inner classes can use it
	 * without qualifying the outer instance.
	 */
	private Context context=this;
	private DynamicImageView mDynamicImageView;
	private String userId;
	private String dynamicId;
	private LinearLayout dynamicLayout;
	private ImageView genderImageView;
	private ImageView mAvatarView;
	private TextView nickNameTextView;
	private TextView timeTextView;
	private LinearLayout addOnLayout;
	private ImageView praiseImageview;
	private LinearLayout praiseLayout;
	private GridView praiseGridView;
	private ListView commentsListView;
	private ImageButton commentButton;
	private TextView ageTextView;
	private ChatEditViewer chatEditViewer;
	private Button deleteButton;
	private TextView reprotTextView;
	
	/**
	 * Set only by initDynamic once the remote detail arrives, and null until then. The click
	 * listeners return early while it is null, and the handlers mutate its comment list in place.
	 */
	private TLDynamic dynamic;
	private CommentListAdapter commentListAdapter;
	private PraiseGridAdapter praiseGridAdapter;
	
	/**
	 * Three separate loader instances, indices 0, 1 and 2, serve the praise grid, the comment list
	 * and the main avatar respectively.
	 */
	private ImageLoader asyncImageLoader,asyncImageLoaderPraise,asyncImageLoaderComment;
	private FriendRingMediator friendRingMediator;
	private DynamicMediator dynamicMediator;
	private UserMediator userMediator;
	private SettingMediator settingMediator;
	/**
	 * Id of the comment being replied to. sendMsg and sendFlowers replace null with "", which
	 * marks a reply to the post itself rather than to a comment.
	 */
	private String commentId;
	//回复标记
	private String toUId;
	
	/**
	 * Non-null only when the screen was opened for an unsent post. In that case the remote fetch
	 * is skipped and OnLocalClick acts on this object.
	 */
	private TLDynamic dynamicLocal;
	private RelativeLayout failedLayout;
	private TextView deleteLocalView;
	private TextView resendView;
	
	private ImageView vipImageView;
	//举报功能中心
	private ReportMediator reportMediator;
	//加黑
	private FriendMediator friendMediator;
	//聊天
	private ChatMediator chatMediator;
	/**
	 * The what codes handled by mHandler. They are kept apart from the operation codes used by the
	 * other two handlers.
	 */
	private static final int MSG_REPORT = 11;
	private static final int MSG_ADDBLACK = 22;
	private static final int MSG_FOLLOW_SUCCESS = 44;
	/**
	 * Read by FollowTask and by the request-code-1 branch of onActivityResult, which updates its
	 * favorite flag.
	 */
	private NearbyPeaple nearByPeople;
	private String otherUid;
	/**
	 * Sets up the mediators and reads the intent extras. initView must run before anything touches
	 * the view fields. The image loaders are assigned after initView and before initGangging,
	 * which is the first user of asyncImageLoader. Only the remote branch starts a network thread.
	 * The failedLayout, holding the resend and delete options, is shown only for a local post.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dynamic_detail_activity);
		
		friendMediator = (FriendMediator) mediatorManager.getMediator("FriendMediator");
		chatMediator = (ChatMediator) mediatorManager.getMediator("ChatMediator");
		reportMediator = (ReportMediator) mediatorManager
				.getMediator("ReportMediator");
		
		friendRingMediator=(FriendRingMediator)MediatorManager.getInstance().getMediator("FriendRingMediator");
		dynamicMediator=(DynamicMediator)MediatorManager.getInstance().getMediator("DynamicMediator");
		userMediator=(UserMediator)MediatorManager.getInstance().getMediator("UserMediator");
		settingMediator=(SettingMediator)MediatorManager.getInstance().getMediator("SettingMediator");
		userId=this.getIntent().getStringExtra(USER_ID);
		dynamicId=this.getIntent().getStringExtra(DYNAMIC_ID);
		dynamicLocal=(TLDynamic)this.getIntent().getSerializableExtra(DYNAMIC_LOCAL);
		//初始化视图
		initView();
		//得到图片加载对象
		asyncImageLoaderPraise =ImageLoader.getInstance(0);
		asyncImageLoaderComment =ImageLoader.getInstance(1);
		asyncImageLoader=ImageLoader.getInstance(2);
		//判断本地动态是否存在，存在则显示本地动态，不存在获取远程动态
		if(dynamicLocal!=null){
			initGangging(dynamicLocal);
			failedLayout.setVisibility(View.VISIBLE);
		}else{
			startCommunicateThread(GET_DYNAMIC);
			failedLayout.setVisibility(View.GONE);
		}
	}
	/**
	 * 显示本地动态信息
	 * @param dynamic
	 */
	private void initGangging(TLDynamic dynamic){
		// Praises, comments, the add-on area and the delete button are hidden because an unsent
		// post has none of them. Nickname, avatar, sex and age come from the current user, since a
		// local post is always the user's own.
		dynamicLayout.setVisibility(View.VISIBLE);
		commentsListView.setVisibility(View.GONE);
		praiseLayout.setVisibility(View.GONE);
		addOnLayout.setVisibility(View.GONE);
		deleteButton.setVisibility(View.GONE);
		User user=userMediator.getCurrentUser();
		timeTextView.setText(DateUtil.formatTimeAgoOrDate(dynamic.getCreateTime()));
		nickNameTextView.setText(user.getNickName());
		mDynamicImageView.showDynamicImageview(dynamic);
		String avatar=ImageUrlUtil.getAvatarUrl150(user.getUid(), user.getAvatar());
		asyncImageLoader.displayWithPlaceholder(avatar, mAvatarView, R.drawable.avatar_default);
		nickNameTextView.setOnClickListener(new OnMyClickListener(TimeLineListAdapter.TimeLineClickType.NICKNAME,user.getUid()));
		mAvatarView.setOnClickListener(new OnMyClickListener(TimeLineListAdapter.TimeLineClickType.AVATAR,user.getUid()));
		
		if(user.getSex()==1){
			genderImageView.setImageResource(R.drawable.setting_img_male);
		}else{
			genderImageView.setImageResource(R.drawable.setting_img_female);
		}
		ageTextView.setText(String.valueOf(user.getAge()));
		resendView.setOnClickListener(new OnLocalClick(TimeLineListAdapter.TimeLineClickType.RESEND));
		deleteLocalView.setOnClickListener(new OnLocalClick(TimeLineListAdapter.TimeLineClickType.DELETE_LOCAL));
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	public void onBackButtonClick(View v){
		onBackPressed();
	}
	
	public void onMainBgClick(View v){
		//隐藏输入法
		if(chatEditViewer.getVisibility()==View.VISIBLE)
			chatEditViewer.hideAllInput();
	}
	/**
	 * A plain comment is sent as "nickname: msg" with an empty comment id. A reply uses replyHint,
	 * so with nickname A, hint "回复B: " and msg "hi" the content becomes "A回复B: hi" and it carries
	 * the selected comment id. toUId falls back to the post owner. Nothing here clears toUId,
	 * commentId or replyHint, so later messages keep the last reply target. The arguments match
	 * CommunicateThread's SEND_COMMENT order: target uid, comment id, content.
	 */
	@Override
	public void sendMsg(String msg) {
		if(toUId==null)toUId=dynamic.getUserId();
		if(commentId==null)commentId="";
		if(replyHint==null)startCommunicateThread(SEND_COMMENT,toUId,"",userMediator.getCurrentUser().getNickName()+": "+msg);
		else startCommunicateThread(SEND_COMMENT,toUId,commentId,userMediator.getCurrentUser().getNickName()+replyHint+msg);
		chatEditViewer.hideAllInput();
	}


	@Override
	public void sendMediaMessage(MessageType type,String extra1,String extra2){}
	/**
	 * Refuses a send when the target is the current user, compared case-insensitively. It shows
	 * the flower tips dialog when chatEditViewer reports a count below 1. Otherwise it starts
	 * CommunicateThread SEND_FLOWER with target uid, comment id and count, in the order that
	 * thread reads objs.
	 */
	@Override
	public void sendFlowers(int flowerNum) {
		if(toUId==null)toUId=dynamic.getUserId();
		if(commentId==null)commentId="";
		
		if(toUId.equalsIgnoreCase(userMediator.getCurrentUser().getUid())){
			//送花给自己，错误
			ToastUtils.showToastRes(R.string.dynamic_sendflower_toself, this);
		}else{
			if(chatEditViewer.flowerCount<1)MyTipsDialog.showFlowertipsDialog(context);
			else startCommunicateThread(SEND_FLOWER,toUId,commentId,flowerNum);
		}
	}
	@Override
	public void imageLoaded(Bitmap bitmap, String imageUrl) {
		
	}
	@Override
	public void onEditViewHeightChanged() {
		
	}
	/**
	 * Type 17 is the popup's confirm action. The position is the comment's index in
	 * dynamic.getComments(); CommunicateThread uses it to find the comment id and
	 * GetDynamicHandler uses it to remove the row.
	 */
	@Override
	public void onCommentDeleteButtonClick(int type,int position) {
		switch (type) {
		case 17:
			//确认删除该评论
			startCommunicateThread(DELETE_COMMENT, position);
			break;

		default:
			break;
		}
		
	}
	/**
	 * 初始化视图
	 */
	public void initView() {
		// Looks up every view and wires the listeners. The flower count and the edit callback are
		// set only when a user is logged in. At this point dynamic is still null, so the avatar,
		// nickname and delete listeners do nothing until initDynamic has run.
		reprotTextView = (TextView) this.findViewById(R.id.report_textview);
		failedLayout=(RelativeLayout)findViewById(R.id.failedLayout);
		resendView=(TextView)findViewById(R.id.resendTextView);
		deleteLocalView=(TextView)findViewById(R.id.delTextView);
		
		vipImageView = (ImageView) findViewById(R.id.vipImageView);
		chatEditViewer=(ChatEditViewer)findViewById(R.id.chatEditViewer);
		if(userMediator.getCurrentUser()!=null){
			chatEditViewer.updateFlowerCount(userMediator.getCurrentUser().getOnlineTime());
			chatEditViewer.setTextEditCallBack(this);
			chatEditViewer.setBeansGone();
		}
		dynamicLayout=(LinearLayout)findViewById(R.id.dynamicLayout);
		genderImageView=(ImageView)findViewById(R.id.img_gender);
		ageTextView = (TextView) findViewById(R.id.text_age);
		mAvatarView=(ImageView)findViewById(R.id.avatarImageView);
		nickNameTextView=(TextView)findViewById(R.id.nickNameTextView);
		timeTextView=(TextView)findViewById(R.id.timeTextView);
		addOnLayout=(LinearLayout)findViewById(R.id.addOnLayout);
		praiseImageview=(ImageView)findViewById(R.id.praiseImageview);
		praiseLayout=(LinearLayout)findViewById(R.id.praiseLayout);
		praiseGridView=(GridView)findViewById(R.id.praiseGridView);
		commentsListView=(ListView)findViewById(R.id.commentsListView);
		deleteButton=(Button)findViewById(R.id.deleteButton);
		mDynamicImageView = (DynamicImageView) findViewById(R.id.dynamicImageView);
		mAvatarView.setOnClickListener(new OnMyClickListener(TimeLineListAdapter.TimeLineClickType.AVATAR));
		nickNameTextView.setOnClickListener(new OnMyClickListener(TimeLineListAdapter.TimeLineClickType.NICKNAME));
		deleteButton.setOnClickListener(new OnMyClickListener(TimeLineListAdapter.TimeLineClickType.DELETE_LOCAL));
		
		// Opens the report chooser with request code 0. The chosen result is handled in
		// onActivityResult.
		reprotTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(DynamicDetailActivity.this,
						ChattingReportActivity.class);
				intent.putExtra(ChattingReportActivity.FROM, ChattingReportActivity.FROM_CHAT);
				startActivityForResult(intent, 0);
				overridePendingTransition(R.anim.activity_slide_in_up, R.anim.activity_standby);
			}
		});
		
		praiseGridView.setOnItemClickListener(new OnMyItemClickListener(TimeLineListAdapter.TimeLineClickType.PRAISELIST));
		commentsListView.setOnItemClickListener(new OnMyItemClickListener(TimeLineListAdapter.TimeLineClickType.COMMENTLIST));
		commentButton=(ImageButton)findViewById(R.id.commentButton);
		if(userMediator.getCurrentUser()!=null){
			// Hides the comment button on the user's own post, judged by the intent's userId.
			// initDynamic checks this again against the loaded post.
			if(userMediator.getCurrentUser().getUid().equalsIgnoreCase(userId)){
				commentButton.setVisibility(View.GONE);
			}else{
				commentButton.setVisibility(View.VISIBLE);
			}
		}
		commentButton.setOnClickListener(new OnCommentClickListener());
	}
/**
 * Request code 0 starts a background AddBlackTask or ReportTask. Request code 1 copies the "fav"
 * extra into nearByPeople. When the extra is absent, getIntExtra returns the current favorite
 * value, so the flag stays as it was.
 */
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		switch (requestCode) {
		// RESULT_CANCELED means the report screen was left without a choice. BLACK_RESULT means
		// blacklist. Any other code becomes a report type of resultCode-RESULT_BASE, e.g. 240 gives
		// type 1. The progress dialog opened here is dismissed by mHandler.
		case 0:
			//回退时不处理
			if(resultCode==RESULT_CANCELED)return;
			
			//提交反馈
			ProgressDialogHelper.showProgress("提交中...", context);
			
			if(resultCode == ChattingReportActivity.BLACK_RESULT){
				//加黑
				MainApplication.getThreadPool().submit(new AddBlackTask());
				
			} else {
				//举报
				MainApplication.getThreadPool().submit(new ReportTask(resultCode -ChattingReportActivity.RESULT_BASE));
			}
			break;
		case 1:
				//重置缓存变量
			if(resultCode==RESULT_CANCELED || data == null || nearByPeople ==null)return;
				
			int fav = data.getIntExtra("fav", nearByPeople.getFavorite());
			
			nearByPeople.setFavorite(fav);
		}
		
		
	}
	/**
	 * 复制弹层提示
	 * @param msg
	 */
	private void showClipDialog(final String msg){
		// Item index 0 ("复制") copies msg to the clipboard, and any other choice just closes the
		// dialog.
		AlertDialog.Builder builder=new AlertDialog.Builder(context);
		builder.setItems(new String[]{"复制","取消"}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:{
					ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					clipboardManager.setText(msg);
				}
					break;
				default:
					break;
				}
			}
		});
		builder.create().show();
	}
	/**
	 * Handles the comment button and the popups it opens: the add-on menu, the flower count picker
	 * and comment entry. All of its network work goes through startAddonOperationThread, not
	 * startCommunicateThread.
	 */
	private class OnCommentClickListener implements View.OnClickListener, FlowerSendViewDimBg.IFlowerSendCallback, ICommentsEditCallBack,AddonPopupView.IAddOnsOnClick{

		/**
		 * Offline users get the login prompt. Nothing happens before the post has loaded. The
		 * owner gets the delete menu, and anyone else gets the praise/comment menu, which is told
		 * whether this user already praised the post.
		 */
		@Override
		public void onClick(View v) {
			if (userMediator.isOffline()) {
				MyTipsDialog.showLoginTipsDialog(context);
				return;
			}
			
			if(dynamic==null)return;
			AddonPopupView addonPopupView = new AddonPopupView(context);
			if(dynamic.isOwnedBy(userMediator.getCurrentUser().getUid())){
				addonPopupView.showDeleteView(v,0,OnCommentClickListener.this);
			}else{
				addonPopupView.showCommentsDynamicDetailView(v,0,dynamic.isPraisedBy(userMediator.getCurrentUser().getUid()),OnCommentClickListener.this);
			}
		}

		/**
		 * Argument order matches AddonOperationThread's SEND_FLOWER branch: count, target uid,
		 * comment id.
		 */
		@Override
		public void sendFlowers(int flowerCount, String toUid, String commentId) {
			startAddonOperationThread(SEND_FLOWER,flowerCount,toUid,commentId);
		}

		/**
		 * An empty comment id marks a top-level comment and gets "nickname: " in front. A reply
		 * gets only the nickname, joined directly to the content as given.
		 */
		@Override
		public void sendCommments(String content, String toUid, String commentId) {
			if(TextUtils.isEmpty(commentId))content=userMediator.getCurrentUser().getNickName()+": "+content;
			else content=userMediator.getCurrentUser().getNickName()+content;
			startAddonOperationThread(SEND_COMMENT,toUid,commentId,content);
		}

		/**
		 * Codes 1, 2 and 5 are passed straight through as AddonOperationThread types: praise,
		 * cancel praise and delete post. The buttonType given as the extra argument is not read
		 * for these types.
		 */
		@Override
		public void onButtonClick(int buttonType, int position) {
			switch (buttonType) {
			case 1:
				//点赞
				startAddonOperationThread(1,buttonType);
				break;
			case 2:
				//取消点赞
				startAddonOperationThread(2,buttonType);
				break;
			case 3:
				// onlineTime is used as the flower balance. Below 1 (for example 0) shows the tips
				// dialog. From 1 to 10 (for example 5) sends exactly one flower to the post owner
				// with no comment id. From 11 upward (for example 20) opens the picker to choose a
				// count.
				int onlineTime=userMediator.getCurrentUser().getOnlineTime();
				if(onlineTime<1){
					MyTipsDialog.showFlowertipsDialog(context);
				}else if(onlineTime<11){
					startAddonOperationThread(SEND_FLOWER,1,userId,"");
				}else{
					FlowerSendPopupView flowerSendPopupView=new FlowerSendPopupView(context,OnCommentClickListener.this);
					flowerSendPopupView.showAsDropDown(dynamicLayout);
				}
				break;
			case 5:
				startAddonOperationThread(5,buttonType);
				break;
			default:
				break;
			}
			
		}

		/**
		 * Same checks as the activity's sendFlowers(int), but it uses DynamicDetailActivity.this
		 * for the toast, because inside this inner class plain this is the listener.
		 */
		@Override
		public void sendFlowers(int flowerNum) {
			if(toUId==null)toUId=dynamic.getUserId();
			if(commentId==null)commentId="";
			
			if(toUId.equalsIgnoreCase(userMediator.getCurrentUser().getUid())){
				//送花给自己，错误
				ToastUtils.showToastRes(R.string.dynamic_sendflower_toself, DynamicDetailActivity.this);
			}else{
				if(chatEditViewer.flowerCount<1)MyTipsDialog.showFlowertipsDialog(context);
				else{
					
					startCommunicateThread(SEND_FLOWER,toUId,commentId,flowerNum);
				}
			}
		}
		
	}
	/**
	 * The progress dialog shown here stays open until AddonOperationHandler dismisses it at the
	 * end of handleMessage.
	 */
	private void startAddonOperationThread(int type,Object...objs){
		ProgressDialogHelper.showProgress("", context);
		AddonOperationThread thread = new AddonOperationThread(type,objs);
		thread.start();
	}
	/**
	 * Created on the main thread, so handleMessage runs there. In this handler arg1 is 0 on
	 * success and otherwise an error code, and what is the operation type. In GetDynamicHandler
	 * the meanings of what and arg1 are swapped.
	 */
	Handler AddonOperationHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.arg1==0){
				
				switch (msg.what) {
				// Praise and cancel share one branch. The local state is toggled from what the
				// dynamic shows now, not from msg.what. The grid adapter is then rebuilt, and the
				// praise row is hidden when the list becomes empty.
				case 1:
				case 2:
					//加/取消点赞
					if(dynamic.isPraisedBy(userMediator.getCurrentUser().getUid())){
						dynamic.removePraise(userMediator.getCurrentUser().getUid());
					}else{
						dynamic.addPraise(userMediator.getCurrentUser().getUid(),userMediator.getCurrentUser().getAvatar());
					}
					praiseGridAdapter=new PraiseGridAdapter(context,praiseGridView,dynamic.getPraises(),asyncImageLoaderPraise);
					praiseGridView.setAdapter(praiseGridAdapter);
					if(dynamic.getPraises().size()==0){
						praiseLayout.setVisibility(View.GONE);
					}else{
						praiseLayout.setVisibility(View.VISIBLE);
					}	
					break;
				// arg2 carries the index of the removed comment, copied from the thread's objs[0].
				case 17:
					//删除评论
					dynamic.getComments().remove(msg.arg2);
					break;
				// The server returns the full comment list, which replaces the local one in place
				// before the adapter is notified. The balance shown in the editor is refreshed
				// from the user counts that the thread updated.
				case SEND_FLOWER:
					//送花
					dynamic.getComments().clear();
					dynamic.getComments().addAll((List) msg.obj);
					commentListAdapter.notifyDataSetChanged();
					chatEditViewer.updateFlowerCount(userMediator.getCurrentUser().getOnlineTime());
					// A positive num from the summary opens ShareFlowerActivity with that value as
					// "integral". Otherwise a tips dialog appears if the sendCommentsTipsKey
					// setting reads true, with true as the default.
					if(msg.arg2>0){
						Intent intent=new Intent(context,ShareFlowerActivity.class);
						intent.putExtra("integral", msg.arg2);
						context.startActivity(intent);
					}else{
						boolean b=settingMediator.getBooleanSetting(PrefKeys.sendCommentsTipsKey, true);
						if (b) {
							final String settingKey = PrefKeys.sendCommentsTipsKey;
							final MyTipsDialog dialog=new MyTipsDialog(context, R.style.my_tips_dialog);
							dialog.show("", "您的红豆已送达，对方48小时内未回复，将返还您的红豆，您的诚意不会白白浪费！^_^", "不再提示", "知道了", new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									String  val=String.valueOf(false);
									settingMediator.getStringSettingAsInt(settingKey,val);
									dialog.dismiss();
								}
							});
						}
					}
					break;
				// Same list replacement and follow-up as the flower case, but the editor's flower
				// count is not refreshed here.
				case SEND_COMMENT:
					//发布评论
					dynamic.getComments().clear();
					dynamic.getComments().addAll((List) msg.obj);
					commentListAdapter.notifyDataSetChanged();
					if(msg.arg2>0){
						Intent intent=new Intent(context,ShareFlowerActivity.class);
						intent.putExtra("integral", msg.arg2);
						context.startActivity(intent);
					}else{
						boolean b=settingMediator.getBooleanSetting(PrefKeys.sendCommentsTipsKey, true);
						if (b) {
							final String settingKey = PrefKeys.sendCommentsTipsKey;
							final MyTipsDialog dialog=new MyTipsDialog(context, R.style.my_tips_dialog);
							dialog.show("", "您的红豆已送达，对方48小时内未回复，将返还您的红豆，您的诚意不会白白浪费！^_^", "不再提示", "知道了", new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									String  val=String.valueOf(false);
									settingMediator.getStringSettingAsInt(settingKey,val);
									dialog.dismiss();
								}
							});
						}
					}
					break;
					// Type 5 means the post was deleted remotely, so the screen closes.
					case 5:
						//删除动态
						finish();
						break;
				default:
					break;
				}
			}else{
				// Every failure case shows the error toast for the code in arg1.
				switch (msg.what) {
				case 1:
				case 2:
				case 17:
					ToastUtils.showErrorToast(msg.arg1, context);
					break;
				case SEND_FLOWER:
					ToastUtils.showErrorToast(msg.arg1, context);
					break;
				case SEND_COMMENT:
					ToastUtils.showErrorToast(msg.arg1, context);
					break;
				case 5:
					ToastUtils.showErrorToast(msg.arg1, context);
					ToastUtils.showErrorToast(msg.arg1, context);
					break;
				default:
					break;
				}
			}
			// Runs after every branch, closing the dialog opened by startAddonOperationThread.
			ProgressDialogHelper.dismissProgress();
		};
	};
	//点赞，评论
	public class AddonOperationThread extends Thread{
		private Object[] objs;
		private int addOnType;
		/**
		 * objs holds positional arguments whose meaning depends on addOnType, as listed in each
		 * branch of run.
		 */
		public AddonOperationThread(int addOnType,Object...objs){
			this.objs=objs;
			this.addOnType=addOnType;
		}
		/**
		 * Runs on a background thread and uses the loaded dynamic's id, not the intent's
		 * dynamicId. Only MCException is turned into an error code in arg1. The message is always
		 * posted to AddonOperationHandler, whose what equals the operation type.
		 */
		@Override
		public void run() {
			Message msg=new Message();
			msg.what=addOnType;
			try {
				switch (addOnType) {
				case 1:
					//点赞
					friendRingMediator.praiseDynamic(userMediator.getCurrentUser().getUid(),dynamic.getDynamicId(),dynamic.getUserId());
					break;
				case 2:
					//取消点赞
					friendRingMediator.cancelPraise(userMediator.getCurrentUser().getUid(),dynamic.getDynamicId(),dynamic.getUserId());
					break;
				// In this thread 5 means deleting the post, even though DELETE_COMMENT is also 5.
				// Comment deletion uses 17 here instead.
				case 5:
					//删除动态
					dynamicMediator.deleteRemoteDynamic(userMediator.getCurrentUser().getUid(), dynamic.getDynamicId());
					break;
				// Besides the new comment list and num, the summary's integral values are pushed
				// into the user's counts.
				case SEND_COMMENT:{
					//留言,0被回复的uid,1评论的留言id,2评论的内容
					FriendRingSummary sumary=	friendRingMediator.sendComment(userMediator.getCurrentUser().getUid(), dynamic.getDynamicId(), (String)objs[0], (String)objs[1],(String)objs[2],userMediator.getCurrentUser().getNickName());
					msg.obj=sumary.getItems();
					msg.arg2=sumary.getNum();
					// After a flower or comment the user's counts are updated from the summary's
					// integral and single integral.
					userMediator.setUserCounts(sumary.getIntegral(), sumary.getSingleIntegral());
					}
					break;
				// objs[0] is cast to Integer, so callers must pass the flower count first, as
				// boxed int.
				case SEND_FLOWER:{
					//送花,0红豆个数,1被回复的uid,2评论的留言id
					FriendRingSummary sumary=friendRingMediator.sendFlowers(userMediator.getCurrentUser().getUid(), dynamic.getDynamicId(), (String)objs[1], (String)objs[2],(Integer)objs[0],userMediator.getCurrentUser().getNickName());
					msg.obj=sumary.getItems();
					msg.arg2=sumary.getNum();
					userMediator.setUserCounts(sumary.getIntegral(), sumary.getSingleIntegral());
				}
					break;
				// The comment id is looked up by index on this background thread, and the index is
				// returned in arg2 for removal on the main thread.
				case 17:
					//删除留言
					friendRingMediator.deleteComment(userMediator.getUserId(),dynamic.getComments().get((Integer)objs[0]).getId(),dynamicId);
					msg.arg2=(Integer)objs[0];
					break;
				default:
					break;
				}
				// Reached only when no MCException was thrown. It marks success for
				// AddonOperationHandler.
				msg.arg1=0;
			} catch (MCException er) {
				msg.arg1=er.getErrorCode();
				er.printStackTrace();
			}
			AddonOperationHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Shows the progress dialog with the shared wait text. GetDynamicHandler dismisses it on every
	 * path.
	 */
	private void startCommunicateThread(int type,Object... objs){
		ProgressDialogHelper.showProgress(context.getResources().getString(R.string.common_wait), context);
		CommunicateThread thread = new CommunicateThread(type,objs);
		thread.start();
	}
	/**
	 * On the main thread: what is 0 for success and otherwise the error code, and arg1 is the
	 * operation type set by CommunicateThread.
	 */
	Handler GetDynamicHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			ProgressDialogHelper.dismissProgress();
			if(msg.what==0){
				switch (msg.arg1) {
				// A null result passes through initDynamic unchanged and leaves the screen as it
				// was.
				case GET_DYNAMIC:
					//得到动态
					initDynamic((TLDynamic)msg.obj);
					ProgressDialogHelper.dismissProgress();
					return;
				// The broadcast uses SELF_DYNAMIC_ADDED_ACTION so that listeners refresh after the
				// deletion, then the screen closes.
				case DELETE_DYNAMIC:
					Intent intent=new Intent(DynamicMediator.SELF_DYNAMIC_ADDED_ACTION);
					context.sendBroadcast(intent);
					finish();
					ProgressDialogHelper.dismissProgress();
					return;
				// No break here: after refreshing the flower balance, the flower case falls
				// through into the comment case to replace the comment list and check num.
				case SEND_FLOWER://送花
					chatEditViewer.updateFlowerCount(userMediator.getCurrentUser().getOnlineTime());
				case SEND_COMMENT:
					//发布评论
					dynamic.getComments().clear();
					dynamic.getComments().addAll((List) msg.obj);
					commentListAdapter.notifyDataSetChanged();
					if(msg.arg2>0){
						Intent mintent=new Intent(context,ShareFlowerActivity.class);
						mintent.putExtra("integral", msg.arg2);
						context.startActivity(mintent);
					}
					break;
				// arg2 is the index captured by CommunicateThread, so the row removed matches the
				// one whose id was deleted.
				case DELETE_COMMENT:
					//删除评论
					dynamic.getComments().remove(msg.arg2);
					commentListAdapter.notifyDataSetChanged();
					ProgressDialogHelper.dismissProgress();
					return;
				default:
					break;
				}
			}else{
				// On failure, what itself holds the MCException error code.
				ToastUtils.showErrorToast(msg.what, DynamicDetailActivity.this);
			}
			ProgressDialogHelper.dismissProgress();
		}
	};
	/**
	 * Binds a fetched post. this.dynamic is set here, which enables the click listeners guarded on
	 * it. The add-on area shows when there is at least one praise or comment. The owner sees the
	 * delete button and no comment editor, and anyone else sees the reverse.
	 */
	private void initDynamic(TLDynamic dynamic){
		if(dynamic!=null){
			if((dynamic.getPraises()!=null&&dynamic.getPraises().size()>0)||(dynamic.getComments()!=null&&dynamic.getComments().size()>0)){
				addOnLayout.setVisibility(View.VISIBLE);
			}else{
				addOnLayout.setVisibility(View.GONE);
			}
			praiseImageview.setVisibility(View.VISIBLE);
			dynamicLayout.setVisibility(View.VISIBLE);
			this.dynamic=dynamic;
			if(dynamic.getUserId().equalsIgnoreCase(userMediator.getCurrentUser().getUid())){
				deleteButton.setVisibility(View.VISIBLE);
				chatEditViewer.setVisibility(View.GONE);
			}else{
				chatEditViewer.setVisibility(View.VISIBLE);
				deleteButton.setVisibility(View.GONE);
			}
			mDynamicImageView.showDynamicImageview(dynamic);
			String avatar=ImageUrlUtil.getAvatarUrl150(dynamic.getUserId(), dynamic.getAvatar());
			asyncImageLoader.displayWithPlaceholder(avatar, mAvatarView, R.drawable.avatar_default);
			praiseGridAdapter=new PraiseGridAdapter(this,praiseGridView,dynamic.getPraises(),asyncImageLoaderPraise);
			praiseGridView.setAdapter(praiseGridAdapter);
			if(dynamic.getPraises().size()==0){
				praiseLayout.setVisibility(View.GONE);
			}else{
				praiseLayout.setVisibility(View.VISIBLE);
			}
			// The adapter is given dynamic.getComments(). The handlers later clear and refill this
			// same list object and then call notifyDataSetChanged.
			commentListAdapter=new CommentListAdapter(this,commentsListView,dynamic.getComments(),userMediator.getUserId(),asyncImageLoaderComment,CommentType.DYNAMIC);
			commentsListView.setAdapter(commentListAdapter);
			timeTextView.setText(DateUtil.formatTimeAgoOrDate(dynamic.getPublishTime()));
			nickNameTextView.setText(ExpressionUtil.getExpressionString(context,dynamic.getNickName(), false));
			nickNameTextView.setOnClickListener(new OnMyClickListener(TimeLineListAdapter.TimeLineClickType.NICKNAME,dynamic.getUserId()));
			mAvatarView.setOnClickListener(new OnMyClickListener(TimeLineListAdapter.TimeLineClickType.AVATAR,dynamic.getUserId()));
			if(dynamic.getSex()==1){
				//是男生
				genderImageView.setImageResource(R.drawable.setting_img_male);
			}else{
				//是女生
				genderImageView.setImageResource(R.drawable.setting_img_female);
			}
			// Age is computed from the birthday at bind time rather than read from a stored value.
			String age = String.valueOf(DateUtil.getAge(dynamic.getBirthDay()));
			ageTextView.setText(age);
			// On the user's own post both the comment button and the report link are hidden.
			if(dynamic.isOwnedBy(userMediator.getUserId())){
				commentButton.setVisibility(View.GONE);
				reprotTextView.setVisibility(View.GONE);
			}else{
				commentButton.setVisibility(View.VISIBLE);
			}
		}
	}
	//获取动态，送花，评论
	public class CommunicateThread extends Thread{
		private int type;
		private Object[] objs;
		/**
		 * objs layout per type: SEND_FLOWER and SEND_COMMENT take target uid and comment id first,
		 * then the count or the content. DELETE_COMMENT takes the comment index.
		 */
		public CommunicateThread(int type,Object... objs){
			this.type=type;
			this.objs=objs;
		}
		/**
		 * Uses the intent's userId and dynamicId. Success sets what to 0 and arg1 to the type. An
		 * MCException instead puts its code in what. Either way one message reaches
		 * GetDynamicHandler.
		 */
		@Override
		public void run() {
			Message msg=new Message();
			try{
				switch (type) {
				case GET_DYNAMIC:
					//获取动态
					msg.obj=friendRingMediator.getDynamicDetail(userMediator.getUserId(), userId,dynamicId);
					break;
				case DELETE_DYNAMIC:
					//删除动态
					 msg.obj=dynamicMediator.deleteRemoteDynamic( userMediator.getCurrentUser().getUid(), dynamicId);
					break;
				// Unlike the comment branch below, this one also updates the user's counts from
				// the summary.
				case SEND_FLOWER:{
					//送花
					FriendRingSummary summary=friendRingMediator.sendFlowers(userMediator.getCurrentUser().getUid(), dynamicId, (String)objs[0], (String)objs[1],(Integer)objs[2],userMediator.getCurrentUser().getNickName());
					msg.obj=summary.getItems();
					msg.arg2=summary.getNum();
					userMediator.setUserCounts(summary.getIntegral(), summary.getSingleIntegral());
				}
					break;
				case SEND_COMMENT:{
					//留言
					FriendRingSummary summary= friendRingMediator.sendComment(userMediator.getCurrentUser().getUid(), dynamicId, (String)objs[0], (String)objs[1],(String)objs[2],userMediator.getCurrentUser().getNickName());
					msg.obj=summary.getItems();
					msg.arg2=summary.getNum();
				}
					break;
				// Reads dynamic on the background thread, so this branch assumes a remote post has
				// already been loaded.
				case DELETE_COMMENT:
					//删除留言
					friendRingMediator.deleteComment(userMediator.getUserId(),dynamic.getComments().get((Integer)objs[0]).getId(),dynamicId);
					msg.arg2=(Integer)objs[0];
					break;
				default:
					break;
				}
				msg.arg1=type;
				msg.what=0;
			}catch(MCException er){
				er.printStackTrace();
				msg.what=er.getErrorCode();
			}
			GetDynamicHandler.sendMessage(msg);
		}
	}
	/**
	 * One class serves several list widgets, each instance told which one by its type. initView
	 * registers it for the praise grid and the comment list.
	 */
	private class OnMyItemClickListener implements AdapterView.OnItemClickListener{
		private TimeLineListAdapter.TimeLineClickType type;
		public OnMyItemClickListener(TimeLineListAdapter.TimeLineClickType type){
			this.type=type;
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The popup receives the row position and this activity as its callback, which later
			// reaches onCommentDeleteButtonClick. Clicking another user's comment stores it as the
			// reply target and opens the input with the "回复name: " hint that sendMsg later uses.
			if(type==TimeLineListAdapter.TimeLineClickType.COMMENTLIST){
				//点击评论
				FriendRingMember comment=dynamic.getComments().get(position);
				// A comment's getUid() is compared with the current uid, and for others'
				// comments it becomes the reply target uid. getId() becomes commentId and
				// getNickname() becomes the displayed name. Only own comments with getNum()==0 offer
				// the delete popup.
				if(userMediator.getCurrentUser().getUid().equalsIgnoreCase(comment.getUid())){
					//点击自己的评论
					if(comment.getNum()==0){
						//评论
						CommentDeletePopupView commentDeletePopupView=new CommentDeletePopupView(DynamicDetailActivity.this);
						commentDeletePopupView.showAsDropDown(view, position, DynamicDetailActivity.this);
					}
				}else{
					//点击别人的评论
					toUId=comment.getUid();
					commentId=comment.getId();
					replyHint="回复"+comment.getNickname()+": ";
					chatEditViewer.setTextHint(replyHint);
					chatEditViewer.hideAll();
					chatEditViewer.setVisibility(View.VISIBLE);
					chatEditViewer.ShowInput();
				}
			}else if(type==TimeLineListAdapter.TimeLineClickType.PRAISELIST){
				//点击赞列表
				String ouid=dynamic.getPraises().get(position).getUid();
				// Opens the profile of the user at that position in the praise list.
				Intent intent=new Intent(context,OtherProfileActivity.class);
				intent.putExtra("o_uid", ouid);
				context.startActivity(intent);
			}
			else if(type==TimeLineListAdapter.TimeLineClickType.IMAGEGRID){
				//点击图片列表
				Intent intent=new Intent(DynamicDetailActivity.this,ViewImagesChatActivity.class);
				// Passes the whole image array and the tapped position so the viewer can open at
				// that image.
				intent.putExtra("uid", dynamic.getUserId());
				intent.putExtra("did", dynamic.getDynamicId());
				intent.putExtra("images", dynamic.getImages());
				intent.putExtra("showIndex", position);
				intent.putExtra("fromFlag", 0);
				startActivity(intent);
			}
		}
	}
	/**
	 * Every branch needs the loaded post, so clicks before initDynamic has run are ignored.
	 */
	private class OnMyClickListener implements View.OnClickListener{
		private TimeLineListAdapter.TimeLineClickType type;
		private Object[] objs;
		public OnMyClickListener(TimeLineListAdapter.TimeLineClickType type,Object...objs){
			this.type=type;
			this.objs=objs;
		}
		@Override
		public void onClick(View v) {
			if(dynamic==null)return ;
			// deleteButton is registered with this type, and here it deletes the remote post
			// through CommunicateThread DELETE_DYNAMIC.
			if (type == TimeLineListAdapter.TimeLineClickType.DELETE_LOCAL) {
				//删除动态
				startCommunicateThread(DELETE_DYNAMIC);
			}else if(type==TimeLineListAdapter.TimeLineClickType.VIDEO){
				//点击播放视频
				Intent i = new Intent(DynamicDetailActivity.this, VideoPlayActivity.class);
				// For a video post the first entry of getImages() is passed as the video.
				i.putExtra(VideoPlayActivity.USERID, dynamic.getUserId());
				i.putExtra(VideoPlayActivity.DID, dynamicId);
				i.putExtra(VideoPlayActivity.VIDEO, dynamic.getImages()[0]);
				startActivity(i);
			}else if(type==TimeLineListAdapter.TimeLineClickType.AVATAR||type==TimeLineListAdapter.TimeLineClickType.NICKNAME){
				Intent intent=new Intent(context,OtherProfileActivity.class);
				intent.putExtra("o_uid", dynamic.getUserId());
				context.startActivity(intent);
			}
		}
	}
	//未提交动态
		private class OnLocalClick implements View.OnClickListener{
			/**
			 * Handles only the resend and delete controls of an unsent post, acting on
			 * dynamicLocal.
			 */
			private TimeLineListAdapter.TimeLineClickType type;
			public OnLocalClick(TimeLineListAdapter.TimeLineClickType type){
				this.type=type;
			}
			@Override
			public void onClick(View v) {
				// Resend hands the serialized local post to DynamicIssueService with type 1 and
				// closes the screen without waiting for the result.
				if (type == TimeLineListAdapter.TimeLineClickType.RESEND) {
					//重新发送
					Intent intent=new Intent(context,DynamicIssueService.class);
					intent.putExtra("type", 1);
					Bundle bundle=new Bundle();
					bundle.putSerializable("dynamic", dynamicLocal);
					intent.putExtras(bundle);
					startService(intent);
					finish();
				}else if(type==TimeLineListAdapter.TimeLineClickType.DELETE_LOCAL){
					//点击删除
					if(dynamicLocal!=null){
						// Deletes by the local id, then sends the same broadcast as a remote
						// delete so that listeners refresh.
						dynamicMediator.deleteDynamic(dynamicLocal.getId());
						Intent intent=new Intent(DynamicMediator.SELF_DYNAMIC_ADDED_ACTION);
						sendBroadcast(intent);
						finish();
					}
				}
			}
		}
		
		/**
		 * type is the report category derived in onActivityResult. The report goes out for the
		 * post owner's userId.
		 */
		public class ReportTask implements Runnable {
			int type;
			public ReportTask(int type) {
				this.type = type;
			}
			@Override
			public void run() {
				Message message = new Message();
				message.what = MSG_REPORT;
				message.arg1 = 0;
				
				// Both calls share one try, so the chat history is deleted only if the report
				// succeeded. arg1 stays 0 on success and otherwise carries the error code.
				try {
					reportMediator.sendMessage(userId, "3", type, "", "");
					//举报后删除与该用户的聊天记录
					chatMediator.deleteSessionMessages(userId);
				} catch (MCException e) {
					message.arg1 = e.getErrorCode();
				}
				
				mHandler.sendMessage(message);
			}
		}

		/**
		 * Blacklists the post owner for the current user, then deletes the chat session with them.
		 * On failure, the deletion is skipped and the error code goes to mHandler.
		 */
		public class AddBlackTask implements Runnable {
			
			@Override
			public void run() {
				Message message = new Message();
				message.what = MSG_ADDBLACK;
				message.arg1 = 0;
				
				try {
					friendMediator.addBlacklist(userMediator.getUserId(), userId);
					
					//删除与该用户的聊天记录
					chatMediator.deleteSessionMessages(userId);
				} catch (MCException e) {
					message.arg1 = e.getErrorCode();
					
					DebugLog.logDebug("", "Failed to add black", e);
				}
				mHandler.sendMessage(message);
			}
		}
		
		/**
		 * Dismisses the progress dialog opened in onActivityResult. A nonzero arg1 is shown as the
		 * mapped error text. A successful report or blacklist shows a toast and closes the screen.
		 */
		private Handler mHandler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				ProgressDialogHelper.dismissProgress();
				
				if (msg.arg1 != 0) {
					String msgStr = ErrorMessages.getErrorMessage(msg.arg1);
					ToastUtils.showToast(msgStr, context);
				} else {
					switch (msg.what) {
					case MSG_REPORT:
						ToastUtils.showToast("举报成功", DynamicDetailActivity.this);
						finish();
						break;
					case MSG_ADDBLACK:
						ToastUtils.showToast("拉黑成功", DynamicDetailActivity.this);
						finish();
						break;
					default:
						break;
					}
				}
			}
		};
		
		/**
		 * Toggles the follow state: a favorite of 1 cancels the follow and sets it to 0, any other
		 * value follows and sets it to 1. The local flag changes only when the mediator call
		 * succeeds.
		 */
		public class FollowTask implements Runnable {

			@Override
			public void run() {
				Message message = new Message();
				message.what = MSG_FOLLOW_SUCCESS;
				message.arg1 = 0;
				
				try {
					// With no nearByPeople it returns before posting anything. mHandler has no
					// case for MSG_FOLLOW_SUCCESS, so only a failure produces a visible toast.
					if(nearByPeople == null)return;
					if (nearByPeople.getFavorite() == 1) {
						friendMediator.cancelFollow(userMediator.getUserId(),otherUid);
						nearByPeople.setFavorite(0);
					} else {
						friendMediator.addFollow(userMediator.getUserId(), otherUid);
						nearByPeople.setFavorite(1);
					}
				} catch (MCException e) {
					message.arg1 = e.getErrorCode();
				}
				
				mHandler.sendMessage(message);
			}
		}
}
