/*
 * Shows a list of locations, passed in the launching intent, as markers on a 2D AMap map centred
 * on the user's current position. onCreate reads the list, sets up the map, then moves the camera
 * to the position held by the location mediator. Each time the camera stops, the four screen
 * corners are projected into a lat/lon box. If the zoom is unchanged and either the saved centre
 * has left that box or a location fix set the search flag, a refresh is scheduled two seconds
 * later and replaces any pending one. A refresh sends the same list through a handler, which
 * rebuilds the markers with a default round avatar and then asks the image loader for each
 * person's photo, swapping icons in as bitmaps arrive.
 */
package com.daldania.xunle.view.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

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
import com.daldania.xunle.core.ProgressDialogHelper;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.mediator.MapLocMediator;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.mediator.SettingMediator;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.MapLocation;
import com.daldania.xunle.model.location.LocationInfo;
import com.daldania.xunle.util.BitmapUtil;
import com.daldania.xunle.util.imagecache.DownloadImage;
import com.daldania.xunle.util.imagecache.ImageLoader;
import com.daldania.xunle.view.AbstractActivity;
import com.daldania.xunle.view.filter.MapFilterView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * 高德MAP
 */
@SuppressLint("HandlerLeak")
public class GaodeMapCommActivity extends AbstractActivity implements AMap.OnCameraChangeListener, AMap.OnMarkerClickListener, ImageLoader.BitmapLoadListener, MapFilterView.onClicMapPop {
	/**
	 * Intent extra key. Its value must be a Serializable List<MapLocation>, which onCreate reads.
	 */
	public static final String LOCATION_ARRAY = "LOCATION_ARRAY";
	private static final float MAP_ZOOM = 14f;
	private static final String TAG = "GaodeMapActivity";
	private MapView mMapView;
	private RelativeLayout titleLayout;
	private ImageButton backImageButton; // 左边返回按钮
	/**
	 * Set true by a location fix or when the saved centre leaves the visible box, and cleared when
	 * a refresh posts its data. While it is true, each camera stop at unchanged zoom schedules a
	 * refresh.
	 */
	private boolean isSearching = false;
	/**
	 * Posted with a 2-second delay from onCameraChangeFinish. It runs a full refresh as if the
	 * refresh button had been pressed with no view.
	 */
	private class UpdateDataRunnable implements Runnable {
		@Override
		public void run() {
			onRefreshButtonClick(null);
		}
	}
	/**
	 * 地图的四个角点
	 */
	class GeoNeedPoint {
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

		private float maxLatidute;
		private float maxLongitude;
		private float minLatitude;
		private float minLongitude;
	}

	private GeoNeedPoint needPoint;
	/**
	 * Screen centre as of the last getCenterPoint call. It is tested against the box to tell
	 * whether the map has moved far enough to fetch again.
	 */
	private float screenLat;
    private float screenLon;

