/*
 * Takes a post (TLDynamic) from an intent, stores it locally, marks it as uploading and publishes
 * it to the server on the app's thread pool instead of the IntentService worker thread. The static
 * statusMap holds one entry per locally saved id, so isUploading can be asked from anywhere
 * whether that post is still being sent. onHandleIntent saves the record and sets its map entry
 * before submitting PublishTask, so the task can key its outcome by that id. PublishTask reports
 * back through mHandle, which clears the object's uploading flag and broadcasts success or failure
 * for timeline screens to refresh.
 */
package com.daldania.xunle.view.dynamic;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.daldania.xunle.MainApplication;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.ProgressDialogHelper;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.mediator.DynamicMediator;
import com.daldania.xunle.mediator.MapLocMediator;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.friendRing.TLDynamic;
import com.daldania.xunle.util.StringUtil;
import com.daldania.xunle.util.media.AudioUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 朋友圈发布任务
 */
public class DynamicIssueService extends IntentService {
    private DynamicMediator dynamicMediator;
    private UserMediator userMediator;
    /**
     * The service itself, used by mHandle for broadcasts and toasts.
     */
    private Context context = this;
    private static final int MSG_ISSUE_SUCCESS = 1;
    private static final int MSG_ISSUE_ERROR = 2;
    /**
     * Static so entries outlive each service instance. Keyed by the local id string from
     * saveDynamic: true while publishing, false after a failed attempt, removed on success. A
     * concurrent map because pool threads write it while other callers read it through
     * isUploading.
     */
    private static Map<String, Boolean> statusMap = new ConcurrentHashMap<String, Boolean>();
    MapLocMediator mapLocMediator;

    /**
     * Gets the posted TLDynamic as msg.obj from PublishTask. The uploading flag is reset before
     * broadcasting, so receivers see the final state. Both outcomes attach the object under the
     * extra "dynamic".
     */
    private Handler mHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            TLDynamic tlDynamic = (TLDynamic) msg.obj;
            tlDynamic.setUploading(false);
            switch (msg.what) {
                case MSG_ISSUE_SUCCESS:
                    Intent intent = new Intent(DynamicMediator.SELF_DYNAMIC_ADDED_ACTION);
                    intent.putExtra("dynamic", tlDynamic);
                    context.sendBroadcast(intent);
                    ToastUtils.showToast("发布成功", context);
                    break;
                case MSG_ISSUE_ERROR:
                    ToastUtils.showToast("发布失败", context);
                    Intent failIntent = new Intent(DynamicMediator.SELF_DYNAMIC_FAILED_ACTION);
                    failIntent.putExtra("dynamic", tlDynamic);
                    context.sendBroadcast(failIntent);
                    break;
            }
        }
    };

    /**
     * The mediators are looked up by name once for each service instance.
     */
    public DynamicIssueService() {
        super("DynamicIssueService");
        dynamicMediator = (DynamicMediator) MediatorManager.getInstance().getMediator("DynamicMediator");
        userMediator = (UserMediator) MediatorManager.getInstance().getMediator("UserMediator");
        mapLocMediator = (MapLocMediator) MediatorManager.getInstance().getMediator("MapLocMediator");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ProgressDialogHelper.dismissProgress();
        String uid = userMediator.getCurrentUser().getUid();
        Bundle bundle = intent.getExtras();
        // Missing "type" reads as 0. Any nonzero value skips the SENDING broadcast but still saves
        // and publishes the post.
        int local = intent.getIntExtra("type", 0);
        TLDynamic tlDynamic = (TLDynamic) bundle.getSerializable("dynamic");
        tlDynamic.setUploading(true);

        // The long row id becomes the string id, for example 42 -> "42". That string is the
        // statusMap key and the id later passed to deleteDynamic or updateDynamicStatus.
        long id = dynamicMediator.saveDynamic(tlDynamic);
        tlDynamic.setId(String.valueOf(id));
        statusMap.put(tlDynamic.getId(), true);
        if (local == 0) {
            Intent intent2 = new Intent(DynamicMediator.SELF_DYNAMIC_SENDING_ACTION);
            intent2.putExtra("dynamic", tlDynamic);
            context.sendBroadcast(intent2);
        }
        PublishTask task = new PublishTask(uid, tlDynamic);

        // onHandleIntent returns at once. The network call runs on MainApplication's pool, not on
        // the IntentService worker.
        MainApplication.getThreadPool().submit(task);
    }

    /**
     * 查询当前朋友圈是否在上传中
     */
    public static boolean isUploading(String id) {
        // False for an empty id, an id with no entry, or a post whose last attempt failed. True
        // only while the entry holds true.
        boolean result = false;
        if (!StringUtil.isEmpty(id)) {
            Boolean temp = statusMap.get(id);
            if (temp != null) {
                result = temp;
            }
        }
        return result;
    }

    private class PublishTask implements Runnable {
        private final String uid;
        private final TLDynamic tLDynamic;

        private PublishTask(String uid, TLDynamic tLDynamic) {
            this.uid = uid;
            this.tLDynamic = tLDynamic;
        }

        @Override
        public void run() {
            try {
                boolean result = false;
                // TYPE_IMAGE sends every image path. TYPE_VIDEO treats the first path as an audio
                // URI. Any other type leaves result false and takes the failure path.
                switch (tLDynamic.getType()) {
                    case DynamicIssueActivity.TYPE_IMAGE:
                        List<String> files = Arrays.asList(tLDynamic.getImagePaths());
                        result = dynamicMediator.sendDynamicWithImages(tLDynamic.getScope(), uid, tLDynamic.getContent(), files, mapLocMediator.getLocation());
                        break;
                    case DynamicIssueActivity.TYPE_VIDEO:
                        String url = tLDynamic.getImagePaths()[0];
                        // Returning here runs neither outcome branch, so the statusMap entry stays
                        // true and no message reaches mHandle.
                        if (url == null) return;

                        Uri uri = Uri.parse(url);
                        // The duration text comes from the media at that URI and is sent together
                        // with the URL.
                        String duration = AudioUtils.getDurationText(uri);
                        result = dynamicMediator.sendDynamicToTarget(tLDynamic.getScope(), tLDynamic.getTargetId(), uid, tLDynamic.getContent(), url, duration, mapLocMediator.getLocation());
                        break;
                }

                // On success the local copy is deleted and the map entry removed, so isUploading
                // turns false. On failure the local copy is kept, its stored status is set to
                // false, and the map entry is set to false.
                if (result) {
                    Log.e("DynamicIssueService", "--------------dynamic send success result " + result);
                    dynamicMediator.deleteDynamic(tLDynamic.getId());
                    statusMap.remove(tLDynamic.getId());
                    mHandle.sendMessage(mHandle.obtainMessage(MSG_ISSUE_SUCCESS, tLDynamic));
                } else {
                    Log.e("DynamicIssueService", "--------------dynamic send failed result " + result);
                    dynamicMediator.updateDynamicStatus(tLDynamic.getId(), false);
                    statusMap.put(tLDynamic.getId(), false);
                    mHandle.sendMessage(mHandle.obtainMessage(MSG_ISSUE_ERROR, tLDynamic));
                }
            } catch (MCException e) {
                e.printStackTrace();
                Log.e("DynamicIssueService", "--------------dynamic send failed cased Exception");
                dynamicMediator.updateDynamicStatus(tLDynamic.getId(), false);
                statusMap.put(tLDynamic.getId(), false);
                mHandle.sendMessage(mHandle.obtainMessage(MSG_ISSUE_ERROR, tLDynamic));
            }
        }
    }
}
