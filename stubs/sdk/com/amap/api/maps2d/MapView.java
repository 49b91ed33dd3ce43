// Stand-in for the AMap 2D map SDK (com.amap.api.maps2d): the map view, a plain FrameLayout that
// owns one AMap. No tiles are drawn. A tap goes to the marker under it or to OnMapClickListener;
// a drag pans the camera; every touch reaches OnMapTouchListener.
package com.amap.api.maps2d;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;

public class MapView extends FrameLayout {
	private final AMap map = new AMap(this);
	private float downX;
	private float downY;
	private float lastX;
	private float lastY;
	private boolean dragging;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AMap getMap() {
		return map;
	}

	/**
	 * These lifecycle calls do nothing here and save nothing, unlike the real MapView, which needs
	 * them to run its map.
	 */
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		map.destroy();
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (map.touchListener != null) {
			map.touchListener.onTouch(event);
		}
		int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = event.getX();
			downY = lastY = event.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && (Math.abs(event.getX() - downX) > slop || Math.abs(event.getY() - downY) > slop)) {
				dragging = true;
			}
			if (dragging) {
				pan(event.getX() - lastX, event.getY() - lastY, false);
				lastX = event.getX();
				lastY = event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				pan(event.getX() - lastX, event.getY() - lastY, true);
			} else {
				map.tap(event.getX(), event.getY(), Math.max(slop, 24 * getResources().getDisplayMetrics().density));
			}
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Only one-finger drags pan; the real map's pinch and double-tap zoom are absent.
	 */
	private void pan(float dx, float dy, boolean finished) {
		CameraPosition c = map.getCameraPosition();
		double dpp = Projection.degreesPerPixel(c.zoom);
		LatLng target = new LatLng(c.target.latitude + dy * dpp, c.target.longitude - dx * dpp);
		map.changeCamera(new CameraPosition(target, c.zoom, c.tilt, c.bearing), finished);
	}
}
