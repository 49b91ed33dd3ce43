/*
 * Shows an AMap 2D map centered on the last known location and plots nearby people as markers
 * inside the visible bounds. After each finished camera move the four screen corners are projected
 * to latitude and longitude bounds. If the remembered center has left the view, or a search is
 * pending, a refresh is scheduled 2 seconds later, and each new schedule cancels the previous one.
 * The refresh runs a background thread that queries people in those bounds with the gender filter
 * and posts the list to a main-thread handler. Markers start with a shared default avatar and are
 * swapped as avatars download, and a marker's index always equals its person's list index.
 */
package com.daldania.xunle.view.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.Projection;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.daldania.xunle.R;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.ProgressDialogHelper;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.mediator.MapLocMediator;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.mediator.NearbyMediator;
import com.daldania.xunle.mediator.SettingMediator;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.PartialChangeTracker;
import com.daldania.xunle.model.location.LocationInfo;
import com.daldania.xunle.model.nearby.NearbyPeaple;
import com.daldania.xunle.model.prefs.PrefKeys;
import com.daldania.xunle.util.BitmapUtil;
import com.daldania.xunle.util.ImageUrlUtil;
import com.daldania.xunle.util.imagecache.DownloadImage;
import com.daldania.xunle.util.imagecache.ImageLoader;
import com.daldania.xunle.view.AbstractActivity;
import com.daldania.xunle.view.filter.BaseFilterView;
import com.daldania.xunle.view.filter.MapFilterView;
import com.daldania.xunle.view.setting.profile.OtherProfileActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressLint("HandlerLeak")
public class GaodeMapActivity extends AbstractActivity  implements AMap.OnCameraChangeListener , AMap.OnMarkerClickListener ,
        ImageLoader.BitmapLoadListener, BaseFilterView.PopuWindowCallBack<PartialChangeTracker>, MapFilterView.onClicMapPop {
    private static final String TAG = "GaodeMapActivity";

    /**
     * Zoom used when centering on the user. It is also the starting lastZoom, so a first finished
     * move at this zoom takes the pan branch.
     */
    private static final float MAP_ZOOM = 14;

    private MapView mMapView;
    private AMap mAMap;

    private Context context;
    private NearbyMediator nearByMediator;
    private ImageLoader asyncImageLoader;
    /**
     * Default circular avatar icon shared by every new marker until its own avatar loads. It is
     * recycled in onDestroy.
     */
    private BitmapDescriptor bitmapDescriptor;

    /**
     * Visible-map bounds, overwritten in place by getMapCornPoint and read by the search thread.
     */
    private GeoNeedPoint needPoint;

    /**
     * Set by startLocation, or when the center leaves the view. While true, each finished pan
     * schedules a refresh. The search thread clears it after each query.
     */
    private boolean isSearching = false;
    private Marker locationMark;// 定位当前位置oval
    private RelativeLayout titleLayout;
    private MapFilterView mapPopuwindow;
    private ImageButton backImageButton;
    private TextView filterTextView;
    private UserMediator userMediator;
    /**
     * Gender (first) and status (second) filter values, seeded from settings and replaced by
     * filterCallback.
     */
    private PartialChangeTracker genderStatus;
    private SettingMediator settingMediator;

    /**
     * Kept in the same order as peapleList, so one index addresses both the marker and its person.
     */
    private ArrayList<Marker> mItems = new ArrayList<Marker>();

    /**
     * Map center recorded at the last refresh or zoom change. It is used to detect a pan that
     * moves that point out of view.
     */
    private float screenLat, screenLon;

    /**
     * Zoom at the last finished move. A different zoom counts as zooming rather than panning.
     */
    private float lastZoom = MAP_ZOOM;

    private List<NearbyPeaple> peapleList;

    /**
     * The most recently posted delayed refresh. It is kept so it can be cancelled on manual
     * refresh, on pause, before opening a profile, or when a newer one is posted.
     */
    private Runnable lastRunnable;

    private MapLocMediator mapLocMediator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gaodemap_activity);
        mMapView = (MapView) findViewById(R.id.map);
        // MapView needs the activity lifecycle forwarded to it, starting with onCreate and the
        // saved state, before the map is used.
        mMapView.onCreate(savedInstanceState);
        titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
        filterTextView = (TextView) findViewById(R.id.filtermapTextView);
        backImageButton = (ImageButton) findViewById(R.id.backImageButton);
        // Must run before initAmap and startLocation: updateCheck needs filterTextView, and
        // startLocation needs context and mapLocMediator.
        initValues();
        initAmap();
        startLocation();
        // The popup gets the same tracker object that the searches read.
        mapPopuwindow = new MapFilterView(this, genderStatus);
        mapPopuwindow.setText(this);
    }

    private void initValues(){
        context = this;
        nearByMediator = (NearbyMediator) MediatorManager.getInstance().getMediator("NearByMediator");
        userMediator = (UserMediator) mediatorManager.getMediator("UserMediator");
        mapLocMediator = (MapLocMediator) MediatorManager.getInstance().getMediator("MapLocMediator");
        settingMediator = (SettingMediator) MediatorManager.getInstance().getMediator("SettingMediator");
        genderStatus = new PartialChangeTracker();
        // Without stored values, gender defaults to 0 and status to 3. Current and last values are
        // both set to them, so the tracker starts with current equal to last.
        int sex = settingMediator.getIntSetting(PrefKeys.nearbyFilterGenderKey, 0);
        int status = settingMediator.getIntSetting(PrefKeys.nearbyFilterStatusKey, 3);
        genderStatus.setFirst(sex);
        genderStatus.setSecond(status);
        genderStatus.setLastFirst(sex);
        genderStatus.setLastSecond(status);
        asyncImageLoader = ImageLoader.getInstance(1);
        LayoutInflater inflater = LayoutInflater.from(GaodeMapActivity.this);
        View v = inflater.inflate(R.layout.map_item_view, null);
        // Marker icons are made by inflating map_item_view and rendering it. Here the image is the
        // default avatar cut to a circle.
        Bitmap defBm = BitmapUtil.loadBitmap(context, R.drawable.avatar_default_circle);
        defBm = DownloadImage.toCircle(this, defBm);
        ((ImageView) v.findViewById(R.id.map_item_img)).setImageBitmap(defBm);
        bitmapDescriptor = BitmapDescriptorFactory.fromView(v);
        updateCheck(genderStatus);
    }

    public void onRefreshButtonClick(View v) {
        // Cancels any pending delayed refresh, then recomputes bounds and center, so the query
        // matches the current view. UpdateDataRunnable and filterCallback call this with a null
        // view.
        if (lastRunnable != null) GetNearByPeapleHandler.removeCallbacks(lastRunnable);
        getMapCornPoint();
        getCenterPoint();
        startGetGetNearByPeaple();
    }

    public void onLocationButtonClick(View v) {
        startLocation();
    }
    public void onMapFilterClick(View view){
        // The filter text and back button are hidden while the popup shows, and isText(true)
        // restores them.
        filterTextView.setVisibility(View.GONE);
        backImageButton.setVisibility(View.GONE);
        mapPopuwindow.setCallBack(this);
        mapPopuwindow.showPopuWindow(titleLayout, -titleLayout.getHeight());
    }


    private void initAmap() {
        // The guard makes listener and UI setup run only while mAMap is still unset.
        if (mAMap == null && mMapView != null) {
            mAMap = mMapView.getMap();
            // 显示我的位置
            mAMap.setMyLocationEnabled(true);
            mAMap.setMapType(AMap.MAP_TYPE_NORMAL);
            UiSettings seitting = mAMap.getUiSettings();
            // The built-in location button and scale bar are turned off, and the zoom buttons stay
            // on. Recentering goes through onLocationButtonClick.
            seitting.setMyLocationButtonEnabled(false);
            seitting.setScaleControlsEnabled(false);
            seitting.setZoomControlsEnabled(true);
            mAMap.setOnCameraChangeListener(this);// 地图发生改变：移动，缩放
            mAMap.setOnMarkerClickListener(this);
        }
    }


    private void startGetGetNearByPeaple() {
        // GetNearByPeapleHandler dismisses this progress once the thread posts its result.
        ProgressDialogHelper.showProgress("Loading", this);
        // Bounds are computed here if no camera move or refresh has produced them yet.
        if (needPoint == null) getMapCornPoint();
        GetNearByPeapleThread getNearByPeapleThread = new GetNearByPeapleThread(needPoint);
        getNearByPeapleThread.start();
    }


    public void onClickBack(View v) {
        finish();
    }

    /**
     * 获取四个角的经纬度
     */
    private void getMapCornPoint() {
        // Screen-pixel corners of the MapView: top-left, bottom-left, top-right and bottom-right.
        LatLng latLng1 = getLatLngByPoint(0, 0);
        LatLng latLng2 = getLatLngByPoint(0, mMapView.getHeight());
        LatLng latLng3 = getLatLngByPoint(mMapView.getWidth(), 0);
        LatLng latLng4 = getLatLngByPoint(mMapView.getWidth(), mMapView.getHeight());

        // One GeoNeedPoint is reused, so every holder of the reference sees the new bounds.
        if (needPoint == null) needPoint = new GeoNeedPoint();
        getUsedGeopoint(new LatLng[] { latLng1, latLng2, latLng3, latLng4 });
    }

    /**
     * 获取地图上某点的经纬度
     *
     * @param x
     *            (地图上的x点)
     * @param y
     *            (地图上的y点)
     * @return LatLng(经纬度)
     */
    private LatLng getLatLngByPoint(int x, int y) {
        // Stays null until initAmap has set mAMap.
        LatLng mapLatLng = null;
        if (mAMap != null) {
            Projection projection = mAMap.getProjection();
            mapLatLng = projection.fromScreenLocation(new Point(x, y));
        }
        return mapLatLng;
    }

    private void getCenterPoint() {
        LatLng center = getLatLngByPoint(mMapView.getWidth() / 2, mMapView.getHeight() / 2);
        screenLat = (float) center.latitude;
        screenLon = (float) center.longitude;
    }

    // 通过得到的四个点坐标得到最大的值
    private void getUsedGeopoint(LatLng latLngs[]) {
        // 维度
        float arr1[] = new float[latLngs.length];
        // 经度
        float arr2[] = new float[latLngs.length];
        // Sorting each axis on its own gives the minimum and maximum over all four corners,
        // whether or not the corners line up with the axes. For example, latitudes 30.02, 29.98,
        // 30.02 and 29.98 sort to a minimum of 29.98 and a maximum of 30.02.
        for (int i = 0; i < latLngs.length; i++) {
            arr1[i] = (float) latLngs[i].latitude;
            arr2[i] = (float) latLngs[i].longitude;
        }
        Arrays.sort(arr1);
        needPoint.setMinLatitude(arr1[0]);
        needPoint.setMaxLatidute(arr1[arr1.length - 1]);
        Arrays.sort(arr2);
        needPoint.setMinLongitude(arr2[0]);
        needPoint.setMaxLongitude(arr2[arr2.length - 1]);
    }
    /**
     * Replaces every marker with one per person in list order, then asks the loader for each
     * avatar. imageLoaded later swaps the matching marker's icon. A null list returns before the
     * old markers are removed.
     */
    private void updateGetNearByPeaple(List<NearbyPeaple> peopleList) {
        peapleList = peopleList;
        if( peapleList==null ) return;
        if(mItems != null && mItems.size()>0){
            for(Marker mark : mItems){
                mark.remove();
            }
        }
        mItems.clear();
        //先显示,后绘制头像
        for(int i = 0 ; i < peapleList.size(); i++){
            NearbyPeaple item = peapleList.get(i);
            if(item == null){
                return ;
            }
            MarkerOptions options = new MarkerOptions();
            options.position(new LatLng(Double.valueOf(item.getLat()), Double.valueOf(item.getLng())));
            // Every new marker starts with the shared default avatar descriptor.
            options.icon(bitmapDescriptor);
            Marker marker = mAMap.addMarker(options);
            mItems.add(marker);
        }
        for (NearbyPeaple item : peapleList) {
            String imageUrl = ImageUrlUtil.getAvatarUrlBySize(item.getUid(), item.getAvatar(),
                    ImageUrlUtil.AvatarSize.H_AVATAR);

            // The sized URL is written back into the item, so imageLoaded can find this person by
            // comparing the loaded URL with getAvatar.
            item.setAvatar(imageUrl);

            // Loaded bitmaps come back through imageLoaded, via the listener bound in onResume.
            asyncImageLoader.displayCircle(item.getAvatar(),mMapView);
        }
    }



    private void startLocation() {
        LocationInfo cur = mapLocMediator.getLocation();
        if( cur != null ){
            // Uses the location cached by mapLocMediator; it does not request a new fix.
            LatLng latlng = new LatLng((float)cur.getLatitude(), (float)cur.getLongitude());
            Bitmap curLoc = BitmapUtil.loadBitmap(context, R.drawable.map_location_icon);
            BitmapDescriptor bd = BitmapDescriptorFactory.fromBitmap(curLoc);
            // The location marker is created once; later calls only move it.
            if(locationMark == null){
                // An anchor of 0.5, 0.5 centers the icon on the position.
                locationMark = mAMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).icon(bd));
            }
            locationMark.setPosition(latlng);
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(CameraPosition.fromLatLngZoom(latlng, MAP_ZOOM));
            // When the animation finishes, onCameraChangeFinish runs.
            mAMap.animateCamera(cameraUpdate);
            // Makes the next finished camera move schedule a refresh of nearby people.
            isSearching = true;
        }else{
            ToastUtils.showToast("定位失败", this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mMapView != null) mMapView.onResume();
        // Registers this activity as the loader's bitmap listener while it is visible; onPause
        // clears it.
        if (asyncImageLoader != null) asyncImageLoader.bind(null, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mMapView != null) mMapView.onPause();
        // Drops a pending refresh so no search starts while paused.
        if (lastRunnable != null) GetNearByPeapleHandler.removeCallbacks(lastRunnable);
        if (asyncImageLoader != null) asyncImageLoader.bind((View) null, (ImageLoader.BitmapLoadListener) null);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMapView != null) mMapView.onDestroy();
        if (bitmapDescriptor != null) {
            // Frees the shared default marker icon.
            bitmapDescriptor.recycle();
            bitmapDescriptor = null;
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mMapView != null) mMapView.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:{
                // Back closes an open filter popup and restores the title controls instead of
                // leaving the activity.
                if(mapPopuwindow.isPopuWindowShowing()){
                    isText(true);
                    mapPopuwindow.dismissPopuWindow();
                    return true;
                }
            }
            // With no popup showing, the back key falls through to here and gets the normal
            // handling.
            default:{
                return super.onKeyDown(keyCode, event);
            }
        }
    }

    /*
     * onCameraChange:地图摄像机位置改变的回调,当移动完毕后,CameraPosition为最终的位置
     */
    @Override
    public void onCameraChange(CameraPosition position) {
    }

    /*
     * onCameraChangeFinish:地图移动完毕的回调
     */
    @Override
    public void onCameraChangeFinish(CameraPosition position) {
        // Bounds are recomputed after every finished move, whether zoom or pan.
        getMapCornPoint();
        // 移动过程中,CameraPosition会变化,当移动完毕后回调
        // 如果缩放过则重新计算屏幕中心点
        if (lastZoom != position.zoom ) {
            // A zoom change only records the new zoom and center; it does not schedule a refresh.
            lastZoom = position.zoom;
            getCenterPoint();
        } else {
            // 移位操作,判断上次记录的中心点是否仍在当前可视范围内
            if ((screenLat > needPoint.getMinLatitude() && screenLat < needPoint.getMaxLatidute()
                    && screenLon > needPoint.getMinLongitude() && screenLon < needPoint
                    .getMaxLongitude())) {
            }else{
                // The bounds test uses strict comparisons, so a center exactly on an edge counts
                // as out of view.
                isSearching = true;
                getCenterPoint();
            }
            // Debounce: each qualifying move cancels the pending refresh and posts a new one 2000
            // ms out, so only the last of several quick moves searches. For example, pans
            // finishing at 0 s and 1.5 s give one search at 3.5 s.
            if (isSearching) {
                if (lastRunnable != null)
                    GetNearByPeapleHandler.removeCallbacks(lastRunnable);
                UpdateDataRunnable up = new UpdateDataRunnable();
                GetNearByPeapleHandler.postDelayed(up, 2000);
                lastRunnable = up;
            }
        }
    }

    /**
     * Mutable minimum and maximum latitude and longitude of the visible map, filled by
     * getUsedGeopoint.
     */
    class GeoNeedPoint {
        private float maxLatidute;

        private float maxLongitude;

        private float minLatitude;

        private float minLongitude;

        public float getMaxLatidute() {
            return maxLatidute;
        }

        public void setMaxLatidute(float maxLatidute) {
            this.maxLatidute = maxLatidute;
        }

        public float getMaxLongitude() {
            return maxLongitude;
        }

        public void setMaxLongitude(float maxLongitude) {
            this.maxLongitude = maxLongitude;
        }

        public float getMinLatitude() {
            return minLatitude;
        }

        public void setMinLatitude(float minLatitude) {
            this.minLatitude = minLatitude;
        }

        public float getMinLongitude() {
            return minLongitude;
        }

        public void setMinLongitude(float minLongitude) {
            this.minLongitude = minLongitude;
        }

    };

    /**
     * Created on the main thread with the activity, so results touch markers there. A what of 0
     * carries the list in obj, and any other value is shown as an error-code toast. Progress is
     * dismissed in both cases.
     */
    Handler GetNearByPeapleHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                List<NearbyPeaple> list = (List<NearbyPeaple>) msg.obj;
                updateGetNearByPeaple(list);
            } else {
                ToastUtils.showErrorToast(msg.what, GaodeMapActivity.this);
            }
            ProgressDialogHelper.dismissProgress();
        }
    };


    /**
     * The delayed refresh posted by onCameraChangeFinish. It runs the same path as the refresh
     * button.
     */
    private class UpdateDataRunnable implements Runnable {


        public UpdateDataRunnable(){

        }

        @Override
        public void run() {
            onRefreshButtonClick(null);
        }

    }

    /**
     * 对marker标注点点击响应事件
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // The marker's position in mItems is also its person's index in peapleList.
        int position = mItems.indexOf(marker);
        if (position > -1) {
            startPesonDetailActivity(position);
        }
        return false;
    }

    @Override
    public void imageLoaded(Bitmap bitmap, String url) {
        // Finds the first person whose avatar URL matches the loaded URL, ignoring case. That
        // marker's icon is replaced by a freshly inflated view that shows the bitmap. The size
        // check keeps the index within mItems.
        Log.i(TAG, "image loaded and refresh map view!");
       if(peapleList != null){
           int currIndex = -1;
           NearbyPeaple item ;
           for (int i = 0; i < peapleList.size(); i++) {
               item = peapleList.get(i);
               if (item.getAvatar().equalsIgnoreCase(url)) {
                   currIndex = i;
                   break;
               }

           }

           if (currIndex > -1 && bitmap != null && mItems.size() > currIndex) {
               Marker tmarker = mItems.get(currIndex);
               if(tmarker != null){
                   LayoutInflater inflater = LayoutInflater.from(GaodeMapActivity.this);
                   View v = inflater.inflate(R.layout.map_item_view, null);
                   ((ImageView) v.findViewById(R.id.map_item_img)).setImageBitmap(bitmap);
                   tmarker.setIcon(BitmapDescriptorFactory.fromView(v));
               }
           }
       }
    }

    private void startPesonDetailActivity(int position) {
        // Drops any pending refresh before leaving for the profile screen.
        if (lastRunnable != null) GetNearByPeapleHandler.removeCallbacks(lastRunnable);
        NearbyPeaple item = peapleList.get(position);
        String uid = item.getUid();
        Intent intent = new Intent(context, OtherProfileActivity.class);
        // The profile screen receives the person's uid under the extra key o_uid.
        intent.putExtra("o_uid", uid);
        context.startActivity(intent);
    }
    public class GetNearByPeapleThread extends Thread {

        /**
         * The bounds object given at construction, the same instance getMapCornPoint keeps
         * updating.
         */
        private GeoNeedPoint point;

        public GetNearByPeapleThread(GeoNeedPoint point) {
            this.point = point;
        }

        @Override
        public void run() {
            // If the search throws, what keeps its default 0 and obj stays null. The handler then
            // takes the list branch, and updateGetNearByPeaple returns at its null check.
            Message msg = new Message();
            try {
                // Arguments in order: maximum latitude, maximum longitude, minimum latitude,
                // minimum longitude, user id, a fixed 3, and the gender filter value.
                msg.obj = nearByMediator
                        .searchNearbyByRange(point.getMaxLatidute(), point.getMaxLongitude(),
                                point.getMinLatitude(), point.getMinLongitude(),
                                userMediator.getUserId(), 3, genderStatus.getFirst());
                msg.what = 0;
            } catch (MCException e) {
                e.printStackTrace();
            }
            // Cleared after every query, success or failure, so later pans refresh only when the
            // center leaves the view.
            isSearching = false;
            GetNearByPeapleHandler.sendMessage(msg);
        }
    }
    // 更改文字
    private void updateCheck(PartialChangeTracker genderStatus) {
        // Labels for gender 0, 1 and 2; any other value leaves the text as it was.
        if (genderStatus.getFirst() == 0) {
            filterTextView.setText("筛选(女)");
        } else if (genderStatus.getFirst() == 1) {
            filterTextView.setText("筛选(男)");
        }else if (genderStatus.getFirst() == 2) {
            filterTextView.setText("筛选");
        }
    }

    @Override
    public void filterCallback(PartialChangeTracker filterValue) {
        // A null value or one with neither field changed is taken as a cancel, and saving and
        // refreshing are skipped.
        genderStatus = filterValue;
        //判断是否点击取消
        if (filterValue == null || (!filterValue.hasFirstChanged() && !filterValue.hasSecondChanged())) {

        } else {
            // Marks the new values as applied and passes both filter values to settingMediator as
            // strings. It then refreshes the map with the new gender and updates the label.
            genderStatus.applied();
            // 记录下该属性
            settingMediator.getStringSettingAsInt(PrefKeys.nearbyFilterGenderKey,
                    String.valueOf(genderStatus.getFirst()));
            settingMediator.getStringSettingAsInt(PrefKeys.nearbyFilterStatusKey,
                    String.valueOf(genderStatus.getSecond()));

            onRefreshButtonClick(null);

            updateCheck(genderStatus);
        }
    }

    @Override
    public void isText(boolean isText) {
        // Only true has an effect; false leaves the controls as they are.
        if (isText) {
            filterTextView.setVisibility(View.VISIBLE);
            backImageButton.setVisibility(View.VISIBLE);
        }

    }

}
