/*
 * Shows a route query screen with start and end time fields, a query button, and a list that
 * starts with five default CarRoute rows. initViews must run first in onCreate, because
 * setTimeRange and addSampleRoutes use the views, list and adapter it creates. Tapping a time
 * field only records 0 or 1 in selectedTimeType and toasts the value. The query button sends the
 * shown times to TripRouteApi.queryTrips, and tapping any row calls queryTrack with fixed
 * arguments. Both requests show the raw response or error text as a toast.
 */
package com.rendania.ui.test;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.rendania.adapter.BaseListAdapter;
import com.rendania.app.AppContext;
import com.rendania.api.NetworkCallback;
import com.mh.library.network.api.TripRouteApi;
import com.mh.library.bean.CarRoute;
import com.rendania.ui.R;
import com.mh.library.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class TestActivity extends Activity {

	private ViewGroup queryScreen;

	// time range query views
	private ViewGroup startTimeLayout, endTimeLayout;
	private TextView startTimeText, endTimeText;
	private Button queryButton;

	// route list views and data
	private BaseListAdapter adapter;
	private ListView routeListView;
	private List<CarRoute> routes;

	// 0 for start time, 1 for end time, default for 0
	private int selectedTimeType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called after super.onCreate but still before setContentView, which is the point by which
		// the window feature must be requested.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.test_activity);
		initViews();

		// init time of start time and end time
		setTimeRange("2015-8-19 18:30:45", "2015-8-19 18:30:45");

		addSampleRoutes();

	}

	private void initViews() {

		queryScreen = (ViewGroup) findViewById(R.id.screen_query);
		startTimeText = (TextView) queryScreen
				.findViewById(R.id.route_start_time);
		endTimeText = (TextView) queryScreen.findViewById(R.id.route_end_time);

		startTimeLayout = (ViewGroup) queryScreen.findViewById(R.id.start_time);
		endTimeLayout = (ViewGroup) queryScreen.findViewById(R.id.end_time);
		queryButton = (Button) queryScreen.findViewById(R.id.start_query_btn);

		// initList must run before bindListeners, because the item click listener is attached to
		// routeListView, which initList looks up.
		initList();
		bindListeners();
	}

	private void initList() {

		routeListView = (ListView) findViewById(R.id.car_route_list);
		// addSampleRoutes later appends to routes and then calls notifyDataSetChanged so the list
		// redraws.
		routes = new ArrayList<CarRoute>();
		adapter = createAdapter(routes);
		routeListView.setAdapter(adapter);
	}

	private void setTimeRange(String start, String end) {
		startTimeText.setText(start);
		endTimeText.setText(end);
	}

	// create the adapter for the route list
	private BaseListAdapter createAdapter(List<CarRoute> routes) {

		BaseListAdapter adapter = new BaseListAdapter(TestActivity.this, routes) {

			@Override
			public View getItemView(int position, View convertView, ViewGroup parent) {
				RouteViewHolder holder = null;
				if (convertView == null) {
					holder = new RouteViewHolder();
					// Inflating with a null parent means the layout root's own layout parameters
					// are not applied.
					convertView = LayoutInflater.from(TestActivity.this)
							.inflate(R.layout.route_record_list_adapter, null);
					convertView.setTag(holder);
				} else {
					holder = (RouteViewHolder) convertView.getTag();
				}

				return convertView;
			}

		};

		return adapter;
	}

	/**
	 * Empty holder that serves only as the tag marking a recycled row.
	 */
	class RouteViewHolder {

	}

	private void addSampleRoutes() {
		routes.add(new CarRoute());
		routes.add(new CarRoute());
		routes.add(new CarRoute());
		routes.add(new CarRoute());
		routes.add(new CarRoute());
		// Five rows appear, each a CarRoute built with its no-argument constructor.
		adapter.notifyDataSetChanged();
	}

	private void bindListeners() {
		startTimeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedTimeType = 0;

				ToastUtil.show(AppContext.context,
						selectedTimeType + "");
			}
		});

		endTimeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedTimeType = 1;

				ToastUtil.show(AppContext.context,
						selectedTimeType + "");
			}
		});

		queryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				queryRoutes();
			}
		});

		routeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked position is not passed on, so every row requests the same track.
				requestRouteDetail();
			}
		});
	}

	/**
	 * The times are sent exactly as shown in the text views, and AppContext.userCarsMessage must
	 * not be null.
	 */
	private void queryRoutes() {
		TripRouteApi request = new TripRouteApi();
		request.queryTrips(startTimeText.getText().toString(), endTimeText.getText()
				.toString(), "1", AppContext.userCarsMessage.getVehicleHWId(),
				new NetworkCallback() {

					@Override
					public void onSuccess(String data) {
						ToastUtil.show(AppContext.context, data);
					}

					@Override
					public void onError(int error, String data) {
						ToastUtil.show(AppContext.context, data);
					}
				});
	}

	/**
	 * Like queryRoutes, this dereferences AppContext.userCarsMessage, so it throws
	 * NullPointerException when that field is null.
	 */
	private void requestRouteDetail() {
		TripRouteApi request = new TripRouteApi();
		request.queryTrack(AppContext.userCarsMessage.getVehicleHWId(), "1", "380", "0",
				new NetworkCallback() {

					@Override
					public void onSuccess(String data) {
						ToastUtil.show(AppContext.context, data);
					}

					@Override
					public void onError(int error, String data) {
						ToastUtil.show(AppContext.context, data);
					}
				});
	}

}
