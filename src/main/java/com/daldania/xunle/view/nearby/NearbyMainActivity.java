/*
 * Hosts three child activities (action, person and ring lists) inside one ActivityGroup, turning
 * each child's decor view into a page of a ViewPager under a three-tab title bar. Tab clicks and
 * page swipes both end in actionCheck, personCheck or ringCheck, which repaint the bar, and the
 * filter label is shown only on the first two tabs. The filter label opens a popup for the current
 * tab, and its answer comes back through filterCallback. When a value changed, filterCallback
 * hands the new values to the setting mediator and sends an ordered broadcast that the matching
 * child can listen for. Each tab's tracker starts from saved settings and is replaced by whatever
 * the popup returns.
 */
package com.daldania.xunle.view.nearby;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldania.xunle.R;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.mediator.SettingMediator;
import com.daldania.xunle.model.PartialChangeTracker;
import com.daldania.xunle.model.prefs.PrefKeys;
import com.daldania.xunle.view.filter.ActionFilterView;
import com.daldania.xunle.view.filter.BaseFilterView;
import com.daldania.xunle.view.filter.PersonFilterView;

import java.util.ArrayList;

/**
 * 附近主页面
 */
public class NearbyMainActivity extends ActivityGroup implements BaseFilterView.PopuWindowCallBack<PartialChangeTracker> {
    /**
     * 主动发现状态
     */
    private PartialChangeTracker actionGenderStatus;
    /**
     * 附近人状态
     */
    private PartialChangeTracker personGenderStatus;
    /**
     * Pages are indexed 0 action, 1 person, 2 ring; every tab-dependent branch below compares
     * getCurrentItem against those numbers.
     */
    private ViewPager viewPager;
    /**
     * 顶部标题栏-主动发现
     */
    private ImageView actionBg;
    /**
     * 顶部标题栏-附近人
     */
    private ImageView personBg;
    /**
     * 顶部标题栏-附近铃声
     */
    private ImageView ringBg;
    /**
     * 顶部标题栏-主动发现
     */
    private TextView actionText;
    /**
     * 顶部标题栏-附近人
     */
    private TextView personText;
    /**
     * 顶部标题栏-附近铃声
     */
    private TextView ringText;
    /**
     * 顶部标题-筛选
     */
    private TextView filterText;
    /**
     * 标题栏Layout
     */
    private RelativeLayout titleLayout;
    /**
     * 主动发现筛选pop
     */
    private ActionFilterView actionFilterPopupView;
    /**
     * 附近人筛选pop
     */
    private PersonFilterView personFilterPopupView;
    /**
     * Looked up once in initValue; settingMediator comes from it and must be set before the status
     * trackers are read.
     */
    protected MediatorManager<?> mediatorManager;
    private SettingMediator settingMediator;
    private boolean isFilterChange = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView below, since Android rejects window features once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = getLayoutInflater();
        // Each child is started under its own id ("one", "two", "three") and only its window's
        // decor view is kept; the order they are added to pageViews fixes each child's page index.
        View view1 = getLocalActivityManager().startActivity("one",new Intent(this, NearbyActionActivity.class)).getDecorView();
        View view2 = getLocalActivityManager().startActivity("two",new Intent(this, NearbyPersonActivity.class)).getDecorView();
        View view3 = getLocalActivityManager().startActivity("three",new Intent(this, NearbyRingActivity.class)).getDecorView();
        pageViews = new ArrayList<View>();
        pageViews.add(view1);
        pageViews.add(view2);
        pageViews.add(view3);
        imageViews = new ImageView[pageViews.size()];
        // Inflated with no parent so it can become the activity's root; viewPager has to be found
        // here before initView gives it an adapter.
        main = (ViewGroup) inflater.inflate(R.layout.activity_find_main, null);
        viewPager = (ViewPager) main.findViewById(R.id.guidePages);
        setContentView(main);
        // initView needs pageViews filled first, because the adapter's page count is
        // pageViews.size().
        initView();
        initValue();
    }
    
    private void initView() {
        viewPager.setAdapter(new GuidePageAdapter());
        // Swipes reach onPageSelected in this listener, which keeps the title bar in step with the
        // page.
        viewPager.setOnPageChangeListener(new GuidePageChangeListener());
        // titleLayout later serves as the popup anchor, and its height is used as the popup's
        // vertical offset.
        titleLayout = (RelativeLayout) findViewById(R.id.findmain_titleLayout);
        actionBg = (ImageView) main.findViewById(R.id.find_main_action_bg);
        personBg = (ImageView) main.findViewById(R.id.find_main_person_bg);
        ringBg = (ImageView) main.findViewById(R.id.find_main_ring_bg);
        actionText = (TextView) main.findViewById(R.id.find_main_action_text);
        personText = (TextView) main.findViewById(R.id.find_main_person_text);
        ringText = (TextView) main.findViewById(R.id.find_main_ring_text);
        filterText = (TextView) main.findViewById(R.id.find_main_filter_text);
    }
    
    private void initValue() {
        mediatorManager = MediatorManager.getInstance();
        settingMediator = (SettingMediator) mediatorManager.getMediator("SettingMediator");
        // Each tab gets its own tracker, filled from settings before its popup view is constructed
        // with it.
        actionGenderStatus = new PartialChangeTracker();
        initActionGenderStatus();
        actionFilterPopupView = new ActionFilterView(this, this.actionGenderStatus);
        personGenderStatus = new PartialChangeTracker();
        initPersonGenderStatus();
        personFilterPopupView = new PersonFilterView(this, this.personGenderStatus);
    }

    /**
     * 从setting中获取主动发现状态
     */
    private void initActionGenderStatus() {
    	//主动发现默认设置
        int gender = settingMediator.getIntSetting(PrefKeys.actionFilterGenderKey, 2);
        // Status falls back to 0 here, unlike the person tab's default of 1 below.
        int status = settingMediator.getIntSetting(PrefKeys.actionFilterStatusKey, 0);
        // The current pair (first, second) and the last pair start equal to the stored values;
        // filterCallback only refreshes when the tracker reports a change.
        actionGenderStatus.setFirst(gender);
        actionGenderStatus.setSecond(status);
        actionGenderStatus.setLastFirst(gender);
        actionGenderStatus.setLastSecond(status);
    }

    /**
     * 从setting中获取附近人状态
     */
    private void initPersonGenderStatus() {
    	//附近人默认设置
        int gender = settingMediator.getIntSetting(PrefKeys.personFilterGenderKey, 2);
        // The defaults 2 and 1 match those NearbyPersonActivity uses for the same keys, so both
        // sides read the same filter before anything is stored.
        int status = settingMediator.getIntSetting(PrefKeys.personFilterStatusKey, 1);
        personGenderStatus.setFirst(gender);
        personGenderStatus.setSecond(status);
        personGenderStatus.setLastFirst(gender);
        personGenderStatus.setLastSecond(status);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Stays true only when the back key closes a popup, so that press is consumed and goes no
        // further.
        boolean result = true;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            if (actionFilterPopupView.isPopuWindowShowing()) {
                actionFilterPopupView.dismissPopuWindow();
                break;
            }
            if (personFilterPopupView.isPopuWindowShowing()) {
                personFilterPopupView.dismissPopuWindow();
                break;
            }
        // Reached by fall-through when back is pressed with neither popup showing, as well as for
        // every other key.
        default:
            result = super.onKeyDown(keyCode, event);
            break;
        }
        return result;
    }
    
    /**
     * 状态改变刷新
     * @param wrapper
     */
    private void refresh(PartialChangeTracker wrapper) {
    	// applied() is called on the tracker before branching, whichever tab is current.
    	wrapper.applied();
		//当前主动发现Tab
    	if (viewPager.getCurrentItem() == 0) {
    		// The new values go to the mediator as strings under the action tab's keys; the
    		// returned value is not used.
    		settingMediator.getStringSettingAsInt(PrefKeys.actionFilterGenderKey, String.valueOf(wrapper.getFirst()));
    	    settingMediator.getStringSettingAsInt(PrefKeys.actionFilterStatusKey, String.valueOf(wrapper.getSecond()));
    	    Intent intent=new Intent();
    	    intent.setAction("ACTION_STATUS_CHANGE");
			// Sent with a plain action string and no receiver permission.
			sendOrderedBroadcast(intent, null);
    	} 
    	//当前附近人Tab
    	else if (1 == viewPager.getCurrentItem()) {
    		settingMediator.getStringSettingAsInt(PrefKeys.personFilterGenderKey, String.valueOf(wrapper.getFirst()));
    	    settingMediator.getStringSettingAsInt(PrefKeys.personFilterStatusKey, String.valueOf(wrapper.getSecond()));
    	    Intent intent=new Intent();
    	    intent.setAction(NearbyPersonActivity.PERSON_STATUS_CHANGE);
			// NearbyPersonActivity registers for this action and restarts its list refresh, which
			// reads the person filter keys again.
			sendOrderedBroadcast(intent, null);
    	}
    }

    /**
     * 右上角筛选点击事件
     * @param view
     */
    public void OnSelectClick(View view) {
    	//当前主动发现Tab
    	if (viewPager.getCurrentItem() == 0) {
    		// The callback is set on every open so that filterCallback receives the result; the
    		// popup is anchored to the title bar with an offset of minus its height.
    		actionFilterPopupView.setCallBack(NearbyMainActivity.this);
    		actionFilterPopupView.showPopuWindow(titleLayout, -titleLayout.getHeight());
    	} 
    	//当前附近人Tab
    	else if (1 == viewPager.getCurrentItem()) {
    		personFilterPopupView.setCallBack(NearbyMainActivity.this);
    		personFilterPopupView.showPopuWindow(titleLayout, -titleLayout.getHeight());
    	}
    }
    
    public void OnActionClick(View view) {
    	// Highlights the tab first, then moves the pager; if the page changes, onPageSelected
    	// repeats the same steps.
    	actionCheck();
    	viewPager.setCurrentItem(0);
    	filterText.setVisibility(View.VISIBLE);
    }
    
    public void OnPersonClick(View view) {
    	personCheck();
    	viewPager.setCurrentItem(1);
    	filterText.setVisibility(View.VISIBLE);
    }
    
    public void OnRingClick(View view) {
    	ringCheck();
    	viewPager.setCurrentItem(2);
    	// The ring tab has no filter, so the label is removed from the layout.
    	filterText.setVisibility(View.GONE);
    }

	// 引导页面
	private ArrayList<View> pageViews;
	
	private ViewGroup main;
	
	private ImageView[] imageViews;

	/**
	 * 引导页面Adapter
	 */
	class GuidePageAdapter extends PagerAdapter {
		
		@Override
		public int getCount() {
			return pageViews.size();
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so identity is enough to match a view
			// to its key.
			return view == object;
		}
		
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
		
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}
		
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			return pageViews.get(position);
		}
		
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			
		}
		
		@Override
		public Parcelable saveState() {
			// No adapter state is saved, so restoreState has nothing to read.
			return null;
		}
		
		@Override
		public void startUpdate(View container) {
			
		}
		
		@Override
		public void finishUpdate(View container) {
			
		}
	}

	/**
	 * 引导页面改监听,当滑动引导页面时,切换顶部标题栏选中状态
	 */
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}
		
		@Override
		public void onPageSelected(int position) {
			// Any position other than 0 or 1 is treated as the ring tab.
			if (position == 0) {
				actionCheck();
				viewPager.setCurrentItem(0);
				filterText.setVisibility(View.VISIBLE);
			} else if (1 == position) {
				personCheck();
				viewPager.setCurrentItem(1);
				filterText.setVisibility(View.VISIBLE);
			} else {
				ringCheck();
				viewPager.setCurrentItem(2);
				filterText.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 顶部导航选中主动发现
	 */
	private void actionCheck() {
		// The selected tab gets its check background and nearby_uncheck_text_color text, while the
		// other two get uncheck backgrounds and white text; personCheck and ringCheck follow the
		// same pattern.
		actionBg.setImageResource(R.drawable.nearby_select_bg_left_check);
    	personBg.setImageResource(R.drawable.nearby_select_bg_mid_uncheck);
    	ringBg.setImageResource(R.drawable.nearby_select_bg_right_uncheck);
    	actionText.setTextColor(getResources().getColor(R.color.nearby_uncheck_text_color));
    	personText.setTextColor(getResources().getColor(R.color.white));
    	ringText.setTextColor(getResources().getColor(R.color.white));
	}

	private void personCheck() {
		actionBg.setImageResource(R.drawable.nearby_select_bg_left_uncheck);
    	personBg.setImageResource(R.drawable.nearby_select_bg_mid_check);
    	ringBg.setImageResource(R.drawable.nearby_select_bg_right_uncheck);
    	actionText.setTextColor(getResources().getColor(R.color.white));
    	personText.setTextColor(getResources().getColor(R.color.nearby_uncheck_text_color));
    	ringText.setTextColor(getResources().getColor(R.color.white));
	}

	private void ringCheck() {
		actionBg.setImageResource(R.drawable.nearby_select_bg_left_uncheck);
    	personBg.setImageResource(R.drawable.nearby_select_bg_mid_uncheck);
    	ringBg.setImageResource(R.drawable.nearby_select_bg_right_check);
    	actionText.setTextColor(getResources().getColor(R.color.white));
    	personText.setTextColor(getResources().getColor(R.color.white));
    	ringText.setTextColor(getResources().getColor(R.color.nearby_uncheck_text_color));
	}
	
	@Override
	public void filterCallback(PartialChangeTracker wrapper) {
		isFilterChange = false;
		// The label is reset to the default filter text on every callback, whichever tab is
		// showing.
		filterText.setText(getString(R.string.location_filter));
		//当前主动发现Tab
    	if (viewPager.getCurrentItem() == 0) {
    		// The stored tracker is replaced by the popup's even when nothing changed; refresh
    		// runs when either value changed, e.g. a new gender with the same status still
    		// triggers it.
    		actionGenderStatus = wrapper;
    		if (wrapper.hasFirstChanged() || wrapper.hasSecondChanged()) {
				refresh(wrapper);
			}
    	} 
    	//当前附近人Tab
    	else if (1 == viewPager.getCurrentItem()) {
    		personGenderStatus = wrapper;
    		if (wrapper.hasFirstChanged() || wrapper.hasSecondChanged()) {
				refresh(wrapper);
			}
    	}
	}
}
