/*
 * Map fragment that centres on the driver's location, reports the current city to its hosting
 * FAMain activity and plots nearby freight requests as markers. The position comes from the
 * location cached on FreightCarrierApp or, if none, from network-only location updates. Each
 * resume pushes the city to the activity, resumes the map and fetches requests for the chosen or
 * detected city. searchCity records a chosen city and geocodes it; the result moves the camera.
 * The fields _city and _select_city decide which city the marker request uses, and each marker
 * carries its request JSON so its info window can open the detail screen.
 */
package raldano.freightcarrier.android;

import raldano.freightcarrier.Constants;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.android.volley.Request;

import raldano.freightcarrier.AMapUtil;
import raldano.freightcarrier.FreightCarrierApp;
import raldano.freightcarrier.MFra;
import raldano.freightcarrier.ToastUtil;
import raldano.freightcarrier.js.JSON;
import raldano.freightcarrier.sundry.CharacterCheck;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FNavigation extends MFra implements AMap.OnMapLoadedListener,
  AMapLocationListener, GeocodeSearch.OnGeocodeSearchListener, LocationSource, AMap.OnMarkerClickListener,
  AMap.InfoWindowAdapter,android.view.View.OnClickListener {
  /**
   * Root view from the last onCreateView, kept so the map view can be looked up from it.
   */
  View mLayout;
  private MapView mapView;
  private AMap aMap;  
  private SweetAlertDialog progDialog = null;// 进度框
  
  private GeocodeSearch geocoderSearch; 
  private OnLocationChangedListener mListener;
  private LocationManagerProxy aMapLocManager = null;
  /**
   * City, or province when the city is empty, taken from the latest known location.
   */
  private String _city = "";
  /**
   * City picked through searchCity; while empty, marker requests and the activity's city fall back
   * to _city.
   */
  private String _select_city = "";
  
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
  }
  
  @Override
  public void onClick(View v) {
	  	
  }
 
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View layout = inflater.inflate(R.layout.fra_navigation, container, false);
    mLayout = layout;
	mapView = (MapView) mLayout.findViewById(R.id._map);
    mapView.onCreate(savedInstanceState);
    // The map is configured only the first time; a recreated view with aMap already set skips the
    // listener setup.
    if (aMap == null) {
    	aMap = mapView.getMap();
  
    	aMap.getUiSettings().setZoomControlsEnabled(false);
    	aMap.setOnMapLoadedListener(this);
    	aMap.setOnMarkerClickListener(this);// 设置点击marker事件监听器  
    	aMap.setInfoWindowAdapter(this);// 设置自定义InfoWindow样式
    }   
    
    // Removes markers left from an earlier view so addMarkersToMap does not stack duplicates.
    aMap.clear();
    
    geocoderSearch = new GeocodeSearch(getActivity());
	geocoderSearch.setOnGeocodeSearchListener(this);
    
    setUpMap();
    return layout;
  }

  private void setUpMap() {
	MyLocationStyle myLocationStyle = new MyLocationStyle();
	myLocationStyle.myLocationIcon(BitmapDescriptorFactory
			.fromResource(R.drawable.location_marker));// 自定义定位蓝点图标
	myLocationStyle.strokeColor(Color.BLACK);// 自定义精度范围的圆形边框颜色
	myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));// 自定义精度范围的圆形填充颜色
	myLocationStyle.strokeWidth(1);// 设置圆形的边框粗细
	aMap.setMyLocationStyle(myLocationStyle);
	
    aMap.setLocationSource(this);
    aMap.getUiSettings().setMyLocationButtonEnabled(true);
    aMap.setMyLocationEnabled(true);
    
    // A location cached by the application centres the camera at zoom 14 at once; otherwise
    // network updates are started and the first fix does the centring.
    AMapLocation location = ((FreightCarrierApp) getActivity().getApplication()).myLocation;
    if(location != null)
    {    	        
    	LatLonPoint latLonPoint = new LatLonPoint(location.getLatitude(), location.getLongitude());
    	aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(AMapUtil.convertToLatLng(latLonPoint),14));   

    }
    else
    {
        aMapLocManager = LocationManagerProxy.getInstance(getActivity());
	    // Minimum gap of 10*60*1000 ms, which is ten minutes, and 500 metres between updates; GPS
	    // is switched off just after, so only network positioning is used.
	    aMapLocManager.requestLocationUpdates(LocationProviderProxy.AMapNetwork, 10*60*1000, 500, this);
	    aMapLocManager.setGpsEnable(false);
    }
  }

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

	if (location != null) {
	    // Forwards the fix to the map's blue-dot listener set in activate.
	    if (mListener != null) // none while the fragment is paused
	    	mListener.onLocationChanged(location);
	    LatLonPoint latLonPoint = new LatLonPoint(location.getLatitude(),
	    		        location.getLongitude());
	    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(AMapUtil.convertToLatLng(latLonPoint), 14));
	    
	    	    
	    FAMain _main = (FAMain) getActivity();	   
	    String s = location.getCity();
	    // An empty city name falls back to the province, so the activity always gets some region
	    // name.
	    if("".equals(s)){
	    	s = location.getProvince();	    	
	    }
	    _city = s;
	    _main.setCity(s);
	}
	  
	  
  }
  
  @Override
  public void onMapLoaded() {
     
  }
  
  //warn 自定义InfoWindow
  @Override
  public View getInfoWindow(final Marker marker) {
	  	
		// Builds the whole info window from the marker's title and snippet, which is why
		// getInfoContents can return null.
		View view = getActivity().getLayoutInflater().inflate(R.layout.my_marker,null);
		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText(marker.getTitle());
	
		TextView snippet = (TextView) view.findViewById(R.id.snippet);
		snippet.setText(marker.getSnippet());
		ImageButton button = (ImageButton) view.findViewById(R.id.start_amap_app);
		// 打开货源详情界面
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the request id from the JSON object attached to the marker in
				// loadReqToMap.
				String reqId = new JSON((JSONObject)marker.getObject()).getString("id");
				Intent intent = new Intent(getActivity(), ASourceInfoDetail.class);
				intent.putExtra("reqId", reqId);
				startActivity(intent);
			}
		});

		return view;
  }
	
  @Override
  public boolean onMarkerClick(Marker marker) {
	  
	  // Opens the custom window from getInfoWindow; returning false leaves the click unconsumed.
	  marker.showInfoWindow();
	  return false;
  }

  @Override
  public View getInfoContents(Marker marker) {

	  return null;
  } 
  