	/**
	 * A what of 0 carries the list to draw, and any other value is shown as an error toast. The
	 * progress dialog opened in startGetGetNearByPeaple is dismissed in both cases.
	 */
	Handler GetNearByPeapleHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				updateGetNearByPeaple((List<MapLocation>) msg.obj);
			} else {
				ToastUtils.showErrorToast(msg.what, GaodeMapCommActivity.this);
			}
			ProgressDialogHelper.dismissProgress();
		}
	};
	private ImageLoader asyncImageLoader;
	private ArrayList<Marker> mItems = new ArrayList<Marker>();
	private AMap mAMap;
	private Marker locationMark;
	private List<MapLocation> peapleList = null;
	private Context context = this;
	/**
	 * Default marker icon, built once in initValues and shared by every new marker until its photo
	 * loads. It is recycled in onDestroy.
	 */
	private BitmapDescriptor bitmapDescriptor;
	/**
	 * Compared with each finished camera position, so a zoom change only resets the centre and
	 * does not fetch.
	 */
	private float lastZoom = MAP_ZOOM; // 上次地图放大等级
	/**
	 * The pending UpdateDataRunnable, kept so that a newer camera stop, a button press or onPause
	 * can cancel it.
	 */
	private Runnable lastRunnable;

	private UserMediator userMediator;
	private MapLocMediator mapLocMediator;
	private SettingMediator settingMediator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gaodemap_activity);
		// the shared layout's gender filter belongs to GaodeMapActivity
		findViewById(R.id.filtermapTextView).setVisibility(View.GONE);
		
		// Missing extras or a wrong type are caught and leave the list null, which makes every
		// later refresh do nothing.
		try {
			peapleList = (List<MapLocation>) getIntent().getExtras().getSerializable(LOCATION_ARRAY);
		} catch (Exception e) {
			e.printStackTrace();
			peapleList = null;
		}
		
		mMapView = (MapView) findViewById(R.id.map);
		// MapView needs the activity lifecycle forwarded to it, which the onResume, onPause,
		// onDestroy and onSaveInstanceState overrides below do.
		mMapView.onCreate(savedInstanceState);
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		backImageButton = (ImageButton) findViewById(R.id.backImageButton);
		initValues();
		// Must run before startLocation, which uses mAMap to add the location marker and move the
		// camera.
		initAmap();
		startLocation();
		
	}

	private void initAmap() {
		if (mAMap == null) {
			if (mMapView != null) {
				mAMap = mMapView.getMap();
				mAMap.setMyLocationEnabled(true);
				mAMap.setMapType(AMap.MAP_TYPE_NORMAL); // 矢量地图模式
				UiSettings uiSettings = mAMap.getUiSettings();
				uiSettings.setMyLocationButtonEnabled(false);
				uiSettings.setScaleControlsEnabled(false);
				uiSettings.setZoomControlsEnabled(true);
				mAMap.setOnCameraChangeListener(this);
				mAMap.setOnMarkerClickListener(this);
			}
		}
	}

	private void initValues() {
		userMediator = (UserMediator) mediatorManager.getMediator("UserMediator");
		mapLocMediator = (MapLocMediator) MediatorManager.getInstance().getMediator("MapLocMediator");
		settingMediator = (SettingMediator) MediatorManager.getInstance().getMediator("SettingMediator");
		asyncImageLoader = ImageLoader.getInstance(1);
		View forMarker = LayoutInflater.from(this).inflate(R.layout.map_item_view, null);
		Bitmap bitmap = DownloadImage.toCircle(this, BitmapUtil.loadBitmap(context, R.drawable.avatar_default_circle));
		ImageView img = (ImageView) forMarker.findViewById(R.id.map_item_img);
		img.setImageBitmap(bitmap);
		// The default avatar is drawn into the marker layout once and turned into one descriptor,
		// so markers do not each inflate a view.
		bitmapDescriptor = BitmapDescriptorFactory.fromView(forMarker);
	}

	/**
	 * 重新进行计算
	 * 
	 * @param v
	 */
	public void onRefreshButtonClick(View v) {
		// Cancels any delayed refresh so a manual press does not cause a second fetch two seconds
		// later.
		if (lastRunnable != null) {
			GetNearByPeapleHandler.removeCallbacks(lastRunnable);
		}
		getMapCornPoint(); // 获取四个角点
		getCenterPoint(); // 获取屏幕中心位置
		startGetGetNearByPeaple(); // 开始进行计算
	}

	public void onLocationButtonClick(View v) {
		startLocation();
	}

	/**
	 * 发送附近人数据进行更新
	 */
	private void startGetGetNearByPeaple() {
		// With no list from the intent, nothing is drawn and no progress dialog is shown.
		if (peapleList != null) {
			ProgressDialogHelper.showProgress("Loading", this);
			if (null == needPoint) {
				getMapCornPoint();
			}
			// Queued to the handler so that marker drawing and dismissal of the progress dialog
			// both happen in handleMessage.
			Message msg = new Message();
			msg.obj = peapleList;
			msg.what = 0;
			isSearching = false;
			GetNearByPeapleHandler.sendMessage(msg);
		}
	}
	/**
	 * 返回按钮
	 */
	public void onClickBack(View v){
		finish();
	}

	/**
	 * 获取四个角点的地理位置
	 */
	private void getMapCornPoint() {
    //屏幕左上角
       LatLng left_top= getLatLngByPoint(0,0);
    //屏幕左下角
       LatLng left_bottom= getLatLngByPoint(0,mMapView.getHeight());
    
    //屏幕右上角
       LatLng right_top= getLatLngByPoint(mMapView.getWidth(),0);
    
    //屏幕右下角
       LatLng right_bottom= getLatLngByPoint(mMapView.getWidth(),mMapView.getHeight());
       // Created on first use here, because onCameraChangeFinish reads needPoint right after this
       // call.
       if(needPoint == null){
			needPoint = new GeoNeedPoint();
		}
       // The order of the corners does not matter, because getUsedGeopoint sorts each axis.
       getUsedGeopoint(new LatLng[]{left_top,left_bottom,right_top,right_bottom});    
	}
	/**
	 * 获取屏幕坐标对应的经纬度
	 * @param x 屏幕横坐标
	 * @param y 屏幕纵坐标
	 * @return 经纬度，地图未初始化时为null
	 */
	private LatLng getLatLngByPoint(int x,int y) {
		// Returns null before the map object exists.
		if (mAMap != null) {			
			Projection project = mAMap.getProjection();
			LatLng latLng = project.fromScreenLocation(new Point(x, y));
			return latLng;
		} else {
			return null;
		}		
	}
	/**
	 * 记录屏幕中心点的经纬度
	 */
	private void getCenterPoint(){
		// Integer halves of the view size are used. For example, a 1081x1920 view gives the point
		// (540, 960).
		LatLng latLng=getLatLngByPoint(mMapView.getWidth()/2,mMapView.getHeight()/2);
		screenLat=(float)latLng.latitude;
		screenLon=(float)latLng.longitude;
	}
	/**
	 * 获取四个角点地理坐标
	 * 
	 * @param latLng
	 */
	private void getUsedGeopoint(LatLng[] latLng) {
		// Sorting each axis separately puts the minimum at index 0 and the maximum at the last
		// index. For example, corner latitudes 39.95, 39.90, 39.95, 39.90 give a minimum of 39.90
		// and a maximum of 39.95.
		float[] fLat = new float[latLng.length];
		float[] fLon = new float[latLng.length];
		for (int i = 0; i < latLng.length; i++) {
			fLat[i] = (float) latLng[i].latitude;
			fLon[i] = (float) latLng[i].longitude;
		}
		Arrays.sort(fLat);
		needPoint.setMinLatitude(fLat[0]);
		needPoint.setMaxLatidute(fLat[fLat.length - 1]);

		Arrays.sort(fLon);
		needPoint.setMinLongitude(fLon[0]);
		needPoint.setMaxLongitude(fLon[fLon.length - 1]);

	}

	/**
	 * 数据更新
	 */
	private void updateGetNearByPeaple(List<MapLocation> peapleList) {
		// Kept so that imageLoaded can match image URLs to marker positions.
		this.peapleList = peapleList;
		if (peapleList != null) {
			// 删除原有的item
			if (mItems != null && mItems.size() > 0) {
				Iterator<Marker> iter = mItems.iterator();
				while (iter.hasNext()) {
					Marker marker = iter.next();
					marker.remove();
				}

			}
			// 清空list
			mItems.clear();
			
			// 重新创建并加入图层
			for (int i = 0; i < this.peapleList.size(); i++) {

				// 参数
				MapLocation peaple = this.peapleList.get(i);
				// A null entry stops the build and skips the image requests below. Markers already
				// added stay, so mItems can end up shorter than the list.
				if (peaple == null) {
					return;
				}
				// 位置
				MarkerOptions markerOption = new MarkerOptions();
				markerOption.position(new LatLng(peaple.getLatitude(), peaple.getLongitude()));
				// 名称
				markerOption.title(peaple.getTitle());
				// 图标
				markerOption.icon(bitmapDescriptor);
				// 添加到地图上
				Marker marker=mAMap.addMarker(markerOption);	
				
				// 添加
				mItems.add(marker);
			}
			// Requests are made after the markers exist, so that index i in peapleList lines up
			// with index i in mItems when an image arrives.
			for (MapLocation temp : peapleList) {
				asyncImageLoader.displayCircle(temp.getImageUrl(), mMapView);
			}
		}
	}

	/**
	 * 开始定位
	 */
	private void startLocation() {
		LocationInfo locationInfo = mapLocMediator.getLocation();
		if (locationInfo != null) {
			// The coordinates are narrowed to float before the LatLng is built.
			LatLng curLatLng = new LatLng((float) locationInfo.getLatitude(), (float) locationInfo.getLongitude());
			BitmapDescriptor bitmapDescriptor1 = BitmapDescriptorFactory.fromBitmap(BitmapUtil.loadBitmap(context, R.drawable.map_location_icon));
			// The location marker is created once and only moved on later calls.
			if (locationMark == null) {
					locationMark = mAMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).icon(bitmapDescriptor1));
				}
			locationMark.setPosition(curLatLng);
			CameraUpdate update = CameraUpdateFactory.newCameraPosition(CameraPosition.fromLatLngZoom(curLatLng, MAP_ZOOM));
			mAMap.animateCamera(update);
			// Makes the camera stop at the end of this animation schedule a refresh, provided the
			// zoom ends unchanged.
			isSearching = true;
		} else {
			ToastUtils.showToast("定位失败", this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(mMapView != null){
			mMapView.onResume();
		}
		if(asyncImageLoader != null){
			// Passes this activity, which implements BitmapLoadListener, to the loader while it is
			// visible. onPause passes null instead.
			asyncImageLoader.bind(null, this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(mMapView != null){
			mMapView.onPause();
		}
		// Drops a pending refresh so it does not fire while the activity is paused.
		if (lastRunnable != null) {
			GetNearByPeapleHandler.removeCallbacks(lastRunnable);
		}
		if (asyncImageLoader != null) {
			asyncImageLoader.bind(null, null);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mMapView!=null){
			mMapView.onDestroy();
		}
		if (bitmapDescriptor != null) {
			// Releases the shared default icon. Markers created later would need it rebuilt.
			bitmapDescriptor.recycle();
			bitmapDescriptor = null;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mMapView!=null){
			mMapView.onSaveInstanceState(outState);
		}
	}

	/**
	 * 移动地图
	 */
	@Override
	public void onCameraChange(CameraPosition position) {
	}

	@Override
	public void onCameraChangeFinish(CameraPosition position) {
		// The corners are recomputed on every stop so that the box matches the current view.
		getMapCornPoint(); // 获取四个角点
		
		// 更换地图区域层级、当前屏幕中介位置
		if (lastZoom != position.zoom) {
			lastZoom = position.zoom;
			getCenterPoint();
		} else {
			// 判断原中心点是否已移出当前屏幕范围
			if (screenLat <= needPoint.getMinLatitude() || screenLat >= needPoint.getMaxLatidute()
					|| screenLon <= needPoint.getMinLongitude() || screenLon >= needPoint.getMaxLongitude()) {
				// The old centre lies on or beyond an edge of the new box. For example, a centre
				// latitude of 39.925 against a box of 39.93–39.98 triggers this.
				isSearching = true;
				getCenterPoint();
			}
			// 2秒后拉取数据
			if (isSearching) {
				if (lastRunnable != null) {
					GetNearByPeapleHandler.removeCallbacks(lastRunnable);
				}
				// Each stop replaces the pending runnable, so only the last stop within two
				// seconds actually refreshes.
				UpdateDataRunnable runnable = new UpdateDataRunnable();
				GetNearByPeapleHandler.postDelayed(runnable, 2000);	
				lastRunnable = runnable ;	
			}
		}
	}

	@Override
	public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
		Log.i(TAG, "image loaded and refresh map view!");
		//更新小头像
		if (peapleList != null) {
			// 对应marker位置
			int index = -1;
			for (int i = 0; i < peapleList.size(); i++) {
				// The first entry whose URL matches, ignoring case, gets the bitmap. Later people
				// with the same URL keep the default icon.
				if (peapleList.get(i).getImageUrl().equalsIgnoreCase(imageUrl)) {
					index = i;
					break;
				}
			}
			// The index must also fall within mItems, which can be shorter than the list if the
			// marker build stopped early.
			if (index > -1 && imageBitmap != null && mItems.size() > index) {
				Marker marker = mItems.get(index);
				if (marker != null) {
					// 设置头像
					View forMarker = LayoutInflater.from(this).inflate(R.layout.map_item_view, null);
					ImageView img = (ImageView) forMarker.findViewById(R.id.map_item_img);
					img.setImageBitmap(imageBitmap);
					BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(forMarker);
					marker.setIcon(bitmapDescriptor);
				}
			}
		}
	}
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false leaves the map's default marker click handling in place.
		return false;
	}
	
	@Override
	public void isText(boolean b) {
	// Only ever shows the back button. False leaves its visibility as it was.
	if(b){
		backImageButton.setVisibility(View.VISIBLE);
	}	
	}


}
