/*
 * Turns a flat list of second-level menus into rows of up to three and shows each row as one list
 * item with three tappable cells. The constructor groups the list once through getThreeListByList,
 * so getCount, getItem and getView all work on rows, not on single menus. Tapping a filled cell
 * starts ActionPublishActivity with the adapter's one_type, the cell's title parsed as an int and
 * its url as the default title. It then finishes the hosting screen, so the context passed in must
 * be an Activity.
 */
package com.daldania.xunle.view.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldania.xunle.R;
import com.daldania.xunle.model.ActionSecondMenu;
import com.daldania.xunle.model.ThreeActionSecondMenu;

import java.util.ArrayList;
import java.util.List;

public class ActionSecondMenuAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Sent as cat_one_id by every cell, so all cells in this adapter share one first-level
	 * category.
	 */
	private int one_type;
	/**
	 * Holds grouped rows, so its size is about a third of the menu count, rounded up.
	 */
	private ArrayList<ThreeActionSecondMenu> dataList = null;

	public ActionSecondMenuAdapter(Context context,int one_type,List<ActionSecondMenu> dataList){
		this.context = context;
		this.one_type = one_type;
		inflater = LayoutInflater.from(context);
		// Grouping happens only here; the rows are a new list, so later changes to the caller's
		// list do not show up in the adapter.
		this.dataList = getThreeListByList(dataList);
	}
	
	// groups the menus three per row
	public static ArrayList<ThreeActionSecondMenu> getThreeListByList(List<ActionSecondMenu> dataList){
		 // Worked example with 7 menus: i=0..2 fill the first row, which is added at i=2, and
		 // i=3..5 fill the second. At i=6 a third row starts, and because it is also the last
		 // index it is added at once with second and third null, giving 3 rows. An empty list
		 // gives no rows, and a null list throws.
		 ArrayList<ThreeActionSecondMenu> tempdataList = new ArrayList<ThreeActionSecondMenu>();
		 // Carried across loop turns; the second and third branches only work because an i%3==0
		 // turn has already created it.
		 ThreeActionSecondMenu threemenu = null;
		for(int i = 0;i < dataList.size() ; i++){
			ActionSecondMenu menu = null;
			if(i % 3 == 0){//第一个
				threemenu = new ThreeActionSecondMenu();
				menu = dataList.get(i);
				threemenu.setFirst(menu);
				//判断是否是最后一个
				if(i == dataList.size() - 1){
					// A short last row gets explicit nulls so getView hides the unused cells.
					threemenu.setSecond(null);
					threemenu.setThird(null);
					tempdataList.add(threemenu);
				}
			}else if(1 == i % 3){//第二个
				menu = dataList.get(i);
				threemenu.setSecond(menu);
				if(i == dataList.size() - 1){
					threemenu.setThird(null);
					tempdataList.add(threemenu);
				}
			}else{//第三个
				menu = dataList.get(i);
				threemenu.setThird(menu);
				// The third slot always closes a row, so a list whose size is a multiple of three
				// adds its last row here.
				tempdataList.add(threemenu);
			}
		}
		return tempdataList;
	}
	  
	@Override  
    public int getCount() {  
        return dataList.size();  
    }  
  
    @Override  
    public Object getItem(int position) {  
        return dataList.get(position);  
    }   
  
    @Override  
    public long getItemId(int position) {  
        return position;  
    }  
      
    @Override  
    public View getView(int position, View convertView, ViewGroup parent) {  
    	ViewHolder holder;  
          
        // A fresh row is inflated and its nine views looked up only once; recycled rows reuse the
        // holder kept in the view's tag.
        if(convertView == null){  
              
            holder = new ViewHolder();    
            convertView = inflater.inflate(R.layout.action_second_menu_item_view, null);  
			                    
            holder.item1 = (RelativeLayout) convertView.findViewById(R.id.action_sercond_menu_item1);  
            holder.img1 = (ImageView)convertView.findViewById(R.id.action_sercond_menu_image1);  
            holder.txt1 = (TextView) convertView.findViewById(R.id.action_sercond_menu_text1);  
            
            holder.item2 = (RelativeLayout) convertView.findViewById(R.id.action_sercond_menu_item2);  
            holder.img2 = (ImageView)convertView.findViewById(R.id.action_sercond_menu_image2);  
            holder.txt2 = (TextView) convertView.findViewById(R.id.action_sercond_menu_text2);  
            
            holder.item3 = (RelativeLayout) convertView.findViewById(R.id.action_sercond_menu_item3);  
            holder.img3 = (ImageView)convertView.findViewById(R.id.action_sercond_menu_image3);  
            holder.txt3 = (TextView) convertView.findViewById(R.id.action_sercond_menu_text3);  
            convertView.setTag(holder);  
        }else{  
            holder = (ViewHolder)convertView.getTag();  
        }  
          
        // Rows are recycled, so each cell's text, listener and visibility must be set again for
        // every position, or an old row's values would remain.
        final ThreeActionSecondMenu threemenu = dataList.get(position);  
        if (null != threemenu) {
			//第一个     
			final ActionSecondMenu firstMenu = threemenu.getFirst();
			if (null != firstMenu) {
				// The cell text comes from the menu's getIcon value, not from its title.
				holder.txt1.setText(firstMenu.getIcon());
				holder.item1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent in = new Intent();
						in.setClass(context, ActionPublishActivity.class);
						in.putExtra("cat_one_id", one_type);
						
						// getTitle must hold a decimal integer, or parseInt throws
						// NumberFormatException inside the click.
						in.putExtra("cat_two_id", Integer.parseInt(firstMenu.getTitle()));
						in.putExtra("default_title",firstMenu.getUrl());
						context.startActivity(in);
						((Activity)context).finish();
						
					}
				});
				holder.item1.setVisibility(View.VISIBLE);
			}else{
				// INVISIBLE rather than GONE keeps the empty cell's space, so the filled cells
				// stay in their columns.
				holder.item1.setVisibility(View.INVISIBLE);
			}
			//第二个
			final ActionSecondMenu secondMenu = threemenu.getSecond();
			if (null != secondMenu) {
				holder.txt2.setText(secondMenu.getIcon());
				holder.item2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent in = new Intent();
						in.setClass(context, ActionPublishActivity.class);
						in.putExtra("cat_one_id", one_type);
						
						in.putExtra("cat_two_id", Integer.parseInt(secondMenu.getTitle()));
						in.putExtra("default_title",secondMenu.getUrl());
						context.startActivity(in);
						((Activity)context).finish();
						
					}
				});
				
				holder.item2.setVisibility(View.VISIBLE);
			}else{
				holder.item2.setVisibility(View.INVISIBLE);
			}
			//第三个
			final ActionSecondMenu thirdMenu = threemenu.getThird();
			// The third cell repeats the first cell's steps for the row's third menu.
			if (null != thirdMenu) {
				holder.txt3.setText(thirdMenu.getIcon());
				holder.item3.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent in = new Intent();
						in.setClass(context.getApplicationContext(), ActionPublishActivity.class);
						in.putExtra("cat_one_id", one_type);
						
						in.putExtra("cat_two_id", Integer.parseInt(thirdMenu.getTitle()));
						in.putExtra("default_title",thirdMenu.getUrl());
						context.startActivity(in);
						((Activity)context).finish();
						
					}
				});
				holder.item3.setVisibility(View.VISIBLE);
			}else{
				holder.item3.setVisibility(View.INVISIBLE);
			}
        }
        return convertView;  
    }  
  
    private static class ViewHolder{  
    	RelativeLayout item1;
        ImageView img1;  
        TextView    txt1;  
        
        RelativeLayout item2;
        ImageView img2;  
        TextView    txt2; 
        
        RelativeLayout item3;
        ImageView img3;  
        TextView    txt3; 
    }  
}
