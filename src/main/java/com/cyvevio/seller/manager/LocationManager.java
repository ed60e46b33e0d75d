/*
 * Fetches the device location through Location and keeps the last successful LocationEvent in a
 * static cache, so calls within ten minutes of a lookup get the cached event at once instead of
 * starting a new one. init must run first, because each new Location is built from the stored
 * application context.
 */
package com.cyvevio.seller.manager;

import android.content.Context;
import android.util.Log;

public class LocationManager {
	protected static final String TAG = LocationManager.class.getName();
	protected static final boolean DEBUG = true;
	
	private static Context context;
	private static Location.LocationEvent locationEvent;
	/**
	 * Wall-clock millis when the last lookup started, not when it finished.
	 */
	private static long time;
	
	private LocationManager(){}
	
	public static void init(Context c){
		context = c.getApplicationContext();
	}
	
	public static Location.LocationEvent getLocation(){
		return locationEvent;
	}
	
	public static void requestLocation(final LocationListener listener){
		// 10 * 60 * 1000 = 600000 ms, so a call 5 minutes after a successful fetch reuses the
		// cache and a call at 10 minutes fetches again; an empty cache always fetches.
		if(locationEvent == null || (System.currentTimeMillis() - time) >= 10 * 60 * 1000l){
			time = System.currentTimeMillis();
			Location location = new Location(context);
			location.setLocatonListener(new Location.LocationListener(){
				@Override
				public void onReceiveLocation(
						Location.LocationEvent locationEvent) {
					LocationManager.locationEvent = locationEvent;
					Log.i(TAG, "地址："+LocationManager.locationEvent.address);
					Log.i(TAG, "gpsX："+LocationManager.locationEvent.x);
					Log.i(TAG, "gpsY："+LocationManager.locationEvent.y);
						// A null address counts as failure and clears the cache, so the next call
						// fetches regardless of the timer.
						if(LocationManager.locationEvent.address != null) {
							// 成功
							if(listener != null)listener.onReceivLocation(LocationManager.locationEvent);
						} else {
							// 失败
							LocationManager.locationEvent = null;
							if(listener != null)listener.onFailure();
						}
				}});
			location.start();
		} else if(listener != null) {
			listener.onReceivLocation(locationEvent);
		}
	}
	
	public static interface LocationListener {
		public void onReceivLocation(Location.LocationEvent event);
		
		public void onFailure();
	}
}
