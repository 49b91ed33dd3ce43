/*
 * Screen that shows the current user's ring timeline. onCreate looks up the user mediator, binds
 * the TimeLineListView, starts loading the RINGS timeline with the user's id as both ids, sets up
 * a PicUploader for the background image, and registers a receiver for the dynamic-related
 * broadcasts. Tapping the title bar repeats that setup. Received broadcasts refresh the list, and
 * some also set selfDynamicAdded, which makes onResume refresh once more.
 */
package com.daldania.xunle.view.setting.friends;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.daldania.xunle.R;
import com.daldania.xunle.mediator.DynamicMediator;
import com.daldania.xunle.mediator.MapLocMediator;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.friendRing.TimeLine;
import com.daldania.xunle.util.DistanceUtils;
import com.daldania.xunle.util.PicUploader;
import com.daldania.xunle.view.AbstractActivity;
import com.daldania.xunle.view.common.MyTipsDialog;
import com.daldania.xunle.view.dynamic.PublishDialogActivity;
import com.daldania.xunle.view.timeline.TimeLineListView;

public class FriendRingActivity extends AbstractActivity {

    private TimeLineListView ringListView;
    /**
     * Set by the receiver on the added and arrived actions, and cleared by onResume when it
     * refreshes and by initValues.
     */
    private boolean selfDynamicAdded;

    private Context context = this;
    private McBroadcastReceiver mcBroadcastReceiver;

    private MapLocMediator mapLocMediator;
    private UserMediator userMediator;

    private PicUploader uploader;
    private RelativeLayout reflshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frindring_activity);
        // mediatorManager is inherited from AbstractActivity. userMediator must be set before
        // initValues, which uses it.
        userMediator = (UserMediator) mediatorManager.getMediator("UserMediator");

        reflshLayout = (RelativeLayout) findViewById(R.id.title_relative_layout);
        // Re-runs setup: rebinds the list, restarts the timeline, builds a new uploader and
        // re-registers the receiver.
        reflshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initView();
                initValues();
                registerBroadcastReceiver();
            }
        });

        initView();
        initValues();

        registerBroadcastReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list header is refreshed with the current user on every resume.
        ringListView.updateHeadView(userMediator.getCurrentUser());

        if (selfDynamicAdded) {
            selfDynamicAdded = false;
            ringListView.startRefresh(true);
        }
        ringListView.setAsynLoadMode();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result so the uploader can handle an image pick. The uploader is created
        // in onCreate, so it is set here.
        uploader.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered before super.onDestroy.
        unRegisterBroadcastReceiver();
        super.onDestroy();
    }

    public void onClickBack(View v) {
        onBackPressed();
    }

    public void onIssueButtonClick(View v) {
        // When offline, a tip dialog is shown and the timeline is loaded again; the original
        // comment says local data is used then.
        if (!DistanceUtils.isNetworkAvailable(context)) {
            MyTipsDialog.showGpsTipsDialog(context);
            // 网络受限访问本地数据
            String userid = userMediator.getCurrentUser().getUid();
            ringListView.startGetTimeLine(TimeLine.ShowType.RINGS, userid, userid, "", "");
        } else {
            Intent intent = new Intent(this,PublishDialogActivity.class);
            startActivity(intent);
        }
    }
    

    private void initView() {
        ringListView = (TimeLineListView) findViewById(R.id.ringListView);
    }

    private void initValues() {
        mapLocMediator = (MapLocMediator) MediatorManager.getInstance().getMediator(
                "MapLocMediator");
        String userId = userMediator.getUserId();

        ringListView.startGetTimeLine(TimeLine.ShowType.RINGS, userId, userId, "", "");
        selfDynamicAdded = false;

        // The uploader gets the user id, the BACKGROUND image type and the current location. Each
        // call to initValues replaces it.
        uploader = new PicUploader(this, userMediator.getUserId(), PicUploader.ImageTpye.BACKGROUND, mapLocMediator.getLocation());
        uploader.setImageLoadListener(new PicUploader.ImageLoadListener() {
            @Override
            public void imageLoaded(Bitmap bitmap, String url) {
                // A loaded image's URL is stored through setAddress, and its bitmap becomes the
                // list background.
                userMediator.setAddress(url);
                ringListView.updateBackground(bitmap);
            }

            @Override
            public void imageLoaded(String url) {
            }
        });

        ringListView.setUploader(uploader);
    }

    private void registerBroadcastReceiver() {
        // The previous receiver is unregistered first, because the title-bar tap calls this again
        // and would otherwise leave two receivers registered.
        if (mcBroadcastReceiver != null) {
            unregisterReceiver(mcBroadcastReceiver);
        }
        mcBroadcastReceiver = new McBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(DynamicMediator.SELF_DYNAMIC_ADDED_ACTION);
        filter.addAction(DynamicMediator.SELF_DYNAMIC_FAILED_ACTION);
        filter.addAction(DynamicMediator.RING_DYNAMIC_ARRIVED_ACTION);
        filter.addAction(DynamicMediator.SELF_DYNAMIC_SENDING_ACTION);
        registerReceiver(mcBroadcastReceiver, filter);
    }

    private void unRegisterBroadcastReceiver() {
        // Expects the receiver to be registered; onCreate always registers it.
        unregisterReceiver(mcBroadcastReceiver);
    }

    private class McBroadcastReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            // The arrived and added actions set the flag and refresh. The failed and sending
            // actions only refresh.
            if (DynamicMediator.RING_DYNAMIC_ARRIVED_ACTION.equals(intent.getAction())) {
                selfDynamicAdded = true;
                ringListView.startRefresh(true);
            } else if (DynamicMediator.SELF_DYNAMIC_ADDED_ACTION.equals(intent.getAction())) {
                selfDynamicAdded = true;
                ringListView.startRefresh(true);
            } else if (DynamicMediator.SELF_DYNAMIC_FAILED_ACTION.equals(intent.getAction())) {
                ringListView.startRefresh(true);
            } else if (DynamicMediator.SELF_DYNAMIC_SENDING_ACTION.equals(intent.getAction())) {
                ringListView.startRefresh(true);
            }
        }
    };

}
