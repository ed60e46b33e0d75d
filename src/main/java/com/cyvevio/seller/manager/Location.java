package com.cyvevio.seller.manager;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * One position fix from android.location and its address from Geocoder. The listener hears once,
 * on the main thread; the event's address is null when no fix or no address was found.
 */
public class Location {

	private Context context;
	private LocationListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public Location(Context context) {
		this.context = context;
	}

	public void setLocatonListener(LocationListener listener) {
		this.listener = listener;
	}

	public void start() {
		android.location.LocationManager lm = (android.location.LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		String provider = lm == null ? null : lm.getBestProvider(new Criteria(), true);
		if (provider == null) {
			report(new LocationEvent());
			return;
		}
		try {
			lm.requestSingleUpdate(provider, new android.location.LocationListener() {
				@Override
				public void onLocationChanged(android.location.Location location) {
					geocode(location.getLongitude(), location.getLatitude());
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
			}, Looper.getMainLooper());
		} catch (SecurityException e) {
			report(new LocationEvent());
		}
	}

	/**
	 * Geocoder blocks, so it runs on its own thread.
	 */
	private void geocode(final double x, final double y) {
		new Thread() {
			@Override
			public void run() {
				LocationEvent event = new LocationEvent();
				event.x = x;
				event.y = y;
				try {
					List<Address> list = new Geocoder(context).getFromLocation(y, x, 1);
					if (list != null && !list.isEmpty()) {
						Address a = list.get(0);
						StringBuilder sb = new StringBuilder();
						for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
							sb.append(a.getAddressLine(i));
						}
						event.address = sb.toString();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				report(event);
			}
		}.start();
	}

	private void report(final LocationEvent event) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onReceiveLocation(event);
				}
			}
		});
	}

	public static class LocationEvent {
		/** Address text, or null when none was found. */
		public String address;
		/** Longitude. */
		public double x;
		/** Latitude. */
		public double y;
	}

	public interface LocationListener {
		void onReceiveLocation(LocationEvent event);
	}
}
