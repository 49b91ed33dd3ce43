/*
 * Opens a map centered and zoomed on a coordinate taken from the intent, marks that spot with the
 * place name, and repeats the name in a title label. The MapView needs each activity lifecycle
 * call passed on to it, so the overrides below forward create, resume, pause, destroy and state
 * saving.
 */
package com.daldania.xunle.view.group;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.daldania.xunle.R;
import com.daldania.xunle.view.AbstractActivity;

/**
 * Shows one place on the map: extras "latitude", "longitude" and "locationName".
 */
public class LocationMapActivity extends AbstractActivity {
	private MapView mapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loaction_map_activity);
		String name = getIntent().getStringExtra("locationName");
		// A missing latitude or longitude extra defaults to 0, which puts the marker at 0,0.
		LatLng position = new LatLng(getIntent().getDoubleExtra("latitude", 0),
				getIntent().getDoubleExtra("longitude", 0));
		((TextView) findViewById(R.id.location_map_name)).setText(name);
		mapView = (MapView) findViewById(R.id.location_map_view);
		// This must run before getMap, and it receives the saved state so the map can restore
		// itself.
		mapView.onCreate(savedInstanceState);
		AMap map = mapView.getMap();
		map.moveCamera(CameraUpdateFactory.changeLatLng(position));
		// Centering and zooming are two separate camera moves; zoom level 16 is applied after the
		// center is set.
		map.moveCamera(CameraUpdateFactory.zoomTo(16));
		map.addMarker(new MarkerOptions().position(position).title(name));
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		// The map is torn down before the activity's own destroy runs.
		mapView.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	public void onClickBack(View view) {
		finish();
	}
}
