/*
 * Lets the user pick a time range, fetches the vehicle's trips in it and lists them newest first
 * with start and end places, times and mileage, plus a total mileage. The start and end text views
 * are the only store of the range: the date pickers check a pick against now and a one-week limit
 * and rewrite them, and `queryRoutes` turns their text into request times. One `routes` list lives
 * for the whole screen and is shared by the adapter, both click handlers and the mileage total.
 * Each of them maps a row to an index with `size - (position + 1)`. A query refills that list in
 * place and a confirmed delete removes from it, followed by an adapter refresh.
 */
package com.rendania.ui;

import static android.text.format.DateUtils.WEEK_IN_MILLIS;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.google.gson.reflect.TypeToken;
import com.rendania.adapter.BaseListAdapter;
import com.rendania.api.ErrorHandler;
import com.rendania.api.NetworkCallback;
import com.rendania.app.AppContext;
import com.rendania.app.BaseActivity;
import com.mh.library.bean.CarRoute;
import com.mh.library.util.DateUtils;
import com.mh.library.util.LogUtils;
import com.mh.library.util.StringUtil;
import com.mh.library.util.ToastUtil;
import com.mh.library.network.api.TripRouteApi;
import com.mh.library.network.JsonParser;
import com.mh.library.view.dialog.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CarRouteRecordActivity extends BaseActivity {

    private ViewGroup startTimeLayout;
    private TextView startTimeView;
    private ViewGroup endTimeLayout;
    private TextView endTimeView;

    private Button queryButton;
    private ListView routeList;
    
    private TextView titleView;
    private TextView backButton;

    /**
     * Created once in `setupList` and never replaced: a query clears and refills it and a delete
     * removes from it, so the adapter built over it keeps showing current data.
     */
    private List<CarRoute> routes;
    private BaseListAdapter routeAdapter;

    private TextView totalDistanceView;
    /**
     * Built once in `initViews`; the query button shows it and both query callbacks dismiss it if
     * it is still showing.
     */
    private Dialog progressDialog = null;
    /**
     * Counts rows bound by the adapter; a query result sets it back to 0 once it reaches
     * `routes.size() - 1`.
     */
    private int itemCount = 0;
    
    private ViewGroup queryPanel;
    private ImageView refreshImage; 

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.test_activity);
        initViews();
        
        //设置查询的默认时间
        showTimeRange(defaultQueryTime(), DateUtils.currentDate() + " " + DateUtils.currentTime());
    }

    private void initViews() {
        progressDialog = LoadingDialog.create(CarRouteRecordActivity.this,
                "正在查询");
        // Same layout as the text written into the time views, so the pickers can parse those
        // texts back into milliseconds.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar now = Calendar.getInstance();
        // Date both pickers open on; only a start pick moves it afterwards.
        year = now.get(Calendar.YEAR);
        month = now.get(Calendar.MONTH);
        day = now.get(Calendar.DAY_OF_MONTH);
        totalDistanceView = (TextView) findViewById(R.id.total_distance);
        refreshImage = (ImageView) findViewById(R.id.refresh_img);

        titleView = (TextView) findViewById(R.id.tv_title_center);
        titleView.setText(R.string.mh_driving_record);
        titleView.setVisibility(View.VISIBLE);
        backButton = (TextView) findViewById(R.id.tv_title_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        queryPanel = (ViewGroup) findViewById(R.id.screen_query);
        startTimeView = (TextView) queryPanel.findViewById(R.id.route_start_time);
        endTimeView = (TextView) queryPanel.findViewById(R.id.route_end_time);
        startTimeLayout = (ViewGroup) queryPanel.findViewById(R.id.start_time);
        endTimeLayout = (ViewGroup) queryPanel.findViewById(R.id.end_time);
        queryButton = (Button) queryPanel.findViewById(R.id.start_query_btn);

        routeList = (ListView) findViewById(R.id.car_route_list);
        setupList();
        bindListeners();
    }

    private void setupList() {
        routes = new ArrayList<CarRoute>();

        routeAdapter = createAdapter(routes);
        routeList.setAdapter(routeAdapter);
    }
    
    /**
     * Date and time of `daysFromNow(-1)`, joined by a space like the end time that `onCreate`
     * pairs with it, so the first range runs from one day back to now.
     */
    private String defaultQueryTime() {
        return DateUtils.toDateString(DateUtils.daysFromNow(-1)) + " " + DateUtils.toTimeString(DateUtils
                .daysFromNow(-1));
    }

    private void showTimeRange(String startTime, String endTime) {
        startTimeView.setText(startTime);
        endTimeView.setText(endTime);
    }

    /**
     * Caches a row's subviews; it is stored as the row's tag so recycled rows skip the lookups.
     */
    class RouteRecordHolder {
        TextView startAddress;
        TextView startDetail;
        TextView startTime;
        TextView endAddress;
        TextView endDetail;
        TextView endTime;
        TextView mileage;

        public void bindViews(View view) {
            startAddress = (TextView) view.findViewById(R.id.start_address_name);
            startDetail = (TextView) view
                    .findViewById(R.id.start_detailed_address_name);
            startTime = (TextView) view.findViewById(R.id.start_drive_time);
            endAddress = (TextView) view.findViewById(R.id.end_address_name);
            endDetail = (TextView) view
                    .findViewById(R.id.end_detailed_address_name);
            endTime = (TextView) view.findViewById(R.id.end_drive_time);
            mileage = (TextView) view.findViewById(R.id.mileage);
        }
    }

    private BaseListAdapter createAdapter(List<CarRoute> list) {
        return new BaseListAdapter(this, list) {
            @Override
            public View getItemView(int position, View convertView,
                    ViewGroup parent) {
                RouteRecordHolder holder;
                // newest route first: the list is shown in reverse order
                CarRoute route = (CarRoute) list.get(list.size() - ( position + 1));
                if (convertView == null) {
                    holder = new RouteRecordHolder();
                    convertView = LayoutInflater.from(CarRouteRecordActivity.this).inflate(
                            R.layout.route_record_list_adapter, null);
                    holder.bindViews(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (RouteRecordHolder) convertView.getTag();
                }

                // The lookups finish later; the tag check inside `showAddresses` stops a recycled
                // row from taking an older row's places.
                showAddresses(holder.startAddress, holder.startDetail, route.getStartLat(),
                        route.getStartLon());
                showAddresses(holder.endAddress, holder.endDetail, route.getEndLat(),
                        route.getEndLon());

                holder.startTime.setText(formatTime(route.getStartTime()));
                holder.endTime.setText(formatTime(route.getEndTime()));
                holder.mileage.setText(route.getTotalMileage());

                itemCount++;
                return convertView;
            }
        };
    }
    
    /**
     * A non-empty value has its "T" replaced by a space and its last character dropped, and is
     * then parsed and moved 8 hours on, e.g. a time part "T23:30:00Z" becomes " 07:30:00" of the
     * next day. Empty or null values come back unchanged.
     */
    private String formatTime(String time) {
        if (!StringUtil.isEmpty(time)) {
            String tempTime = time.replace("T", " ");
            tempTime = tempTime.substring(0, tempTime.length() - 1);
            Date date = DateUtils.parse(tempTime, "yyyy-MM-dd HH:mm:ss");
            date = DateUtils.addHours(date, 8);
            time = DateUtils.format(date, "yyyy-MM-dd HH:mm:ss");
        }
        return time;
    }

    private void bindListeners() {
        startTimeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 0 picks the start listener; any other value picks the end listener.
                showDatePicker(0);
            }
        });

        endTimeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(1);
            }
        });
        queryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shown before the request; whichever callback runs dismisses it.
                progressDialog.show();
                queryRoutes();
            }
        });
        
        routeList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                String tripId = routes.get(routes.size() - (position + 1)).getTripId();
                // Only an empty value or the exact string "0" counts as zero; a value such as
                // "0.0" still opens the track screen.
                if (StringUtil.isEqual(routes.get(routes.size() - (position + 1)).getTotalMileage(),"0") || StringUtil.isEmpty(routes.get(routes.size() - (position + 1)).getTotalMileage())) {
                    ToastUtil.show("该条行驶里程为0km");
                    return;
                } else {
                    Intent intent = new Intent(CarRouteRecordActivity.this,
                            CarDricingTrackActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    intent.putExtra("TripId", tripId);
                    startActivity(intent);
                }
            }
        });
        
        routeList.setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    final int position, long id) {
                new AlertDialog.Builder(CarRouteRecordActivity.this)
                .setTitle("删除行车记录？")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        
                    }
                })
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The index is worked out on confirm from the position given at
                                // long press, so the trip id matches the row that was pressed.
                                final String tripId = routes.get(routes.size() - (position + 1)).getTripId();
                                TripRouteApi api = new TripRouteApi();
                                // Needs `AppContext.userCarsMessage` to be set; the vehicle id is
                                // taken from it on each delete.
                                api.deleteTrip(AppContext.userCarsMessage.getVehicleHWId(), tripId, new NetworkCallback() {
                                    @Override
                                    public void onSuccess(String responseString) {
                                        // The index is worked out again from the list size when
                                        // the answer arrives; removing from the shared list and
                                        // then notifying keeps the rows and the total matched.
                                        CarRouteRecordActivity.this.routes.remove(CarRouteRecordActivity.this.routes.size() - (position + 1));
                                        CarRouteRecordActivity.this.routeAdapter.notifyDataSetChanged();
                                        updateTotalMileage();
                                    }
                                    
                                    @Override
                                    public void onError(int errorCode, String errorMessage) {
                                        
                                    }
                                });
                            }
                        }).create().show();
                // Returning true consumes the long press, so the item click handler does not also
                // open the track.
                return true;
            }
        });
    }

    
    private SimpleDateFormat dateFormat;
    /**
     * Scratch values for the pickers, set to 0 at the start of each pick; if a parse fails, that
     * value and the ones after it stay 0.
     */
    private long startMillis;
    private long endMillis;
    private long nowMillis;
    private Integer year;
    private Integer month;
    private Integer day;

    /**
     * Opens on the stored year, month and day rather than on the dates shown in the views.
     */
    private void showDatePicker(int type) {
        DatePickerDialog picker;
        if (type == 0) {
            picker = new DatePickerDialog(this, startDateListener, year,
                    month, day);
            picker.show();
        } else {
            picker = new DatePickerDialog(this, endDateListener, year, month,
                    day);
            picker.show();
        }
    }

    private void queryRoutes() {
        // The view text "yyyy-MM-dd HH:mm:ss" is sent with the space turned into "T" and "+08:00"
        // appended, e.g. " 08:05:00" becomes "T08:05:00+08:00".
        LogUtils.debug("routeStartTime", "routeStartTime="+startTimeView.getText().toString().replace(" ", "T")+"+08:00");
        LogUtils.debug("routeEndTime", "routeEndTime="+endTimeView.getText().toString().replace(" ", "T")+"+08:00");
        
        new TripRouteApi().queryTrips(startTimeView.getText().toString().replace(" ", "T")+"+08:00",
                endTimeView.getText().toString().replace(" ", "T")+"+08:00", "1", AppContext.userCarsMessage.getVehicleHWId(),
                new NetworkCallback() {
                    @Override
                    public void onSuccess(String response) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        try {
                            if (itemCount >= (routes.size() -1 )) {
                                itemCount = 0;
                            }
                            JSONObject resultObj = new JSONObject(response);
                            // The list is cleared only after the response parses as a JSON object;
                            // a missing "trips" key then throws with the list already empty.
                            routes.clear();
                            routes.addAll(JsonParser.parse(resultObj.getString("trips"),
                                    new TypeToken<List<CarRoute>>() {}));
                            if (routes.isEmpty()) {
                                ToastUtil.show("暂无行车记录");
                            }
                            updateTotalMileage();
                            routeAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (routes.isEmpty()) {
                                ToastUtil.show("暂无行车记录");
                            }
                            // The list may already be cleared, so the rows and total follow it.
                            updateTotalMileage();
                            routeAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // Errors go to the shared error handler with this screen as context; the
                        // list keeps its previous rows.
                        ErrorHandler.handle(9, CarRouteRecordActivity.this,
                                errorCode, errorMessage);
                    }
                });
    }

    /**
     * Mileages may have decimals or be empty (counted as 0). The sum is shown in kilometres.
     */
    private void updateTotalMileage() {
        // Each mileage must parse as a double. E.g. "12.34", "" and "3" sum to 15.34 and show as
        // "15.3"; a sum of 15.0 shows as "15".
        double total = 0;
        for (CarRoute route : routes) {
            total += StringUtil.isEmpty(route.getTotalMileage()) ? 0 : Double.parseDouble(route.getTotalMileage());
        }

        totalDistanceView.setText("总里程：" + new DecimalFormat("0.#").format(total)
                + "公里");
    }

    private DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                int dayOfMonth) {
            // The new start takes the picked date with the current clock time. A start after now
            // only shows a toast. A start within a week of now keeps the end if it is after the
            // start and not in the future; otherwise the end is reset to now. An older start keeps
            // the end if it is at most a week after it; otherwise the end is moved to exactly one
            // week after the start.
            startMillis = 0;
            endMillis = 0;
            nowMillis = 0;
            // Stored even when the pick is then rejected, so later pickers open on this date.
            CarRouteRecordActivity.this.year = year;
            month = monthOfYear;
            day = dayOfMonth;
            
            try {
                String startTime = CarRouteRecordActivity.this.year + "-"
                        + padTwoDigits(month + 1) + "-" + padTwoDigits(day) + " "
                        + DateUtils.currentTime();
                startMillis = dateFormat.parse(startTime).getTime();
                endMillis = dateFormat.parse((String) endTimeView.getText()).getTime();
                nowMillis = dateFormat.parse(DateUtils.currentDate() + " "
                        + DateUtils.currentTime()).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            
            if (nowMillis - startMillis <= 0) {
                ToastUtil.show(CarRouteRecordActivity.this, "起始时间不能大于当前时间！");
            } else if (nowMillis - startMillis <= WEEK_IN_MILLIS) {
                if (((endMillis - startMillis) > 0) && ((nowMillis - endMillis) >= 0)) {
                    showPickedStartTime();
                } else {
                    StringBuilder sb = new StringBuilder();
                    sb.append(CarRouteRecordActivity.this.year).append("-");
                    sb.append(padTwoDigits(month + 1)).append("-");
                    sb.append(padTwoDigits(day)).append(" ");
                    sb.append(DateUtils.currentTime());
                    showTimeRange(sb.toString(), DateUtils.currentDate() + " "
                            + DateUtils.currentTime());
                }
            } else {
                if (((endMillis - startMillis) > 0)
                        && (endMillis - startMillis <= WEEK_IN_MILLIS)) {
                    showPickedStartTime();

                } else {
                    // E.g. with now on day 10 at 12:00, a start picked on day 1 and an end of day
                    // 10 at 12:00, the gap is over a week, so the end becomes day 8 at 12:00.
                    endMillis = startMillis + WEEK_IN_MILLIS;
                    String endTime = DateUtils.formatMillis(endMillis);

                    StringBuilder sb = new StringBuilder();
                    sb.append(CarRouteRecordActivity.this.year).append("-");
                    sb.append(padTwoDigits(month + 1)).append("-");
                    sb.append(padTwoDigits(day)).append(" ");
                    sb.append(DateUtils.currentTime());
                    showTimeRange(sb.toString(), endTime);
                }
            }
        }
    };

    private DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                int dayOfMonth) {
            // An end later than now is always refused with a toast. An end after the start and at
            // most a week from it only replaces the end text. Any other end, earlier than the
            // start or too far from it, also pulls the start back to exactly one week before the
            // end. This picker leaves the stored year, month and day unchanged.
            startMillis = 0;
            endMillis = 0;
            nowMillis = 0;
            try {
                startMillis = dateFormat.parse((String) startTimeView.getText()).getTime();
                endMillis = dateFormat.parse(
                    year + "-"
                            + padTwoDigits(monthOfYear + 1) + "-"
                            + padTwoDigits(dayOfMonth) + " " + DateUtils.currentTime()).getTime();
                nowMillis = dateFormat.parse(DateUtils.currentDate() + " "
                        + DateUtils.currentTime()).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if ((endMillis - startMillis) <= WEEK_IN_MILLIS
                    && ((endMillis - startMillis) > 0)) {
                if (endMillis > nowMillis) {
                    ToastUtil.show(CarRouteRecordActivity.this, "结束时间不能大于当前时间");
                } else {
                    endTimeView.setText(year + "-"
                            + padTwoDigits(monthOfYear + 1) + "-"
                            + padTwoDigits(dayOfMonth) + " " + DateUtils.currentTime());
                }
            } else {
                if (endMillis > nowMillis) {
                    ToastUtil.show(CarRouteRecordActivity.this, "结束时间不能大于当前时间");
                } else {
                    // E.g. an end picked on day 20 at 09:00 sets the start to day 13 at 09:00.
                    startMillis = endMillis - WEEK_IN_MILLIS;
                    String startTime = DateUtils.formatMillis(startMillis);
                    showTimeRange(
                        startTime,
                        year + "-"
                                + padTwoDigits(monthOfYear + 1) + "-"
                                + padTwoDigits(dayOfMonth)
                                + " " + DateUtils.currentTime());
                }
            }
        }
    };
    
    /**
     * Rebuilds the start text from the stored date and the current clock time, not from the parsed
     * millis.
     */
    private void showPickedStartTime() {
        StringBuilder sb = new StringBuilder();
        sb.append(year).append("-").append(padTwoDigits(month + 1)).append("-");
        sb.append(padTwoDigits(day)).append(" ").append(DateUtils.currentTime());
        startTimeView.setText(sb.toString());
    }
    
    /**
     * Prefixes a zero only to one-character values: 3 becomes "03", 12 stays "12".
     */
    private String padTwoDigits(Integer digits) {
        if (digits.toString().length() == 1) {
            return "0" + digits;
        } else {
            return "" + digits;
        }
    }
    
    /**
     * Fills both views asynchronously from a reverse geocode, using a fresh GeoCoder per call that
     * is destroyed once its result arrives. Coordinates must parse as doubles. When either
     * coordinate is missing, or the result has no address detail, the placeholder texts are set
     * instead. A result comes too late, and is dropped, once the views show another place.
     */
    public void showAddresses(final TextView address,final TextView detailAddress, String lat, String lon) {
        // The coordinate pair, such as "lat,lon", tags the view so a late answer can tell whether
        // the view still shows this place.
        final String place = lat + "," + lon;
        address.setTag(place);
        if (!StringUtil.isEmpty(lat) && !StringUtil.isEmpty(lon)) {
            final GeoCoder geoCoder = GeoCoder.newInstance();
            ReverseGeoCodeOption reverseGeoOption = new ReverseGeoCodeOption();
            reverseGeoOption.location(new LatLng(Double.parseDouble(lat), Double.parseDouble(lon)));
            OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
                @Override
                public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                    if (!place.equals(address.getTag())) {
                        geoCoder.destroy();
                        return;
                    }
                    try {
                        LogUtils.debug("反向地址查询结果:", result.getAddress());
                        // Province and city are joined by a space; any exception here, including a
                        // null result or address detail, falls through to the placeholder texts.
                        String provinceAndCity = result.getAddressDetail().province.concat(" ".concat(result.getAddressDetail().city));
                        String detailAddresses = result.getAddress();
                        address.setText(StringUtil.isEmpty(provinceAndCity) ? "GPS设备未打开" : provinceAndCity);
                        detailAddress.setText(StringUtil.isEmpty(detailAddresses) ? "定位失败" : detailAddresses);
                        geoCoder.destroy();
                    } catch (Exception e) {
                        address.setText("GPS设备未打开");
                        detailAddress.setText("定位失败");
                        geoCoder.destroy();
                    }
                }
                
                @Override
                public void onGetGeoCodeResult(GeoCodeResult result) {
                } 
            };
            
            geoCoder.setOnGetGeoCodeResultListener(listener);
            geoCoder.reverseGeoCode(reverseGeoOption);
        } else {
            address.setText("GPS设备未打开");
            detailAddress.setText("定位失败");
        }
        
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end are paired across onResume and onPause under this screen's name.
        MobclickAgent.onPageStart("CarRouteRecordActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CarRouteRecordActivity");
        MobclickAgent.onPause(this);
    }
}
