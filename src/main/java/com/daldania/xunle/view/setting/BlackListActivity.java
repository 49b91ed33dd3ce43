/*
 * Fetches the blocked users on a background executor and lists them, each row with a button that
 * unblocks that person through a second background call. Both workers only post messages. The
 * handler runs on the main thread: it dismisses the progress dialog, updates the shared persons
 * list, refreshes the adapter, and shows the empty label when the list is empty. Errors leave the
 * list unchanged and show a toast with the error code.
 */
package com.daldania.xunle.view.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevex.mobile.android.app.AppUtils;
import com.daldania.xunle.R;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.ProgressDialogHelper;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.mediator.FriendMediator;
import com.daldania.xunle.model.Person;
import com.daldania.xunle.view.AbstractActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The users I have blocked, each with a button that unblocks him.
 */
public class BlackListActivity extends AbstractActivity {
	private static final int MSG_LIST = 1;
	private static final int MSG_REMOVED = 2;
	private static final int MSG_ERROR = 3;

	private FriendMediator friendMediator;
	/**
	 * Owned by the main thread: the adapter reads it, and only the handler changes it.
	 */
	private final List<Person> persons = new ArrayList<Person>();
	private BlackAdapter adapter;
	private TextView emptyView;

	private final Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			ProgressDialogHelper.dismissProgress();
			switch (msg.what) {
			case MSG_LIST:
				persons.clear();
				// The list is replaced as a whole; a null from the mediator has already become an
				// empty list in the worker.
				persons.addAll((List<Person>) msg.obj);
				break;
			case MSG_REMOVED:
				// msg.obj is the same Person object the row was bound to, so remove finds it and
				// drops it.
				persons.remove(msg.obj);
				ToastUtils.showToast("已移出黑名单", BlackListActivity.this);
				break;
			default:
				ToastUtils.showErrorToast(msg.arg1, BlackListActivity.this);
				break;
			}
			// Runs after every message, errors included, so the empty label also appears when the
			// first load fails.
			adapter.notifyDataSetChanged();
			emptyView.setVisibility(persons.isEmpty() ? View.VISIBLE : View.GONE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backlist_activity);
		friendMediator = (FriendMediator) mediatorManager.getMediator("FriendMediator");
		emptyView = (TextView) findViewById(R.id.blacklist_empty);
		adapter = new BlackAdapter();
		((ListView) findViewById(R.id.blacklist_listview)).setAdapter(adapter);
		ProgressDialogHelper.showProgress("", this);
		final String uid = userMediator.getUserId();
		AppUtils.getFramework().getExecutor().submit(new Runnable() {
			@Override
			public void run() {
				try {
					List<Person> list = friendMediator.getBlacklist(uid);
					// A null result is swapped for an empty list here, so the handler never adds a
					// null list.
					handler.obtainMessage(MSG_LIST, list == null ? new ArrayList<Person>() : list).sendToTarget();
				} catch (MCException e) {
					handler.obtainMessage(MSG_ERROR, e.getErrorCode(), 0).sendToTarget();
				}
			}
		});
	}

	private void unblock(final Person person) {
		ProgressDialogHelper.showProgress("", this);
		final String uid = userMediator.getUserId();
		AppUtils.getFramework().getExecutor().submit(new Runnable() {
			@Override
			public void run() {
				try {
					friendMediator.removeBlacklist(uid, person.getUid());
					handler.obtainMessage(MSG_REMOVED, person).sendToTarget();
				} catch (MCException e) {
					handler.obtainMessage(MSG_ERROR, e.getErrorCode(), 0).sendToTarget();
				}
			}
		});
	}

	public void onClickBack(View view) {
		finish();
	}

	private class BlackAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return persons.size();
		}

		@Override
		public Object getItem(int position) {
			return persons.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are always ones built below, so the cast holds; child 0 is the name
			// and child 1 is the button.
			LinearLayout row = (LinearLayout) convertView;
			if (row == null) {
				row = new LinearLayout(BlackListActivity.this);
				row.setPadding(20, 10, 20, 10);
				TextView name = new TextView(BlackListActivity.this);
				row.addView(name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
				Button remove = new Button(BlackListActivity.this);
				remove.setText("移出");
				row.addView(remove);
			}
			final Person person = persons.get(position);
			((TextView) row.getChildAt(0)).setText(person.getNickname());
			// The listener is replaced on each bind, so a recycled button unblocks the person now
			// shown in its row, not the one it first showed.
			row.getChildAt(1).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					unblock(person);
				}
			});
			return row;
		}
	}
}
