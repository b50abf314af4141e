/*
 * Shows one pinned location on an embedded Google map and offers to open it in an external map
 * app. init takes the position from, in order, float extras "lattitude"/"longitude", string extras
 * "locationLatitude"/"locationLongitude", or geocoding the "address" extra; with none of these the
 * map is left unset. The chosen source sets the zoom level, the GeoPoint scale, the pin overlay
 * and which geo: intent the map button sends. A MyLocationOverlay is created up front but only
 * added and enabled through the my_location menu item, and onPause and onResume turn its sensors
 * off and back on according to myLocationOn.
 */
package com.zaldenex.app.assoc.tmar.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.Uri;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.activities.ActivityMapScreen;
import com.zaldenex.app.assoc.overlays.BuildingsOverlay;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.List;
import java.util.Locale;

public class ViewEmbeddedMapScreen extends ActivityMapScreen {

	private MapView mapView;
	private List<Overlay> mapOverlays;
	private Drawable drawable;
	private BuildingsOverlay itemizedOverlay;
	private MyLocationOverlay myLocationOverlay;
	/**
	 * True while the my-location overlay is on the map; onResume re-enables compass and location
	 * only in that case.
	 */
	private boolean myLocationOn = false;

	private LocationManager locationManager;

	/**
	 * Degrees when taken from extras or a geocoder match; the map button's geo: URI reads them
	 * only in those cases.
	 */
	private float latitude = 0.0f;
	private float longitude = 0.0f;

	private GeoPoint locationGeoPoint;

	private Button buttonBack;
	private Button buttonGoogleMap;
	private String address = null;

