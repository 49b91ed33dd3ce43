/*
 * Shows a strip of label views and turns touches on it into item selections for an
 * IndexSelectListener. showIndexLayout fills the strip and registers the layout as its own touch
 * listener. onTouch treats the strip as 27 equal slots of the indexs alphabet with the items
 * centred, maps the touch height to an item position, and reports the hit, the press and the
 * release.
 */
package com.daldania.xunle.view.setting.friends;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldania.xunle.R;

public class IndexLinearLayout extends LinearLayout implements
		View.OnTouchListener {
	
	private Context mContext;
	//index 是显示下标的数组  items 是现在有分组的数组
	private String[] indexs = new String[] {"#","A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
			"W", "X", "Y", "Z" };
	private String[] items;
	
	private IndexSelectListener indexSelectListener = null;
	
	public IndexLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}
	public IndexLinearLayout(Context context) {
		super(context);
		this.mContext = context;
	}
	/**
	 * A null or empty array or a null listener returns at once and keeps the earlier labels.
	 */
	public void showIndexLayout(String[] items,IndexSelectListener indexSelectListener) {
		if (items == null||items.length==0||indexSelectListener==null) {
			return ;
		}
		this.items = items;
		this.indexSelectListener = indexSelectListener;
		//加载布局view
		removeAllViews();
		for(String item:items) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
	                LinearLayout.LayoutParams.WRAP_CONTENT);
			TextView txItem = new TextView(mContext);
			txItem.setLayoutParams(params);
			txItem.setTextColor(Color.parseColor("#606060"));
			txItem.setTextSize(13.0f);
			txItem.setPadding(10, 0, 10, 0);
			txItem.setText(item);
			addView(txItem);
			setOnTouchListener(this);
			
		}
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		// The row height is the view height split into 27 slots. The offset (27 - n) / 2 is
		// removed, plus one more slot when n is even. Example: a height of 540 gives 20px rows.
		// With 5 items, a touch at y=250 hits slot 12, and 12 - 11 gives items[1]. With 4 items it
		// is 12 - 1 - 11, which gives items[0].
		int indexLength = indexs.length;
		int itemLength = items.length;
		//每一个view的高度
		int itemHeight = getHeight()/indexLength;
		//点击的高度
		int clickLine = (int) (event.getY()/itemHeight);
		//如果字符数是奇数
		if (itemLength%2==1) {
			clickLine = clickLine-(indexLength-itemLength)/2;
		}else {
			clickLine = clickLine-1;
			clickLine = clickLine-(indexLength-itemLength)/2;
		}
		if (clickLine>-1&&clickLine<itemLength) {
			indexSelectListener.selected(clickLine, items[clickLine]);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			v.setBackgroundResource(R.drawable.img_lead_letter);
			break;
		case MotionEvent.ACTION_MOVE://手指移动的操作在上面已经写了
			break;
		case MotionEvent.ACTION_UP:
			//松开的时候 把背景颜色 设置为透明
			v.setBackgroundColor(Color.parseColor("#00ffffff"));
			indexSelectListener.selectEnd();
			break;
		}
		// Returning true keeps the move and up events coming after the down.
		return true;
	}
	/**
	 * 选中接口
	 *
	 */
	public interface IndexSelectListener {
		public void selected(int position, String indexString);

		public void selectEnd();
	}
}
