/*
 * Lets the user choose profile tags from grouped lists, with up to six picked in the UI, and hands
 * the picked names back to the caller when leaving. The picked names arrive in the intent extra,
 * are kept in mylabelList and are shown in their own grid. Tag groups are first loaded on the UI
 * thread in onCreate, then reloaded on a worker thread whose result reaches mHandler. A checkbox
 * change passes from LabelGridAdapter through LabelListAdapter to onCheckCallback, which edits
 * mylabelList and marks matching flags so every grid redraws in step. On back, mylabelList is
 * returned as the activity result.
 */
package com.daldania.xunle.view.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldania.xunle.R;
import com.daldania.xunle.core.DebugLog;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.NamedFlag;
import com.daldania.xunle.model.NamedFlagGroup;
import com.daldania.xunle.model.user.User;
import com.daldania.xunle.view.AbstractActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 类说明：编辑标签，修改生活标签
 */
public class EditProfileTagActivity extends AbstractActivity implements ILabelOnCheckedCallback {
	
	private Context context = this;
	private UserMediator userMediator;
	public static final String KEY_LABEL_LIST = "labelList";
	private ArrayList<NamedFlagGroup> labelList;
	private ArrayList<String> mylabelList;
	
	public static final int REQUEST_EDIT = 11;
	public static final int LABELLIST = 1;
	
	private ListView labelListview;
	private GridView mylabelGridview;
	private LabelListAdapter labelListAdapter;
	private MyLabelGridAdapter mylabelAdapter;
	
	private TextView tipTextview;
	
	/**
	 * Created while the activity is built on the main thread, so messages from GetLabelThread are
	 * handled there; a nonzero arg1 is an error code and skips the what switch.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.arg1 != 0){
				// 错误提示
				ToastUtils.showErrorToast(msg.arg1, context);
			} else {
				// 正确提示
				switch (msg.what) {
				case LABELLIST:
					// 标签列表
					List<NamedFlagGroup> list = (List<NamedFlagGroup>) msg.obj;
					// A null or empty list is ignored by updateLabelListView, so the groups
					// already shown stay in place.
					updateLabelListView(list);
					break;

				default:
					break;
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_profile_tag_layout);
		// Looked up by registered name; every later load and current-user read goes through this
		// mediator.
		userMediator = (UserMediator) mediatorManager.getMediator("UserMediator");
		initView();
		try {
			// initView must run first, because updateLabelListView writes into labelList and
			// notifies adapters that initView creates; on MCException the list just stays empty
			// until the thread's result arrives.
			List<NamedFlagGroup> list = userMediator.loadSections(userMediator.getUserId());
			updateLabelListView(list);
		} catch (MCException e) {
			e.printStackTrace();
		}
		new GetLabelThread().start();
	}
	
	/******************* Activity onBackPressed 回传 标签列表 *************************/		
	@Override
	public void onBackPressed() {
		// 传递 “已选标签” 标签列表
		Intent data = new Intent();
		// Sent whether or not anything changed; the caller reads it back under KEY_LABEL_LIST.
		data.putStringArrayListExtra(KEY_LABEL_LIST, mylabelList);				
		setResult(Activity.RESULT_OK, data);
		DebugLog.logInfo("MMM", mylabelList.size()+"");		
		
		super.onBackPressed();
	}
	
	/**
	 * 刷新标签列表
	 */
	private void updateLabelListView(List<NamedFlagGroup> list){
		if(list != null && list.size() > 0){
			// Refilled in place rather than reassigned, since LabelListAdapter keeps a reference
			// to this same list object.
			labelList.clear();
			for(NamedFlagGroup group: list){
				labelList.add(group);
			}
			// Also rebuilds one grid adapter per group, so the new groups get grids.
			labelListAdapter.notifyDataSetChanged();
			// New groups carry their own flags, so each picked name is marked again; each call
			// notifies the adapter once more.
			for(int i = 0; i < mylabelList.size(); i++){
				updateLabelListChecked(true, mylabelList.get(i));
			}
			updateTipTextview();
		}
	}
	
	/**
	 * 界面返回按钮
	 */
	public void onClickBack(View view) {
		this.onBackPressed();
	}

