/*
 * Row adapter for the invite screen. The constructor sorts the caller's friend list in place by
 * index string and maps each letter in arr to the first row with that index. It also fills a
 * selection map keyed by row position with false. getView draws the avatar, badges, age and
 * gender, plus a letter header wherever the index changes from the row before. Each checkbox
 * change updates the selection map and reports to the activity whether every row is checked.
 */
package com.daldania.xunle.view.groupactivities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldania.xunle.R;
import com.daldania.xunle.model.Person;
import com.daldania.xunle.model.VIPLevel;
import com.daldania.xunle.util.ImageUrlUtil;
import com.daldania.xunle.util.imagecache.ImageLoader;
import com.daldania.xunle.view.chatedit.ExpressionUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 活动邀请好友列表适配器
 **/
public class GroupActivityFriendAdapter extends BaseAdapter {
	private List<Person> items;
	private Context context;
	private ViewHolder holder;
	/**
	 * Keys are row positions 0..size-1. getIsSelected returns this same map, so the activity reads
	 * live selection state.
	 */
	private Map<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
	private ImageLoader asyncImageLoader;
	private String[] index; // 首字母索引
	private Map<String, Integer> selector; // 各首字母索引的位置

	public GroupActivityFriendAdapter(Context context, List<Person> items,
			ListView listView, String[] arr) {
		super();
		this.context = context;
		this.items = items;
		this.selector = new HashMap<String, Integer>();
		// Sorting in place reorders the activity's own dataList, which is why the activity can map
		// a selected position straight to dataList.get(pos).
		Collections.sort(this.items, new Comparator<Person>() {

			@Override
			public int compare(Person lhs, Person rhs) {
				return lhs.getIndex().compareToIgnoreCase(
						rhs.getIndex());
			}
		});
		setIndex(arr);

		// Keeps the first sorted position for each letter. Sorted indexes [#, A, A, B] with arr
		// [#, A, B] give selector {#:0, A:1, B:3}. Keys are the friend's own index string.
		for (int i = 0; i < arr.length; i++) {

			for (int position = 0; position < items.size(); position++) {
				Person user = items.get(position);
				if (user.getIndex().equalsIgnoreCase(
						this.index[i].toLowerCase())
						&& !this.selector.containsKey(user.getIndex())) {
					this.selector.put(user.getIndex(), position);
				}
			}
		}

		// The shared loader is bound to the list view before any rows are drawn.
		asyncImageLoader = ImageLoader.getInstance();
		asyncImageLoader.bind(listView, null);
		initSelect();
	}

	protected void initSelect() {
		for (int i = 0; i < items.size(); i++) {
			getIsSelected().put(i, false);
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		holder = new ViewHolder();
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.group_friend_item, null);
			holder.avatarImageView = (ImageView) convertView
					.findViewById(R.id.group_avatar);
			holder.authImageView = (ImageView) convertView
					.findViewById(R.id.group_auth);
			holder.nicknameTextView = (TextView) convertView
					.findViewById(R.id.person_nickname);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.group_CheckBox);
			holder.vipImageView = (ImageView) convertView
					.findViewById(R.id.person_vip_image);
			holder.personAge =(TextView)convertView
					.findViewById(R.id.person_age);
			holder.personSexImageView =(ImageView)convertView
					.findViewById(R.id.person_gender_img);
			holder.letterName = (TextView) convertView.findViewById(R.id.letter_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A recycled row is reset to the default avatar so the previous friend's image is not
			// shown while the new one loads.
			holder.avatarImageView.setImageResource(R.drawable.avatar_default);
		}
		Person person = items.get(position);
		String url = ImageUrlUtil.getAvatarUrl150(person.getUid(),
				person.getAvatar());
		holder.avatarImageView.setTag(url);
		asyncImageLoader.displayWithPlaceholder(url,
				holder.avatarImageView, R.drawable.avatar_default);
		holder.nicknameTextView.setText(ExpressionUtil.getExpressionString(
				context, person.getNickName(), false));
		holder.authImageView
				.setVisibility(person.getVideoAuth() == 1 ? View.VISIBLE
						: View.GONE);
		holder.vipImageView
				.setVisibility(person.getVipLevel() == VIPLevel.VIP ? View.VISIBLE
						: View.GONE);
		// The listener is replaced before setChecked so a recycled box writes to its new position.
		// setChecked fires it only when the state changes, and then it stores the same stored
		// value.
		holder.checkBox.setOnCheckedChangeListener(new MyOnCheckedChangeListener(
				position));
		if (getIsSelected().get(position) != null)
			holder.checkBox.setChecked(getIsSelected().get(position));
		holder.personSexImageView
				.setImageResource(person.getSex() == 0 ?R.drawable.setting_img_female:R.drawable.setting_img_male);
		holder.personAge.setText(String.valueOf(person.getAge()));
		// The first row is compared with " ", so it shows a header unless its index is itself " ".
		String currentStr = person.getIndex();
		String previewStr = (position - 1) >= 0 ? items.get(position - 1)
						.getIndex() : " ";
		if (!previewStr.equals(currentStr)) {
			holder.letterName.setVisibility(View.VISIBLE);
			holder.letterName.setText(currentStr);
		} else {
			holder.letterName.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Stores the new state, counts checked rows across all positions, and reports true only when
	 * the count equals the row count, then rebinds the rows.
	 */
	private class MyOnCheckedChangeListener implements
			CompoundButton.OnCheckedChangeListener {
		int position;

		public MyOnCheckedChangeListener(int position) {
			this.position = position;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			isSelected.put(position, isChecked);
			int count = 0;
			for (int i = 0; i < items.size(); i++) {

				if (isSelected.get(i) == true) {
					count++;
				}
			}

			boolean checkAll = count == items.size() ? true : false;
			if (onCheckedAllListener != null) {
				onCheckedAllListener.onCheckedAllCallBack(checkAll);
			}
			
			notifyDataSetChanged();
		}

	}

	private class ViewHolder {
		private ImageView avatarImageView,authImageView,vipImageView,personSexImageView;
		private TextView nicknameTextView,personAge,letterName;
		private CheckBox checkBox;

	}

	public Map<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	private OnCheckedAllListener onCheckedAllListener;

	protected interface OnCheckedAllListener {
		public void onCheckedAllCallBack(boolean isCheckedAll);
	}

	public void setOnCheckedAllListener(OnCheckedAllListener listener) {
		this.onCheckedAllListener = listener;
	}

	/**
	 * Overwrites every position and rebinds, so each visible box takes the new state through
	 * getView.
	 */
	protected void checkAll(boolean isCheckedAll) {
		for (int i = 0; i < items.size(); i++) {
			isSelected.put(i, isCheckedAll);
		}
		notifyDataSetChanged();
	}

	public String[] getIndex() {
		return index;
	}

	public void setIndex(String[] index) {
		this.index = index;
	}

	public Map<String, Integer> getSelector() {
		return selector;
	}

	public void setSelector(Map<String, Integer> selector) {
		this.selector = selector;
	}

}