	@Override
	public void init() {
		try {
			boolean useDefaultZoom = true;
			getApplicationContext();
			this.locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

			this.address = null;
			this.address = this.getIntent().getStringExtra("address");
			String titleView = this.getIntent().getStringExtra("titleView");
			String locationLatitudeString = this.getIntent().getStringExtra("locationLatitude");
			String locationLongitudeString = this.getIntent().getStringExtra("locationLongitude");
			// Float extras default to 0.0 and a zero on either axis counts as absent, so a point
			// such as 0.0, 30.0 falls through to the string extras or the address.
			float lattitude = this.getIntent().getFloatExtra("lattitude", 0.0f);
			float longgitude = this.getIntent().getFloatExtra("longitude", 0.0f);
		
			this.buttonBack = (Button) this.findViewById(R.id.backButton);
			this.buttonBack.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v){
						ViewEmbeddedMapScreen.this.finish();
					}
				});

			boolean useCoordinates = true;
			// The map is configured only if one source exists; otherwise init does nothing beyond
			// wiring the back button.
			if (this.address != null || (locationLatitudeString != null && locationLongitudeString != null) || (lattitude != 0.0 && longgitude != 0.0)) {

				this.latitude = 0.0f;
				this.longitude = 0.0f;

				if (lattitude != 0.0 && longgitude != 0.0) {
					this.latitude = lattitude;
					this.longitude = longgitude;
					useDefaultZoom = false;
				} else if (locationLatitudeString != null && locationLongitudeString != null) {
					// A non-numeric string makes Float.parseFloat throw NumberFormatException; the
					// outer catch logs it and the map setup below is skipped.
					this.latitude = Float.parseFloat(locationLatitudeString);
					this.longitude = (Float.parseFloat(locationLongitudeString));
					useDefaultZoom = false;
				} else if (this.address != null) {
					Geocoder coder = new Geocoder(this, Locale.US);
					// Preset position kept when geocoding finds nothing; useDefaultZoom stays true
					// in that case.
					this.latitude = 31466154.0f;
					this.longitude = -98920900.0f;

					// Requests at most one match; getFromLocationName can throw IOException when
					// the lookup fails, which the outer catch logs.
					List<Address> adressList = coder.getFromLocationName(this.address, 1);
					if (adressList.size() > 0) {
						this.latitude = (float) adressList.get(0).getLatitude();
						this.longitude = (float) adressList.get(0).getLongitude();
						useDefaultZoom = false;
					} else {
						// With no match the map button searches by the address text instead of
						// coordinates.
						useCoordinates = false;
						this.showAlertDialog("Google is unable to find your location. Please check your address.");
					}
				}

				TextView titleBar = (TextView) findViewById(R.id.actiontitle);
				if (titleView != null && titleView.length() > 0) {
					titleBar.setText(titleView);
				}

				this.mapView = (MapView) this.findViewById(R.id.mapview);
				this.mapView.setSatellite(false);
				this.myLocationOverlay = new MyLocationOverlay(this,
						this.mapView);

				this.mapView.setBuiltInZoomControls(true);

				// Zoom 15 applies when the position came from the extras or from geocoding.
				// Otherwise (no match) zoom 3 is used.
				if (useDefaultZoom) {
					this.mapView.getController().setZoom(3);
				} else {
					this.mapView.getController().setZoom(15);
				}

				// GeoPoint takes integer microdegrees, e.g. 40.5 × 1000000 = 40500000. The
				// fallback position is given in microdegrees already, so its factor is 1.
				int geoFactor = 1000000;
				if (useDefaultZoom) {
					geoFactor = 1;
				}

				// Copied to a final local so the click listener can read it.
				final boolean useCoordinatesF = useCoordinates;
				this.buttonGoogleMap = (Button) this.findViewById(R.id.mapbutton);
				this.buttonGoogleMap.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Coordinates give e.g. "geo:51.5,-0.12?z=18"; otherwise the URI-encoded
						// address goes into a q= query around 0,0.
						if (useCoordinatesF) {
							Intent navigationIntent = new Intent(
									android.content.Intent.ACTION_VIEW,
									Uri.parse("geo:"
											+ ViewEmbeddedMapScreen.this.latitude
											+ ","
											+ ViewEmbeddedMapScreen.this.longitude
											+ "?z=18"));
							startActivity(navigationIntent);
						} else if(ViewEmbeddedMapScreen.this.address != null){
							final String encodedAddress = Uri.encode(ViewEmbeddedMapScreen.this.address);
							Intent navigationIntent = new Intent(
									android.content.Intent.ACTION_VIEW, 
									Uri.parse("geo:0,0?z=18&q="+encodedAddress));
							startActivity(navigationIntent);
						}
					}
				});

				// Casting truncates toward zero: a geocoded 51.5, -0.12 becomes 51500000, -120000,
				// while the fallback values pass through unchanged.
				this.locationGeoPoint = new GeoPoint((int) (this.latitude * geoFactor),
						(int) (this.longitude * geoFactor));

				OverlayItem overlayItem = new OverlayItem(this.locationGeoPoint,
						"location", this.address);

				this.mapOverlays = this.mapView.getOverlays();

				this.drawable = this.getResources().getDrawable(
						R.drawable.pushpin);
				this.mapView.getController().animateTo(this.locationGeoPoint);
				// The pin overlay gets the application context, the pushpin drawable and the map;
				// its single item carries the address as its snippet.
				this.itemizedOverlay = new BuildingsOverlay(
						getApplicationContext(), this.drawable, this.mapView);

				this.itemizedOverlay.addOverlay(overlayItem);

				this.itemizedOverlay
						.setOnFocusChangeListener(new ItemizedOverlay.OnFocusChangeListener() {
							@Override
							public void onFocusChanged(
									ItemizedOverlay overlay,
									OverlayItem newFocus) {
								// Each focus change on the pin zooms the map in one level.
								ViewEmbeddedMapScreen.this.mapView
										.getController().zoomIn();
							}
						});

				this.mapOverlays.add(this.itemizedOverlay);
			}
		} catch (Exception ex) {
			Log.e("ERROR", "Got following exception in EmbeddedMapScreen");
			ex.printStackTrace();
		}
	}

	/**
	 * No route is drawn on this map, so this reports false.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Needed because init creates the overlay only when a location source exists.
		if (this.myLocationOverlay != null) {
			this.myLocationOverlay.disableCompass();
			this.myLocationOverlay.disableMyLocation();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (this.myLocationOverlay != null && this.myLocationOn) {
			this.myLocationOverlay.enableCompass();
			this.myLocationOverlay.enableMyLocation();
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// A metaData integer under "embedded-menu-resId" replaces the default common_menu
		// resource.
		int menuResId = R.menu.common_menu;
		if (this.metaData.containsKey("embedded-menu-resId")) {
			Integer resId = (Integer) this.metaData.get("embedded-menu-resId");
			menuResId = resId.intValue();
		}
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(menuResId, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Without a configured map there is nothing to act on, so the item goes straight to the
		// superclass.
		if (this.mapView == null || this.myLocationOverlay == null) {
			return super.onOptionsItemSelected(item);
		}
		switch (item.getItemId()) {
		case R.id.my_location:
			// The first selection adds the overlay, starts compass and location, and pans to the
			// first fix; the next selection removes it and pans back to the pin.
			if (!this.myLocationOn) {
				this.myLocationOn = true;
				this.mapView.getOverlays().add(this.myLocationOverlay);
				this.myLocationOverlay.enableCompass();
				this.myLocationOverlay.enableMyLocation();
				this.myLocationOverlay.runOnFirstFix(new Runnable() {
					public void run() {
						ViewEmbeddedMapScreen.this.mapView.getController()
								.animateTo(
										ViewEmbeddedMapScreen.this.myLocationOverlay
												.getMyLocation());
					}
				});
				closeOptionsMenu();
			} else {
				this.myLocationOn = false;
				this.mapView.getOverlays().remove(this.myLocationOverlay);
				// Sensors are turned off and the view returns to the pin only when a pinned point
				// exists.
				if (this.locationGeoPoint != null) {
					this.myLocationOverlay.disableCompass();
					this.myLocationOverlay.disableMyLocation();
					this.mapView.getController().animateTo(this.locationGeoPoint);
					closeOptionsMenu();
				}
			}
			break;
		case R.id.map_view:
			this.mapView.setSatellite(false);
			break;
		case R.id.sat_view:
			this.mapView.setSatellite(true);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
