/*
 * List adapter for countries grouped by index letter. The constructor builds selector, which maps
 * each index string to the position of the first country whose letter matches it, ignoring case,
 * so the list can jump to a section. getView shows the letter header only on the first row of each
 * run of equal letters, followed by the country's Chinese name with its SMS code in parentheses.
 */
package com.daldania.xunle.view.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldania.xunle.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseCountryAdapter extends BaseAdapter {
	
	private List<Country> mAllList;
	private Context mContext;
	private Map<String,Integer> selector;
	private String[] index;

	public ChooseCountryAdapter(Context mContext,List<Country> list,String[] indexs) {
		this.mContext = mContext;
		this.mAllList = list;
		
		
		selector = new HashMap<String, Integer>();

		setIndex(indexs);

		// Example: indexs {"A","B"} with country letters A, A, B gives {A:0, B:2}. Only the first
		// match is kept, and an index with no matching country gets no entry.
		for (int i = 0; i < indexs.length; i++) {

			for (int j = 0; j < list.size(); j++) {
				if (list.get(j).getLetter().equalsIgnoreCase(indexs[i].toUpperCase())) {
					selector.put(indexs[i], j);
					break;
				}
			}
		}
	}

	@Override
	public int getCount() {
		// A null list and an empty list both report 0 rows.
		return mAllList != null && mAllList.size() != 0 ? mAllList.size() : 0;
	}

	@Override
	public Object getItem(int item) {
		return mAllList != null && mAllList.size() != 0 ? mAllList.get(item) : null;
	}

	@Override
	public long getItemId(int item) {
		return item;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A fresh holder is created on every call, and it is replaced by the tagged one when
		// convertView is reused.
		HoderView holder = new HoderView();
		Country country = mAllList.get(position);
		
		if (convertView == null ) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.country_item, null);
			holder.countryName = (TextView) convertView.findViewById(R.id.text_country_name);
			holder.letterName = (TextView) convertView.findViewById(R.id.letter_name);
			holder.leanView = (TextView) convertView.findViewById(R.id.letter_name);
			convertView.setTag(holder);
		}else {
			holder = (HoderView) convertView.getTag();
		}
		
		String letterName = country.getLetter();
		String leanLetter;
		// Example: letters A, A, B show headers at positions 0 and 2. Position 0 is compared with
		// " ", so the first row shows its header unless its letter is " ".
		if(position-1 >=0){
			leanLetter = mAllList.get(position-1).getLetter();
		}else{
			leanLetter = " ";
		}
		
		// This comparison is case-sensitive, unlike the matching in the constructor.
		if(!leanLetter.equals(letterName)){
			holder.letterName.setVisibility(View.VISIBLE);
			holder.letterName.setText(letterName);
			holder.leanView.setVisibility(View.VISIBLE);
		}else{
			holder.letterName.setVisibility(View.GONE);
			holder.leanView.setVisibility(View.GONE);
		}
		
		// Example: name "X" with SMS code "1" displays as "X(1)".
		holder.countryName.setText(country.getName_cn()+"("+country.getSms_code()+")");
		
		return convertView;
	}
	
	class HoderView{
		TextView letterName;
		TextView countryName;
		TextView leanView;
	}
	
	
	public Map<String,Integer> getSelector() {
		return selector;
	}

	public void setSelector(Map<String,Integer> selector) {
		this.selector = selector;
	}

	public String[] getIndex() {
		return index;
	}

	public void setIndex(String[] index) {
		this.index = index;
	}
}