//warn 加载附近货源marker
  public void addMarkersToMap() {
	  	FreightCarrierApp app = (FreightCarrierApp) getActivity().getApplication();	    
		String param = null;
		// The searched city wins; when none was chosen, the city from the last location is used.
		String citypara = _select_city;
		if(CharacterCheck.isNull(_select_city))
		{
			citypara = _city;			
		}
	    try {
			// The city is URL-encoded because it can hold non-ASCII characters, and the login id
			// identifies the carrier.
			param = "?city=" + URLEncoder.encode(citypara, "UTF-8") + "&cyzId=" + app.getLoginId();
			if (param == null)
				return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		
		_jsonRequest(Request.Method.GET, Constants.CYZ_GET_REQMENT + param, null, "nearReq",
			true, new RequestCallback()
			{
				@Override
				public void onRequestSuccess(Object result)
				{
					try 
					{
						JSONArray reqList = ((JSONObject)result).getJSONArray("reqList");						
						String state = ((JSONObject)result).getString("state");
						// Only a state of "0" plots the list; any other state is silently ignored.
						if(state.equals("0"))
						{
							loadReqToMap(reqList);
						}
					} catch (JSONException e) 
					{
						e.printStackTrace();
					}
				}

				@Override
				public void onRequestFailed(int errorCode, String msg)
				{	
					// Closes any progress dialog before the error dialog is shown.
					dismissDialog();
					
					new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE).setTitleText("加载错误，请稍后再试")
			        .show();
				}
			});
	}
  
  public void loadReqToMap(JSONArray jsonArray)
  {
	  if(jsonArray != null){
		  LatLngBounds.Builder b =
		            new LatLngBounds.Builder();
		  for(int i = 0; i < jsonArray.length(); i++)
		 {
			  try
			  {  
				  	Double weight = jsonArray.getJSONObject(i).getDouble("weight");
				  	Double finishWeight = jsonArray.getJSONObject(i).optDouble("finishWeight", 0); // empty while nothing is delivered
				  	// Requests already fully delivered get no marker; a weight of 30 with a
				  	// finished weight of 30 is skipped.
				  	if(weight<=finishWeight){
				  			continue;
					}
				  	
				  	// This value holds a longitude and latitude pair separated by a comma, with
				  	// one wrapping character at each end.
				  	String pos = jsonArray.getJSONObject(i).getString("startLatitude");	
				  	if(CharacterCheck.isNull(pos)){
				  		continue;
				  	}				  		
				  	int id=pos.indexOf(',');
				  	// For "(116.4,39.9)" the comma sits at index 6, so longitude is the text from
				  	// index 1 to 6, 116.4, and latitude runs to the last character excluded, 39.9.
				  	double dvLng=Double.parseDouble(pos.substring(1, id));
				  	double dvLat=Double.parseDouble(pos.substring(id+1,pos.length()-1));
				  	
				  	LatLng ltl = new LatLng(dvLat,dvLng);
				  	b.include(ltl);
				  	String sourcename = jsonArray.getJSONObject(i).getString("goodsName");
				  	// Remaining load shown in the snippet; a weight of 30 with 12 finished gives
				  	// 18.0.
				  	Double leftWeight = weight-finishWeight;
					Marker marker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
	                .position(ltl)
	                .title(sourcename)
	                .snippet(leftWeight + "吨")
	                .draggable(false)
	                .icon(BitmapDescriptorFactory
	                      .fromResource(R.drawable.source_mark)));
						// Keeps the full request JSON on the marker so the info window button can
						// read its id.
						marker.setObject(jsonArray.getJSONObject(i));

		  }catch(JSONException e)
		  {
			  // A malformed entry only drops its own marker; the loop goes on with the next one.
			  e.printStackTrace();
		  }			  
	  }
	  }
	  
  }
  
  private void stopLocation(){
  	if (aMapLocManager != null) {
  		// Updates are removed before the manager is destroyed, and the field is cleared so a later
  		// resume or setUpMap requests a fresh instance.
  		aMapLocManager.removeUpdates(this);
  		aMapLocManager.destory();
  	}
  	aMapLocManager = null;
  }

  @Override
  public void onPause() {
	super.onPause();
	stopLocation();
	// Clearing the listener stops location fixes from being forwarded to the map while paused.
	deactivate();
	if (mapView != null) {
		mapView.onPause();
	}
  }
  
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (mapView != null) {
    	mapView.onSaveInstanceState(outState);
    }
  }

