/*
 * Keeps the latest GPS fix and the latest network fix in separate fields and returns the GPS one
 * when there is one. start gets the system service. resume registers one listener for both
 * providers at 5000 ms intervals, and pause unregisters it. stop drops the service, so any later
 * resume or pause does nothing. Each registration swallows its own exception, so one failing
 * provider does not block the other.
 */
package by.obvovik.CameraAPI;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Location Manager Class.
 */
public class LocationManager {
	private android.location.LocationManager locationManager;
	private Location currentLocationG;
	private Location currentLocationN;

	public LocationManager(Context context, boolean enable) {
		if (enable) {
			start(context);
		}
	}

	void start(Context context) {
		locationManager = (android.location.LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
	}

	void resume() {
		if (locationManager != null) {
			try {
				locationManager.requestLocationUpdates(
						android.location.LocationManager.GPS_PROVIDER, 5000, 0,
						locationListener);
			} catch (Exception e) {
			}
			try {
				locationManager.requestLocationUpdates(
						android.location.LocationManager.NETWORK_PROVIDER, 5000,
						0, locationListener);
			} catch (Exception e) {
			}
		}
	}
	
	Location getCurrentLocation() {
		// Returns null when neither provider has reported or both were disabled.
		return currentLocationG != null ? currentLocationG : currentLocationN;
	}

	void pause() {
		if (locationManager != null) {
			try {
				locationManager.removeUpdates(locationListener);
			} catch (Exception e) {
			}
		}
	}

	void stop() {
		locationManager = null;
	}

	private LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			// Any provider that is not GPS is stored as the network fix.
			if (location.getProvider().equals(android.location.LocationManager.GPS_PROVIDER)) {
				currentLocationG = location;
			} else {
				currentLocationN = location;
			}
		}

		public void onProviderDisabled(String provider) {
			if (provider.equals(android.location.LocationManager.GPS_PROVIDER)) {
				currentLocationG = null;
			} else {
				currentLocationN = null;
			}
		}

		public void onProviderEnabled(String provider) {
			if (provider.equals(android.location.LocationManager.GPS_PROVIDER)) {
				// The last known fix may be null, which leaves this provider empty until an update
				// arrives.
				currentLocationG = locationManager.getLastKnownLocation(provider);
			} else {
				currentLocationN = locationManager.getLastKnownLocation(provider);
			}
		}
		
		public void onStatusChanged(String provider, int status, Bundle extras) {
			
		}
	};
}
