/*
 * Renders NearbyPeaple entries as rows showing nickname, age, a gender icon, city and an avatar
 * loaded asynchronously. The shared ImageLoader is bound to the list view in setAsynLoadMode,
 * which runs at construction and again from the activity's onResume. The items list is kept by
 * reference, so the activity can append to it and call notifyDataSetChanged.
 */
package com.daldania.xunle.view.action;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldania.xunle.R;
import com.daldania.xunle.model.nearby.NearbyPeaple;
import com.daldania.xunle.util.ImageUrlUtil;
import com.daldania.xunle.util.imagecache.ImageLoader;
import com.daldania.xunle.view.chatedit.ExpressionUtil;

import java.util.List;

public class MerchantFansListAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private List<NearbyPeaple> items = null;
	private Context context;
	private ImageLoader asyncImageLoader;
	/**
	 * Static and reassigned at the start of every getView, so it refers to the current row only
	 * during that call.
	 */
	static NearbyPeapleHolder holder;
	private ListView listView;

	public MerchantFansListAdapter(Context context, List<NearbyPeaple> items, ListView listView) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.items = items;
		this.listView = listView;
		asyncImageLoader = ImageLoader.getInstance();
		this.setAsynLoadMode();
	}

	/**
	 * Binds the loader to this list and redraws, so visible rows request their avatars again.
	 */
	public void setAsynLoadMode() {
		if (asyncImageLoader != null) {
			asyncImageLoader.bind(listView, null);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int arg0) {
		return this.items.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override  
    public View getView(final int position, View convertView, ViewGroup parent) {
        if(convertView == null){
        	convertView = inflater.inflate(R.layout.merchant_fans_list_item, null);
            holder = new NearbyPeapleHolder();
            holder.avatarImageView = (ImageView)convertView.findViewById(R.id.avatarImageView);
			holder.nickNameTextView = (TextView) convertView.findViewById(R.id.nickName_tv);
			holder.ageTextView = (TextView) convertView.findViewById(R.id.ageTextView);
			holder.genderImageView = (ImageView) convertView.findViewById(R.id.genderImageView);
			holder.distanceTextView = (TextView) convertView.findViewById(R.id.distanceTextView);
            convertView.setTag(holder);
        }else{
        	holder = (NearbyPeapleHolder)convertView.getTag();
        	// A recycled row first falls back to the default avatar, so the previous person's
        	// picture does not show while the new one loads.
        	holder.avatarImageView.setImageResource(R.drawable.avatar_default);
        }
        NearbyPeaple peaple = this.items.get(position);  
        if (null != peaple) {
        	holder.nickNameTextView.setText(ExpressionUtil.getExpressionString(context,
					peaple.getNickName(), false));
        	holder.ageTextView.setText(String.valueOf(peaple.getAge()));
        	// Only the value 1 shows the male icon; every other value, including 0, shows the
        	// female icon.
        	if(peaple.getSex() == 1){
        		holder.genderImageView.setImageResource(R.drawable.setting_img_male);
        	}else{
        		holder.genderImageView.setImageResource(R.drawable.setting_img_female);
        	}
        	// The view named for distance shows the person's city.
        	holder.distanceTextView.setText(peaple.getCity());
        	final String url = ImageUrlUtil.getAvatarUrl150(peaple.getUid(),
        			peaple.getAvatar());
			// The tag records which url this image view was last asked to show.
			holder.avatarImageView.setTag(url);
			asyncImageLoader.displayWithPlaceholder(url,
					holder.avatarImageView,
					R.drawable.avatar_default);
        }      
        return convertView;  
    }  

	class NearbyPeapleHolder {
		TextView nickNameTextView;
		TextView ageTextView;
		TextView distanceTextView;
		ImageView genderImageView;
		ImageView avatarImageView;
	}
}
