/*
 * Lets the user pick a place on an AMap 2D map and returns it to the calling screen as an activity
 * result. A one-shot device fix centres the map, and a reverse geocode of that point yields a
 * synthetic entry that heads the list. A nearby POI search then appends its hits and preselects
 * the first row. Dragging the map reruns the geocode and nearby search at the new centre. On
 * confirm, group and activity callers get the address and coordinates at once, while
 * location-message callers first get a map screenshot saved as a JPEG whose path comes back
 * through the handler.
 */
package com.daldania.xunle.view.group;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.maps2d.overlay.PoiOverlay;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.daldania.xunle.R;
import com.daldania.xunle.core.DebugLog;
import com.daldania.xunle.core.ProgressDialogHelper;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.util.PathUtil;
import com.daldania.xunle.util.StringUtil;
import com.daldania.xunle.view.AbstractActivity;
import com.daldania.xunle.view.chat.ChattingActivity;
import com.daldania.xunle.view.groupactivities.GroupPublishActivity;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own location source and as the listener for map gestures, geocoding, POI search and
 * the keyword box, so those callbacks coordinate only through shared fields such as lp, poiItems,
 * first, isRefresh and hasQueryResult.
 */
public class PickLocationActivity extends AbstractActivity implements TextWatcher, AdapterView.OnItemClickListener, AMapLocationListener, AMap.OnCameraChangeListener,
                                                            AMap.OnMapClickListener, AMap.OnMapScreenShotListener, AMap.OnMapTouchListener, AMap.OnMarkerClickListener, LocationSource, GeocodeSearch.OnGeocodeSearchListener, PoiSearch.OnPoiSearchListener {
    /**
     * One-shot location client built in initLocation; onCreate only creates it for origins other
     * than FROM_ACTIVITY, so it stays null for that origin.
     */
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    /**
     * Map-supplied callback stored by activate and cleared by deactivate; onLocationChanged
     * ignores every fix while it is null.
     */
    private LocationSource.OnLocationChangedListener mListener;
    /**
     * Marker at the device fix, added on the first usable fix; confirm removes it before the
     * screenshot so it does not appear in the image.
     */
    private Marker locationMarker;
    private LinearLayout searchLayout;
    private AutoCompleteTextView searchEditText;// 输入搜索关键字

    /**
     * Rows of the list: index 0 is the reverse-geocoded centre entry and POI search hits follow,
     * so the adapter's row indices index straight into this list.
     */
    private List<PoiItem> poiItems;// poi数据
    private MapView mapView;
    private PoiResult poiResult; // poi返回的结果
    /**
     * Latest query sent; onPoiSearched drops any result whose query does not equal it, so a late
     * reply to an older search is ignored.
     */
    private PoiSearch.Query query;// Poi查询条件类
    private PoiSearch poiSearch;// POI搜索
    private Marker centerMarker;
    /**
     * Pin for the highlighted row, created on the first selection and then moved with setPosition
     * rather than added again.
     */
    private Marker selectMarker;
    private ListView locationListView;
    /**
     * Place chosen on confirm or by a marker tap; the SEND branch of the handler builds the result
     * from it.
     */
    private PoiItem selectPoiItem;
    private GeocodeSearch geocoderSearch;
    /**
     * Point from the latest fix or map centre; it is both the reverse-geocode input and the centre
     * of the 2000 m nearby search.
     */
    private LatLonPoint lp;
    private AMap aMap;
    private static final String TAG = "PickLocationActivity";
    private static final float ZOOM = 15f;
    private PoiOverlay poiOverlay;
    /**
     * Set by a drag in onTouch and cleared when a POI result is accepted, so only a drag makes
     * onCameraChangeFinish re-geocode.
     */
    private boolean isRefresh;// 地图是否有拖动，如果拖动则更新列表
    private boolean first;// 首次定位查询旁边地点
    /**
     * Becomes true on the first accepted POI result; until then each fix recentres the map and
     * re-geocodes.
     */
    private boolean hasQueryResult;
    /**
     * Origin code from the intent; it decides whether a fix is requested, whether the search box
     * shows and how confirm returns the place.
     */
    private int from;
    public final static int FROM_GROUP = 0;// 从群聊过来
    public final static int FROM_ACTIVITY = 1;// 从活动过来
    public final static int FROM_LOCATION_MSG = 2;// 从位置消息
    public final static int FROM_LOCATION_ACTIVITY_MSG = 3;// 从活动位置消息
    /**
     * Message codes the screenshot worker posts to the handler: SEND after a successful JPEG
     * write, ERROR when compression fails.
     */
    public final static int SEND = 10;
    public final static int ERROR = 20;
    public final static String KEY_FROM = "FROM";
    private TextView confirmTextView;
    //地图截图保存路径
    private String path;
    private  Context mContext = this;
    /**
     * Half the map view's size, i.e. the screen centre used to project the map centre; refreshed
     * on each fix and each drag.
     */
    private  int width;
    private int height;
    /**
     * Created with the looper of the thread that builds the activity, so the screenshot worker
     * thread hands its outcome back here to set the result and finish.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case SEND:
                Intent intent = null;
                // Only the two message origins take a screenshot, so only they reach SEND; the
                // class named here is the target of the returned intent.
                if(from == FROM_LOCATION_ACTIVITY_MSG){
                    intent = new Intent(PickLocationActivity.this,GroupPublishActivity.class);
                }else if(from == FROM_LOCATION_MSG){
                    intent = new Intent(PickLocationActivity.this,ChattingActivity.class);

                }
                if(selectPoiItem != null){
                    String title = selectPoiItem.getTitle();
                    // The reverse-geocoded entry carries this placeholder title, so its formatted
                    // address, held as the snippet, is returned instead.
                    if(title.equals("位置")){
                        title = selectPoiItem.getSnippet();
                    }
                    intent.putExtra("Latitude", selectPoiItem.getLatLonPoint().getLatitude());
                    intent.putExtra("Longitude", selectPoiItem.getLatLonPoint().getLongitude());
                    intent.putExtra("address", title);
                    DebugLog.logDebug(TAG, "selectPoiItem.getLatLonPoint().getLatitude() :" + selectPoiItem.getLatLonPoint().getLatitude() + selectPoiItem.getLatLonPoint().getLongitude() + selectPoiItem.getTitle());
                    // Path of the JPEG the worker thread wrote just before posting SEND.
                    intent.putExtra("path", path);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            case ERROR:
                ToastUtils.showToastRes(R.string.location_error, mContext);
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pick_location_activity);
        // A missing extra falls back to FROM_GROUP.
        from = getIntent().getIntExtra(KEY_FROM, FROM_GROUP);
        first = true;
        isRefresh = false;
        poiItems = new ArrayList<PoiItem>();
        mapView = (MapView) findViewById(R.id.mapview);
        // The map view must receive the saved state before getMap or any other map use below.
        mapView.onCreate(savedInstanceState);// 此方法必须重写
        initView();
        initMap();
        // FROM_ACTIVITY skips the fix and relies on the keyword search box instead.
        if(from == FROM_GROUP || from == FROM_LOCATION_MSG|| from == FROM_LOCATION_ACTIVITY_MSG){
            if(lp != null){
                getAddress(lp);
            }
            initLocation();
            // The fix arrives in onLocationChanged, which acts only once activate has stored
            // mListener.
            mlocationClient.startLocation();
        }
        
        
    }
    
    private  void initLocation(){
        //初始化client
        mlocationClient = new AMapLocationClient(this.getApplicationContext());
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //单次定位，低功耗模式
        mLocationOption.setOnceLocation(true);
        // A single low-power fix, after which the client stops; later centre changes come from
        // dragging, not from new fixes.
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);   
        //设置定位监听
        mlocationClient.setLocationListener(this);
        //设置参数
        mlocationClient.setLocationOption(mLocationOption);
    }

    private void initView() {
        TextView titleTextView = (TextView) findViewById(R.id.title_bar_centerTextview);
        titleTextView.setText(getResources().getString(R.string.group_location));
        confirmTextView = (TextView) findViewById(R.id.title_bar_rightTextview);
        confirmTextView.setText(getResources().getString(R.string.common_confirm));
        confirmTextView.setVisibility(View.VISIBLE);
        confirmTextView.setOnClickListener(new View.OnClickListener() {

            @Override
			public void onClick(View v) {
                // The adapter keeps a map from row index, as a string, to a selection flag; if
                // several rows were flagged, the last one the iterator meets wins.
                LocationListAdapter adapter = ((LocationListAdapter) locationListView.getAdapter());
                if(adapter != null && adapter.states != null){
                    Map<String, Boolean> maps = adapter.states;
                    Iterator<Map.Entry<String, Boolean>> iterator = maps.entrySet().iterator(); 
                    while (iterator.hasNext()) {
                        Map.Entry<String, Boolean> entry = iterator.next();
                        boolean isSelect = entry.getValue();
                        if(isSelect){
                            selectPoiItem = poiItems.get(Integer.valueOf(entry.getKey()));
                        }
                    } 
                    if(selectPoiItem != null){
                        if(from == FROM_LOCATION_MSG|| from == FROM_LOCATION_ACTIVITY_MSG){
                            //删除图标
                            selectMarker.remove();
                            locationMarker.remove();
                            Timer timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    aMap.getMapScreenShot(PickLocationActivity.this);
                                }
                            }, 100);
                        } else  if(from == FROM_GROUP || from == FROM_ACTIVITY){
                            // Unlike the handler path, this result uses the keys lat and lng and
                            // carries no screenshot path.
                            Intent intent = new Intent(PickLocationActivity.this,GroupCreateActivity.class);
                            String title = selectPoiItem.getTitle();
                            if(title.equals("位置")){
                                title = selectPoiItem.getSnippet();
                            }
                            intent.putExtra("address", title);
                            LatLonPoint lp = selectPoiItem.getLatLonPoint();
                            intent.putExtra("lat", lp.getLatitude());
                            intent.putExtra("lng", lp.getLongitude());
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }else{
                        ToastUtils.showToastRes(R.string.group_error_location_pick, mContext);
                    }
                }
            }
        });
        locationListView = (ListView) findViewById(R.id.location_listview);
        searchLayout = (LinearLayout) findViewById(R.id.search_layout);
        searchEditText = (AutoCompleteTextView) findViewById(R.id.search_edittext);
        searchEditText.addTextChangedListener(this);// 添加文本输入框监听事件
        // The keyword search box is shown only for FROM_ACTIVITY.
        if(from == FROM_ACTIVITY){
            searchLayout.setVisibility(View.VISIBLE);
        }else{
            searchLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化AMap对象
     */
    private void initMap() {
        // Guards against running setUpMap twice on the same map.
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }
    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        List<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
        giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point1));
        giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point2));
        giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point3));
        giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point4));
        giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point5));
        giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point6));

        // Style of the built-in location dot: custom icon, black outline and a translucent blue
        // accuracy circle.
        MyLocationStyle myLocationStyle = new MyLocationStyle();//初始化定位蓝点样式类
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.map_location_icon));
        myLocationStyle.strokeColor(Color.BLACK);
        myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));
        myLocationStyle.strokeWidth(0.1f);
        aMap.setMyLocationStyle(myLocationStyle); 
        aMap.setMyLocationRotateAngle(180);

        /**
         * 设置高德地图location source
         */
        aMap.setLocationSource(this);
        // Enabling the location layer with this activity as source is what lets the map call
        // activate.
        aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.setOnMarkerClickListener(this);
        aMap.setOnMapClickListener(this);
        aMap.setOnCameraChangeListener(this);
        aMap.setOnMapTouchListener(this);
        // The geocoder is created here, so getAddress must not run before initMap; onCreate keeps
        // that order.
        geocoderSearch = new GeocodeSearch(this);
        
        geocoderSearch.setOnGeocodeSearchListener(this);// 设置搜索监听事件
        // Starts at zoom 15; later moves change only the centre, not the zoom.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(ZOOM));
    }
    
    /**
     * 获取屏幕中心点
     */
     private LatLng getCenterPoint(){

         // Integer halves of the view size; before layout the view measures 0, giving the top-left
         // corner.
         int left = mapView.getWidth()/2;

         int top = mapView.getHeight()/2;

         // Projection 投影，用于在屏幕上的点和地理坐标互相转换。

         return getLatLngByPoint(left, top);

    }
    
     /**
      * 获取点的坐标
      * @param x
      *     x坐标
      * @param y
      *     y坐标
      * @return LatLng
      */
       private LatLng getLatLngByPoint(int x, int y){
    
           LatLng center = null;

           if (aMap != null) {

                // Projects the screen pixel to a map coordinate; returns null when the map is not
                // set up.
                center = aMap.getProjection().fromScreenLocation(new Point(x,y));

           }
    
            return center;
     }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Each activity lifecycle call is forwarded to the map view, which needs them to run and
        // release its rendering.
        mapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 方法配套使用
     */
    @Override
    protected void onDestroy() {
        // Closes any progress dialog still open from doSearchQuery before the activity goes away.
        ProgressDialogHelper.dismissProgress();
        super.onDestroy();
        mapView.onDestroy();
    }
    
    /**
     * 点击返回键
     * @param v
     */
    public void onClickBack(View v){
    	PickLocationActivity.this.finish();
    }
    
    /**
     * 点击搜索按钮
     * @param v
     */
    public void onClickSearch(View v){
        String searchString = searchEditText.getText().toString();
        // An empty keyword only shows a prompt and starts no search.
        if(!(StringUtil.isEmpty(searchString))){
            doSearchQueryByKeyword(searchString);
        }else{
            ToastUtils.showToast("请输入搜索关键字", mContext);
        }
    }
    

    private void doSearchQueryByKeyword(String keyWord) {
        // Nationwide keyword search; because query is replaced here, onPoiSearched accepts its
        // reply and adds the hits to the list.
        query = new PoiSearch.Query(keyWord, "", "");// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();// 异步搜索
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 响应逆地理编码
     */
    public void getAddress(final LatLonPoint latLonPoint) {
        // Looks for an address within 200 m of the point in the autonavi coordinate system; the
        // reply comes asynchronously to onRegeocodeSearched.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, "autonavi");// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        // The map hands over its listener when the location layer turns on; holding it is what
        // lets fixes be applied.
        mListener = listener;
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // Clearing the listener makes onLocationChanged ignore later fixes.
        mListener = null;
    }

    /**
     * 定位成功后回调函数
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Error code 0 marks a successful fix; any other code, a null fix or a missing listener
        // leaves the map untouched.
        if (mListener != null && amapLocation != null && amapLocation.getErrorCode() == 0){
            lp = new LatLonPoint(amapLocation.getLatitude(), amapLocation.getLongitude());// 根据经纬度去请求地址信息
            
            LatLng latlng = new LatLng(lp.getLatitude(), lp.getLongitude());
            // Recentres, adds the pin and re-geocodes only on the first fix or while no POI result
            // has been accepted yet.
            if(first || !hasQueryResult){
                first = false;
                aMap.animateCamera(CameraUpdateFactory.changeLatLng(latlng));
                // Anchor (0.5, 1) puts the bottom centre of the icon, the pin tip, on the
                // coordinate.
                locationMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 1)
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_my_location)).position(latlng));
                DebugLog.logInfo(TAG,"onLocationChanged : first");
                getAddress(lp);// 进行逆地理查询，以便搜索附件点
            }
            // Bearing is the camera direction with north at 0; copying it keeps the location icon
            // aligned with a rotated map.
            float rotate = aMap.getCameraPosition().bearing;//获取当前地图相机位置的方向，正北为0。
            aMap.setMyLocationRotateAngle(rotate);//设置定位图标的方位角度
            // Caches the screen centre for projection; the view has been laid out by the time a
            // fix arrives.
            width = mapView.getWidth()/2;
            height = mapView.getHeight()/2;
        }
    }

    /**
     * 搜索当前位置附近的POI
     */
    protected void doSearchQuery(PoiItem item,String cityCode) {
        // A null item does nothing: no list reset, no dialog, no search.
        if(item != null){
            DebugLog.logInfo(TAG,"doSearchQuery : city"+cityCode);
            // Clears old rows so the new centre entry lands at index 0 and the search hits follow
            // it.
            poiItems.clear();
            /**
             * 当前中心点所在地点
             */
            poiItems.add(item);
            ProgressDialogHelper.showProgress(getResources().getString(R.string.common_wait), mContext);
            // Detaches the map-click listener, so taps no longer show the location marker's info
            // window after the first search.
            aMap.setOnMapClickListener(null);
            query = new PoiSearch.Query("", "", cityCode);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
            // The nearby search needs lp as its centre; the 2000 m bound limits the hits to that
            // radius around it.
            if(lp != null){
                poiSearch = new PoiSearch(this, query);
                poiSearch.setOnPoiSearchListener(this);
                poiSearch.setBound(new PoiSearch.SearchBound(lp, 2000, true));// 设置搜索区域，以当前位置为中心
                poiSearch.searchPOIAsyn();// 异步搜索
            }
        }
        
    }

    /**
     * POI信息查询回调方法
     */
    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        DebugLog.logInfo(TAG,"onPoiSearched : ");
        // The progress dialog closes whatever the outcome, including errors and stale replies.
        ProgressDialogHelper.dismissProgress();
        if (rCode == 0) {
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                // Accepts only the reply to the current query; an older search's result is
                // dropped.
                if (result.getQuery().equals(query)) {// 是否是同一条
                    hasQueryResult = true;
                    isRefresh = false;
                    poiResult = result;
                    // Hits are appended after the centre entry; for example 10 hits give 11 rows,
                    // row 0 being the centre.
                    poiItems.addAll(poiResult.getPois());
                    LocationListAdapter adapter = new LocationListAdapter(mContext,poiItems);
                    locationListView.setAdapter(adapter);
                    locationListView.setOnItemClickListener(this);
                    // Preselects row 0, the centre entry, so confirm works without a tap and the
                    // pin starts there.
                    adapter.selectItem(0);
                    PoiItem item = (PoiItem) adapter.getItem(0);
                    if(item != null){
                        LatLonPoint latLonPoint = item.getLatLonPoint();
                        if(latLonPoint != null){
                            LatLng latlng = new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
                            aMap.animateCamera(CameraUpdateFactory.changeLatLng(latlng));
                            // First selection adds the pin; later ones move it.
                            if(selectMarker == null){
                                selectMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 1)
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_select_point)).position(latlng));
                            }else{
                                selectMarker.setPosition(latlng);
                            }
                        }
                    }
                    // Suggested cities come back when the keyword matched nothing; the no-data
                    // toast shows only if there are neither rows nor suggestions.
                    List<SuggestionCity> suggestionCities = poiResult.getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会返回含有搜索关键字的城市信息
                    if (poiItems != null && poiItems.size() > 0) {
                        // The overlay keeps the list so getPoiIndex can map a marker to a row in
                        // onMarkerClick; removeFromMap keeps its markers off the map.
                        poiOverlay = new PoiOverlay(aMap, poiItems);
                        poiOverlay.removeFromMap();
                    } else if (suggestionCities == null || suggestionCities.size() <= 0) {
                        ToastUtils.showToastRes(R.string.location_error_data_none, mContext);
                    }
                }
            }else{
                ToastUtils.showToastRes(R.string.location_error_data_none, mContext);
            }
        }else if (rCode == 27) {
            ToastUtils.showToastRes(R.string.location_error_network, mContext);
        } else if (rCode == 32) {
            ToastUtils.showToastRes(R.string.location_error_key, mContext);
        } else {
            ToastUtils.showToastRes(R.string.location_error_none, mContext);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long arg3) {
        // A row tap marks the row, pans to it and moves the pin; confirm later reads the choice
        // from the adapter's flags.
        LocationListAdapter adapter = (LocationListAdapter) locationListView.getAdapter();
        adapter.selectItem(pos);
        PoiItem item = (PoiItem)adapter.getItem(pos);
        if(item != null){
            LatLonPoint latLonPoint = item.getLatLonPoint();
            if(latLonPoint != null){
                LatLng latlng = new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
                aMap.animateCamera(CameraUpdateFactory.changeLatLng(latlng));
                if(selectMarker == null){
                    selectMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 1)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_select_point)).position(latlng));
                }else{
                    selectMarker.setPosition(latlng);
                }
                
            }
        }
    }

    @Override
    public void onMapClick(LatLng arg0) {
        // 定位完成前还没有定位图标
        if (locationMarker != null) {
            // Shows the info window of the device-fix marker on a map tap.
            locationMarker.showInfoWindow();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false in every branch leaves the map's default marker handling in place.
        if(poiOverlay != null && poiItems != null && poiItems.size() > 0){
            int index = poiOverlay.getPoiIndex(marker);
            if(index < 0){
                return false;
            }
            selectPoiItem = poiItems.get(index);
            LocationListAdapter adapter = (LocationListAdapter) locationListView.getAdapter();
            for (int i = 0; i < poiItems.size(); i++) {
                // Matches rows by POI id so the row for the tapped marker is marked and scrolled
                // into view.
                if(poiItems.get(i).getPoiId().equals(selectPoiItem.getPoiId())){
                    adapter.selectItem(i);
                    locationListView.setSelection(i);
                }
            }
            return false;
        }else{
            return false;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
            int arg3) {
        
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every keystroke sends a fresh suggestion request with the trimmed text.
        String newText = s.toString().trim();
        // 提示搜索建议
        Inputtips inputTips = new Inputtips(PickLocationActivity.this, new Inputtips.InputtipsListener(){

            @Override
            public void onGetInputtips(List<Tip> tipList, int rCode) {
                // Suggestion names become a new dropdown adapter on the search box; a nonzero code
                // leaves the old one.
                if (rCode == 0) {// 正确返回
                    List<String> listString = new ArrayList<String>();
                    for (int i = 0; i < tipList.size(); i++) {
                        listString.add(tipList.get(i).getName());
                    }
                    ArrayAdapter<String> aAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.route_inputs, listString);
                    searchEditText.setAdapter(aAdapter);
                    aAdapter.notifyDataSetChanged();
                }
            }
        });
        try {
            // Suggestions are requested for a fixed city; a failing request is only logged.
            inputTips.requestInputtips(newText, "北京");
        } catch (AMapException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        
    }

    /**
     * Runs after the delayed capture in confirm; the file is written on a worker thread and the
     * result goes back through the handler.
     */
    @Override
    public void onMapScreenShot(final Bitmap bitmap) {
        
        //时间戳 记录当前的系统时间，精确到秒
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                FileOutputStream fos = null;
                try {
                    String path = PathUtil.getSavePath();
                    String fileName = "map_" + sdf.format(new Date()) + ".jpg";
                    // The file name joins a second-precision timestamp, e.g. map_ plus 14 digits
                    // plus .jpg, to the save directory, which must end with a separator.
                    fos = new FileOutputStream(path + fileName);
                    // Assigned before the message is sent, so the handler reads the finished path.
                    PickLocationActivity.this.path=path + fileName;
                    // JPEG at quality 60; a false return leads to the ERROR message and a toast
                    // instead of a result.
                    boolean isSucess = bitmap.compress(Bitmap.CompressFormat.JPEG, 60,fos);
                    try {
                        fos.flush();
                        if(fos != null){
                            fos.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }finally{
                        if(fos != null){
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    Message msg= new Message();
                    if (isSucess) {
                        DebugLog.logInfo(TAG,"截屏成功");
                        msg.what = SEND;
                    } else {
                        DebugLog.logInfo(TAG,"截屏失败");
                        msg.what = ERROR;
                    }
                    // If opening the file fails, the exception is caught below and no message is
                    // posted, so the screen stays open.
                    handler.sendMessage(msg);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        
    }

    @Override
    public void onCameraChange(CameraPosition arg0) {
        
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        DebugLog.logInfo(TAG,"onCameraChangeFinish");
        // Runs only after a drag; a camera move caused by code alone does not re-geocode.
        if(isRefresh){
            width = mapView.getWidth()/2;
            height = mapView.getHeight()/2;
            Point point = new Point(width, height);
            // Projects the screen centre to the map; e.g. a 1080×1600 view gives pixel (540, 800).
            LatLng latLng = aMap.getProjection().fromScreenLocation(point);
            lp = new LatLonPoint(latLng.latitude, latLng.longitude);
            getAddress(lp);
        }
    }

    /**
     * 当屏幕滑动时，设置为true
     */
    @Override
    public void onTouch(MotionEvent event) {
        // Only a move gesture counts, so a plain tap does not trigger a refresh.
        if (event.getAction() == MotionEvent.ACTION_MOVE){
            isRefresh = true;
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult arg0, int arg1) {
        
    }

    /**
     * 响应逆地理编码
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        DebugLog.logInfo(TAG,"onRegeocodeSearched : doSearchQuery");
        if (rCode == 0) {
            // Needs a formatted address; a reply without one shows the network error toast.
            if (result != null && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null) {
                String addressName = result.getRegeocodeAddress().getFormatAddress();// 逆转地里编码不是每次都可以得到对应地图上的opi
                String city = result.getRegeocodeAddress().getCity();
                // Synthetic centre entry with id "id", placeholder title and the address as
                // snippet; confirm swaps the title for the snippet.
                PoiItem poiItem = new PoiItem("id", lp,
                        "位置", addressName);
                // Starts a nearby search on the first fix, after a drag or while no result has
                // been accepted.
                if(first || isRefresh || !hasQueryResult){
                    DebugLog.logInfo(TAG,"onRegeocodeSearched : start doSearchQuery");
                    doSearchQuery(poiItem,city);
                }
            } else {
                ToastUtils.showToastRes(R.string.location_error_network, this);
            }
        } else if (rCode == 27) {
            // Every failure code shows the same network error toast here.
            ToastUtils.showToastRes(R.string.location_error_network, this);
        } else if (rCode == 32) {
            ToastUtils.showToastRes(R.string.location_error_network, this);
        } else {
            ToastUtils.showToastRes(R.string.location_error_network, this);
        }
    }
    
}
