/*
 * Gives an Activity its location and network state. getNetType reports whether GPS and a
 * connection are on. getLaL sends the user to location settings when GPS is off; otherwise it
 * returns the last known position and starts periodic updates. getAddress turns coordinates into
 * an address text through an HTTP geocoding query. The location and connectivity managers are
 * static, so every instance shares the first ones obtained, and removeUpdates must be called to
 * stop the listener.
 */
package com.alrelix.location;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.alrelix.net.HttpBase;
import com.alrelix.util.LocationUtil;
import com.alrelix.util.NetworkConnectionUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public final class LocateHelper {
	Activity activity;

	/**
	 * Static and created lazily from whichever activity asks first, then reused by all instances.
	 */
	private static LocationManager locationManager;
	private static ConnectivityManager connManager;
	/**
	 * Request code sent with the location-settings intent, so the activity can recognise the
	 * result when it returns.
	 */
	public static int INTENT_GPS = 0x100;
	LatitudeandLongitude lal;
	Location location;
	HttpBase httpBase;

	public LocateHelper(final Activity a) {
		this.activity = a ;
	}

	

	// 取得网络模式
	public int getNetType() {

		// The result is 1 when GPS and the network are both on and 2 when only GPS is on. It is 1
		// again when GPS is off, whatever the network state; for example, GPS on while offline
		// gives 2.
		int netType = 1;
		boolean islocationconnected=false;
		boolean isnetconnected= false;
				
		if (connManager == null) {
			connManager = (ConnectivityManager) activity
					.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		NetworkInfo netinfo = connManager.getActiveNetworkInfo();
		// No active network only shows a toast: netinfo stays null, isConnected below throws and
		// the catch logs it. With GPS on, islocationconnected is already true and the result is 2.
		if (netinfo == null) {
			Toast.makeText(activity, "请开启网络模块", Toast.LENGTH_SHORT)
					.show();
	    }
		LocationManager loc=(LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);
		try{
		islocationconnected=loc.isProviderEnabled(LocationManager.GPS_PROVIDER);		
		isnetconnected=netinfo.isConnected();
		}catch(Exception e){
			Log.d("initData", e.toString(), e);
		}
		if (islocationconnected && isnetconnected) {

			netType = 1;

		} else if(islocationconnected){

			netType = 2;

		}
		return netType;
	}

	/**
	 * Fails with a checked Exception before asking LocationUtil when there is no connection.
	 */
	public String[] getLongitudeAndLatitude(Context context) throws Exception {
        if (!NetworkConnectionUtil.isConnected(context)) {
             throw new Exception("Network unconnected");
        }
        return LocationUtil.getLongitudeAndLatitude(context);
}
       
        
        
	/**
	 * Returns a (0.0, 0.0) pair when GPS is off, after opening settings; with GPS on it may return
	 * null when no last known position exists.
	 */
	public LatitudeandLongitude getLaL() {		
		LatitudeandLongitude latalon = new LatitudeandLongitude();
		if (openGPSSettings()) {
			latalon=	getLocation();
		
		} 
		return latalon;
	}

	public LatitudeandLongitude getLocation() {

			// 获取位置信息
			// 提供者、最小时间间隔、最小位移、位置监听事件
			
			if (locationManager == null) {
				locationManager = (LocationManager) activity
						.getSystemService(Context.LOCATION_SERVICE);
			}

			// Coarse accuracy, no altitude and low power let getBestProvider choose a cheaper
			// enabled provider than GPS.
			Criteria criteria = new Criteria();  
	        criteria.setAccuracy(Criteria.ACCURACY_COARSE); //< 定位粗略·精度
	        criteria.setAltitudeRequired(false);//不要求海拔
	        criteria.setPowerRequirement(Criteria.POWER_LOW);//电源耗电为低
	        
	        //根据Criteria给出合适的provider，true表示只返回已启用的provider
	        String provider=locationManager.getBestProvider(criteria, true);
	        //获取最近一次的位置信息
			Location location=locationManager.getLastKnownLocation(provider);
			// lal is overwritten here, becoming null when no last known location exists.
			lal=getNewPosition(location);
			
			// 监听位置更新
			locationManager.requestLocationUpdates(provider, 10000, 50,
					locationlistener);
			
			// The returned object never changes afterwards; newer fixes are stored as new objects
			// in the lal field only.
			return lal;
	}

	/**
	 * Stops the updates that getLocation asked for; the screen that started them calls this when it
	 * is destroyed.
	 */
	public void removeUpdates() {
		if (locationManager != null) {
			locationManager.removeUpdates(locationlistener);
		}
	}

	/**
	 * Each fix, requested at most every 10000 ms or 50 metres, replaces lal through
	 * getNewPosition; the other callbacks do nothing.
	 */
	private final LocationListener locationlistener = new LocationListener() {

		public void onLocationChanged(Location location) {
			// 获取经纬度
			getNewPosition(location);
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		public void onProviderEnabled(String provider) {

		}

		public void onProviderDisabled(String provider) {

		}
	};

	/**
	 * Builds a fresh pair and stores it in lal; a null location returns null and leaves lal as it
	 * was.
	 */
	private LatitudeandLongitude getNewPosition(Location location) {
		if (location != null) {
			double lat = location.getLatitude();
			double lng = location.getLongitude();
			lal = new LatitudeandLongitude();
			lal.setLat(lat);
			lal.setLng(lng);
			return lal;
		}
		return null;
	}

	

	/**
	 * Returns true only when the GPS provider is enabled. Otherwise it starts the
	 * location-settings screen for a result with INTENT_GPS and returns false at once, before the
	 * user acts.
	 */
	private boolean openGPSSettings() {
		boolean isopengps=false;
		initLocationManager();
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
		    isopengps=true;
		} else {
			Toast.makeText(activity, "还没开启GPS哦", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent();
			intent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
			activity.startActivityForResult(intent, INTENT_GPS);
			return isopengps;
		}
		return isopengps;
	}

	private void initLocationManager() {
		if (locationManager == null) {
			locationManager = (LocationManager) activity
					.getSystemService(Context.LOCATION_SERVICE);
		}
	}


	/**
	 * Returns the address text. It returns an empty string when the reply has no line or is not a
	 * success, and null on a malformed URL or an I/O failure.
	 */
	public String getAddress(double latitude, double longitude) {
		String addr = "";
		String url = String
				.format("http://ditu.google.cn/maps/geo?output=csv&key=abcdef&q=%s,%s",
						latitude, longitude);
		URL myURL = null;
		URLConnection httpsConn = null;
		try {
			myURL = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		}

		try {
			httpsConn = myURL.openConnection();
			if (httpsConn != null) {
				InputStreamReader insr = new InputStreamReader(httpsConn
						.getInputStream(), "UTF-8");
				BufferedReader br = new BufferedReader(insr);
				String data = null;
				// Only the first line of the reply is read, as comma-separated fields.
				if ((data = br.readLine()) != null) {
					System.out.println(data);
					String[] retList = data.split(",");
					// A reply counts only when the first field is 200 and a third exists; for
					// example, 200,8,"Main St" gives Main St once the quotes are removed. An
					// address with commas keeps only its first part.
					if (retList.length > 2 && ("200".equals(retList[0]))) {
						addr = retList[2];
						addr = addr.replace("\"", "");
						// Text from the marker onward is cut and the rest trimmed; a marker at
						// index 0 stays, since tmp must be positive.
						int tmp = addr.indexOf("邮政编码", 0);
						if (tmp > 0) {
							addr = addr.substring(0, tmp).trim();
						}

					} else {
						addr = "";
					}

				}
				insr.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return addr;
	}

}