@Override
  public void onStop() {
    super.onStop();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
	if (mapView != null) {
		mapView.onDestroy();
	}
  }
  
  	@Override
  	public void onResume() {
	  	super.onResume();
	  	
	  	AMapLocation location = ((FreightCarrierApp) getActivity().getApplication()).myLocation;
	    if(location != null)
	    {
    		if (mListener != null) {
    			mListener.onLocationChanged(location);
      	    }
	    	FAMain _main = (FAMain) getActivity();	   
		    String s = location.getCity();
		    if("".equals(s)){
		    	s = location.getProvince();	    	
		    }
		    _city = s;
		    // A city chosen by search takes precedence over the detected one when telling the
		    // activity.
		    if(CharacterCheck.isNull(_select_city)){
		    	_main.setCity(s);
		    }
		    else{
		    	_main.setCity(_select_city);
		    }
	    }
	    else
	    {
	        aMapLocManager = LocationManagerProxy.getInstance(getActivity());
		    aMapLocManager.requestLocationUpdates(LocationProviderProxy.AMapNetwork, 10*60*1000, 500, this);
		    aMapLocManager.setGpsEnable(false);
	    }

  		if (mapView != null) {
  			// The map must be resumed together with the fragment, matching the onPause,
  			// onSaveInstanceState and onDestroy forwarding.
  			mapView.onResume();
  		}	  	
  		//加载附近货源到地图上
  		addMarkersToMap();  		
  	}  
  	/**
	 * 根据城市名称返回该城市信息到该Fragment
	 * 
	 * @param city
	 */
	public void searchCity(String city) {
		showDialog();
		GeocodeQuery query = new GeocodeQuery(city, "");
		// Stored before the asynchronous query, so the next marker load uses this city whatever
		// the geocode result.
		_select_city = city;
		geocoderSearch.getFromLocationNameAsyn(query);
	}
	
    public void showDialog() {
    	// Each call creates a new dialog and drops the previous reference, so dismissDialog only
    	// closes the latest one.
    	progDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);   	  	
    	progDialog.setTitleText("正在获取信息...");
    	progDialog.setCancelable(true);
    	progDialog.show();
  	}
   
  	public void dismissDialog() {
  		if (progDialog != null) {
  			progDialog.cancel();
  		}
  	}
  	
  	@Override
  	public void onGeocodeSearched(GeocodeResult result, int rCode) {
  		dismissDialog();
  		// A result code of 0 counts as success; the first matching address is shown at zoom 11,
  		// wider than the zoom 14 used for the own location.
  		if (rCode == 0) {
  			if (result != null && result.getGeocodeAddressList() != null
  					&& result.getGeocodeAddressList().size() > 0) {
  				GeocodeAddress address = result.getGeocodeAddressList().get(0);
  				aMap.animateCamera(CameraUpdateFactory
  								.newLatLngZoom(
  										AMapUtil.convertToLatLng(address
  												.getLatLonPoint()), 11));


  			} else {
  				ToastUtil.show(getActivity(),"无法获取地址信息");
  			}
  		} else {
  			ToastUtil.show(getActivity(),"无法获取地址信息");
  		}
  	}
  	
  	@Override
  	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
  		// Closes the progress dialog; the rest of the callback takes no action on the result.
  		dismissDialog();
  		if (rCode == 0) {
  			if (result != null
  					&& result.getRegeocodeAddress() != null
  					&& result.getRegeocodeAddress().getFormatAddress() != null) {


  			}
  		}
  	}

	@Override
	public void deactivate() {
		mListener = null;		
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		// Called by the map when the location layer starts; the listener receives fixes from
		// onLocationChanged and onResume.
		mListener = listener;		
		FAMain _main = (FAMain) getActivity();	   
	   _main.setCity(_city);
	}
	
	public String get_city() {
		return _city;
	}

	public void set_city(String _city) {
		this._city = _city;
	}
}
