/*
 * Binds a list of chat messages to a ListView, using one row layout for received messages and
 * another for everything else. getView inflates or reuses a row, caches its child views in a
 * ChatHolder stored as the row's tag, and fills in the avatar, nickname and badges. It shows a
 * time header when a row is the first one or follows a gap of more than two minutes, sets the
 * send-state icons, and then hands the row to one init method per message type, which shows that
 * type's content layout and hides the others. Click listeners open profiles, image, video and map
 * viewers, resend through IResendCallBack, or play audio tracked by playingAudioName. Long-press
 * dialogs copy, delete or switch between speaker and earpiece, and deletion updates both
 * ChatMediator and the list the caller passed in.
 */
package com.daldania.xunle.view.chat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldania.xunle.MainApplication;
import com.daldania.xunle.R;
import com.daldania.xunle.core.DebugLog;
import com.daldania.xunle.core.PreferenceHelper;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.mediator.ChatMediator;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.chat.AudioMsg;
import com.daldania.xunle.model.chat.ChatMsg;
import com.daldania.xunle.model.chat.ChatUser;
import com.daldania.xunle.model.chat.FlowerMsg;
import com.daldania.xunle.model.chat.ImageMsg;
import com.daldania.xunle.model.chat.LocationMsg;
import com.daldania.xunle.model.chat.VideoMsg;
import com.daldania.xunle.model.user.User;
import com.daldania.xunle.util.BitmapUtil;
import com.daldania.xunle.util.DateUtil;
import com.daldania.xunle.util.DensityUtil;
import com.daldania.xunle.util.FilePathCache;
import com.daldania.xunle.util.ImageUrlUtil;
import com.daldania.xunle.util.StringUtil;
import com.daldania.xunle.util.imagecache.ImageLoader;
import com.daldania.xunle.util.media.AudioUtils;
import com.daldania.xunle.view.chatedit.ExpressionUtil;
import com.daldania.xunle.view.common.TextViewWithClickSpan;
import com.daldania.xunle.view.group.LocationMapActivity;
import com.daldania.xunle.view.nearby.VideoPlayActivity;
import com.daldania.xunle.view.setting.profile.OtherProfileActivity;
import com.daldania.xunle.view.viewimage.ViewImagesChatActivity;
import com.daldania.xunle.view.viewimage.ViewImagesLocalActivity;

import java.io.Serializable;
import java.util.List;

/**
 * Recycled rows keep the visibility, text and listeners of the message they showed before, so
 * every bind must set again each state it depends on.
 */
public class ChatListAdapter extends BaseAdapter {

    private final String TAG = "ChatListAdapter";

    /**
     * Long-press menu for text and other default rows; index 0 copies and index 1 deletes,
     * matching the which values handled in NormalMsgItemClickListener, so the order must stay in
     * step with it.
     */
    private String[] normal_items = new String[] { "复制", "删除" };
    /**
     * Menu shared by image, video and location rows; its only entry, index 0, deletes in
     * ImageMsgItemClickListener.
     */
    private String[] image_items = new String[] { "删除" };
    /**
     * Index 0 names the audio mode to switch to and is computed once here from the current
     * speakerphone state; getAudioMenuItems recomputes it before every dialog, so the label
     * follows switches made later. Index 1 deletes.
     */
    private String[] audio_items = new String[] {
            AudioUtils.isSpeakerphoneOn() ? "使用听筒模式" : "使用扬声器模式", "删除" };

    /**
     * These are view type ids, and ListView needs them to lie in 0 to getViewTypeCount() - 1,
     * which is why they are 0 and 1 with a count of 2.
     */
    private static final int SEND_MSG = 0;
    private static final int COME_MSG = 1;

    /**
     * Click kinds for OnMyClickListener, not view types; they only need to differ from
     * STATE_CLICK.
     */
    private static final int AVATAR_CLICK = 2;

    /**
     * Compared in milliseconds with getTimeSpan: messages sent 121000 ms apart get a new time
     * header, while messages exactly 120000 ms apart do not, because the test is strictly greater.
     */
    private static final int TIME_SPAN = 120000; // 120 seconds
    private static final int STATE_CLICK = 1;
    /**
     * ARGB color with full alpha, applied as a span to the reward text of unreplied flower
     * messages.
     */
    private static int INFO_COLOR = 0xFFFF6A00;

    private Context context;
    private LayoutInflater inflater = null;
    /**
     * The caller's list is held directly, not copied, so the caller's changes and the removals
     * made by deleteMsg are the same list; the caller must call notifyDataSetChanged after
     * changing it.
     */
    private List<ChatMsg> dataList = null;
    /**
     * Reassigned on every getView call and only meaningful during that call; the listeners never
     * read it and capture their own message or position instead.
     */
    private ChatHolder chatHolder;

    /**
     * Used as given for the current user's avatar in both one-to-one and group rows.
     */
    private String selfAvatarUrl;
    /**
     * Avatar and auth state of the other party, used only for one-to-one received rows; group rows
     * read the sender from ChatMediator instead. Both can be replaced through
     * UpdateChatuserAvatar.
     */
    private String chatUserAvatarUrl;
    private int chatUserAuthState;

    /**
     * Both mediators are looked up once in the constructor and cast, so the manager must hold
     * objects of these types under these keys by then.
     */
    private UserMediator userMediator;
    private ChatMediator chatMediator;

    // 重新发送接口
    private IResendCallBack iResendCallBack;
    // 音频切换接口
    private IAudioSwitchCallBack iaAudioSwitchCallBack;
    /**
     * Flag passed to reSendMsg when the retry icon is tapped, so the callback can tell where the
     * resend came from.
     */
    public static final int RESEND_MSG_BUTTON = 20;

    /**
     * Called only from the retry icon of a failed outgoing message, with the message found at that
     * row's position.
     */
    public interface IResendCallBack extends Serializable {
        public void reSendMsg(ChatMsg msg, int flag);
    }

    /**
     * Called after the speaker/earpiece menu entry is used, whether the switch succeeded or not,
     * and after an audio clip finishes playing.
     */
    public interface IAudioSwitchCallBack extends Serializable {
        public void audioSwitch();
    }