	// 初始化View 和 标签列表相关
	private void initView(){
		tipTextview = (TextView) this.findViewById(R.id.tip_textview);
		labelListview = (ListView) this.findViewById(R.id.label_listview);
		labelList = new ArrayList<NamedFlagGroup>();
		labelListAdapter = new LabelListAdapter(context, labelList, this);
		labelListview.setAdapter(labelListAdapter);
											
		mylabelGridview = (GridView) this.findViewById(R.id.mylabel_gridview);
		// This same list object is given to MyLabelGridAdapter, so any add or remove here appears
		// in the picked-tags grid after a notify.
		mylabelList = getIntent().getStringArrayListExtra(KEY_LABEL_LIST);
		//空值判断
		if(mylabelList == null){
			mylabelList = new ArrayList<String>();	
		}
		mylabelAdapter = new MyLabelGridAdapter(context, mylabelList);
		mylabelGridview.setAdapter(mylabelAdapter);
		
		for(int i = 0; i < mylabelList.size(); i++){
			updateLabelListChecked(true, mylabelList.get(i));
		}
		// With two picked names the tip reads that four more may be added.
		updateTipTextview();
	}
	
	@Override
	public void onCheckCallback(boolean isChecked, String name) {
		if(isChecked){
			// 添加勾选标签
			if(!mylabelList.contains(name)){
				mylabelList.add(name);
			}
		} else {
			// 移除非勾选标签
			if(mylabelList.contains(name)){
				mylabelList.remove(name);
			}
		}
		mylabelAdapter.notifyDataSetChanged();
		updateTipTextview();
		// Marks every flag with this name in every group, so a name found in two groups is checked
		// in both.
		updateLabelListChecked(isChecked, name);
	}
	/**
	 * 更新提示语
	 */
	private void updateTipTextview(){
		int num = 6 - mylabelList.size(); 
		tipTextview.setText("还可以添加" + num + "个标签");
	}
	/**
	 * 更新标签列表选中状态
	 */
	private void updateLabelListChecked(boolean state, String name){
		// Matches by exact name with equals over all groups, then redraws once at the end.
		for(int i = 0; i < labelList.size(); i++){
			List<NamedFlag> eachlist = labelList.get(i).getItems();
			for(int j = 0; j < eachlist.size(); j++){
				NamedFlag flag = eachlist.get(j);
				String flagname = flag.getName();
				if(flagname.equals(name)){
					flag.setEnabled(state);
				}
			}
		}
		labelListAdapter.notifyDataSetChanged();
	}
	
	class GetLabelThread extends Thread {
		@Override
		public void run() {
			super.run();
			Message msg = mHandler.obtainMessage();
			msg.what = LABELLIST;
			try {
				User user = userMediator.getCurrentUser();
				// Returns without sending a message, so the list loaded in onCreate is all that is
				// shown.
				if(user == null){
					return;
				}
				List<NamedFlagGroup> list = userMediator.loadSectionsByType(user.getUid(), user.getSex());
				msg.arg1 = 0;
				msg.obj = list;
			} catch (MCException e) {
				e.printStackTrace();
				// An error code of 0 would reach the success branch with obj null, which
				// updateLabelListView ignores.
				msg.arg1 = e.getErrorCode();
			}
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * 标签列表数据适配
	 */
	class LabelListAdapter extends BaseAdapter implements ILabelOnCheckedCallback{

		private Context context;
		private LayoutInflater inflater;
		private List<NamedFlagGroup> labelList;
		private ILabelOnCheckedCallback labelOnCheckedCallback;
		/**
		 * One grid adapter per group, kept index-aligned with labelList so getView can pick the
		 * adapter at the same position.
		 */
		private List<LabelGridAdapter> gridAdapterList = new ArrayList<LabelGridAdapter>();
		private ViewHolder holder;
		
		public LabelListAdapter(Context context,
				List<NamedFlagGroup> labelList, ILabelOnCheckedCallback labelOnCheckedCallback) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.labelList = labelList;
			this.labelOnCheckedCallback = labelOnCheckedCallback;
			// In initView labelList is still empty here, so no grid adapters are built until the
			// first notify.
			for(int i = 0; i < labelList.size(); i++){
				LabelGridAdapter adapter = new LabelGridAdapter(context, labelList.get(i).getItems(), this);
				gridAdapterList.add(adapter);
			}
		}
		
		@Override
		public void notifyDataSetChanged() {
			// Must be rebuilt before super.notifyDataSetChanged so the rows redrawn next find an
			// adapter for each position.
			gridAdapterList.clear();
			for(int i = 0; i < labelList.size(); i++){
				LabelGridAdapter adapter = new LabelGridAdapter(context, labelList.get(i).getItems(), this);
				gridAdapterList.add(adapter);
			}
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return labelList.size();
		}

		@Override
		public Object getItem(int position) {
			return labelList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = inflater.inflate(R.layout.label_list_item, null);
				holder = new ViewHolder();
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			NamedFlagGroup group = labelList.get(position);
			// Views are looked up again on every bind, even for a recycled row, so the holder only
			// carries them between these lines.
			holder.titleTextView = (TextView) view.findViewById(R.id.title_textview);
			holder.labelGridView = (GridView) view.findViewById(R.id.label_gridview);
			holder.titleTextView.setText(group.getTitle());
			holder.labelGridView.setAdapter(gridAdapterList.get(position));
			return view;
		}
		
		class ViewHolder{
			TextView titleTextView;
			GridView labelGridView;
		}

		@Override
		public void onCheckCallback(boolean isChecked, String name) {
			// Relays to the activity, which owns the picked-name list.
			if(labelOnCheckedCallback != null){
				labelOnCheckedCallback.onCheckCallback(isChecked, name);
			}
		}
		
	}
	
