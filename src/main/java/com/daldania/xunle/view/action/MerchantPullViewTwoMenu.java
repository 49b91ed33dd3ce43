/*
 * Builds a two-column region picker from a JSON string. The left list holds a hot group followed
 * by one entry per district under "region", and the right list shows the entries of the district
 * chosen on the left. Each left click refills the shared childrenItem list from children and
 * refreshes the right adapter. Each right click sends the last chosen district name and the tapped
 * entry to the OnSelectListener. updateShowText and setDefaultSelect let a caller reselect a given
 * pair and scroll both lists to it.
 */
package com.daldania.xunle.view.action;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.daldania.xunle.R;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantPullViewTwoMenu extends LinearLayout implements MerchantPullViewBaseAction {

    private Context mContext;

    private ListView regionListView;  // 分类listview
    private ListView plateListView; // 板块listview
    private MerchantPullListAdapter earaListViewAdapter;
    private MerchantPullListAdapter plateListViewAdapter;
    private OnSelectListener mOnSelectListener;

    /**
     * Left-column titles; index 0 is the hot group and index i + 1 is the district at position i
     * of the region array.
     */
    private ArrayList<String> groups = new ArrayList<String>();
    /**
     * The list handed to the right adapter; it is cleared and refilled in place, then
     * notifyDataSetChanged is called, whenever the left selection changes.
     */
    private LinkedList<String> childrenItem = new LinkedList<String>();
    /**
     * Keyed by the same index as groups, so keys run 0, 1, 2 without gaps and position < size()
     * means the key exists; with two districts the keys are 0 to 2 and the size is 3.
     */
    private SparseArray<LinkedList<String>> children = new SparseArray<LinkedList<String>>();
    private String mCurStr;
    private int tEaraPosition = 0;
    private int tBlockPosition = 0; // 代表的是板块的位置
    private String mContentStr;
    private String firstString = ""; // 分类选中的第一项文本内容
    private String showString = "";

    public interface OnSelectListener {
        public void getValue(String showText, String showText2);
    }

    /**
     * Does nothing unless both arguments are non-null. When no group equals eara, the right list
     * keeps its current entries and the plate search runs over them. A position that finds no
     * match keeps its earlier value when setDefaultSelect scrolls.
     */
    public void updateShowText(String eara, String plate) {
        if (eara != null && plate != null) {
            for (int i = 0; i < groups.size(); i++) {
                if (groups.get(i).equals(eara)) {
                    earaListViewAdapter.setSelectedPosition(i);
                    childrenItem.clear();
                    if (i < children.size()) {
                        childrenItem.addAll(children.get(i));
                    }
                    plateListViewAdapter.notifyDataSetChanged();
                    tEaraPosition = i;
                    break;
                }
            }
            for (int j = 0; j < childrenItem.size(); j++) {
                // Each entry has 不限 removed before it is compared with the trimmed plate, so an
                // entry of just 不限 matches a plate of " ".
                if (childrenItem.get(j).replace("不限", "").equals(plate.trim())) {
                    plateListViewAdapter.setSelectedPosition(j);
                    tBlockPosition = j;
                    break;
                }
            }

            setDefaultSelect();
        }
    }

    public MerchantPullViewTwoMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        // An empty object yields only the hot group with its all-entry and an empty hot list, so
        // the null mCurStr of this constructor is never compared in init.
        this.mContentStr = "{}";
        init(context);
    }

    public MerchantPullViewTwoMenu(Context mContext, String contentStr, String selectEara) {
        super(mContext);
        this.mContext = mContext;
        this.mContentStr = contentStr;
        this.mCurStr = selectEara;
        init(mContext);
    }

    /**
     * 初始化布局
     */
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.merchant_pull_view_region, this, true);

        regionListView = (ListView) findViewById(R.id.listView);
        plateListView = (ListView) findViewById(R.id.listView2);
        this.setBackgroundDrawable(getResources().getDrawable(R.drawable.choosearea_bg_left));
        groups.add(mContext.getString(R.string.merchant_region_hot));
        LinkedList<String> hotItems = new LinkedList<String>();
        ArrayList<String> hotDistrict = getDistrict(mContentStr);
        hotItems.add(mContext.getString(R.string.merchant_region_all));
        for (int i = 0; i < hotDistrict.size(); i++) {
            hotItems.add(hotDistrict.get(i));
        }
        // The hot names follow a fixed all-entry, which shifts each hot name down by one row in
        // the right list.
        children.put(0, hotItems);
        // Parse errors are caught below; groups and children keep what was added before the error,
        // so malformed text leaves only the hot group.
        try {
            JSONObject rootObject = new JSONObject(mContentStr);
            JSONArray districtArray = rootObject.optJSONArray("region");
            if (districtArray != null) {
                for (int i = 0; i < districtArray.length(); i++) {
                    JSONObject districtObject = districtArray.getJSONObject(i);
                    String districtName = districtObject.optString("district_name");
                    groups.add(districtName);

                    LinkedList<String> items = new LinkedList<String>();
                    JSONArray neighborhoodArray = districtObject.optJSONArray("neighborhoods");
                    items.add(mContext.getString(R.string.comm_all) + districtName);
                    for (int j = 0; j < neighborhoodArray.length(); j++) {
                        items.add(neighborhoodArray.getString(j));
                    }
                    children.put(i + 1, items);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        earaListViewAdapter = new MerchantPullListAdapter(context, groups, R.drawable.choose_item_selected,
                R.drawable.merchant_pull_choose_eara_item_selector);
        earaListViewAdapter.setTextSize(17.0F);
        earaListViewAdapter.setSelectedPositionNoNotify(tEaraPosition);
        regionListView.setAdapter(earaListViewAdapter);
        earaListViewAdapter.setOnItemClickListener(new MerchantPullListAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                if (position < children.size()) {
                    childrenItem.clear();
                    childrenItem.addAll(children.get(position));
                    plateListViewAdapter.notifyDataSetChanged();
                }
                // firstString stays empty until a left row is clicked, so a right click made first
                // reports an empty district.
                firstString = groups.get(position);
            }
        });
        if (tEaraPosition < children.size()) {
            childrenItem.addAll(children.get(tEaraPosition));
        }
        plateListViewAdapter = new MerchantPullListAdapter(context, childrenItem, R.drawable.choose_item_right, R.drawable.merchant_pull_choose_plate_item_selector);
        plateListViewAdapter.setTextSize(15.0F);
        plateListViewAdapter.setSelectedPositionNoNotify(tBlockPosition);
        plateListView.setAdapter(plateListViewAdapter);
        plateListViewAdapter.setOnItemClickListener(new MerchantPullListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Unlike the initial text built below, the reported text keeps any 不限 in it.
                showString = childrenItem.get(position);
                if (mOnSelectListener != null) {
                    mOnSelectListener.getValue(firstString, showString);
                }
            }
        });

        // The initial display text is the entry at tBlockPosition, which is 0 at this point, with
        // 不限 stripped.
        if (tBlockPosition < childrenItem.size()) {
            showString = childrenItem.get(tBlockPosition);
        }

        if (showString.contains("不限")) {
            showString = showString.replace("不限", "");
        }

        tEaraPosition = 0;
        tBlockPosition = 0;
        // Looks up mCurStr among the hot names and stores its right-column row. The + 1 skips the
        // all-entry, so hot names [A, B] with mCurStr B give row 2. This changes only scrolling,
        // since the right adapter's marked row was already set from the earlier value.
        for (int i = 0; i < hotDistrict.size(); i++) {
            if (mCurStr.equals(hotDistrict.get(i))) {
                tBlockPosition = i + 1;
                break;
            }
        }
        setDefaultSelect();
    }

    /**
     * Only scrolls both lists to the stored rows.
     */
    public void setDefaultSelect() {
        regionListView.setSelection(tEaraPosition);
        plateListView.setSelection(tBlockPosition);
    }

    /**
     * 获取显示的文本
     *
     * @return showText
     */
    public String getShowText() {
        return showString;
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        mOnSelectListener = onSelectListener;
    }

    @Override
    public void hide() {
    }

    @Override
    public void show() {
    }

    /**
     * Returns the strings under hot_neighborhoods. A missing key gives an empty list, and a
     * JSONException returns what was collected before it, which is empty when the text does not
     * parse.
     */
    private ArrayList<String> getDistrict(String contentStr) {
        ArrayList<String> item = new ArrayList<String>();
        try {
            JSONObject object = new JSONObject(contentStr);
            JSONArray array = object.optJSONArray("hot_neighborhoods");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    item.add(array.getString(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return item;
    }
}