    /**
     * Nothing is loaded here; rows are built lazily in getView from dataList, which must not be
     * null because getCount reads its size.
     */
    public ChatListAdapter(Context context, List<ChatMsg> dataList,
                           String selfAvatarUrl, String chatUserAvatarUrl, int authState,
                           IResendCallBack iResendCallBack,
                           IAudioSwitchCallBack iaAudioSwitchCallBack) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.dataList = dataList;
        this.selfAvatarUrl = selfAvatarUrl;
        this.chatUserAvatarUrl = chatUserAvatarUrl;
        this.chatUserAuthState = authState;
        this.userMediator = (UserMediator) MediatorManager
                .getInstance().getMediator("UserMediator");
        this.chatMediator = (ChatMediator) MediatorManager
                .getInstance().getMediator("ChatMediator");
        this.iResendCallBack = iResendCallBack;
        this.iaAudioSwitchCallBack = iaAudioSwitchCallBack;
    }

    /**
     * Replaces the other party's avatar URL and auth state, then redraws the visible rows; only
     * non-group received rows show these values.
     */
    public void UpdateChatuserAvatar(String chatUserAvatar, int authState) {
        this.chatUserAvatarUrl = chatUserAvatar;
        this.chatUserAuthState = authState;
        notifyDataSetChanged();
    }

    /**
     * Reads the live list size, so additions and removals show up as soon as the adapter is
     * notified.
     */
    public int getCount() {
        return dataList.size();
    }

    public Object getItem(int position) {
        return dataList.get(position);
    }

    /**
     * Ids are just positions, so they move after a deletion and cannot identify a message.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Only FROM_MSG messages use the received layout; TO_MSG and any other value use the sent
     * layout.
     */
    public int getItemViewType(int position) {
        ChatMsg chatMsg = dataList.get(position);

        if (chatMsg.getFromOrTo() == ChatMsg.FromOrTo.FROM_MSG) {
            return COME_MSG;
        } else {
            return SEND_MSG;
        }
    }

    /**
     * Must equal the number of values getItemViewType can return, so ListView keeps a separate
     * recycle pool per layout and a convertView always matches the layout type of its position.
     */
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * A non-null convertView always comes from the same view type pool, so its tag is a ChatHolder
     * for the matching layout.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            chatHolder = new ChatHolder();
            if (getItemViewType(position) == SEND_MSG) {
                // Inflating with a null root drops the layout params of the item's XML root, and
                // the ListView supplies its own params.
                convertView = inflater
                        .inflate(R.layout.chat_send_list_item, null);
            } else {
                convertView = inflater.inflate(R.layout.chat_receive_list_item,
                        null);
            }

            // Both layouts must define every id looked up here, because the bind code calls
            // methods on these views without null checks.
            chatHolder.groupNicknameTextView = (TextView) convertView
                    .findViewById(R.id.nickname_textview);
            chatHolder.systemGroupTextView = (TextView) convertView
                    .findViewById(R.id.group_textview);

            chatHolder.messageLayout = convertView
                    .findViewById(R.id.message_layout);
            chatHolder.chatTimeTextView = (TextView) convertView
                    .findViewById(R.id.tv_chat_time);
            chatHolder.avatarImageView = (ImageView) convertView
                    .findViewById(R.id.img_avatar);
            chatHolder.authImageView = (ImageView) convertView
                    .findViewById(R.id.img_authed);
            chatHolder.avatarLayout = (RelativeLayout) convertView
                    .findViewById(R.id.avatarLayout);
            chatHolder.groupAvatarLayout = (RelativeLayout) convertView
                    .findViewById(R.id.groupAvatarLayout);
            chatHolder.groupAvatarImageView = (ImageView) convertView
                    .findViewById(R.id.group_avatar_imageview);
            chatHolder.groupJobImageView = (ImageView) convertView
                    .findViewById(R.id.group_job_imageview);

            chatHolder.sendFailedImageView = (ImageView) convertView
                    .findViewById(R.id.img_message_sendfailed);

            chatHolder.sendingProgressBar = (ProgressBar) convertView
                    .findViewById(R.id.pb_message);
            chatHolder.normalMessageLayout = convertView
                    .findViewById(R.id.linearmessage);
            chatHolder.messageTextView = (TextView) convertView
                    .findViewById(R.id.tv_message);
            // Captured once per inflated row, so initNormalMsg can restore the layout's own text
            // colors after initVideoMsg has painted the same TextView red for an expired video.
            chatHolder.messageTextColors = chatHolder.messageTextView.getTextColors();

            chatHolder.imageLayout = convertView
                    .findViewById(R.id.relativeimage);
            chatHolder.imageImageView = (ImageView) convertView
                    .findViewById(R.id.img_image);
            chatHolder.imageProgressLayout = (RelativeLayout) convertView
                    .findViewById(R.id.relative_img_pro);

            chatHolder.laocationLayout = convertView
                    .findViewById(R.id.location_layout);
            chatHolder.locationImageView = (ImageView) convertView
                    .findViewById(R.id.location_image);
            chatHolder.locationTextView = (TextView) convertView
                    .findViewById(R.id.location_name);
            chatHolder.locationProgressLayout = (RelativeLayout) convertView
                    .findViewById(R.id.relative_location_pro);

            chatHolder.flowerLayout = convertView
                    .findViewById(R.id.linearflower);
            chatHolder.flowerImageView = (ImageView) convertView
                    .findViewById(R.id.img_flower);

            chatHolder.videoLayout = convertView
                    .findViewById(R.id.relativeVideo);
            chatHolder.videoProgressLayout = (RelativeLayout) convertView
                    .findViewById(R.id.relative_video_pb);
            chatHolder.videoImageView = (ImageView) convertView
                    .findViewById(R.id.img_video_icon);
            chatHolder.videoDurationTextView = (TextView) convertView
                    .findViewById(R.id.tv_video_duration);

            chatHolder.audioLayout = convertView
                    .findViewById(R.id.linearAudio);
            chatHolder.audioBgRelativeLayout = (RelativeLayout) convertView
                    .findViewById(R.id.audioLayout);
            chatHolder.audioPlayImageView = (ImageView) convertView
                    .findViewById(R.id.img_audio_play);
            chatHolder.audioDurationTextView = (TextView) convertView
                    .findViewById(R.id.tv_audio_duration);
            chatHolder.audioNoticeImageView = (ImageView) convertView
                    .findViewById(R.id.img_audio_notice);

            // The holder travels with the view, so later reuses skip the findViewById lookups.
            convertView.setTag(chatHolder);
        } else {
            chatHolder = (ChatHolder) convertView.getTag();
        }
        ChatMsg chatMsg = dataList.get(position);

        //根据是自己发的消息还是接收的消息来显示头像、昵称
        if (getItemViewType(position) == SEND_MSG) {

            // The current user is read on every bind of a sent row, so a level change in the
            // current user shows up on the next redraw.
            User self = userMediator.getCurrentUser();
            //是自己发的消息
            if (chatMsg.isGroup()) {
                chatHolder.groupNicknameTextView.setVisibility(View.GONE);
                chatHolder.groupAvatarLayout.setVisibility(View.VISIBLE);
                chatHolder.avatarLayout.setVisibility(View.GONE);
                // Tapping your own avatar opens the profile screen with the current user's id.
                chatHolder.groupAvatarImageView.setOnClickListener(new OnMyClickListener(AVATAR_CLICK, userMediator.getUserId()));
                String selfAvatarUrl150 = selfAvatarUrl;
                ImageLoader.getInstance().displayWithResource(selfAvatarUrl150, chatHolder.groupAvatarImageView, R.drawable.avatar_default);

                // The group id is the key for the user's level in that group; getImageByGroupLevel
                // turns the level into a role badge.
                String groupType = chatMsg.getGroupId();
                chatHolder.groupJobImageView.setImageResource(getImageByGroupLevel(self.getGroupLevel(groupType)));

            } else {
                chatHolder.groupNicknameTextView.setVisibility(View.GONE);
                chatHolder.groupAvatarLayout.setVisibility(View.GONE);
                chatHolder.avatarLayout.setVisibility(View.VISIBLE);
                chatHolder.avatarImageView.setOnClickListener(new OnMyClickListener(
                        AVATAR_CLICK, userMediator.getUserId()));
                ImageLoader.getInstance().displayWithResource(selfAvatarUrl,
                        chatHolder.avatarImageView,
                        R.drawable.avatar_default);
                //check self auth
                User selfInfo = userMediator.getCurrentUser();
                // Only an auth state of 1 shows the badge; any other value hides it, which also
                // clears a badge left by a recycled row.
                int auth = selfInfo.getAuthState();
                if (auth == 1) {
                    chatHolder.authImageView.setVisibility(View.VISIBLE);
                } else {
                    chatHolder.authImageView.setVisibility(View.GONE);
                }
            }
        } else {

            // The sender is looked up per bind by uid and used without a null check, so
            // ChatMediator must return a ChatUser for every sender of a received message.
            ChatUser chatUser = chatMediator.getChatUser(chatMsg.getFromUid());
            DebugLog.logDebug(TAG, "getview chatUser: " + chatUser.toString());
            //表示是群消息
            if (chatMsg.isGroup()) {
                chatHolder.groupNicknameTextView.setVisibility(View.VISIBLE);

                // Nicknames go through the same expression parser as message text, but with the
                // flag set to false instead of true.
                chatHolder.groupNicknameTextView.setText(ExpressionUtil.getExpressionString(context, chatUser.getNickname(), false));

                chatHolder.groupAvatarLayout.setVisibility(View.VISIBLE);
                chatHolder.avatarLayout.setVisibility(View.GONE);
                chatHolder.groupAvatarImageView.setOnClickListener(new OnMyClickListener(AVATAR_CLICK, chatMsg.getFromUid()));

                String avatarUserID = chatMsg.getFromUid();
                String avarUrl = chatUser.getAvatar();
                // Received group rows build the avatar URL from the sender id and stored avatar,
                // while sent group rows use selfAvatarUrl as it was passed in.
                String avatarUrl150 = ImageUrlUtil.getAvatarUrl150(avatarUserID, avarUrl);
                ImageLoader.getInstance().displayWithResource(avatarUrl150, chatHolder.groupAvatarImageView, R.drawable.avatar_default);

                String level = chatMsg.getGroupId();
                // The sender's level in this group is looked up under the group id and mapped to a
                // badge, for example 2 to the master icon.
                int levelNum = chatUser.getCountByKey(level);
                chatHolder.groupJobImageView.setImageResource(getImageByGroupLevel(levelNum));

            } else {
                chatHolder.groupNicknameTextView.setVisibility(View.GONE);
                chatHolder.groupAvatarLayout.setVisibility(View.GONE);
                chatHolder.avatarLayout.setVisibility(View.VISIBLE);
                chatHolder.avatarImageView.setOnClickListener(new OnMyClickListener(
                        AVATAR_CLICK, chatMsg.getFromUid()));
                ImageLoader.getInstance().displayWithResource(chatUserAvatarUrl,
                        chatHolder.avatarImageView,
                        R.drawable.avatar_default);
                // One-to-one received rows take the badge from the stored chatUserAuthState, not
                // from ChatUser.
                if (chatUserAuthState == 1) {
                    chatHolder.authImageView.setVisibility(View.VISIBLE);
                } else {
                    chatHolder.authImageView.setVisibility(View.GONE);
                }
            }
        }

        //时间的显示
        if (position == 0 || getTimeSpan(position) > TIME_SPAN) {
            chatHolder.chatTimeTextView.setText(DateUtil.formatRelativeDay(
                    chatMsg.getSendTime(), true));
            chatHolder.chatTimeTextView.setVisibility(View.VISIBLE);
        } else {
            chatHolder.chatTimeTextView.setVisibility(View.GONE);
        }

        //如果是自己发的消息就有发送失败的情况
        if (chatMsg.getFromOrTo() == ChatMsg.FromOrTo.FROM_MSG) {
            // Received messages never show send progress or failure.
            chatHolder.sendFailedImageView.setVisibility(View.GONE);
            chatHolder.sendingProgressBar.setVisibility(View.GONE);
        } else if (chatMsg.getFromOrTo() == ChatMsg.FromOrTo.TO_MSG) {
            // A FAILED message shows the tappable retry icon, whatever the network (as the video
            // rows do).
            if (chatMsg.getMessageState() == ChatMsg.MessageState.FAILED) {
                chatHolder.sendingProgressBar.setVisibility(View.GONE);
                chatHolder.sendFailedImageView.setVisibility(View.VISIBLE);
                // The listener stores the position, not the message, and resolves it from dataList
                // when tapped.
                chatHolder.sendFailedImageView
                        .setOnClickListener(new OnMyClickListener(STATE_CLICK,
                                position));
            } else if (chatMsg.getMessageState() == ChatMsg.MessageState.SENDING) {
                chatHolder.sendingProgressBar.setVisibility(View.VISIBLE);
                chatHolder.sendFailedImageView.setVisibility(View.GONE);
            } else {
                chatHolder.sendingProgressBar.setVisibility(View.GONE);
                chatHolder.sendFailedImageView.setVisibility(View.GONE);
            }
        }

        // These two views are reset on every bind because initSystemMsg hides messageLayout and
        // shows the system text, and a recycled row may still be in that state.
        chatHolder.systemGroupTextView.setVisibility(View.GONE);
        chatHolder.messageLayout.setVisibility(View.VISIBLE);

        // Each init method shows exactly one content layout and hides the rest. Flower messages
        // get no click listeners here, and the default branch covers text and every type not
        // listed.
        switch (chatMsg.getMessageType()) {
            case FLOWER_MESSAGE:
                initFlowerMsg(chatHolder, chatMsg, position);
                break;
            case IMAGE_MESSAGE:
                initImageMsg(chatHolder, (ImageMsg) chatMsg, position);
                // New listeners are attached on every bind, capturing this row's message and
                // replacing those left from the recycled row's previous message.
                chatHolder.imageLayout
                        .setOnLongClickListener(new OnMessageLongClick(chatMsg));
                chatHolder.imageLayout
                        .setOnClickListener(new OnMessageClick(chatMsg));
                break;
            case AUDIO_MESSAGE:
                initAudioMsg(chatHolder, (AudioMsg) chatMsg, position);
                chatHolder.audioLayout
                        .setOnLongClickListener(new OnMessageLongClick(chatMsg));
                chatHolder.audioLayout
                        .setOnClickListener(new OnMessageClick(chatMsg));
                break;
            case VIDEO_MESSAGE:
                initVideoMsg(chatHolder, (VideoMsg) chatMsg, position);
                chatHolder.videoLayout
                        .setOnLongClickListener(new OnMessageLongClick(chatMsg));
                chatHolder.videoLayout
                        .setOnClickListener(new OnMessageClick(chatMsg));
                break;
            case LOCATION_MESSAGE:
                initLocationMsg(chatHolder, (LocationMsg) chatMsg, position);
                chatHolder.laocationLayout
                        .setOnLongClickListener(new OnMessageLongClick(chatMsg));
                chatHolder.laocationLayout
                        .setOnClickListener(new OnMessageClick(chatMsg));
                break;
            default:
                initNormalMsg(chatHolder, chatMsg, position);
                // Default rows get only a long-press menu here, which offers copy and delete.
                chatHolder.normalMessageLayout.setOnLongClickListener(new OnMessageLongClick(
                        chatMsg));
                break;
        }
        return convertView;
    }

    /**
     * Replaces the whole message area with a centered text line: messageLayout and every content
     * layout are hidden, and the content is parsed for expressions.
     */
    private void initSystemMsg(ChatHolder holder, ChatMsg msg, int position) {
        holder.messageLayout.setVisibility(View.GONE);
        holder.normalMessageLayout.setVisibility(View.GONE);
        holder.flowerLayout.setVisibility(View.GONE);
        holder.audioLayout.setVisibility(View.GONE);
        holder.imageLayout.setVisibility(View.GONE);
        holder.videoLayout.setVisibility(View.GONE);
        holder.laocationLayout.setVisibility(View.GONE);
        holder.systemGroupTextView.setVisibility(View.VISIBLE);
        holder.systemGroupTextView.setText(ExpressionUtil.getExpressionString(context,
                msg.getContent(), true));

    }

    /**
     * Level 1 maps to the manager badge and 2 to the master badge; any other value, including 0 or
     * negative numbers, falls back to the member badge.
     */
    private int getImageByGroupLevel(int level) {
        int imageResouse = R.drawable.group_member;
        switch (level) {
            case 1:
                imageResouse = R.drawable.group_manager;
                break;
            case 2:
                imageResouse = R.drawable.group_master;
                break;
        }

        return imageResouse;
    }

    /**
     * Shows the video layout first, then swaps it for a red text notice when the message is more
     * than thirty days old. Otherwise it sets the send-state overlay and loads the thumbnail.
     */
    private void initVideoMsg(ChatHolder holder, VideoMsg chatMsg, int position) {
        holder.videoLayout.setVisibility(View.VISIBLE);
        holder.imageLayout.setVisibility(View.GONE);
        holder.audioLayout.setVisibility(View.GONE);
        holder.normalMessageLayout.setVisibility(View.GONE);
        holder.flowerLayout.setVisibility(View.GONE);
        holder.laocationLayout.setVisibility(View.GONE);

        holder.videoDurationTextView.setText(chatMsg.getDuration());
        if (DateUtil.isOlderThanThirtyDays(chatMsg.getSendTime())) {
            holder.videoLayout.setVisibility(View.GONE);
            holder.normalMessageLayout.setVisibility(View.VISIBLE);
            // This color sticks to the shared TextView until initNormalMsg restores
            // messageTextColors, so that reset must stay in initNormalMsg.
            holder.messageTextView.setTextColor(Color.RED);
            holder.messageTextView.setText("该视频已过期");
            // Clears any tap listener left on the recycled layout, so on an expired video only the
            // long-press menu reacts.
            holder.normalMessageLayout.setOnClickListener(null);
            holder.normalMessageLayout.setOnLongClickListener(new OnMessageLongClick(chatMsg));
        } else {
            if (chatMsg.getFromOrTo() == ChatMsg.FromOrTo.FROM_MSG) {
                holder.sendFailedImageView.setVisibility(View.GONE);
                holder.videoProgressLayout.setVisibility(View.GONE);
            } else if (chatMsg.getFromOrTo() == ChatMsg.FromOrTo.TO_MSG) {
                // Outgoing video rows hide the row-level progress bar set in getView and show
                // progress through the overlay on the thumbnail instead.
                holder.sendingProgressBar.setVisibility(View.GONE);

                if (chatMsg.getMessageState() == ChatMsg.MessageState.FAILED) {
                    holder.sendFailedImageView.setVisibility(View.VISIBLE);
                    holder.sendFailedImageView
                            .setOnClickListener(new OnMyClickListener(STATE_CLICK,
                                    position));
                    holder.videoProgressLayout.setVisibility(View.GONE);
                } else {
                    if (chatMsg.getMessageState() == ChatMsg.MessageState.SENDING) {
                        holder.videoProgressLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.videoProgressLayout.setVisibility(View.GONE);
                    }
                    holder.sendFailedImageView.setVisibility(View.GONE);
                }
            }

            // Without a local file the thumbnail is loaded from its URL. With a local file, the
            // memory cache is checked under the URL key, and on a miss the first frame (time 0) is
            // extracted from the file and cached under that key, so later binds skip the
            // extraction.
            if (chatMsg.getVideoName() != null) {
                String path = FilePathCache.getPath(chatMsg.getVideoName());
                String headImageURL = ImageUrlUtil.getHeadImageUrl(
                        chatMsg.getVideoName(), true);
                if (path == null) {
                    ImageLoader.getInstance().display(headImageURL, holder.videoImageView);
                } else {
                    Bitmap bitmap = ImageLoader.getInstance().getCachedBitmap(headImageURL);
                    if (bitmap == null) {
                        DebugLog.logDebug(TAG, "initVideo : imageMemoryCache.getBitmapFromCache = null");
                        bitmap = BitmapUtil.getVideoFrameAt(path, 0L);
                        ImageLoader.getInstance().cacheBitmap(headImageURL, bitmap);
                    }
                    holder.videoImageView.setImageBitmap(bitmap);
                }
            }
            // The duration text was set at the start of this method; it is only made visible on
            // the non-expired path.
            holder.videoDurationTextView.setVisibility(View.VISIBLE);
        }
    }

    private void initAudioMsg(ChatHolder holder, AudioMsg chatMsg, int position) {
        holder.audioLayout.setVisibility(View.VISIBLE);
        holder.imageLayout.setVisibility(View.GONE);
        holder.videoLayout.setVisibility(View.GONE);
        holder.normalMessageLayout.setVisibility(View.GONE);
        holder.flowerLayout.setVisibility(View.GONE);
        holder.laocationLayout.setVisibility(View.GONE);

        // A row animates only when its audio name matches the clip being played, so a
        // notifyDataSetChanged after playingAudioName changes moves the animation to the right
        // row.
        if (null != playingAudioName && playingAudioName.equals(chatMsg.getAudioName())) {
            if (getItemViewType(position) == SEND_MSG) {
                holder.audioPlayImageView
                        .setImageResource(R.drawable.chat_audio_send);
            } else {
                holder.audioPlayImageView
                        .setImageResource(R.drawable.chat_audio_receiver);
                // Only received clips show the unread marker, and it is hidden once the reply
                // state is READ, which OnMessageClick sets before playing.
                if ((chatMsg.getReplyState() == ChatMsg.ReplyState.READ)) {
                    holder.audioNoticeImageView.setVisibility(View.GONE);
                } else {
                    holder.audioNoticeImageView.setVisibility(View.VISIBLE);
                }
            }
            ((AnimationDrawable) holder.audioPlayImageView.getDrawable()).start();
        } else {
            if (getItemViewType(position) == SEND_MSG) {
                holder.audioPlayImageView
                        .setImageResource(R.drawable.chat_audio_send3);
            } else {
                holder.audioPlayImageView
                        .setImageResource(R.drawable.chat_audio_receive3);
                if ((chatMsg.getReplyState() == ChatMsg.ReplyState.READ)) {
                    holder.audioNoticeImageView.setVisibility(View.GONE);
                } else {
                    holder.audioNoticeImageView.setVisibility(View.VISIBLE);
                }
            }
        }

        // The bubble width grows with the clip length. For example, if the two widths come out as
        // 400 px and 160 px, the step is (400 - 160) / 60 = 4, so a 15-second clip gets 15 * 4 +
        // 160 = 220 px, and a clip with no duration gets 160 px.
        ViewGroup.LayoutParams param = holder.audioBgRelativeLayout
                .getLayoutParams();
        int maxWidth = DensityUtil.dpToPx(context, 200.0f);
        int minWidth = DensityUtil.dpToPx(context, 80.0f);
        if (chatMsg.getDuration() != null) {
            // The duration must be a decimal number of seconds, because Integer.parseInt throws
            // NumberFormatException on any other text.
            int spanTime = Integer.parseInt(chatMsg.getDuration());
            // integer division: width step per second, up to 60 seconds
            float perWidth = (maxWidth - minWidth) / 60;
            int width = (int) (spanTime * perWidth) + minWidth;
            param.width = width;
        } else {
            param.width = minWidth;
        }

        holder.audioBgRelativeLayout.setLayoutParams(param);
        // The two apostrophes after the number mark seconds in the bubble text.
        holder.audioDurationTextView.setText(chatMsg.getDuration() + "''");
    }

    /**
     * Sets the send-state overlay for outgoing images, then loads the picture either from its URL
     * or from a local file and sizes the bubble to match.
     */
    private void initImageMsg(ChatHolder holder, ImageMsg chatMsg, int position) {
        holder.imageLayout.setVisibility(View.VISIBLE);
        holder.normalMessageLayout.setVisibility(View.GONE);
        holder.flowerLayout.setVisibility(View.GONE);
        holder.audioLayout.setVisibility(View.GONE);
        holder.videoLayout.setVisibility(View.GONE);
        holder.laocationLayout.setVisibility(View.GONE);

        if (chatMsg.getFromOrTo() == ChatMsg.FromOrTo.FROM_MSG) {
            holder.imageProgressLayout.setVisibility(View.GONE);
            holder.sendFailedImageView.setVisibility(View.GONE);
        } else if (chatMsg.getFromOrTo() == ChatMsg.FromOrTo.TO_MSG) {
            // As with video, outgoing image rows show progress through imageProgressLayout and
            // hide the row's progress bar.
            holder.sendingProgressBar.setVisibility(View.GONE);

            if (chatMsg.getMessageState() == ChatMsg.MessageState.FAILED) {
                holder.sendFailedImageView.setVisibility(View.VISIBLE);
                holder.sendFailedImageView
                        .setOnClickListener(new OnMyClickListener(STATE_CLICK,
                                position));
                holder.imageProgressLayout.setVisibility(View.GONE);
            } else {
                if (chatMsg.getMessageState() == ChatMsg.MessageState.SENDING) {
                    holder.imageProgressLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.imageProgressLayout.setVisibility(View.GONE);
                }
                holder.sendFailedImageView.setVisibility(View.GONE);
            }
        }

        // The placeholder background is set on every bind, so a recycled row never shows the
        // previous image's background while the new one loads.
        holder.imageImageView.setBackgroundResource(R.drawable.default_image_bg);
        if (chatMsg.getImageName() != null) {
            String path = FilePathCache.getPath(chatMsg
                    .getImageName());
            DebugLog.logDebug(TAG, "initImage : chatMsg.getName() = " + chatMsg.getImageName());
            DebugLog.logDebug(TAG, "initImage : imagePath = " + path);
            String headImageURL = ImageUrlUtil.getHeadImageUrl(chatMsg.getImageName(), true);
            // For a remote image, the bubble size comes from the size string stored in the
            // message; without one it falls back to a fixed 120 x 150 dp box.
            if (path == null) {
                ImageLoader.getInstance().display(headImageURL, holder.imageImageView);
                String size = chatMsg.getImageSize();

                if (StringUtil.isNotEmpty(size)) {
                    ViewGroup.LayoutParams param = holder.imageLayout
                            .getLayoutParams();
                    holder.imageLayout.setLayoutParams(BitmapUtil
                            .applyImageSize(context, param, size));
                } else {
                    ViewGroup.LayoutParams param = holder.imageLayout
                            .getLayoutParams();
                    param.width = DensityUtil.dpToPx(context, 120.0f);
                    param.height = DensityUtil.dpToPx(context, 150.0f);
                    holder.imageLayout.setLayoutParams(param);
                }
            } else {
                // For a local image, the memory cache is checked under the remote URL key; on a
                // miss the file is decoded scaled within 120 x 160 and with rotation applied, then
                // cached. The bubble is sized from the decoded bitmap's own dimensions.
                Bitmap bitmap = ImageLoader.getInstance().getCachedBitmap(headImageURL);
                if (bitmap == null) {
                    DebugLog.logDebug(TAG, "initImage : imageMemoryCache.getBitmapFromCache = null");
                    bitmap = BitmapUtil.loadScaledRotated(path, 120.0f, 160.0f);
                    ImageLoader.getInstance().cacheBitmap(headImageURL, bitmap);
                }
                holder.imageImageView.setImageBitmap(bitmap);
                String size = BitmapUtil.describeSize(bitmap);
                holder.imageLayout.setLayoutParams(BitmapUtil.applyImageSize(
                        context, holder.imageLayout.getLayoutParams(), size));
            }
        }
    }

    /**
     * Like initImageMsg, but the map snapshot always gets a fixed box and the place name is shown
     * under it.
     */
    private void initLocationMsg(ChatHolder holder, LocationMsg chatMsg, int position) {
        holder.laocationLayout.setVisibility(View.VISIBLE);
        holder.imageLayout.setVisibility(View.GONE);
        holder.normalMessageLayout.setVisibility(View.GONE);
        holder.flowerLayout.setVisibility(View.GONE);
        holder.audioLayout.setVisibility(View.GONE);
        holder.videoLayout.setVisibility(View.GONE);
        if (chatMsg.getFromOrTo() == ChatMsg.FromOrTo.FROM_MSG) {
            holder.locationProgressLayout.setVisibility(View.GONE);
            holder.sendFailedImageView.setVisibility(View.GONE);
        } else if (chatMsg.getFromOrTo() == ChatMsg.FromOrTo.TO_MSG) {
            holder.sendingProgressBar.setVisibility(View.GONE);

            if (chatMsg.getMessageState() == ChatMsg.MessageState.FAILED) {
                holder.sendFailedImageView.setVisibility(View.VISIBLE);
                holder.sendFailedImageView
                        .setOnClickListener(new OnMyClickListener(STATE_CLICK,
                                position));
                holder.locationProgressLayout.setVisibility(View.GONE);
            } else {
                if (chatMsg.getMessageState() == ChatMsg.MessageState.SENDING) {
                    holder.locationProgressLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.locationProgressLayout.setVisibility(View.GONE);
                }
                holder.sendFailedImageView.setVisibility(View.GONE);
            }
        }

        holder.locationImageView.setBackgroundResource(R.drawable.default_image_bg);
        // An empty or missing name sets empty text, so a recycled row never keeps the previous
        // place name.
        if (StringUtil.isNotEmpty(chatMsg.getLocationName())) {
            holder.locationTextView.setText(chatMsg.getLocationName());
        } else {
            holder.locationTextView.setText("");
        }

        if (chatMsg.getImageName() != null) {
            String path = FilePathCache.getPath(chatMsg.getImageName());
            // The URL flag is false here and true for image and video thumbnails; the image viewer
            // click also uses false.
            String headImageURL = ImageUrlUtil
                    .getHeadImageUrl(chatMsg.getImageName(), false);
            if (path == null) {
                ImageLoader.getInstance().display(headImageURL, holder.locationImageView);
            } else {
                Bitmap bitmap = ImageLoader.getInstance().getCachedBitmap(headImageURL);
                if (bitmap == null) {
                    DebugLog.logDebug(TAG, "initLocal : imageMemoryCache.getBitmapFromCache = null");
                    bitmap = BitmapUtil.loadScaledRotated(path, 211.0f, 121.0f);
                    ImageLoader.getInstance().cacheBitmap(headImageURL, bitmap);
                }
                holder.locationImageView.setImageBitmap(bitmap);
            }
            ViewGroup.LayoutParams param = holder.imageLayout.getLayoutParams();
            // A fixed 211 x 121 dp box, the same size used when decoding a local snapshot.
            param.width = DensityUtil.dpToPx(context, 211.0f);
            param.height = DensityUtil.dpToPx(context, 121.0f);
            holder.laocationLayout.setLayoutParams(param);
        }
    }

    /**
     * Restores the layout's text colors first, because initVideoMsg may have left the recycled
     * TextView red.
     */
    private void initNormalMsg(ChatHolder holder, ChatMsg chatMsg, int position) {
        holder.normalMessageLayout.setVisibility(View.VISIBLE);
        holder.flowerLayout.setVisibility(View.GONE);
        holder.audioLayout.setVisibility(View.GONE);
        holder.imageLayout.setVisibility(View.GONE);
        holder.videoLayout.setVisibility(View.GONE);
        holder.laocationLayout.setVisibility(View.GONE);

        holder.messageTextView.setTextColor(holder.messageTextColors);
        holder.messageTextView.setText(ExpressionUtil.getExpressionString(context,
                chatMsg.getContent(), true));
        // The movement method lets the click spans produced by the expression parser receive taps.
        holder.messageTextView.setMovementMethod(TextViewWithClickSpan.LocalLinkMovementMethod.getLocalInstance());
    }

    /**
     * Decodes the flower data from the message content. It then forces the time line visible and
     * replaces it with reply-state text, overriding the header choice made in getView, except for
     * states not listed below.
     */
    private void initFlowerMsg(ChatHolder holder, ChatMsg chatMsg, int position) {
        holder.flowerLayout.setVisibility(View.VISIBLE);
        holder.normalMessageLayout.setVisibility(View.GONE);
        holder.audioLayout.setVisibility(View.GONE);
        holder.imageLayout.setVisibility(View.GONE);
        holder.laocationLayout.setVisibility(View.GONE);
        holder.videoLayout.setVisibility(View.GONE);

        FlowerMsg flowerMsg = new FlowerMsg(chatMsg.getContent());
        holder.flowerImageView.setVisibility(View.VISIBLE);
        holder.chatTimeTextView.setVisibility(View.VISIBLE);
        String time = DateUtil.formatRelativeDay(chatMsg.getSendTime(),
                true);
        String stateMsg = "";
        // For an unreplied flower the reward text is highlighted after the time. With 5 points,
        // stateMsg is 10 characters, so after an 8-character time the span covers indexes 8 to 18,
        // end excluded.
        if (chatMsg.getReplyState() == ChatMsg.ReplyState.NOREPLY) {
            // No Reply
            stateMsg = String.format("回复本条信息+%1$d积分", flowerMsg.getPoints());
            Spannable t = new SpannableString(time + stateMsg);
            int start = time.length();
            t.setSpan(new ForegroundColorSpan(INFO_COLOR), start, start
                    + stateMsg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.chatTimeTextView.setText(t);
        } else if (chatMsg.getReplyState() == ChatMsg.ReplyState.COLLECTED) {
            // COLLECTED
            stateMsg = String.format(" 已领取%1$d积分", flowerMsg.getPoints());
            holder.chatTimeTextView.setText(time + stateMsg);
        } else if (chatMsg.getReplyState() == ChatMsg.ReplyState.OVERDUE) {
            // overdue
            holder.chatTimeTextView.setText(time + "已过期");
        } else {
            // Any other reply state falls back to the same header rule used in getView.
            if (position == 0 || getTimeSpan(position) > TIME_SPAN) {
                holder.chatTimeTextView.setText(time);
            } else {
                holder.chatTimeTextView.setVisibility(View.GONE);
            }
        }

        // The image is chosen from both the points and the flower type.
        int resId = FlowerUtils.getFlowerResource(flowerMsg.getPoints(), flowerMsg.getFlowerType());
        holder.flowerImageView.setImageResource(resId);

    }

    /**
     * Created once per inflated row and stored as its tag; every field is filled in getView, so
     * both row layouts must contain every id.
     */
    class ChatHolder {
        private View messageLayout;
        private TextView chatTimeTextView;
        private ImageView avatarImageView;
        private ImageView authImageView;

        private TextView groupNicknameTextView;
        private TextView systemGroupTextView;

        private View laocationLayout;
        private View imageLayout;
        private View flowerLayout;
        private View audioLayout;
        private View normalMessageLayout;
        //视频
        private View videoLayout;
        private RelativeLayout videoProgressLayout;
        //录音
        private RelativeLayout audioBgRelativeLayout;
        private ImageView sendFailedImageView;
        private ProgressBar sendingProgressBar;
        private RelativeLayout avatarLayout;

        private RelativeLayout groupAvatarLayout;
        private ImageView groupAvatarImageView;
        private ImageView groupJobImageView;

        //文字消息
        private TextView messageTextView;
        private ColorStateList messageTextColors;
        //图片
        private ImageView imageImageView;
        private RelativeLayout imageProgressLayout;
        //地图
        private ImageView locationImageView;
        private TextView locationTextView;
        private RelativeLayout locationProgressLayout;
        //鲜花消息
        private ImageView flowerImageView;
        //视频
        private ImageView videoImageView;
        private TextView videoDurationTextView;
        //录音
        private ImageView audioPlayImageView;
        private TextView audioDurationTextView;
        private ImageView audioNoticeImageView;
    }

    /**
     * Name of the clip being played, or null when nothing plays. It is set when playback starts
     * and cleared when it stops or completes, and initAudioMsg compares every audio row against
     * it. It is public, so code outside the adapter can also change it and then call
     * notifyDataSetChanged.
     */
    public String playingAudioName;

    /**
     * For STATE_CLICK, objs[0] must be an Integer position; for AVATAR_CLICK it must be a String
     * user id. Any other type throws ClassCastException in onClick, and any other clickType does
     * nothing.
     */
    private class OnMyClickListener implements View.OnClickListener {
        private int clickType;
        private Object[] objs;

        public OnMyClickListener(int clickType, Object... objs) {
            this.clickType = clickType;
            this.objs = objs;
        }

        @Override
        public void onClick(View v) {
            switch (clickType) {
                case STATE_CLICK:
                    // The position from bind time is read against the current list. This stays
                    // correct because list changes are followed by notifyDataSetChanged, which
                    // rebinds rows with fresh positions.
                    ChatMsg chatMsg = dataList.get((Integer) objs[0]);
                    if (iResendCallBack != null) {
                        iResendCallBack.reSendMsg(chatMsg, RESEND_MSG_BUTTON);
                    }
                    break;
                case AVATAR_CLICK:
                    Intent intent = new Intent(context,
                            OtherProfileActivity.class);
                    // The profile screen receives the user id under the extra key "o_uid".
                    intent.putExtra("o_uid", (String) objs[0]);
                    context.startActivity(intent);
                    break;
            }
        }
    }

    /**
     * Returning true consumes the long press, so the row's tap listener does not also fire.
     */
    private class OnMessageLongClick implements View.OnLongClickListener {

        private ChatMsg chatMsg;

        public OnMessageLongClick(ChatMsg chatMsg) {
            this.chatMsg = chatMsg;
        }

        @Override
        public boolean onLongClick(View v) {
            AlertDialog.Builder builder = null;
            // Audio rows get the speaker/earpiece menu; image, video and location rows get delete
            // only; everything else gets copy and delete.
            switch (chatMsg.getMessageType()) {
                case AUDIO_MESSAGE:
                    // getAudioMenuItems is called each time a dialog is built, so the first entry
                    // names the mode opposite to the current one.
                    builder = new AlertDialog.Builder(context).setItems(
                            getAudioMenuItems(), new AudioMsgItemClickListener(
                                    chatMsg));
                    break;
                case IMAGE_MESSAGE:
                case VIDEO_MESSAGE:
                case LOCATION_MESSAGE:
                    builder = new AlertDialog.Builder(context).setItems(
                            image_items, new ImageMsgItemClickListener(chatMsg));
                    break;
                default:
                    builder = new AlertDialog.Builder(context).setItems(
                            normal_items, new NormalMsgItemClickListener(
                                    chatMsg));
                    break;
            }
            builder.create().show();
            return true;
        }
    }

    /**
     * Opens or plays the content of the message captured at bind time; types not listed in the
     * switch do nothing on tap.
     */
    private class OnMessageClick implements View.OnClickListener {

        private ChatMsg chatMsg;

        public OnMessageClick(ChatMsg chatMsg) {
            this.chatMsg = chatMsg;
        }

        @Override
        public void onClick(View v) {
            switch (chatMsg.getMessageType()) {
                case AUDIO_MESSAGE:
                    if (chatMsg instanceof AudioMsg) {
                        String audioName = ((AudioMsg) chatMsg).getAudioName();
                        // clicking the playing audio stops it; if stopping fails, it is played again
                        if (playingAudioName != null
                                && playingAudioName
                                .equalsIgnoreCase(audioName)
                                && AudioUtils.stopPlayback()) {
                            playingAudioName = null;
                            notifyDataSetChanged();
                        } else {
                            // The message is marked READ and saved before playback, so the unread
                            // marker disappears on the rebind triggered below.
                            chatMsg.setReplyState(ChatMsg.ReplyState.READ);
                            chatMediator.saveMsg(chatMsg);

                            DebugLog.logDebug(TAG, chatMsg.toString());

                            // A local copy is played when FilePathCache knows one; otherwise the
                            // clip streams from its remote URL.
                            String path = FilePathCache.getPath(audioName);
                            if (path == null) {
                                path = ImageUrlUtil.getAudioUrl(audioName);
                            }

                            DebugLog.logDebug(TAG, path);

                            // When the clip finishes, the speaker mode is reset from this user's
                            // "speakerOn" preference (true by default), the host is told through
                            // audioSwitch, and the row animation is cleared.
                            AudioUtils.playFile(path,
                                    new AudioUtils.CompletionListener() {
                                        @Override
                                        public void onCompletion() {
                                            AudioUtils
                                                    .setSpeakerphoneEnabled(PreferenceHelper
                                                            .getBoolean(
                                                                    userMediator
                                                                            .getUserId(),
                                                                    "speakerOn",
                                                                    true));
                                            if (iaAudioSwitchCallBack != null) {
                                                iaAudioSwitchCallBack.audioSwitch();
                                            }
                                            playingAudioName = null;
                                            notifyDataSetChanged();
                                        }
                                    });
                            // Set after playback is requested, so the rebind that follows starts
                            // the animation on this row.
                            playingAudioName = audioName;
                            notifyDataSetChanged();
                        }
                    }
                    break;
                case IMAGE_MESSAGE:
                    if (chatMsg instanceof ImageMsg) {
                        String imageName = ((ImageMsg) chatMsg).getImageName();
                        if (imageName != null) {
                            // The other party's id: the recipient for a sent image and the sender
                            // for a received one.
                            String toUID = "";
                            if (chatMsg.getFromOrTo() == ChatMsg.FromOrTo.TO_MSG) {
                                toUID = chatMsg.getToUid();
                            } else {
                                toUID = chatMsg.getFromUid();
                            }
                            String path = FilePathCache.getPath(imageName);
                            // With no local file, the chat viewer gets the image name as a
                            // one-item array, starts at index 0, and is passed the peer id, an
                            // empty did and fromFlag 1; with a local file, the local viewer gets
                            // the file path instead.
                            if (path == null) {
                                String headImageURL = ImageUrlUtil
                                        .getHeadImageUrl(imageName, false);
                                Intent intentsss = new Intent(context,
                                        ViewImagesChatActivity.class);
                                intentsss.putExtra("images",
                                        new String[]{imageName});
                                intentsss.putExtra("showIndex", 0);
                                intentsss.putExtra("uid", toUID);
                                intentsss.putExtra("did", "");
                                intentsss.putExtra("fromFlag",
                                        1);
                                context.startActivity(intentsss);
                            } else {
                                Intent intentsss = new Intent(context,
                                        ViewImagesLocalActivity.class);
                                intentsss.putExtra("images",
                                        new String[]{path});
                                intentsss.putExtra("showIndex", 0);
                                context.startActivity(intentsss);
                            }
                        }
                    }
                    break;
                case VIDEO_MESSAGE:
                    if (chatMsg instanceof VideoMsg) {
                        Intent intent = new Intent(context,
                                VideoPlayActivity.class);
                        // The player gets the video name and the other party's id, chosen the same
                        // way as for images.
                        intent.putExtra(VideoPlayActivity.FROM, VideoPlayActivity.FROM_CHAT);
                        intent.putExtra(VideoPlayActivity.VIDEO,
                                ((VideoMsg) chatMsg).getVideoName());
                        intent.putExtra(VideoPlayActivity.DID, "");
                        if (chatMsg.getFromOrTo() == ChatMsg.FromOrTo.TO_MSG) {
                            intent.putExtra(VideoPlayActivity.USERID,
                                    chatMsg.getToUid());
                        } else {
                            intent.putExtra(VideoPlayActivity.USERID,
                                    chatMsg.getFromUid());
                        }
                        context.startActivity(intent);
                    }
                    break;
                case LOCATION_MESSAGE:
                    if (chatMsg instanceof LocationMsg) {
                        // The map opens only when a snapshot name exists, and it gets the
                        // coordinates and place name from the message.
                        if (((LocationMsg) chatMsg).getImageName() != null) {
                            Intent intent = new Intent(context,
                                    LocationMapActivity.class);
                            intent.putExtra("latitude",
                                    ((LocationMsg) chatMsg).getLatitude());
                            intent.putExtra("longitude",
                                    ((LocationMsg) chatMsg).getLongitude());
                            intent.putExtra("locationName",
                                    ((LocationMsg) chatMsg).getLocationName());
                            context.startActivity(intent);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Returns 0 for position 0 and for out-of-range positions, so callers see no gap there.
     * Otherwise it returns the milliseconds between this message and the previous one, which is
     * negative when the previous message is newer and then never exceeds TIME_SPAN.
     */
    private long getTimeSpan(int position) {
        if (position <= 0 || position >= dataList.size()) {
            return 0;
        }

        long curTime = dataList.get(position).getSendTime().getTime();
        long preTime = dataList.get(position - 1).getSendTime().getTime();

        return curTime - preTime;
    }

    private String[] getAudioMenuItems() {
        // The shared array is updated in place, so the dialog built from it shows the current
        // label.
        audio_items[0] = AudioUtils.isSpeakerphoneOn() ? "使用听筒模式" : "使用扬声器模式";
        return audio_items;
    }

    private class NormalMsgItemClickListener implements
            DialogInterface.OnClickListener {
        private ChatMsg chatMsg;

        public NormalMsgItemClickListener(ChatMsg chatMsg) {
            this.chatMsg = chatMsg;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Index 0 copies the raw content to the clipboard and index 1 deletes; the dialog is
            // dismissed after either choice.
            switch (which) {
                case 0:
                    MainApplication.getInstance().copyToClipboard(chatMsg.getContent());
                    ToastUtils.showLongToast("复制成功", context);
                    break;
                case 1:
                    deleteMsg(chatMsg);
                    break;
            }
            dialog.dismiss();
        }
    }

    private class AudioMsgItemClickListener implements
            DialogInterface.OnClickListener {
        private ChatMsg chatMsg;

        public AudioMsgItemClickListener(ChatMsg chatMsg) {
            this.chatMsg = chatMsg;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case 0:
                    // The setting is flipped, and on success the state actually read back is saved
                    // per user under "speakerOn"; this is the same key the playback completion
                    // listener restores from.
                    if (AudioUtils.setSpeakerphoneEnabled(!AudioUtils
                            .isSpeakerphoneOn())) {
                        PreferenceHelper.saveBoolean(userMediator.getUserId(),
                                "speakerOn", AudioUtils.isSpeakerphoneOn());
                        ToastUtils.showToast(
                                AudioUtils.isSpeakerphoneOn() ? "已切换至扬声器模式" : "已切换至听筒模式",
                                context);
                    } else {
                        ToastUtils.showToast("切换失败", context);
                    }
                    // The host is notified even when the switch failed.
                    if (iaAudioSwitchCallBack != null) {
                        iaAudioSwitchCallBack.audioSwitch();
                    }
                    break;
                case 1:
                    deleteMsg(chatMsg);
                    // Playback is stopped after any audio deletion, whichever clip is playing.
                    AudioUtils.stopPlayback();
                    break;
            }
            dialog.dismiss();
        }
    }

    private class ImageMsgItemClickListener implements
            DialogInterface.OnClickListener {
        private ChatMsg chatMsg;

        public ImageMsgItemClickListener(ChatMsg chatMsg) {
            this.chatMsg = chatMsg;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case 0:
                    deleteMsg(chatMsg);
                    break;
            }
            dialog.dismiss();
        }
    }

    /**
     * Deletes from storage first, then removes the first list entry equal to the message. The
     * redraw and the toast happen only if something was removed; with a null list only the stored
     * copy is deleted.
     */
    private void deleteMsg(ChatMsg msg) {
        chatMediator.deleteMsg(msg);
        if (dataList != null) {
            if (dataList.remove(msg)) {
                notifyDataSetChanged();
                ToastUtils.showLongToast("消息已删除", context);
            }
        }
    }

}
