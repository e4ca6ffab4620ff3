/*
 * Draws one trip's route on a Baidu map. onCreate starts the map SDK, sets up the title bar and
 * map, then requests the trip's track using the "TripId" extra and the currently selected car from
 * AppContext. The success callback turns the records into LatLng points in trackPoints and hands
 * them to drawTrack. drawTrack adds start and end markers and a polyline, then fits the view. The
 * loading dialog opened by loadTrack is closed on every path: by drawTrack, by the JSON catch or
 * by onError.
 */
package com.rendania.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.google.gson.reflect.TypeToken;
import com.rendania.api.ErrorHandler;
import com.rendania.api.NetworkCallback;
import com.rendania.app.AppContext;
import com.rendania.app.BaseActivity;
import com.rendania.view.ZoomControlView;
import com.mh.library.bean.CarSingleRouteRecord;
import com.mh.library.util.ListUtil;
import com.mh.library.util.StringUtil;
import com.mh.library.network.JsonParser;
import com.mh.library.network.api.TripRouteApi;
import com.mh.library.view.dialog.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CarDricingTrackActivity extends BaseActivity implements View.OnClickListener {
	MapView mapView;
	BaiduMap baiduMap;
	/**
	 * Created in initTitle and filled only by loadTrack's success callback, so initTitle must run
	 * before the request starts.
	 */
	private ArrayList<LatLng> trackPoints;
	// 标题及返回按钮
	private TextView backButton, titleText;

	/**
	 * Set by showLoadingDialog; every later dismiss in this class expects it to be non-null.
	 */
	private Dialog loadDialog = null;
	private ZoomControlView zoomControlView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The SDK must be initialised before setContentView inflates the layout's MapView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.car_driving_track);

		// initTitle creates trackPoints and initMap sets baiduMap; both must be done before
		// loadTrack's callbacks use them.
		initTitle();
		initMap();

		String tripId = this.getIntent().getStringExtra("TripId");
		loadTrack(tripId);

	}

	private void loadTrack(String tripId) {
		showLoadingDialog();

		// The vehicle comes from AppContext.userCarsMessage, the car chosen elsewhere in the app,
		// not from the intent.
		new TripRouteApi().queryTrack(AppContext.userCarsMessage.getVehicleHWId(), "1", tripId, "1", new NetworkCallback() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject obj = new JSONObject(result);
					// The response is a JSON object whose "trace" string holds the record list; if
					// "trace" is missing, a JSONException is thrown and the catch below closes the
					// dialog.
					List<CarSingleRouteRecord> tracks = JsonParser.parse(obj.getString("trace"),
							new TypeToken<List<CarSingleRouteRecord>>(){});
					for(int i = 0; i < tracks.size(); i++) {
						CarSingleRouteRecord routeRecord = tracks.get(i);
						// Each record is handled one of three ways: lat "0" and lon "0" gives the
						// fixed default point, two non-empty values are parsed as given, and a
						// record with either value empty is dropped. For example, lat "0" with lon
						// "5" takes the second branch and becomes (0, 5).
						if(StringUtil.isEqual(routeRecord.getLat(), "0") && StringUtil.isEqual(routeRecord.getLon(), "0")){
							// 无定位时使用默认坐标（纬度，经度）
							LatLng point = new LatLng(Double.valueOf("22.588635"), Double.valueOf("113.865321"));
							trackPoints.add(point);
						} else if(!StringUtil.isEmpty(routeRecord.getLat()) && !StringUtil.isEmpty(routeRecord.getLon())) {
							LatLng point = new LatLng(Double.valueOf(routeRecord.getLat()), Double.valueOf(routeRecord.getLon()));
							trackPoints.add(point);
						}
					}

					drawTrack(trackPoints);
				} catch (JSONException e) {
					loadDialog.dismiss();
					e.printStackTrace();
				}
			}

			@Override
			public void onError(int code, String message) {
				loadDialog.dismiss();
				ErrorHandler.handle(6, CarDricingTrackActivity.this, code, message);
			}
		});
	}

	/**
	 * 显示加载进度对话框。
	 */
	private void showLoadingDialog() {
		// Closes any earlier dialog first, so at most one loading dialog is on screen.
		if (loadDialog != null) {
			loadDialog.dismiss();
			loadDialog = null;
		}
		loadDialog = LoadingDialog.create(CarDricingTrackActivity.this, "正在获取路线...");

		loadDialog.show();
	}

	private void drawTrack(List<LatLng> track) {
		// With no usable points nothing is drawn, and only the dialog is closed.
		if(ListUtil.isEmpty(track)) {
			loadDialog.dismiss();
			return;
		}
		LatLng startPoint = track.get(0);// 起始点坐标
		LatLng endPoint = track.get(track.size() - 1);// 终点坐标

		// 绘制起始点
		MarkerOptions startMarker = new MarkerOptions().position(startPoint).icon(BitmapDescriptorFactory.fromResource(R.drawable.start_mark));
		baiduMap.addOverlay(startMarker);

		// 绘制结束点
		MarkerOptions endMarker = new MarkerOptions().position(endPoint).icon(BitmapDescriptorFactory.fromResource(R.drawable.end_mark));
		baiduMap.addOverlay(endMarker);

		// 绘制轨迹路线
		PolylineOptions polylineOptions = new PolylineOptions().width(10).color(0xAAFF0000).points(track);
		baiduMap.addOverlay(polylineOptions);

		// 将地图缩放的合适层级
		MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
				.newLatLngBounds(new LatLngBounds.Builder().include(startPoint).include(endPoint).build());
		baiduMap.setMapStatus(mapStatusUpdate);
		loadDialog.dismiss();
	}

	private void initTitle() {
		trackPoints = new ArrayList<>();

		// 设置返回按钮
		titleText = (TextView) findViewById(R.id.tv_title_center);
		titleText.setText(R.string.car_Driving_track);
		titleText.setVisibility(View.VISIBLE);
		backButton = (TextView) findViewById(R.id.tv_title_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CarDricingTrackActivity.this.finish();
			}
		});
	}

	/**
	 * 初始化地图
	 */
	private void initMap() {
		mapView = (MapView) findViewById(R.id.car_driving_track_bmapView);
		baiduMap = mapView.getMap();
		// Removes the map view's child at index 1 before the other controls are set up.
		mapView.removeViewAt(1);
		mapView.showScaleControl(true);// 显示比例尺
		// 添加缩放控件
		zoomControlView = (ZoomControlView) findViewById(R.id.sing_zoomControlView);
		// The custom zoom control drives this map; the built-in zoom buttons are hidden below, so
		// only one set is shown.
		zoomControlView.setMapView(mapView);
		// 设定为普通地图
		baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		// 隐藏缩放按钮
		mapView.showZoomControls(false);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onResume() {
		super.onResume();

		// MapView needs onResume, onPause and onDestroy forwarded from the activity.
		mapView.onResume();

		MobclickAgent.onPageStart("CarDricingTrackActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		mapView.onPause();

		MobclickAgent.onPageEnd("CarDricingTrackActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// The map is destroyed before super.onDestroy, and the field is then cleared.
		mapView.onDestroy();
		mapView = null;
		super.onDestroy();
	}
}
