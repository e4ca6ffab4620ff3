/*
 * Shows a Baidu map with the user's own position and the selected car's position, and lets the
 * user jump between the two. onCreate sets up the views and the map, then starts a LocationClient
 * that reports about every 10 seconds to LocationReceiver. Each fix stores the person coordinates
 * and calls requestCarPosition, which fetches the car's position and, only while the activity is
 * resumed, redraws a car marker rotated to the reported heading. Tapping the car button starts a
 * 10-second recentering loop between refreshRunnable and refreshHandler; the person button,
 * onResume, onPause and onDestroy remove it. The shared firstLocate flag drives the initial
 * centering on the person and the one-time fit of both points.
 */
package com.rendania.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.google.gson.reflect.TypeToken;
import com.rendania.api.ErrorHandler;
import com.rendania.api.NetworkCallback;
import com.rendania.app.AppContext;
import com.rendania.app.BaseActivity;
import com.rendania.view.ZoomControlView;
import com.mh.library.bean.CarPositionInfo;
import com.mh.library.util.LogUtils;
import com.mh.library.util.StringUtil;
import com.mh.library.network.JsonParser;
import com.mh.library.network.request.VehicleControlRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONObject;

/**
 * 描述：地图显示
 */
public class LocationSourceActivity extends BaseActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {

	/**
	 * Holds the server entry that matched the current vehicle; showCarPositions sets it and reads
	 * its latitude, longitude and heading.
	 */
	private CarPositionInfo carPosition;
	/**
	 * Registered with locationClient in initMap, so every location fix arrives in
	 * onReceiveLocation.
	 */
	public LocationReceiver locationListener = new LocationReceiver();
	LocationClient locationClient;
	GeoCoder geoCoder = null;
	BitmapDescriptor personIcon;
	MapView mapView;
	BaiduMap baiduMap;
	/**
	 * Stays true until the first car marker is drawn; while true, each location fix recenters on
	 * the person, and the first car result fits both points and clears it.
	 */
	boolean firstLocate = true;
	private Marker pendingMarker = null;
	private TextView titleCenterView;
	private TextView titleBackView;
	private TextView titleRightView;
	private Marker carMarker;
	/**
	 * Set in onResume and cleared in onPause; car results that arrive while paused are dropped, so
	 * no marker is drawn off screen.
	 */
	private boolean isResumed;
	/**
	 * Heading in degrees taken from the position entry and used as the rotation angle of the car
	 * icon.
	 */
	private float carHeading;

	/**
	 * Unrotated source image decoded once in initMap; each rotation starts from it, so the angles
	 * never add up across refreshes.
	 */
	private Bitmap carBitmap;
	private Bitmap rotatedCarBitmap;

	private ImageButton carSearchButton;
	private ImageButton personSearchButton;
	private ToggleButton roadConditionsToggle;
	private ZoomControlView zoomControlView;

	private MyLocationConfiguration.LocationMode locationMode;
	/**
	 * The person coordinates stay 0.0 until the first fix arrives, and showPersonLocation centers
	 * on whatever is stored here.
	 */
	private double personLongitude;
	private double personLatitude;
	LatLng carLatLng;
	/**
	 * The last car coordinates; the refresh loop and moveToCar both center on these values.
	 */
	private double carLongitude;
	private double carLatitude;
	/**
	 * Starts as the plain resource icon and is replaced by the rotated bitmap on every car result.
	 */
	private BitmapDescriptor carIcon;
	private String carPositionLabel = "车的位置";

