/*
 * Hosts the two feeds as ViewPager pages. Each child activity is started through the local
 * activity manager, and its window's decor view becomes a page: 0 is the flash date list, 1 the
 * rank list. Tab buttons and swipes both keep the tab highlight in step with the current page.
 * Each page has its own filter popup backed by a PartialChangeTracker seeded from settings. When a
 * popup reports a change, refresh hands the values to the setting mediator and sends a broadcast
 * that makes the matching page refetch. Publishing runs on a worker thread and, on success, hands
 * the new item to the flash date page through a local broadcast.
 */
package com.daldania.xunle.view.gangging;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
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
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.ProgressDialogHelper;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.mediator.ActionMediator;
import com.daldania.xunle.mediator.MapLocMediator;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.mediator.SettingMediator;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.FlashDateInfo;
import com.daldania.xunle.model.PartialChangeTracker;
import com.daldania.xunle.model.location.LocationInfo;
import com.daldania.xunle.model.prefs.PrefKeys;
import com.daldania.xunle.view.MainActivity;
import com.daldania.xunle.view.filter.ActionFilterView;
import com.daldania.xunle.view.filter.BaseFilterView;
import com.daldania.xunle.view.filter.FlashDateFilterView;

import java.util.ArrayList;

/**
 * Serves as callback for both filter popups: OnSelectClick sets it before showing either one, and
 * filterCallback uses the current page to decide which tracker came back.
 */
public class GangGingMainActivity extends ActivityGroup implements BaseFilterView.PopuWindowCallBack<PartialChangeTracker>{

    protected MediatorManager<?> mediatorManager;
    private ViewPager viewPager;                                         //页卡内容
    private ArrayList<View> pageViews;

    private ViewGroup main;
    private ImageView[] imageViews;

    // 过滤
    /** 瞬间 **/
    private FlashDateFilterView flashdateFilterPopupView;
    /** 龙虎榜 **/
    private ActionFilterView rankactionFilterPopupView;

    // Filter Status
    private PartialChangeTracker flashdateGenderStatus;
    private PartialChangeTracker rankactionGenderStatus;

    private RelativeLayout titleLayout ;
    private ImageView actionBg ;
    private ImageView personBg ;
    private TextView actionText ;
    private TextView personText ;
    private TextView filterText ;
    private TextView publicText;

    private SettingMediator settingMediator;
    private UserMediator mUserMediator;
    private ActionMediator mActionMediator;
    private MapLocMediator mMapLocMediator;

    private boolean isFilterChange = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to be called before setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater mInflater = getLayoutInflater();
        //瞬间
        Intent intent = new Intent(GangGingMainActivity.this, FlashDateListNewActivity.class);
        // The page order set here fixes what getCurrentItem() == 0 means everywhere else in this
        // class: the flash date list.
        View view1 = getLocalActivityManager().startActivity("one", intent).getDecorView();

        //龙虎榜
        Intent intent2 = new Intent(GangGingMainActivity.this, RankActionListActivity.class);
        View view2 = getLocalActivityManager().startActivity("two", intent2).getDecorView();

        pageViews = new ArrayList<View>();
        pageViews.add(view1);
        pageViews.add(view2);

        imageViews = new ImageView[pageViews.size()];

        main = (ViewGroup) mInflater.inflate(R.layout.activity_gangging_main, null);

        viewPager = (ViewPager) main.findViewById(R.id.guidePages);
        setContentView(main);