	/**
	 * 标签列表中的GridView的标签数据适配
	 */
	class LabelGridAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener{

		private Context context;
		private LayoutInflater inflater;
		private List<NamedFlag> labelList;
		private ILabelOnCheckedCallback labelOnCheckedCallback;
		private ViewHolder holder; 
		
		public LabelGridAdapter(Context context, List<NamedFlag> list, ILabelOnCheckedCallback labelOnCheckedCallback) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.labelList = list;
			this.labelOnCheckedCallback = labelOnCheckedCallback;
		}

		@Override
		public int getCount() {
			return labelList.size();
		}

		@Override
		public Object getItem(int position) {
			return labelList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = inflater.inflate(R.layout.label_grid_item, null);
				holder = new ViewHolder();
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			NamedFlag flag = labelList.get(position);
			holder.labelCheckbox = (CheckBox) view.findViewById(R.id.checkbox_label);			
			holder.labelCheckbox.setText(flag.getName());
			// The listener is attached before setChecked, so a recycled checkbox whose state flips
			// here reports the new flag's name to onCheckCallback; setText runs first so that name
			// is correct.
			holder.labelCheckbox.setOnCheckedChangeListener(this);
			holder.labelCheckbox.setChecked(flag.isEnabled());
			//当已选择的标签个数为“6”个时，不可勾选。
			if(6 - mylabelList.size() == 0 && !holder.labelCheckbox.isChecked()){
				holder.labelCheckbox.setEnabled(false);
			} else {
				holder.labelCheckbox.setEnabled(true);
			}						
			return view;
		}

		class ViewHolder {
			CheckBox labelCheckbox;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			//当选中时，添加到自己的标签列表中
			String name = buttonView.getText().toString();
			if(labelOnCheckedCallback != null){
				labelOnCheckedCallback.onCheckCallback(isChecked, name); 
			}
		}	
		
	}
	
	/**
	 * 已选标签数据适配器
	 */
	class MyLabelGridAdapter extends BaseAdapter{

		private Context context;
		private LayoutInflater inflater;
		/**
		 * Same list object as the activity's mylabelList.
		 */
		private List<String> labelList;
		private ViewHolder holder; 
		
		public MyLabelGridAdapter(Context context, List<String> list) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.labelList = list;
		}

		@Override
		public int getCount() {
			return labelList.size();
		}

		@Override
		public Object getItem(int position) {
			return labelList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			if (view == null) {
				view = inflater.inflate(R.layout.label_grid_item_mine, null);
				holder = new ViewHolder();
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			String label = labelList.get(position);
			holder.labelTextview = (TextView) view.findViewById(R.id.label_textview);
			holder.labelTextview.setText(label);
			holder.labelTextview.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String name = "";
					// Removes by the index captured at bind time; the notify right after rebinds
					// every cell, so the captured positions match the list again.
					name = mylabelList.remove(position);//移除标签
					mylabelAdapter.notifyDataSetChanged();
					
					// Unticks the removed name in the group grids, then the tip count goes up by
					// one.
					updateLabelListChecked(false, name); //更新列表
					updateTipTextview();
				}
			});
			return view;
		}
		
		class ViewHolder{
			TextView labelTextview;
		}
		
	}

}
