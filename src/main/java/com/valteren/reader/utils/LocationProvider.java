/*
 * Keeps one process-wide location listener that writes each fix as text into the private "config"
 * preferences, where getLocation reads it back. The first getInstance call does all the setup: it
 * picks the best enabled provider for fine, high-power criteria and registers for updates with no
 * minimum time or distance. Later calls only return the instance and ignore their context.
 */
package com.valteren.reader.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.alrovia.util.Logger;

public class LocationProvider {

	private static LocationManager locationManager;

	private static SharedPreferences preferences;

	private static MyLocationLinstener locationListener;

	private static LocationProvider instance;

	private LocationProvider() {
	}

	public static synchronized LocationProvider getInstance(Context context) {
		if (instance == null) {
			instance = new LocationProvider();

			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			criteria.setAltitudeRequired(true);
			criteria.setCostAllowed(true);
			criteria.setPowerRequirement(Criteria.POWER_HIGH);
			criteria.setSpeedRequired(true);
			locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			String provider = locationManager.getBestProvider(criteria, true);
			preferences = context.getSharedPreferences("config",
					Context.MODE_PRIVATE);
			// The listener is an inner class, so it needs instance as its enclosing object and can
			// only be built after instance exists.
			locationListener = instance.new MyLocationLinstener();
			// With no enabled provider nothing is registered, and since instance is already set,
			// no later call retries.
			if (provider != null) {
				locationManager.requestLocationUpdates(provider, 0, 0,
						locationListener);
			}
		}
		return instance;
	}
	
	public String getLocation(){
		// Returns "" until the first fix has been stored.
		return preferences.getString("lastlocation", "");
	}

	private class MyLocationLinstener implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {
			String str1 = "jingdu: " + location.getLongitude();
			String str2 = "weidu: " + location.getLatitude();
			String str3 = "jingquedu: " + location.getAccuracy();
			Editor edit = preferences.edit();
			Logger.i("坐标测试：", str1 + "\n" + str2 + "\n" + str3);
			// Stores three labelled lines (longitude, latitude, accuracy in metres) and replaces
			// the previous fix.
			edit.putString("lastlocation", str1 + "\n" + str2 + "\n" + str3);
			edit.commit();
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

}
