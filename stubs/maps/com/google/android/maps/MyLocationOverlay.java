/*
 * Plain stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry
 * serves. Only the members this app calls; it keeps overlays, centre and zoom and draws no tiles.
 */
package com.google.android.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/** The device's position, from the last fix the LocationManager knows. */
public class MyLocationOverlay extends Overlay {
	private final Context context;
	private boolean myLocationEnabled;

	public MyLocationOverlay(Context context, MapView mapView) {
		this.context = context;
	}

	public boolean enableCompass() {
		return false;
	}

	public void disableCompass() {
	}

	public boolean enableMyLocation() {
		myLocationEnabled = true;
		return true;
	}

	public void disableMyLocation() {
		myLocationEnabled = false;
	}

	/** Runs r now when a fix is known; false when there is none. */
	public boolean runOnFirstFix(Runnable r) {
		if (getMyLocation() == null) {
			return false;
		}
		r.run();
		return true;
	}

	/** The last known fix while my location is enabled, else null. */
	public GeoPoint getMyLocation() {
		if (!myLocationEnabled) {
			return null;
		}
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			for (String provider : lm.getProviders(true)) {
				Location loc = lm.getLastKnownLocation(provider);
				if (loc != null) {
					return new GeoPoint((int) (loc.getLatitude() * 1E6), (int) (loc.getLongitude() * 1E6));
				}
			}
		} catch (SecurityException e) {
			// no location permission: no fix
		}
		return null;
	}
}