        initView();
        initValue();

    }

    private void initView(){
        viewPager.setAdapter(new GuidePageAdapter());
        viewPager.setOnPageChangeListener(new GuidePageChangeListener());
        titleLayout = (RelativeLayout) findViewById(R.id.gangging_main_titleLayout);
        actionBg = (ImageView) main.findViewById(R.id.gangging_main_flashdate_bg) ;
        personBg = (ImageView) main.findViewById(R.id.gangging_main_rank_bg) ;
        actionText = (TextView) main.findViewById(R.id.gangging_main_flashdate_text) ;
        personText = (TextView) main.findViewById(R.id.gangging_main_rank_text) ;
        filterText = (TextView) main.findViewById(R.id.gangging_main_filter_text);
        publicText = (TextView) main.findViewById(R.id.gangging_main_publish_text);
    }

    private void initValue(){
        mediatorManager = MediatorManager.getInstance();
        settingMediator =  (SettingMediator) mediatorManager.getMediator("SettingMediator");
        mUserMediator = (UserMediator) mediatorManager.getMediator("UserMediator");
        mActionMediator = (ActionMediator) mediatorManager.getMediator("ActionMediator");
        mMapLocMediator =  (MapLocMediator) MediatorManager.getInstance().getMediator("MapLocMediator");

        // Each tracker is seeded before its popup is built, so the popup opens on the saved
        // settings.
        flashdateGenderStatus = new PartialChangeTracker();
        initFlashDateGenderStatus();
        flashdateFilterPopupView = new FlashDateFilterView(GangGingMainActivity.this,flashdateGenderStatus) ;

        rankactionGenderStatus = new PartialChangeTracker();
        initRankActionGenderStatus();
        rankactionFilterPopupView = new ActionFilterView(GangGingMainActivity.this,rankactionGenderStatus) ;
    }

    /**
     * Current and last values are set from the same settings, so they agree at start; gender goes
     * to the first slot and location to the third, with the defaults 2 and 1 that
     * FlashDateListNewActivity also uses.
     */
    private void initFlashDateGenderStatus(){

        int genderfilterValue = settingMediator.getIntSetting(PrefKeys.flashdateFilterGenderKey, 2);
        int locationfilterValue = settingMediator.getIntSetting(PrefKeys.flashdateFilterLocationKey, 1);
        flashdateGenderStatus.setFirst(genderfilterValue);
        flashdateGenderStatus.setThird(locationfilterValue);
        flashdateGenderStatus.setLastFirst(genderfilterValue);
        flashdateGenderStatus.setLastThird(locationfilterValue);

    }

    /**
     * Same seeding for the rank page, with the ranking type in the second slot and a default of 0.
     */
    private void initRankActionGenderStatus(){
        int genderfilterValue = settingMediator.getIntSetting(PrefKeys.rankactionFilterGenderKey, 2);
        int rankingfilterValue = settingMediator.getIntSetting(PrefKeys.rankactionFilterTypeKey, 0);
        rankactionGenderStatus.setFirst(genderfilterValue);
        rankactionGenderStatus.setSecond(rankingfilterValue);
        rankactionGenderStatus.setLastFirst(genderfilterValue);
        rankactionGenderStatus.setLastSecond(rankingfilterValue);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret=true;
        switch(keyCode){
            case KeyEvent.KEYCODE_BACK:
                if(flashdateFilterPopupView.isPopuWindowShowing()){
                    flashdateFilterPopupView.dismissPopuWindow();
                }else if(rankactionFilterPopupView.isPopuWindowShowing()){
                    rankactionFilterPopupView.dismissPopuWindow();
                }else{
                    ret= super.onKeyDown(keyCode, event);
                }
                break;
            default:
                ret= super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }

    /**
     * Marks the tracker applied, then passes its values to the setting mediator under the current
     * page's filter keys and sends that page's change broadcast. On page 0 this is
     * FLASHDATE_STATUS_CHANGE, which FlashDateListNewActivity registered system-wide; it answers
     * by clearing its lists and refetching with the filter keys.
     */
    private void refresh(PartialChangeTracker partialChange){
        partialChange.applied();

        if(viewPager.getCurrentItem() == 0){

            settingMediator.getStringSettingAsInt(PrefKeys.flashdateFilterGenderKey, String.valueOf(partialChange.getFirst()));
            settingMediator.getStringSettingAsInt(PrefKeys.flashdateFilterLocationKey, String.valueOf(partialChange.getThird()));
            Intent intent = new Intent();
            intent.setAction(FlashDateListNewActivity.FLASHDATE_STATUS_CHANGE) ;
            sendOrderedBroadcast(intent, null);

        }else{

            settingMediator.getStringSettingAsInt(PrefKeys.rankactionFilterGenderKey, String.valueOf(partialChange.getFirst()));
            settingMediator.getStringSettingAsInt(PrefKeys.rankactionFilterTypeKey, String.valueOf(partialChange.getSecond()));
            Intent intent = new Intent();
            intent.setAction("RANK_ACTION_STATUS_CHANGE") ;
            sendOrderedBroadcast(intent, null);
        }


    }

    /**
     * 点击过滤
     */
    public void OnSelectClick(View v) {

        if(viewPager.getCurrentItem() == 0){
            flashdateFilterPopupView.setCallBack(this);
            flashdateFilterPopupView.showPopuWindow(titleLayout, -titleLayout.getHeight());
        }else{
            rankactionFilterPopupView.setCallBack(this);
            rankactionFilterPopupView.showPopuWindow(titleLayout, -titleLayout.getHeight());
        }

    }

    /**
     * 点击发布
     */
    public void OnPublishClick(View v) {

        if(viewPager.getCurrentItem() == 0){
            if(mUserMediator.isOffline()){
                startActivity(new Intent(GangGingMainActivity.this, MainActivity.class));
            }else{
                ProgressDialogHelper.showProgress("正在发布，请稍候...", this);
                new GetPublicThread().start() ;
            }
        }

    }

    /**
     * 点击瞬间
     */
    public void OnFlashDateClick(View v) {

        // actionCheck runs here and again in onPageSelected when the page actually changes.
        actionCheck();
        viewPager.setCurrentItem(0);
    }

    /**
     * 点击龙虎榜
     */
    public void OnRankClick(View v) {
        personCheck();
        viewPager.setCurrentItem(1);
    }

    /**
     * Highlights the left tab and dims the right one; personCheck mirrors it.
     */
    private void actionCheck(){
        actionBg.setImageResource(R.drawable.nearby_select_bg_left_check) ;
        personBg.setImageResource(R.drawable.nearby_select_bg_right_uncheck) ;
        actionText.setTextColor(getResources().getColor(R.color.nearby_uncheck_text_color));
        personText.setTextColor(getResources().getColor(R.color.white));
    }

    private void personCheck(){
        actionBg.setImageResource(R.drawable.nearby_select_bg_left_uncheck) ;
        personBg.setImageResource(R.drawable.nearby_select_bg_right_check) ;
        actionText.setTextColor(getResources().getColor(R.color.white));
        personText.setTextColor(getResources().getColor(R.color.nearby_uncheck_text_color));
    }

    /**
     * Pages are built once in onCreate. instantiateItem adds the prebuilt view and returns it as
     * its own key, which is why isViewFromObject compares by identity and destroyItem only
     * detaches the view.
     */
    class GuidePageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView(pageViews.get(arg1));
        }

        @Override
        public Object instantiateItem(View arg0, int arg1) {
            ((ViewPager) arg0).addView(pageViews.get(arg1));
            return pageViews.get(arg1);
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {

        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved or restored.
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }

        @Override
        public void finishUpdate(View arg0) {
        }
    }

    class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {

            // Runs for swipes and for setCurrentItem from the tab buttons, keeping the tab state
            // and the publish button in step with the page.
            if(position == 0){
                actionCheck();
                publicText.setVisibility(View.VISIBLE);
            }else{
                personCheck();
                publicText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void filterCallback(PartialChangeTracker changeTracker) {

        isFilterChange = false ;
        filterText.setText(getString(R.string.location_filter));
        if(viewPager.getCurrentItem() == 0){
            flashdateGenderStatus = changeTracker ;


            if(changeTracker.hasFirstChanged() || changeTracker.hasThirdChanged()){
                refresh(changeTracker);
            }

        }else{

            rankactionGenderStatus = changeTracker ;

            if(changeTracker.hasFirstChanged() ||changeTracker.hasSecondChanged()){
                refresh(changeTracker);
            }

        }
    }

    /**
     * 获取发布瞬间信息
     */
    public class GetPublicThread extends Thread {

        /**
         * Posts one message to GetPublicHandler either way: arg1 is 0 with the published item in
         * obj, or the MCException code.
         */
        @Override
        public void run() {

            Message message = new Message();
            try {
                LocationInfo locInfo = mMapLocMediator.getLocation();
                // Without a known location, the fixed defaults set here are sent instead of the
                // device position.
                double latitude = 46 ;
                double longitude= 116 ;
                if(locInfo != null){
                    latitude = locInfo.getLatitude() ;
                    longitude = locInfo.getLongitude() ;
                }

                message.obj = mActionMediator.getFlashDate(mUserMediator.getUserId(), String.valueOf(latitude), String.valueOf(longitude));

                message.arg1 = 0;

            } catch (MCException e) {
                message.arg1 = e.getErrorCode();
                e.printStackTrace();
            }
            GetPublicHandler.sendMessage(message);
        }
    }

    /**
     * Runs on the main thread; the progress dialog is closed first, whatever the outcome.
     */
    Handler GetPublicHandler = new Handler() {
        public void handleMessage(Message msg) {
            ProgressDialogHelper.dismissProgress();
            if (msg.arg1 == 0) {

                ToastUtils.showToast("发布成功！", GangGingMainActivity.this);
                Intent intent = new Intent(FlashDateListNewActivity.FLASHDATE_PUBLISH_SUCC);
                Bundle bundle = new Bundle();
                bundle.putSerializable("obj",(FlashDateInfo) msg.obj);
                intent.putExtras(bundle);
                // Local broadcast carrying the item under "obj"; FlashDateListNewActivity puts it
                // at the top of its list.
                LocalBroadcastManager.getInstance(GangGingMainActivity.this).sendBroadcast(intent);

            } else {
                ToastUtils.showErrorToast(msg.arg1, GangGingMainActivity.this);
            }
        }
    };
}
