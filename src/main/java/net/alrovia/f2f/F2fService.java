package net.alrovia.f2f;

import java.util.List;

import android.app.Service;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;

import net.alrovia.f2f.aidl.IF2f;

/**
 * The location plug-in's service, which the face-to-face screen and the province list bind with the
 * action "net.alrovia.f2f.openF2fService". getLocation answers the phone's last known position as
 * "latitude longitude" and getLocationDetail the place there (province, city, district); both
 * answer "" while the phone knows no position.
 */
public class F2fService extends Service {

	private final IF2f.Stub binder = new IF2f.Stub() {
		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public String getLocation() {
			Location at = lastKnown();
			return at == null ? "" : at.getLatitude() + " " + at.getLongitude();
		}

		@Override
		public String getLocationDetail() {
			Location at = lastKnown();
			if (at == null || !Geocoder.isPresent()) {
				return "";
			}
			try {
				List<Address> found = new Geocoder(F2fService.this).getFromLocation(at.getLatitude(), at.getLongitude(), 1);
				if (found == null || found.isEmpty()) {
					return "";
				}
				Address a = found.get(0);
				StringBuilder place = new StringBuilder();
				for (String part : new String[] { a.getAdminArea(), a.getLocality(), a.getSubLocality() }) {
					if (part != null && place.indexOf(part) < 0) {
						place.append(part);
					}
				}
				return place.toString();
			} catch (Exception e) {
				return "";
			}
		}
	};

	/** The newest position any provider knows (null when none does or location is not allowed). */
	private Location lastKnown() {
		LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
		Location best = null;
		try {
			for (String provider : lm.getProviders(true)) {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			}
		} catch (SecurityException e) {
			return null;
		}
		return best;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
