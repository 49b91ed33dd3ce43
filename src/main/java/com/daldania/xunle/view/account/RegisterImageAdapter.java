/*
 * Grid adapter for the registration photo slots that turns each path string into an image. A path
 * containing "camera_default" shows the add button, exactly "default" shows a grey placeholder,
 * and any other path loads its thumbnail through ImageLoader with the grey image as fallback. Both
 * constructors read display metrics through the context, which must be an Activity because of the
 * cast. Only the second constructor sets type.
 */
package com.daldania.xunle.view.account;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.daldania.xunle.R;
import com.daldania.xunle.core.DebugLog;
import com.daldania.xunle.util.ImageUrlUtil;
import com.daldania.xunle.util.imagecache.ImageLoader;

import java.util.ArrayList;

public class RegisterImageAdapter extends BaseAdapter {
	
	private Context mContext;
	private ArrayList<String> dataList;
	private DisplayMetrics dm;
	private int type;
	private static final String TAG = "RegisterImageAdapter";

	public RegisterImageAdapter(Context context, ArrayList<String> arrayList){
		mContext = context;
		dataList = arrayList;
		dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
	}
	
	public RegisterImageAdapter(Context context, ArrayList<String> arrayList, int type){
		mContext = context;
		dataList = arrayList;
		dm = new DisplayMetrics();
		this.type = type;
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
	}
	
	@Override
	public int getCount() {
		// The count is the list size, so the camera_default fallback in getView is reached only
		// for positions past the end.
		return dataList.size();
	}

	@Override
	public String getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder  holder;
		// Rows are recycled: a new row is inflated only when none is passed in, and its ImageView
		// is cached in a ViewHolder tag.
		if (convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.register_gridview_item, null);
			holder.imageView = (ImageView)convertView.findViewById(R.id.register_imageview);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		String path;
		if (dataList != null && position < dataList.size()) {
			path = dataList.get(position);
		} else{
			path = "camera_default";
		}
		DebugLog.logInfo(TAG, "path:" + path+"::"+"position" +position);
		// A recycled row may still carry the grey background from a loaded thumbnail, so it is
		// cleared before each branch sets its own image.
		holder.imageView.setBackgroundDrawable(null);

		// contains matches the marker anywhere in the path, while the next test needs an exact
		// match of "default".
		if (path.contains("camera_default")){
			holder.imageView.setImageResource(R.drawable.register_item_add);
		}else if (path.contentEquals("default")){
			// 如果是默认则显示对应灰色
			holder.imageView.setImageResource(R.drawable.register_item_bg);
		}else {
			holder.imageView.setBackgroundResource(R.drawable.register_item_bg);
			ImageLoader.getInstance().displayWithResource(ImageUrlUtil.toThumbName(path),
					holder.imageView, R.drawable.register_item_bg);
		}

		return convertView ;
	}
	
	public int dipToPx(int dip){
		// Rounds to the nearest pixel: 11 dip at density 1.5 gives 16.5, plus 0.5 is 17.0,
		// truncated to 17.
		return (int)(dip*dm.density+0.5f);
	}
	
	class ViewHolder{
		ImageView imageView;
	}

}
