/*
 * Application subclass that, on creation, starts network-only AMap location updates and configures
 * the global image loader. Each non-null fix is stored in myLocation and city. If FileUtils holds
 * a login id, the fix is also posted to CYZ_EMIT_ADDRESS through _jsonRequest, which wraps a
 * Volley JsonObjectRequest with a 10000 ms timeout and hands the outcome to a RequestCallback. The
 * login, phone, unread-count and user-state accessors delegate to the FileUtils singleton, and
 * gps2m measures distances from the latest fix.
 */
package raldano.freightcarrier;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import raldano.freightcarrier.dao.FileUtils;
import raldano.freightcarrier.js.JSON;
import raldano.freightcarrier.js.LoadJSON;
import raldano.freightcarrier.net.SingletonRequestQueue;

import org.json.JSONObject;

/**
 * Implements Constants only to use its names unqualified. AMapLocationListener makes this object
 * the receiver of the updates requested in onCreate.
 */
public class FreightCarrierApp extends Application implements
		AMapLocationListener, Constants {
	private boolean mNetActive = false;
	/**
	 * Latest non-null fix. It stays null until the first one arrives, and gps2m returns -1 while
	 * it is null.
	 */
	public AMapLocation myLocation = null;
	private LocationManagerProxy aMapLocManager = null;
	/**
	 * Empty until the first fix, then replaced by each fix's city.
	 */
	public String city = "";
    /**
     * Created lazily from SingletonRequestQueue by the first _jsonRequest call.
     */
    RequestQueue mRequestQueue;
	// shadows the interface constant for requests made here
	private final int REQUEST_TIMEOUT_LIMIT = 10000;

	/**
	 * @param mNetActive the network state
	 */
	public void setNetState(boolean mNetActive) {
		this.mNetActive = mNetActive;
	}

	/**
	 * get the login id
	 * 
	 * @return the login id
	 */
	public String getLoginId() {
		// Reads the stored id through the FileUtils singleton on every call, with no caching here.
		// onLocationChanged takes a null id to mean nobody is logged in.
		FileUtils fu = FileUtils.getInstance(this);
		return fu.getLoginID();
	}

	public String getTelephone() {
		FileUtils fu = FileUtils.getInstance(this);
		return fu.getLoginTel();
	}

	public String getUnreadMsgCnt() {
		FileUtils fu = FileUtils.getInstance(this);
		return fu.getUnreadMsgCnt();
	}
	
	public String getUserState(){
		FileUtils fu = FileUtils.getInstance(this);
		return fu.getUserState();
	}
	
	public void setUserState(String userState){
		FileUtils fu = FileUtils.getInstance(this);
		fu.setUserState(userState);
	}
	public void setUnreadMsgCnt(String msgCnt) {
		FileUtils fu = FileUtils.getInstance(this);
		fu.setUnreadMsgCnt(msgCnt);
	}

	/**
	 * Expects longitude, a comma, then latitude, with one wrapper character at each end, which the
	 * substrings drop. For example, "[120.1,30.2]" gives lon 120.1 and lat 30.2. Input with no
	 * comma makes substring(1, -1) throw, and non-numeric parts throw NumberFormatException.
	 */
	public double gps2m(String position) {
		if (myLocation == null)
			return -1;
		int idx = position.indexOf(',');
		double lon = Double.parseDouble(position.substring(1, idx));
		double lat = Double.parseDouble(position.substring(idx + 1,
				position.length() - 1));
		float[] dis = new float[1];
		// distanceBetween writes metres into dis[0], so dividing by 1000 returns kilometres; for
		// example, 1500 m returns 1.5.
		Location.distanceBetween(lat, lon, myLocation.getLatitude(),
				myLocation.getLongitude(), dis);
		return dis[0] / 1000.0;
	}
	
	/**
	 * Initializes the process-wide ImageLoader singleton, which must happen before any image is
	 * displayed. Thread priority is NORM_PRIORITY - 2 = 3, and only one decoded size per image is
	 * kept in memory.
	 */
	public static void initImageLoader(Context context) {
	    ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
	    config.threadPriority(Thread.NORM_PRIORITY - 2);
	    config.denyCacheImageMultipleSizesInMemory();
	    config.diskCacheSize(50 * 1024 * 1024); // 50 MB
	    ImageLoader.getInstance().init(config.build());  
	}
    @Override
	public void onCreate() {
		super.onCreate();
	    aMapLocManager = LocationManagerProxy.getInstance(getApplicationContext());
		// Network provider only, with updates at most every 300000 ms (5 minutes) or 500 m,
		// delivered to this object's onLocationChanged(AMapLocation).
		aMapLocManager.requestLocationUpdates(LocationProviderProxy.AMapNetwork, 300000, 500, this);
		// Turning GPS off after the request keeps fixes network-based.
		aMapLocManager.setGpsEnable(false);
	  	initImageLoader(getApplicationContext());
	}

    @Override
	public void onTerminate() {
		super.onTerminate();
	}

	/**
	 * The plain Location callbacks come from AMapLocationListener and must be implemented; they do
	 * nothing, since all handling is in the AMapLocation overload.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// A null fix is ignored, so myLocation and city keep their previous values.
		if (location != null) {
			myLocation = location;
			Double geoLat = location.getLatitude();
			Double geoLng = location.getLongitude();
			String desc = "";
			Bundle locBundle = location.getExtras();
			if (locBundle != null) {
				// Bundle.getString returns null when "desc" is absent, so desc can end up null
				// rather than empty.
				desc = locBundle.getString("desc");
			}
			city = location.getCity();
			FileUtils fu = FileUtils.getInstance(this);
			String cyzID = fu.getLoginID();
			// Only posts when a login id is stored, so no upload happens before login.
			if(cyzID != null){
				emitAddress(cyzID, geoLng, geoLat, city,desc);
			}
		}
	}

	/**
	 * 上传地址
	 */
	private void emitAddress(String cyzId, Double lon, Double lat, String city,String desc) {
		// Every value is sent as a string; the Double coordinates are converted with toString, for
		// example 30.2 becomes "30.2".
		LoadJSON lj = new LoadJSON();
		lj.put(CYZID, cyzId);
		lj.put("lon", lon.toString());
		lj.put("lat", lat.toString());
		lj.put("city", city);
		lj.put("detail", desc);
		// Tagged with ADDRESS ("address") so pending address posts can be found by tag in the
		// queue. The reply's STATE is only logged, never acted on.
		_jsonRequest(Request.Method.POST, CYZ_EMIT_ADDRESS, lj.getJSON(),
				ADDRESS, false, new RequestCallback() {
					@Override
					public void onRequestSuccess(Object result) {
						JSON js = new JSON((JSONObject) result);
						String state = js.getString(STATE);
						if (state.equals(SUCCESS)) {
							Log.i("success", "success");
						} else {
							Log.i("failure", "failure");
						}
					}

					@Override
					public void onRequestFailed(int errorCode, String reason) {
						Log.i("error", "error");
					}
				});
	}
    
	/**
	 * Success receives the raw JSONObject typed as Object. Failures coming from _jsonRequest
	 * always carry error code 0 and the VolleyError message, which may be null.
	 */
	protected interface RequestCallback {
        void onRequestSuccess(Object result);
        void onRequestFailed(int error, String reason);
    }
	
	   public void _jsonRequest(int method, String url, JSONObject json, Object tag, final boolean needWaitToast,
	            final RequestCallback requestCallback) {
	        // The queue is fetched once and reused for every later request.
	        if (mRequestQueue == null)
	            mRequestQueue = SingletonRequestQueue.getInstance(this);
	        JsonObjectRequest jsonRequest = new JsonObjectRequest(method, url, json, new Response.Listener<JSONObject>() {
	            @Override
	            public void onResponse(JSONObject jsonObject) {
	                // Both listeners check for a null callback, so passing null sends the request
	                // without any result handling.
	                if (requestCallback != null)
	                    requestCallback.onRequestSuccess(jsonObject);
	            }
	        }, new Response.ErrorListener() {
	            @Override
	            public void onErrorResponse(VolleyError volleyError) {
	                volleyError.printStackTrace();
	                if (requestCallback != null)
	                    requestCallback.onRequestFailed(0, volleyError.getMessage());
	            }
	        });
	        // Default retry count and backoff multiplier, with the 10000 ms field value as the
	        // starting timeout.
	        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(REQUEST_TIMEOUT_LIMIT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
	                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	        jsonRequest.setTag(tag);
	        // Enqueuing returns at once; the result arrives later through the listeners above.
	        mRequestQueue.add(jsonRequest);
	    }
}
