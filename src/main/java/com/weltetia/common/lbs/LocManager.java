/*
 * startLocationService marks the singleton as started and registers for updates; onResume
 * re-registers only after that, and onStop unregisters without clearing the flag, so a later
 * onResume resumes listening. Each registration first seeds the position with the newest
 * last-known fix, and later updates overwrite it as they arrive on the main thread.
 */
package com.weltetia.common.lbs;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.weltetia.common.MyApplication;

/**
 * Keeps the device's last known position through Android's LocationManager (network and GPS
 * providers), listening only while the main screen is in front.
 */
public class LocManager implements LocationListener {

	/**
	 * Minimum time between updates, in milliseconds: one minute.
	 */
	private static final long MIN_TIME = 60 * 1000L;

	/**
	 * Minimum movement, in meters, before an update is delivered.
	 */
	private static final float MIN_DISTANCE = 100f;

	private static LocManager instance;

	private final LocationManager locationManager;

	private boolean started;

	private Location location;

	private LocManager() {
		locationManager = (LocationManager) MyApplication.getInstance().getSystemService(
				Context.LOCATION_SERVICE);
	}

	public static synchronized LocManager getInstance() {
		if (instance == null) {
			instance = new LocManager();
		}
		return instance;
	}

	public void startLocationService() {
		started = true;
		requestUpdates();
	}

	public void onResume() {
		if (started) {
			requestUpdates();
		}
	}

	public void onStop() {
		locationManager.removeUpdates(this);
	}

	private void requestUpdates() {
		// Dropping earlier registrations first keeps repeated onResume calls from stacking
		// listeners.
		locationManager.removeUpdates(this);
		// Without the location permission there is simply no position.
		try {
			for (String provider : locationManager.getProviders(true)) {
				if (LocationManager.NETWORK_PROVIDER.equals(provider)
						|| LocationManager.GPS_PROVIDER.equals(provider)) {
					Location last = locationManager.getLastKnownLocation(provider);
					// Keeps the newer fix: with a stored fix at time 100 and a last-known one at
					// 90, the stored one stays.
					if (last != null && (location == null || last.getTime() > location.getTime())) {
						location = last;
					}
					locationManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, this,
							Looper.getMainLooper());
				}
			}
		} catch (SecurityException e) {
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		this.location = location;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

}
