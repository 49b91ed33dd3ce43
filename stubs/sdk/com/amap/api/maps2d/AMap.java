// Stand-in for the AMap 2D map SDK (com.amap.api.maps2d): the map controller. It keeps the camera,
// markers, listeners and my-location state; nothing is rendered. Camera changes are announced
// through OnCameraChangeListener on the main looper; MapView turns touches into taps, marker
// clicks and drags.
package com.amap.api.maps2d;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public class AMap {
	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);
	}

	public interface OnMapScreenShotListener {
		void onMapScreenShot(Bitmap bitmap);
	}

	public interface OnMapTouchListener {
		void onTouch(MotionEvent event);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final MapView view;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final UiSettings uiSettings = new UiSettings();
	final List<Marker> markers = new ArrayList<Marker>();
	private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(39.908823, 116.39747), 10f);
	private int mapType = MAP_TYPE_NORMAL;
	private OnCameraChangeListener cameraListener;
	private OnMarkerClickListener markerListener;
	OnMapClickListener mapClickListener;
	OnMapTouchListener touchListener;
	private LocationSource locationSource;
	private boolean myLocationEnabled;
	private boolean sourceActive;
	private Location myLocation;
	private MyLocationStyle myLocationStyle;
	private float myLocationRotateAngle;

	private final LocationSource.OnLocationChangedListener myLocationListener = new LocationSource.OnLocationChangedListener() {
		@Override
		public void onLocationChanged(Location location) {
			myLocation = location;
		}
	};

	AMap(MapView view) {
		this.view = view;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		updateLocationSource();
	}

	public void setLocationSource(LocationSource source) {
		if (sourceActive && locationSource != null) {
			locationSource.deactivate();
			sourceActive = false;
		}
		locationSource = source;
		updateLocationSource();
	}

	private void updateLocationSource() {
		if (locationSource == null) {
			return;
		}
		if (myLocationEnabled && !sourceActive) {
			sourceActive = true;
			locationSource.activate(myLocationListener);
		} else if (!myLocationEnabled && sourceActive) {
			sourceActive = false;
			locationSource.deactivate();
		}
	}

	void destroy() {
		if (sourceActive) {
			sourceActive = false;
			locationSource.deactivate();
		}
	}

	public void setMyLocationStyle(MyLocationStyle style) {
		// The style is only stored and nothing draws it in this stub, whereas the AMap SDK draws
		// the my-location marker with it.
		myLocationStyle = style;
	}

	public void setMyLocationRotateAngle(float angle) {
		myLocationRotateAngle = angle;
	}

	public void setMapType(int type) {
		// The type is only stored in this stub and changes nothing, whereas the AMap SDK switches
		// the displayed map type.
		mapType = type;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMapTouchListener(OnMapTouchListener listener) {
		touchListener = listener;
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public Projection getProjection() {
		return new Projection(camera, view.getWidth(), view.getHeight());
	}

	public void moveCamera(CameraUpdate update) {
		changeCamera(update.applyTo(camera), true);
	}

	/**
	 * In this stub the camera jumps at once and listeners fire once, exactly as in moveCamera,
	 * whereas the AMap SDK animates the move.
	 */
	public void animateCamera(CameraUpdate update) {
		changeCamera(update.applyTo(camera), true);
	}

	/** Sets the camera; onCameraChange (and onCameraChangeFinish when finished) follow on the main looper. */
	void changeCamera(final CameraPosition position, final boolean finished) {
		camera = position;
		main.post(new Runnable() {
			@Override
			public void run() {
				if (cameraListener != null) {
					cameraListener.onCameraChange(position);
					if (finished) {
						cameraListener.onCameraChangeFinish(position);
					}
				}
			}
		});
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(markers, options);
		markers.add(marker);
		return marker;
	}

	/** A tap: the marker under it gets the click, otherwise the map does. */
	void tap(float x, float y, float radius) {
		Projection projection = getProjection();
		for (int i = markers.size() - 1; i >= 0; i--) {
			Marker marker = markers.get(i);
			android.graphics.Point p = projection.toScreenLocation(marker.getPosition());
			if (Math.abs(p.x - x) <= radius && Math.abs(p.y - y) <= radius) {
				if (markerListener == null || !markerListener.onMarkerClick(marker)) {
					marker.showInfoWindow();
				}
				return;
			}
		}
		if (mapClickListener != null) {
			mapClickListener.onMapClick(projection.fromScreenLocation(new android.graphics.Point((int) x, (int) y)));
		}
	}

	public void getMapScreenShot(final OnMapScreenShotListener listener) {
		main.post(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
						Bitmap.Config.ARGB_8888);
				if (view.getWidth() > 0 && view.getHeight() > 0) {
					// Only the view's own drawing is captured here, with no map tiles, unlike the
					// AMap SDK, which captures the rendered map.
					view.draw(new Canvas(bitmap));
				}
				listener.onMapScreenShot(bitmap);
			}
		});
	}
}
