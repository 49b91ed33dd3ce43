/*
 * Shows a fixed list of bean packages for purchase and starts a payment when a row is tapped.
 * onCreate builds the package list from the parallel static arrays in getData and binds it through
 * FlowerAdapter. Each resume submits GetUserInfoTask, which refreshes the user profile on a pool
 * thread and posts to mHanlder. mHanlder then runs bindData again on the main thread to update the
 * remaining count and set a fresh adapter. A row tap builds a Gift order and hands it to a
 * PaymentManager that is created on first use and shared by all rows.
 */
package com.daldania.xunle.view.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.daldania.xunle.MainApplication;
import com.daldania.xunle.R;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.mediator.FlowerTaskMediator;
import com.daldania.xunle.mediator.MapLocMediator;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.location.LocationInfo;
import com.daldania.xunle.model.payment.Gift;
import com.daldania.xunle.model.payment.Stats;
import com.daldania.xunle.model.user.User;
import com.daldania.xunle.payment.PaymentManager;
import com.daldania.xunle.view.AbstractActivity;
import com.daldania.xunle.view.umeng.ConversationActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BuyFlowersActivity extends AbstractActivity {

	public static final String TAG = "BuyFlowersActivity";
	private Context context = this;
	private TextView leftnum_textview,contactUs;
	private ListView listview;
	private FlowerAdapter adapter;
	private List<Stats> flowerList;
	private UserMediator userMediator;
	private static final int MSG_GETDATA_SUCCESS = 1;
	private static final int MSG_GETDATA_ERROR = -1;
	private PaymentManager payManager;
	private FlowerTaskMediator transactionMediator;
	/**
	 * Fee fraction. getOrder turns it into the order rate as (int)(0.3f*100) = 30.
	 */
	private static float FLOWER_FEE = 0.3f;
	/**
	 * getData reads these tables by the same index, bounded by flowerNum.length, so the others
	 * must be at least as long; for example, entry 1 is 165 beans, 15 of them bonus.
	 */
	private static final int[] flowerNum = {30,165,552,1139,1750,4188};
	private static final int[] flowerSrcNum = {30,150,490,990,1490,3490};
	private static final int[] flowerAddNum = {0,15,62,149,260,698};
	/**
	 * Price of each package, stored in Stats.ratio. getOrder multiplies it by 100 for the order
	 * score.
	 */
	private static final int[] rechargeMoney = {6,30,98,198,298,698};
	private MapLocMediator mMapLocMediator;

	private String [] infos = { "每充值10元\n赠送1个月VIP","可查看\n视频认证","获取VIP\n有专属标识",};
	private int drawables [] = {R.drawable.vip_recharge_icon,R.drawable.vip_checkvideo_icon,R.drawable.vip_mark_icon};
	
	/**
	 * Built as a field while the activity is created on the main thread, so handleMessage runs
	 * there and may touch views even though GetUserInfoTask posts from a pool thread.
	 */
	private Handler mHanlder = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_GETDATA_ERROR:
				// arg1 carries the MCException error code set by GetUserInfoTask.
				ToastUtils.showErrorToast(msg.arg1, context);
				break;
			case MSG_GETDATA_SUCCESS:
				bindData();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_gift_activity);
		initMediater();
		// initView must run before bindData, which writes to leftnum_textview and listview, and
		// getData must run before it too, because bindData hands flowerList to the adapter.
		initView();
		getData();
		// The first bind uses whatever current user the mediator already holds; the refreshed
		// profile arrives later through mHanlder.
		bindData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning to this screen refreshes the profile and rebinds on
		// success.
		MainApplication.getThreadPool().submit(new GetUserInfoTask()); // 获取个人信息
	}

	private void initMediater() {
		userMediator = (UserMediator) this.mediatorManager.getMediator("UserMediator");
		transactionMediator = (FlowerTaskMediator) this.mediatorManager.getMediator("TransactionMediator");
		mMapLocMediator = (MapLocMediator) MediatorManager.getInstance().getMediator("MapLocMediator");
	}

	/**
	 * Stats is used here as a plain holder: level holds the icon resource, score and count both
	 * hold the bean total, rank holds the bonus beans and ratio holds the price. FlowerAdapter
	 * reads them back with the same meanings.
	 */
	private void getData(){
		flowerList = new ArrayList<Stats>();
		for (int i = 0; i < flowerNum.length; i++) {
			Stats stats = new Stats();
			stats.setLevel(R.drawable.setting_buy_beans_icon);
			stats.setScore(flowerNum[i]);
			stats.setCount(flowerNum[i]);
			stats.setRank(flowerAddNum[i]);
			stats.setRatio(rechargeMoney[i]);
			flowerList.add(stats);
		}
	}

	/**
	 * Called once from onCreate and again after each successful profile refresh. Each call looks
	 * up contactUs again, resets its listener and sets a new FlowerAdapter. With no current user,
	 * the label keeps its previous text.
	 */
	private void bindData(){
		User user = userMediator.getCurrentUser();
		if(user!=null){
			// The remaining-bean number is taken from getOnlineTime.
			String text = "红豆剩余:"+user.getOnlineTime()+"枚";
			leftnum_textview.setText(text);
		}

		contactUs = (TextView) findViewById(R.id.contact_us);

		contactUs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ConversationActivity.class);
				startActivity(intent);
			}
		});

		// 生成动态数组，加入数据
		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < infos.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", drawables[i]);// 添加图像资源的ID
			map.put("ItemText", infos[i]);// 按序号做ItemText
			lstImageItem.add(map);
		}
		// 生成适配器的ImageItem <====> 动态数组的元素，两者一一对应
		SimpleAdapter saImageItems = new SimpleAdapter(this,
				lstImageItem,// 数据来源
				R.layout.panel_gridview_vip_info,
				new String[] { "ItemImage", "ItemText" },// 动态数组与ImageItem对应的子项
				new int[] { R.id.image, R.id.text });// ImageItem的XML文件里面的一个

		adapter = new FlowerAdapter(context,flowerList);
		listview.setAdapter(adapter);

	}

	private void initView(){
		leftnum_textview = (TextView) findViewById(R.id.text_flower_number);
		listview = (ListView) findViewById(R.id.listview);
	}

	public void onClickBack(View paramView) {
		finish();
	}

	/**
	 * Adapter over the list from getData. It keeps the list reference it was given, and each
	 * getView call builds the order for its row.
	 */
	class FlowerAdapter extends BaseAdapter {
		private Context context;
		private List<Stats> flowerList;
		private LayoutInflater inflater;

		public FlowerAdapter(Context context,List<Stats> flowerList){
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.flowerList = flowerList;
		}
		@Override
		public int getCount() {
			return flowerList.size();
		}

		@Override
		public Object getItem(int position) {
			return flowerList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled. A view is inflated and its children cached in a ViewHolder only
			// when convertView is null; otherwise the cached holder is reused, so every field
			// below must be set on each call.
			if(convertView==null){
				convertView = inflater.inflate(R.layout.buy_gift_item, null);
				holder = new ViewHolder();
				holder.iconFlowerView = (ImageView) convertView.findViewById(R.id.img_flower);
				holder.beansnumView = (TextView) convertView.findViewById(R.id.text_beans_number);
				holder.addnumView = (TextView) convertView.findViewById(R.id.text_beans_add_number);
				holder.presentView = (TextView) convertView.findViewById(R.id.text_present);
				holder.buyView = (Button) convertView.findViewById(R.id.button_buy);
				holder.parentLayout = (RelativeLayout) convertView.findViewById(R.id.layout_parent);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}

			final Stats stats = flowerList.get(position);
			holder.iconFlowerView.setImageResource(stats.getLevel());
			holder.beansnumView.setText(String.valueOf(stats.getCount())+context.getString(R.string.exchange_flower_unit));
			// A rank of 0 means no bonus. The text is cleared explicitly because a recycled row
			// may still show the previous row's bonus.
			if(stats.getRank()==0){
				holder.addnumView.setText("");
			}else{
				holder.addnumView.setText("(内含赠送" + stats.getRank() + context.getString(R.string.exchange_flower_unit) + ")");
			}
			String money= "";
			// Prices above 1 show without decimals, so 30f gives "30"; other prices show as float
			// text, so 0.5f gives "0.5". Every price in rechargeMoney takes the first branch.
			if(stats.getRatio()>1){
				money = String.valueOf(Float.valueOf(stats.getRatio()).intValue());
			}else{
				money = String.valueOf(stats.getRatio());
			}
			holder.buyView.setText("¥ " + money);

			// The order is built when the row is bound, not when it is tapped, using the current
			// user's uid at that moment. For the 165-bean row it has count 165 and score 3000.
			final Gift order = getOrder(userMediator.getCurrentUser().getUid(), stats.getScore(), stats.getRatio());

			holder.parentLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Created on the first tap and reused for every later tap in any row.
					if(payManager==null)
						payManager = new PaymentManager(context, transactionMediator, userMediator);
					payManager.pay(order);
				}
			});

			return convertView;
		}

		class ViewHolder {
			ImageView iconFlowerView;
			TextView beansnumView;
			TextView addnumView;
			TextView presentView;
			Button buyView;
			RelativeLayout parentLayout;
		}

		/**
		 * Fills a Gift: count is the bean total, index is always 1, rate is FLOWER_FEE as a
		 * percentage (30), and score is the price times 100, so 6 gives 600.
		 */
		private Gift getOrder(String uid, int i, float cost) {
			Gift order = new Gift();
			order.setUserId(uid);
			order.setCount(i);
			order.setIndex(1);
			order.setRate((int)(FLOWER_FEE*100));
			order.setScore(cost * 100);
			return order;
		}
	}
	
	/**
	 * Although it subclasses Thread, it is submitted to the application thread pool, which calls
	 * run on a pool thread.
	 */
	private class GetUserInfoTask extends Thread{

		@Override
		public void run() {
			super.run();
			try
			{
				// Without a known location, the profile is refreshed with 0, 0.
				double latitude = 0D;
				double longitude = 0D;
				LocationInfo locationInfo = mMapLocMediator.getLocation();
				if(locationInfo != null)
				{
					latitude = locationInfo.getLatitude();
					longitude = locationInfo.getLongitude();
				}
				userMediator.refreshProfile(latitude,longitude);
				mHanlder.sendMessage(mHanlder.obtainMessage(MSG_GETDATA_SUCCESS, 0));
			}catch(MCException e){
				e.printStackTrace();
				// The error code goes in arg1, where the handler reads it for the toast.
				mHanlder.sendMessage(mHanlder.obtainMessage(MSG_GETDATA_ERROR, e.getErrorCode(), 0));
			}
		}
		
	}

}
