/*
 * Loads a group activity's applicants on a background executor and shows their nicknames in a
 * list. The worker thread only posts a message. The handler runs on the main thread: it dismisses
 * the progress dialog and then either shows an error toast or rebuilds the list. The applicant
 * objects and the adapter's nickname strings are kept in the same order, so a tapped position
 * indexes straight into the applicant list to find whose profile to open.
 */
package com.daldania.xunle.view.groupactivities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevex.mobile.android.app.AppUtils;
import com.daldania.xunle.R;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.ProgressDialogHelper;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.mediator.GroupMediator;
import com.daldania.xunle.model.Person;
import com.daldania.xunle.view.AbstractActivity;
import com.daldania.xunle.view.setting.profile.OtherProfileActivity;

import java.util.ArrayList;

/**
 * The people who applied to a group activity (extras group_id, act_id, lat, lng); a tap opens
 * the applicant's profile.
 */
public class ApplyActivitiesListActivity extends AbstractActivity {
    /**
     * Parallel to the adapter rows: entry i here is the person whose nickname is row i.
     */
    private final ArrayList<Person> applicants = new ArrayList<Person>();
    private ArrayAdapter<String> adapter;
    private TextView numText;

    /**
     * The handler is created on the main thread along with the activity, so handleMessage runs
     * there and may touch views. A what of 0 carries the result in obj; any other what carries an
     * error code in arg1.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ProgressDialogHelper.dismissProgress();
            if (msg.what != 0) {
                ToastUtils.showErrorToast(msg.arg1, ApplyActivitiesListActivity.this);
                return;
            }
            ApplyUserAcitivityInfo info = (ApplyUserAcitivityInfo) msg.obj;
            // The old applicants are dropped before the new ones are added, and a null applicant
            // list from the server leaves the screen empty.
            applicants.clear();
            if (info.getApplyUsers() != null) {
                applicants.addAll(info.getApplyUsers());
            }
            adapter.clear();
            for (Person person : applicants) {
                adapter.add(person.getNickname());
            }
            // The header number comes from the server's count, not from the size of the list
            // shown.
            numText.setText(info.getCount() + "人报名");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_activities_apply_activity);
        numText = (TextView) findViewById(R.id.group_activities_apply_num);
        ListView listView = (ListView) findViewById(R.id.group_activities_apply_listview);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ApplyActivitiesListActivity.this, OtherProfileActivity.class);
                // This works only because applicants and the rows are filled in the same order in
                // handleMessage.
                intent.putExtra("o_uid", applicants.get(position).getUid());
                startActivity(intent);
            }
        });
        final GroupMediator groupMediator = (GroupMediator) mediatorManager.getMediator("GroupMediator");
        final String uid = userMediator.getUserId();
        final String groupId = getIntent().getStringExtra("group_id");
        final String actId = getIntent().getStringExtra("act_id");
        final String lat = getIntent().getStringExtra("lat");
        final String lng = getIntent().getStringExtra("lng");
        // Closed in handleMessage on both success and failure.
        ProgressDialogHelper.showProgress("", this);
        AppUtils.getFramework().getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    handler.obtainMessage(0, groupMediator.getActivityApplicants(uid, groupId, actId, lat, lng)).sendToTarget();
                } catch (MCException e) {
                    handler.obtainMessage(1, e.getErrorCode(), 0).sendToTarget();
                }
            }
        });
    }

    public void onClickBack(View view) {
        finish();
    }
}