	/**
	 * 每隔10秒  头定位到车    的位置
	 */
	Handler refreshHandler = new Handler(){
		// Recenters on the stored car coordinates, then posts refreshRunnable again 10 seconds
		// later, so the loop keeps running until something calls removeCallbacks.
		public void  handleMessage(android.os.Message msg){
			MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(new LatLng(carLatitude,carLongitude));
			baiduMap.animateMapStatus(update);
			refreshHandler.postDelayed(refreshRunnable,1000*10);
		}
	};
	/**
	 * 消息队列
	 */
	Runnable refreshRunnable = new Runnable(){

		@Override
		public void run() {
			// Sends a message so that the recentering runs in handleMessage, which in turn
			// reschedules this runnable.
			Message msg = refreshHandler.obtainMessage();
			msg.arg1 = 0;
			refreshHandler.sendMessage(msg);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The Baidu SDK must be initialized before setContentView inflates the layout that
		// contains the MapView.
		SDKInitializer.initialize(AppContext.context);
		setContentView(R.layout.locationsource_activity);
		// Clears any pending recentering, so the loop starts only from the car button.
		refreshHandler.removeCallbacks(refreshRunnable);
		// initViews and initMap must run before bindListeners, which uses the buttons they look
		// up.
		initViews();
		initMap();
		bindListeners();
	}

	private void initViews() {
		titleCenterView = (TextView) findViewById(R.id.tv_title_center);
		titleCenterView.setText(R.string.car_park_serach);
		titleCenterView.setVisibility(View.VISIBLE);
		titleBackView = (TextView) findViewById(R.id.tv_title_back);
		titleBackView.setVisibility(View.VISIBLE);
		// The back text closes the screen; the right-hand title instead goes through onClick and
		// opens the driving record.
		titleBackView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleRightView = (TextView) findViewById(R.id.tv_title_right);
		titleRightView.setOnClickListener(this);
		titleRightView.setVisibility(View.VISIBLE);
		titleRightView.setText(R.string.mh_driving_record);
		roadConditionsToggle = (ToggleButton) findViewById(R.id.road_conditions);
		carSearchButton = (ImageButton) findViewById(R.id.car_park_search_car);
		personSearchButton = (ImageButton) findViewById(R.id.car_park_search_preson);
	}

	private void bindListeners() {
		roadConditionsToggle.setOnCheckedChangeListener(this);
		personSearchButton.setOnClickListener(this);
		carSearchButton.setOnClickListener(this);
	}

	/**
	 * Sets up the map view and the zoom controls, prepares the car and person icons, and starts
	 * location updates.
	 */
	private void initMap() {
		mapView = (MapView) findViewById(R.id.bmapView);
		baiduMap = mapView.getMap();
		mapView.removeViewAt(1);
		mapView.showScaleControl(true);
		// The built-in zoom buttons are hidden because the custom ZoomControlView drives the map
		// instead.
		mapView.showZoomControls(false);
		zoomControlView = (ZoomControlView) findViewById(R.id.ZoomControlView);
		zoomControlView.setMapView(mapView);
		locationMode = MyLocationConfiguration.LocationMode.NORMAL;
		baiduMap.setMyLocationEnabled(true);

		// The decoded bitmap is kept for rotation, while carIcon is only the first, unrotated
		// marker image.
		carBitmap = BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.car_position);
		carIcon = BitmapDescriptorFactory.fromResource(R.drawable.car_position);
		locationClient = new LocationClient(this);
		locationClient.registerLocationListener(locationListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setIsNeedAddress(true);
		// bd09ll coordinates match the map's own coordinate system, so the person fixes and the
		// car markers line up.
		option.setCoorType("bd09ll");
		// A scan span of 10000 ms gives a fix about every 10 seconds, and each fix triggers one
		// car query.
		option.setScanSpan(10000);
		locationClient.setLocOption(option);
		locationClient.start();
		personIcon = BitmapDescriptorFactory.fromResource(R.drawable.people_position);
		// Shows the person with personIcon in NORMAL mode, with direction display enabled.
		baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(locationMode, true, personIcon));
	}
	/**
	 * Asks the server for the positions of the current vehicle; "1" and "1" are passed through as
	 * given. On success, and only while resumed, it removes the old marker and hands the
	 * "positions" string to showCarPositions. Any exception, such as a missing key or a bad
	 * number, is printed and ignored, and the old marker stays removed. Errors go to ErrorHandler
	 * with code 27.
	 */
	private void requestCarPosition(final LatLng personPosition) {
		VehicleControlRequest vcRequest = new VehicleControlRequest();
		vcRequest.queryPositions(AppContext.userCarsMessage.getVehicleHWId(),"1","1",new NetworkCallback(){
			@Override
			public void onSuccess(String resultStr) {
				LogUtils.info("LocationSourceActivity================",resultStr);
				if(isResumed){
					try {
						if (carMarker != null) {
							carMarker.remove();
						}
						String positions = new JSONObject(resultStr).getString("positions");
						showCarPositions(positions,personPosition);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onError(int errorCode, String message) {
				ErrorHandler.handle(27,LocationSourceActivity.this,errorCode,message);
			}
		});
	}

	/**
	 * Parses the JSON list. An entry counts only if its vehicle id equals the current vehicle and
	 * both its latitude and longitude are non-empty. A matching entry shows the car button and
	 * places a rotated marker; any other entry hides the button.
	 */
	private void showCarPositions(String positionsJson,LatLng personPosition) {
		List<CarPositionInfo> carPositions = JsonParser.parse(positionsJson,new TypeToken<List<CarPositionInfo>>(){});

		for(CarPositionInfo carPositionInfo : carPositions) {
			if (StringUtil.isEqual(carPositionInfo.getVehicleId(),AppContext.userCarsMessage.getVehicleHWId())&&
					!StringUtil.isEmpty(carPositionInfo.getLat())&&!StringUtil.isEmpty(carPositionInfo.getLon())) {
				carSearchButton.setVisibility(View.VISIBLE);
				carPosition = carPositionInfo;
				String lat = carPosition.getLat();
				String lon = carPosition.getLon();
				// When latitude and longitude are both "0", a fixed fallback coordinate is used;
				// any other text goes through Double.valueOf, which throws on non-numeric input.
				if (StringUtil.isEqual("0",lat)&&StringUtil.isEqual("0",lon)){
					carLatitude = Double.valueOf("22.588635");
					carLongitude = Double.valueOf("113.865321");
				}else if (!StringUtil.isEmpty(lat)&&!StringUtil.isEmpty(lon)){
					carLatitude = Double.valueOf(lat);
					carLongitude = Double.valueOf(lon);
				}else{
					carLatitude = Double.valueOf("22.588635");
					carLongitude = Double.valueOf("113.865321");
				}
				carLatLng = new LatLng(carLatitude,carLongitude);
				// Float.valueOf throws if the heading is not a number; the exception is caught in
				// requestCarPosition.
				carHeading = Float.valueOf(carPosition.getHd());
				rotatedCarBitmap = rotateBitmap(carHeading, carBitmap);
				carIcon = BitmapDescriptorFactory.fromBitmap(rotatedCarBitmap);
				OverlayOptions option = new MarkerOptions().position(carLatLng).icon(carIcon);
				LogUtils.debug("百度地图", "在地图上添加Marker，并显示");
				// The marker is kept so that the next response can remove it before drawing a new
				// one.
				carMarker = (Marker) baiduMap.addOverlay(option);
				// Runs on the first car result only: it fits the view to a box that holds both the
				// person and the car. After that, location fixes stop recentering on the person.
				if (firstLocate){
					firstLocate = false;
					LatLngBounds.Builder builder = new LatLngBounds.Builder();
					LatLngBounds bounds = builder.include(personPosition).include(carLatLng).build();
					MapStatusUpdate update = MapStatusUpdateFactory.newLatLngBounds(bounds);
					baiduMap.setMapStatus(update);
				}
			}else{
				carSearchButton.setVisibility(View.GONE);
			}
		}
	}
	@Override
	protected void onDestroy() {
		// Stops fixes first; setting mapView to null then makes any late callback return early in
		// LocationReceiver.
		locationClient.stop();
		baiduMap.setMyLocationEnabled(false);
		mapView.onDestroy();
		mapView = null;
		refreshHandler.removeCallbacks(refreshRunnable);
		super.onDestroy();
	}

	/**
	 * The person button stops the recentering loop, and the car button schedules it 10 seconds out
	 * and centers on the car at once. The right title closes this screen and opens
	 * CarRouteRecordActivity.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.car_park_search_preson:
				refreshHandler.removeCallbacks(refreshRunnable);
				showPersonLocation();
				break;
			case R.id.car_park_search_car:
				refreshHandler.postDelayed(refreshRunnable, 10000);
				moveToCar();
				break;
			case R.id.tv_title_right:
				finish();
				startActivity(new Intent(this, CarRouteRecordActivity.class));
				break;
			default:
				break;
		}
	}

	/**
	 * Highlights the person button, unhighlights the car button and animates to the last fix.
	 */
	private void showPersonLocation() {
		personSearchButton.setBackgroundResource(R.drawable.car_park_search_preson_on);
		carSearchButton.setBackgroundResource(R.drawable.car_park_search_car);
		baiduMap.setMyLocationEnabled(true);
		MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(new LatLng(personLatitude, personLongitude));
		baiduMap.animateMapStatus(update);
	}

	/**
	 * Swaps the button highlights the other way and animates to the last car coordinates, which
	 * stay 0.0 until a car result arrives.
	 */
	private void moveToCar() {
		carSearchButton.setBackgroundResource(R.drawable.car_park_search_car_on);
		personSearchButton.setBackgroundResource(R.drawable.car_park_search_preson);
		LogUtils.debug("车的坐标", "" + carLatitude + carLongitude + "人的坐标" + personLatitude + "   " + personLongitude);
		MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(new LatLng(carLatitude, carLongitude));
		baiduMap.animateMapStatus(update);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int id = buttonView.getId();
		// Only the road-conditions toggle is wired to this listener.
		if (id == R.id.road_conditions) {
			toggleTraffic(isChecked);
		}
	}

	/**
	 * Turns the map's traffic layer on or off to match the toggle.
	 */
	private void toggleTraffic(boolean isChecked) {
		if (isChecked) {
			baiduMap.setTrafficEnabled(true);
		} else {
			baiduMap.setTrafficEnabled(false);
		}
	}

	/**
	 * Returns a new bitmap rotated about the origin, with filtering on. For angles that are not
	 * multiples of 90 the output grows: a 100×100 icon at 45 degrees comes out about 141×141.
	 */
	public static Bitmap rotateBitmap(float angle, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	class LocationReceiver implements BDLocationListener {

		@Override
		public void onReceiveLocation ( BDLocation bdLocation ) {
			// Fixes that are null, or that arrive after onDestroy has cleared mapView, are
			// ignored.
			if (bdLocation == null||mapView == null) {
				return ;
			}
			// Accuracy and position come from the fix, but the direction is the constant 100 for
			// every fix.
			MyLocationData locationData = new MyLocationData.Builder()
					.accuracy(bdLocation.getRadius()).direction(100)
					.latitude(bdLocation.getLatitude())
					.longitude(bdLocation.getLongitude()).build();
			baiduMap.setMyLocationData(locationData);
			personLatitude = bdLocation.getLatitude();
			personLongitude = bdLocation.getLongitude();
			LatLng personLatLng = new LatLng(personLatitude, personLongitude);
			// Only until the first car marker is drawn does each fix pan the map to the person.
			if (firstLocate) {
				MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(personLatLng);
				baiduMap.animateMapStatus(update);
			}
			// The car refresh rate therefore follows the location scan span.
			requestCarPosition(personLatLng);	
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Allows car results to draw again; the removal below means the recentering loop restarts
		// only when the car button is tapped.
		isResumed = true;
		mapView.onResume();
		refreshHandler.removeCallbacks(refreshRunnable);
		MobclickAgent.onPageStart("LocationSourceActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		// Cleared before the map pauses, so responses still in flight are dropped.
		isResumed = false;
		mapView.onPause();
		refreshHandler.removeCallbacks(refreshRunnable);
		super.onPause();
		MobclickAgent.onPageEnd("LocationSourceActivity");
		MobclickAgent.onPause(this);
	}

}
