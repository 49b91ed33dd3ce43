/*
 * Gift-sending overlay that inflates a layout with a blank backdrop, a grid of flower options and
 * a cancel icon. It reports choices through IFlowerSendPopViewCallback. The grid rows are built
 * from FlowerInfo's static tables. A tap on a cell sends the matching count, while tapping the
 * backdrop or the cancel icon both call onClickBlank. Set the callback before user interaction;
 * every listener checks it for null.
 */
package com.daldania.xunle.view.chatedit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daldania.xunle.R;

import java.util.ArrayList;

/**
 * 玫瑰赠送界面
 */
public class FlowerSendViewDimBg extends LinearLayout{


	// 接口CALLBACK
	public interface IFlowerSendPopViewCallback {		
		void sendFlowers(int count);
		
		void onClickBlank();
		
		
	}
	
	private IFlowerSendPopViewCallback flowerSendCallback;
	
	
	public void setFlowerSendCallback(IFlowerSendPopViewCallback flowerSendCallback) {
		this.flowerSendCallback = flowerSendCallback;
	}
	
	private Context context;
	
	public FlowerSendViewDimBg(Context context) {
		super(context);
		initChatEditViewerw(context);
	}

	public FlowerSendViewDimBg(Context context, AttributeSet attrs) {
		super(context, attrs);
		initChatEditViewerw(context);
	}
	
	private void initChatEditViewerw(Context context){
		this.context = context;
		LayoutInflater lInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		lInflater.inflate(R.layout.chat_flower_send_view_dimbg, this);
		
		initFlowerGridView();
	}
	
	
	// UI
	
	private View blankView;
	
	private GridView flowerGridView;
	
	private ImageView cancle_icon;
	
	private void initFlowerGridView() {

		blankView = findViewById(R.id.blankLayout);
		blankView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (flowerSendCallback != null) { flowerSendCallback.onClickBlank(); }
			}
		});
		
		flowerGridView = (GridView)findViewById(R.id.flowerGridView);
		
		ArrayList<FlowerInfo> dataList = new ArrayList<FlowerInfo>();
		// The loop length comes from the image table, so the count table must be at least as long.
		for (int i = 0; i < FlowerInfo.FlowrImageDrawable.length; i++) {
			// The label is the count followed by fixed text; for the third entry this gives 99
			// followed by that text.
			dataList.add(new FlowerInfo(FlowerInfo.FlowrImageDrawable[i], FlowerInfo.FlowrCountValues[i] + "枚红豆"));
		}
		FlowerGridAdapter adapter = new FlowerGridAdapter(context, dataList);
		
		flowerGridView.setAdapter(adapter);
		flowerGridView.setOnItemClickListener(new GridView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int selectedIndex, long arg3) {
				// selectedIndex is the grid position, and it matches the table index because
				// dataList was built in table order. Tapping the third cell therefore sends 99.
				if (flowerSendCallback != null) { flowerSendCallback.sendFlowers(FlowerInfo.FlowrCountValues[selectedIndex]); }
			}
		});
		
		//取消赠送 按钮
		cancle_icon = (ImageView)findViewById(R.id.cancle_icon);
		// Reports the same onClickBlank as the backdrop, so the receiver cannot tell cancel from
		// an outside tap.
		cancle_icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (flowerSendCallback != null) { flowerSendCallback.onClickBlank(); }
			}
		});
	}
	
	
	public interface IFlowerSendCallback {		
		void sendFlowers(int count);
	}
}
