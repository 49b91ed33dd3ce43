/*
 * Shows a single-column pick list backed by MerchantPullListAdapter and reports the tapped string
 * to a registered OnSelectListener. The data constructor sets the item list and current value
 * before init runs. init inflates the layout, builds the adapter, installs the click handler and
 * scrolls to the current value. getShowText returns the item most recently reported. The hide and
 * show callbacks do no work here.
 */
package com.daldania.xunle.view.action;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.daldania.xunle.R;

import java.util.List;

public class MerchantPullViewOneMenu extends RelativeLayout implements MerchantPullViewBaseAction {
    private Context mContext;
    private List<String> mDataList;
    private ListView mListView;
    private MerchantPullListAdapter adapter;
    private OnSelectListener mOnSelectListener;
    private String mCurStr;
    private String mDistance;
    /**
     * Returned by getShowText until a click reaches a registered listener.
     */
    private String showText = "item1";

    public MerchantPullViewOneMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The fields must be assigned before init, since init hands mDataList to the adapter and
     * searches it for mCurStr; the attribute-set constructors leave both null.
     */
    public MerchantPullViewOneMenu(Context mContext, List<String> datas, String curDistance) {
        super(mContext);
        this.mContext = mContext;
        this.mDataList = datas;
        this.mCurStr = curDistance;
        init(mContext);
    }

    public MerchantPullViewOneMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public interface OnSelectListener {
        void getValue(String distance, String showText);
    }


    public String getShowText() {
        return showText;
    }



    private void init(Context context) {
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.merchant_pull_view_distance, this, true);
        this.setBackgroundDrawable(getResources().getDrawable(R.drawable.choosearea_bg_mid));
        mListView = (ListView) findViewById(R.id.listView);

        adapter = new MerchantPullListAdapter(mContext, mDataList, R.drawable.choose_item_right,
                R.drawable.merchant_pull_choose_eara_item_selector);
        adapter.setTextSize(17.0F);
        if (mDistance != null) {
            for (int i = 0; i < mDataList.size(); i++) {
                if (mDataList.get(i).equals(mDistance)) {
                    adapter.setSelectedPositionNoNotify(i);
                    showText = mDataList.get(i);
                    break;
                }
            }
        }
        mListView.setAdapter(adapter);

        // showText is updated only while a listener is set, so clicks made before
        // setOnSelectListener leave getShowText unchanged; the tapped string is passed as both
        // arguments of getValue.
        adapter.setOnItemClickListener(new MerchantPullListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (mOnSelectListener != null) {

                    showText = mDataList.get(position);
                    mOnSelectListener.getValue(mDataList.get(position), mDataList.get(position));
                }
            }
        });
        // Scrolls to the first entry equal to mCurStr, otherwise to row 0; with data [a, b, c] and
        // mCurStr b the list opens at row 1. The null test in the loop condition lets this step
        // run when no data list was given.
        int selectPosition = 0;
        for (int i = 0; mDataList != null && i < mDataList.size(); i++) {
            if (mDataList.get(i).equals(mCurStr)) {
                selectPosition = i;
                break;
            }
        }
        mListView.setSelection(selectPosition);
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
}
