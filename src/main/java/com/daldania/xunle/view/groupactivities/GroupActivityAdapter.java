/*
 * Binds a list of GroupActivityInfo to rows showing each activity's name, begin date, begin time
 * and location. It reads straight from the list passed to the constructor, so the count and rows
 * follow that list's current contents. Row views are kept in a Holder stored as the view tag and
 * reused when the list hands back a view.
 */
package com.daldania.xunle.view.groupactivities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldania.xunle.R;
import com.daldania.xunle.model.group.GroupActivityInfo;
import com.daldania.xunle.util.DateUtil;

import java.util.List;

public class GroupActivityAdapter extends BaseAdapter {

    private Context context;
    private List<GroupActivityInfo> items;

    public GroupActivityAdapter(Context context, List<GroupActivityInfo> items) {
        this.context = context;
        this.items = items;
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
        // The row id is simply the position, not an id from the data.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new Holder is made on every call but is replaced by the tagged one when a view is
        // reused. Reused rows get their avatar reset to the default image; no image is set
        // otherwise, and alrImageView is bound but not changed here.
        Holder holder = new Holder();
        if (convertView == null) {
            // Inflated with a null parent, so the root's layout parameters from the XML are not
            // applied here.
            convertView = LayoutInflater.from(context).inflate(R.layout.group_activity_list_item, null);
            holder.avatarImageView = (ImageView) convertView.findViewById(R.id.avatarImageView);
            holder.alrImageView = (ImageView) convertView.findViewById(R.id.alr_image);
            holder.nickNameTetxView = (TextView) convertView.findViewById(R.id.nickName_textView);
            holder.dataTextView = (TextView) convertView.findViewById(R.id.data_text);
            holder.timeTextView = (TextView) convertView.findViewById(R.id.time_text);
            holder.locationTextView = (TextView) convertView.findViewById(R.id.location_text);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
            holder.avatarImageView.setImageResource(R.drawable.avatar_default);
        }

        GroupActivityInfo info = items.get(position);
        holder.nickNameTetxView.setText(info.getReplaceName());
        // Date and time are both formatted from the same begin time value.
        holder.dataTextView.setText(DateUtil.formatChineseDate(info.getBeginTime()));
        holder.timeTextView.setText(DateUtil.formatTimeHourMinute(info.getBeginTime()));
        holder.locationTextView.setText(info.getLocation());
        return convertView;
    }

    private class Holder {
        private ImageView avatarImageView, alrImageView;
        private TextView nickNameTetxView, locationTextView, dataTextView, timeTextView;
    }
}
