/*
 * Binds the friends list into a ListView where each row shows up to two people side by side. The
 * constructor converts the incoming FriendsGroupInfo list into TwoPerson rows once, through
 * RelationUtils.getTwoFriendsListByFriendsList. Later changes to that list reach the screen only
 * when a new adapter is built, which FriendsPrenster.bindData does on every bind. getView inflates
 * relation_item_view once per recycled view and caches its children in a PersonViewHolder tag. It
 * then fills the left slot from getFirst and the right slot from getSecond, and hides a slot whose
 * Person is null.
 */
package com.daldania.xunle.view.setting.friends;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldania.xunle.R;
import com.daldania.xunle.model.Person;
import com.daldania.xunle.model.TwoPerson;
import com.daldania.xunle.model.VIPLevel;
import com.daldania.xunle.view.chatedit.ExpressionUtil;
import com.daldania.xunle.view.setting.profile.OtherProfileActivity;

import java.util.List;

public class FriendsAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;

    /**
     * Row data, one TwoPerson per list row; the positions passed to getView, getItem and getItemId
     * index into this list.
     */
    private List<TwoPerson> dataList;

    public FriendsAdapter(Context context, List<FriendsGroupInfo> datas, FavButtonClickListener.FavOpration fopration) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        dataList = RelationUtils.getTwoFriendsListByFriendsList(datas);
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
        // The row position doubles as its id, so ids shift whenever the adapter is rebuilt with a
        // different list.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Reports three view types, one per ViewType constant, so the ListView keeps a separate
        // recycle pool for each.
        return ViewType.values().length;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PersonViewHolder personViewHolder = null;
        // getItemViewType is inherited from BaseAdapter, which returns 0, and ViewType.getValue
        // maps 0 to PERSON.
        ViewType type = ViewType.getValue(getItemViewType(position));
        // A null convertView means no recycled row is available, so the views are inflated and
        // looked up once here; otherwise the holder saved as the tag is reused and no findViewById
        // calls are repeated.
        if (convertView == null) {
            switch (type) {
                case PERSON:
                    personViewHolder = new PersonViewHolder();
                    convertView = inflater.inflate(R.layout.relation_item_view, null);

                    personViewHolder.item = (RelativeLayout)convertView.findViewById(R.id.relation_view_item);
                    personViewHolder.avatarImageView = (ImageView)convertView.findViewById(R.id.relation_avatar);
                    personViewHolder.nicknameTextView = (TextView)convertView.findViewById(R.id.relation_nickname);
                    personViewHolder.ageTextView = (TextView)convertView.findViewById(R.id.relation_age);
                    personViewHolder.dynamicTextView = (TextView)convertView.findViewById(R.id.relation_lastDynamic);

                    personViewHolder.item2 = (RelativeLayout)convertView.findViewById(R.id.relation_view_item2);
                    personViewHolder.avatarImageView2 = (ImageView)convertView.findViewById(R.id.relation_avatar2);
                    personViewHolder.nicknameTextView2 = (TextView)convertView.findViewById(R.id.relation_nickname2);
                    personViewHolder.ageTextView2 = (TextView)convertView.findViewById(R.id.relation_age2);
                    personViewHolder.dynamicTextView2 = (TextView)convertView.findViewById(R.id.relation_lastDynamic2);
                    // Storing the holder as the tag is what lets the else branch below recover it
                    // when the ListView hands this view back for another position.
                    convertView.setTag(personViewHolder);
                    break;
                case GROUP:
                    break;
                case TITLE:
                    break;
            }
        } else {
            switch (type) {
                case PERSON:
                    personViewHolder = (PersonViewHolder) convertView.getTag();
                    break;
                case GROUP:
                    break;
                case TITLE:
                    break;
            }
        }

        Resources resources = context.getResources();
        // Every field is rewritten on each call because a recycled convertView may still show
        // another row's people.
        final TwoPerson twoPerson = dataList.get(position);
        if(twoPerson != null) {
            switch (type) {
            case PERSON:
                final Person person = twoPerson.getFirst();
                if (person != null) {
                    RelationUtils.showRelationAvatar(personViewHolder.avatarImageView, person.getUid(),
                            person.getAvatar());
                    personViewHolder.nicknameTextView.setText(ExpressionUtil.getExpressionString(context,
                            person.getNickName(), false));
                    // Sex 0 gets the setting_girl background; any other value gets setting_boy.
                    if (person.getSex() == 0) {
                        personViewHolder.ageTextView.setBackground(resources.getDrawable(R.drawable.setting_girl));
                    } else {
                        personViewHolder.ageTextView.setBackground(resources.getDrawable(R.drawable.setting_boy));
                    }
                    // Two spaces are appended after the age, so an age of 25 is shown as "25  "
                    // over the badge background.
                    personViewHolder.ageTextView.setText(String.valueOf(person.getAge()) + "  ");
                    personViewHolder.dynamicTextView.setText(ExpressionUtil.getExpressionString(context,
                            person.getLastDynamic(), false));

                    // The listener is reattached on every bind so a recycled row opens the profile
                    // of the person now shown, not the one it was first created for; the uid goes
                    // to OtherProfileActivity under the "o_uid" extra.
                    personViewHolder.item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            Intent it = new Intent();
                            it.setClass(context, OtherProfileActivity.class);
                            it.putExtra("o_uid", person.getUid());
                            context.startActivity(it);
                        }
                    });
                    
                    // Visibility is set in both branches because a recycled row may have had this
                    // slot hidden for an earlier position.
                    personViewHolder.item.setVisibility(View.VISIBLE);
                }else{
                    personViewHolder.item.setVisibility(View.GONE);
                }

                // The right slot is filled like the left one; when getSecond returns null only the
                // right half is hidden and the left half stays as bound above.
                final Person person2 = twoPerson.getSecond();
                if (person2 != null) {
                    RelationUtils.showRelationAvatar(personViewHolder.avatarImageView2, person2.getUid(),
                            person2.getAvatar());
                    personViewHolder.nicknameTextView2.setText(ExpressionUtil.getExpressionString(context,
                            person2.getNickName(), false));
                    // Width cap of 10 ems for the second nickname unless the VIPLevel.VIP case
                    // lowers it; because it is set on every bind, a recycled view never keeps an
                    // earlier row's cap.
                    int maxEms = 10;
                    if(person2.getVipLevel() ==  VIPLevel.VIP){
                      // VIP 用户的昵称限制为较小宽度
                        maxEms = 6;
                    }
                    personViewHolder.nicknameTextView2.setMaxEms(maxEms);
                    if (person2.getSex() == 0) {
                        personViewHolder.ageTextView2.setBackground(resources.getDrawable(R.drawable.setting_girl));
                    } else {
                        personViewHolder.ageTextView2.setBackground(resources.getDrawable(R.drawable.setting_boy));
                    }
                    personViewHolder.ageTextView2.setText(String.valueOf(person2.getAge()) + "  ");
                    personViewHolder.dynamicTextView2.setText(ExpressionUtil.getExpressionString(context,
                            person2.getLastDynamic(), false));

                    personViewHolder.item2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            Intent it = new Intent();
                            it.setClass(context, OtherProfileActivity.class);
                            it.putExtra("o_uid", person2.getUid());
                            context.startActivity(it);
                        }
                    });
                    
                    personViewHolder.item2.setVisibility(View.VISIBLE);
                }else{
                    personViewHolder.item2.setVisibility(View.GONE);
                }
                break;
            case GROUP:

                break;
            case TITLE:

                break;
            }
        }
        return convertView;
    }

    /**
     * Caches the child views of both halves of one row: the unsuffixed fields belong to the left
     * person and the fields ending in 2 to the right person.
     */
    private static class PersonViewHolder {

        RelativeLayout item;
        ImageView avatarImageView;
        TextView nicknameTextView;
        TextView ageTextView;
        TextView dynamicTextView;
        
        
        RelativeLayout item2;
        ImageView avatarImageView2;
        TextView nicknameTextView2;
        TextView ageTextView2;
        TextView dynamicTextView2;
    }

    private static class GroupViewHolder {
        ImageView avatarImageView;
        TextView nicknameTextView;
        ImageButton verifyImageButton;
    }

    private static class TitleViewHolder {
        TextView titleTextView;
    }

    /**
     * Row kinds counted by getViewTypeCount; each constant carries the int that getValue maps back
     * to it.
     */
    enum ViewType {
        PERSON(0), GROUP(1), TITLE(2);

        private int value = 0;

        private ViewType(int value) {
            this.value = value;
        }

        /**
         * Converts a view type int back to a constant: 0, 1 and 2 give PERSON, GROUP and TITLE,
         * and any other number, such as -1 or 3, falls back to PERSON.
         */
        public static ViewType getValue(int value) {
            switch (value) {
                case 0:
                    return ViewType.PERSON;
                case 1:
                    return ViewType.GROUP;
                case 2:
                    return ViewType.TITLE;
                default:
                    return ViewType.PERSON;
            }
        }
    }
}
