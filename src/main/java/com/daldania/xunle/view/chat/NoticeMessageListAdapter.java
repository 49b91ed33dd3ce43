/*
 * Binds group notices to rows that hold the content, a relative time and agree/refuse buttons,
 * showing the buttons only for unanswered APPLY or INVITE notices. A button tap runs answer() on
 * the app executor, which calls the group mediator off the main thread and posts the result to the
 * handler. On success the handler stores the answer as the notice's status and refreshes, which
 * hides the buttons. On failure it shows an error toast and leaves the notice answerable.
 */
package com.daldania.xunle.view.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrevex.mobile.android.app.AppUtils;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.mediator.GroupMediator;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.group.GroupNotice;
import com.daldania.xunle.model.group.GroupNoticeType;
import com.daldania.xunle.util.DateUtil;
import com.daldania.xunle.view.xlistview.ExtendedListView;

import java.util.List;

/**
 * Group system notices. A pending join request (APPLY) or invitation (INVITE) has agree and
 * refuse buttons; the answer goes to the server and the row then shows it.
 */
public class NoticeMessageListAdapter extends BaseAdapter {
    /**
     * Sent to the server as the answer status and, on success, stored as the notice's status; any
     * non-zero status hides the buttons.
     */
    private static final int AGREE = 1;
    private static final int REFUSE = 2;

    private final Context context;
    private final List<GroupNotice> notices;
    private final GroupMediator groupMediator;
    private final UserMediator userMediator;

    public NoticeMessageListAdapter(Context context, List<GroupNotice> notices, ExtendedListView listView) {
        this.context = context;
        this.notices = notices;
        // Looked up by name once; both are used from the executor thread in answer().
        groupMediator = (GroupMediator) MediatorManager.getInstance().getMediator("GroupMediator");
        userMediator = (UserMediator) MediatorManager.getInstance().getMediator("UserMediator");
    }

    @Override
    public int getCount() {
        return notices == null ? 0 : notices.size();
    }

    @Override
    public Object getItem(int position) {
        return notices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows were built by this method, so the cast and the child indices below hold.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(20, 16, 20, 16);
            // Child order is fixed: 0 is the content text, 1 the time text and 2 the button bar;
            // the binding code reads children by these indices.
            row.addView(new TextView(context));
            row.addView(new TextView(context));
            LinearLayout buttons = new LinearLayout(context);
            Button agree = new Button(context);
            agree.setText("同意");
            Button refuse = new Button(context);
            refuse.setText("拒绝");
            buttons.addView(agree);
            buttons.addView(refuse);
            row.addView(buttons);
        }
        final GroupNotice notice = notices.get(position);
        ((TextView) row.getChildAt(0)).setText(notice.getContent());
        ((TextView) row.getChildAt(1)).setText(notice.getCreateTime() == null ? ""
                : DateUtil.formatTimeAgoOrDate(notice.getCreateTime()));
        LinearLayout buttons = (LinearLayout) row.getChildAt(2);
        // Status 0 counts as unanswered; a notice of any other type never shows buttons, even at
        // status 0.
        boolean answerable = notice.getStatus() == 0
                && (notice.getType() == GroupNoticeType.APPLY || notice.getType() == GroupNoticeType.INVITE);
        buttons.setVisibility(answerable ? View.VISIBLE : View.GONE);
        // Listeners are replaced on every bind because a recycled row's buttons still point at the
        // notice it showed before.
        buttons.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(notice, AGREE);
            }
        });
        buttons.getChildAt(1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(notice, REFUSE);
            }
        });
        return row;
    }

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what 0 means success, with arg2 holding the answer status; any other what carries
            // the error code in arg1.
            if (msg.what == 0) {
                ((GroupNotice) msg.obj).setStatus(msg.arg2);
                notifyDataSetChanged();
            } else {
                ToastUtils.showErrorToast(msg.arg1, context);
            }
        }
    };

    private void answer(final GroupNotice notice, final int status) {
        AppUtils.getFramework().getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                String myUid = userMediator.getUserId();
                String groupId = notice.getGroup().getGroupId();
                String otherUid = notice.getUser().getUid();
                // Prepared as a success message carrying the answer status in arg2 and the notice
                // as obj; the catch block turns it into a failure.
                Message msg = handler.obtainMessage(0, 0, status, notice);
                try {
                    // A join request is answered with the requester's uid first; an invitation is
                    // answered with the current user's uid first.
                    if (notice.getType() == GroupNoticeType.APPLY) {
                        groupMediator.replyGroupApply(otherUid, groupId, myUid, status, notice.getId());
                    } else {
                        groupMediator.processGroupNotice(myUid, groupId, otherUid, status, notice.getId());
                    }
                } catch (MCException e) {
                    // On failure the notice's status is left untouched, so the buttons remain and
                    // the user can try again.
                    msg.what = 1;
                    msg.arg1 = e.getErrorCode();
                }
                handler.sendMessage(msg);
            }
        });
    }
}
