/*
 * Keeps the shared static coordinates up to date. The constructor fetches the LocationManager.
 * initLocation seeds the coordinates from the newest last-known fix of the GPS and network
 * providers and registers this object for updates from each of them. onLocationChanged writes
 * every fix into ConstansUtil.
 */
package com.dralalix.course.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * 定位：取GPS和网络定位的最后位置并监听更新，经纬度存进ConstansUtil.LATITUDE/LONTITUDE。
 * 没有权限或没有该定位方式时，经纬度保持原值。
 */
public class LocationClientUtil implements LocationListener {

	/**
	 * May be null if the system service is unavailable; initLocation then does nothing.
	 */
	private LocationManager manager;

	public LocationClientUtil(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * 开始定位
	 */
	public void initLocation() {
		// Without a manager, no updates are registered and the coordinates keep their previous
		// values.
		if (manager == null) {
			return;
		}
		// Both providers are tried, so updates can come from both and each update overwrites the
		// last.
		String[] providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
		Location last = null;
		for (String provider : providers) {
			// Skips providers that this device does not have at all.
			if (!manager.getAllProviders().contains(provider)) {
				continue;
			}
			try {
				// Example: a GPS fix at time 1000 and a network fix at time 2000 leave the network
				// fix in last.
				Location location = manager.getLastKnownLocation(provider);
				// 两个都有时用较新的
				if (location != null && (last == null || location.getTime() > last.getTime())) {
					last = location;
				}
				// Zero minimum time and distance ask for every update, delivered on the main
				// looper, so the static fields are written on the UI thread.
				manager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
			} catch (SecurityException e) {
				// 没有定位权限
			}
		}
		// Pushes the best cached fix at once, so the coordinates are filled before the first live
		// update arrives.
		if (last != null) {
			onLocationChanged(last);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// Overwrites both static fields on each fix, from whichever provider sent it.
		ConstansUtil.LATITUDE = location.getLatitude();
		ConstansUtil.LONTITUDE = location.getLongitude();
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
