/*
 * Queries the alert history of the user's bound vehicles and lists it page by page. Start-up runs
 * in a fixed order: the views and the three filters are created, the filters are placed as tabs,
 * their listeners are attached, and then the alert types are fetched. The first history query is
 * sent only after that response arrives. A filter choice or a list refresh resets to page 1 and
 * queries again with the chosen vehicle, alert type and alert form, while load-more asks for the
 * next page and appends it. The vehicle, type and form indexes kept in fields are shared by all
 * these query paths.
 */
package com.rendania.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.rendania.adapter.BaseListAdapter;
import com.rendania.api.ErrorHandler;
import com.rendania.api.NetworkCallback;
import com.rendania.api.OrgCodeHelper;
import com.rendania.app.AppContext;
import com.rendania.app.BaseActivity;
import com.rendania.view.XListView;
import com.rendania.view.expand.tab.tool.ExpandTabView;
import com.rendania.view.expand.tab.tool.FilterData;
import com.rendania.view.expand.tab.tool.LeftFilterView;
import com.rendania.view.expand.tab.tool.MiddelFilterView;
import com.rendania.view.expand.tab.tool.RightFilterView;
import com.mh.library.bean.AlertType;
import com.mh.library.bean.AlertsHistory;
import com.mh.library.bean.UserCarsMessage;
import com.mh.library.network.JsonParser;
import com.mh.library.network.api.AlertApi;
import com.mh.library.util.AlertsUtil;
import com.mh.library.util.DateUtils;
import com.mh.library.util.ListUtil;
import com.mh.library.util.StringUtil;
import com.mh.library.view.dialog.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车况查询
 */
public class InfoActivity extends BaseActivity  implements View.OnClickListener {

    private TextView backView, titleView;     //头部控件,返回和标题
    private ExpandTabView expandTabView;      //筛选框控件
    private LeftFilterView leftFilter;        //警示种类
    private MiddelFilterView middleFilter;    //车辆
    private RightFilterView rightFilter;      //警示形式

    //筛选后的结果
    private int carIndex;
    /**
     * Index into alertTypes; index 0 is the empty catch-all entry added in parseAlertTypes.
     */
    private int alertTypeIndex;
    /**
     * Sent to the server as the alert form parameter in plain number form; it starts at 0, which
     * is also what the first query sends.
     */
    private int alertFormIndex;
    private String licensePlate;   //当前选择的车牌号

    private Dialog loadingDialog;
    /**
     * Page numbers start at 1. The value is set to 1 before any fresh query, raised by load-more,
     * and lowered again if that load fails.
     */
    private int pageNo = 1;     //查询结果的页码
    /**
     * Parallel to carPlates: entry i is the hardware id of the car whose plate is entry i of
     * carPlates.
     */
    private List<String> vehicleIds;        //绑定的车辆id
    /**
     * This same list instance is handed to LeftFilterView, and the type names are appended to it
     * once the alert types arrive.
     */
    private List<String> alertTypeNames;
    private List<String> carPlates;
    private List<AlertType> alertTypes;        //报警种类
    private ArrayList<View> filterViews;       //筛选控件
    /**
     * Backing list of historyAdapter; it is cleared when page 1 arrives and appended to for later
     * pages.
     */
    private List<AlertsHistory> alertsHistory;
    private BaseListAdapter historyAdapter;
    private XListView listView;     //查询结果


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.info_activity);
        initViews();
        initExpandTab();
        initFilterListeners();
        loadAlertTypes();
    }

    private void initViews() {
        // Taken from the car chosen at login; it is the default title of the vehicle tab and the
        // plate shown on every row.
        licensePlate = AppContext.userCarsMessage.getLicensePlate();
        loadingDialog = LoadingDialog.create(this, "");   //加载框

        vehicleIds = new ArrayList<String>();                //绑定的车辆id
        alertTypeNames = new ArrayList<String>();
        carPlates = new ArrayList<String>();            //绑定的车辆车牌号
        // Must run after vehicleIds and carPlates are created and before middleFilter is built
        // with carPlates.
        loadCarPlates();                                //载入绑定的车辆车牌号
        filterViews = new ArrayList<View>();
        alertsHistory = new ArrayList<AlertsHistory>();
        alertTypes = new ArrayList<AlertType>();

        //头部控件
        titleView = (TextView) findViewById(R.id.tv_title_center);
        titleView.setText(R.string.car_info_serach);
        titleView.setVisibility(View.VISIBLE);
        backView = (TextView) findViewById(R.id.tv_title_back);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        //查询结果显示
        historyAdapter = createHistoryAdapter(alertsHistory);
        listView = (XListView) findViewById(R.id.list_2_2);
        listView.setAdapter(historyAdapter);
        setupListView(listView);


        // These filters must exist before initExpandTab and initFilterListeners, which onCreate
        // calls next.
        leftFilter = new LeftFilterView(this,alertTypeNames);
        middleFilter = new MiddelFilterView(this,carPlates);
        rightFilter = new RightFilterView(this, FilterData.getAlertForms());
        expandTabView = (ExpandTabView) findViewById(R.id.expandtab_view);
    }

    private void setupListView(XListView listView) {
        listView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 1, so parseAlerts replaces the list rather than
                // appending to it.
                pageNo = 1;
                // Both lists must be non-empty because the query reads vehicleIds at carIndex and
                // alertTypes at alertTypeIndex.
                if (!ListUtil.isEmpty(vehicleIds) && !ListUtil.isEmpty(alertTypes)) {
                    queryAlerts(pageNo + "", "40", defaultBeginTime(),
                            DateUtils.currentDate() + "T" + DateUtils.currentTime() + "+08:00", vehicleIds.get(carIndex), alertFormIndex + "", alertTypes.get(alertTypeIndex).getAlertTypeId());
                }
            }

            @Override
            public void onLoadMore() {
                // Load-more asks for the next page; parseAlerts appends it, and a failed request
                // lowers pageNo again.
                pageNo++;
                if (!ListUtil.isEmpty(vehicleIds) && !ListUtil.isEmpty(alertTypes)) {
                    queryAlerts(pageNo + "", "40", defaultBeginTime(),
                            DateUtils.currentDate() + "T" + DateUtils.currentTime() + "+08:00", vehicleIds.get(carIndex), alertFormIndex + "", alertTypes.get(alertTypeIndex).getAlertTypeId());
                }
            }
        });
    }

    //载入绑定的车辆车牌号
    private void loadCarPlates() {
        // Only cars with a hardware id are offered, since the query needs that id. A car without
        // one adds neither a plate nor an id, so the two lists stay aligned.
        for (UserCarsMessage userCarsMessage : AppContext.userCarsList) {
            if (!StringUtil.isEmpty(userCarsMessage.getVehicleHWId())) {
                carPlates.add(userCarsMessage.getLicensePlate());
                vehicleIds.add(userCarsMessage.getVehicleHWId());
            }
        }
    }

    private void initExpandTab() {
        // The order here fixes the tab positions 0, 1 and 2 that indexOfFilter returns and
        // setTitle uses.
        filterViews.add(leftFilter);
        filterViews.add(middleFilter);
        filterViews.add(rightFilter);
        ArrayList<String> titles = new ArrayList<String>();
        titles.add("");           //警示种类
        titles.add(licensePlate); //默认为初始登陆所选车辆
        titles.add("");           //警示形式
        expandTabView.setTabs(titles, filterViews);
        expandTabView.setTitle("", 0);
        expandTabView.setTitle(licensePlate, 1);
        expandTabView.setTitle("", 2);
    }

    private BaseListAdapter createHistoryAdapter(final List<AlertsHistory> list) {
        return new BaseListAdapter<AlertsHistory>(this, list) {
            @Override
            public View getItemView(int position, View view, ViewGroup viewGroup) {
                // Rows are recycled: a new row inflates the layout and stores its holder as the
                // view tag, while a reused row reads the holder back from the tag.
                AlertHistoryHolder holder;
                if (view == null) {
                    holder = new AlertHistoryHolder();
                    view = LayoutInflater.from(InfoActivity.this).inflate(R.layout.alerts_history_list_item, null);
                    holder.bindViews(view);
                    view.setTag(holder);
                } else {
                    holder = (AlertHistoryHolder) view.getTag();
                }

                AlertsHistory alertsHistory = list.get(position);
                holder.alertTypeView.setText(AlertsUtil.getAlertTypeName(alertTypes, alertsHistory));
                holder.timeView.setText(formatTime(alertsHistory.getBeginTime()));
                // Every row shows the currently selected plate, since each query covers one
                // vehicle.
                holder.carIdView.setText(licensePlate);
                return view;
            }
        };
    }

    /**
     * Turns a server time with a T separator and a trailing Z into local text eight hours later;
     * for example, a time part of 10:00:00 is shown as 18:00:00. Empty values and strings of six
     * characters or fewer are returned unchanged.
     */
    private String formatTime(String time) {
        if (StringUtil.isEmpty(time) || time.length() <= 6) {
            return time;
        } else {
            String spaced = time.replace("T", " ");
            String plain = spaced.replace("Z", "");
            Date utcDate = DateUtils.parse(plain, "yyyy-MM-dd HH:mm:ss");
            Date localDate = DateUtils.addHours(utcDate, 8);
            return DateUtils.format(localDate, "yyyy-MM-dd HH:mm:ss");
        }
    }

    private void loadAlertTypes() {
        loadingDialog.show();
        new AlertApi().getAlertTypes(OrgCodeHelper.getOrgCode(), new NetworkCallback() {
            @Override
            public void onSuccess(String result) {
                parseAlertTypes(result);
            }

            @Override
            public void onError(int errorCode, String message) {
                loadingDialog.dismiss();
                ErrorHandler.handle(25, InfoActivity.this, errorCode, message);
            }

            private void parseAlertTypes(String result) {
                if (!StringUtil.isEmpty(result)) {
                    // A catch-all entry with an empty name and id goes first, so index 0 of the
                    // type filter means any type; the first query below also sends an empty type
                    // id.
                    AlertType anyAlertType = new AlertType();
                    anyAlertType.setAlertTypeName("");
                    anyAlertType.setAlertTypeId("");
                    alertTypes.add(anyAlertType);
                    alertTypes.addAll(JsonParser.parse(result, new TypeToken<List<AlertType>>() {}));


                    for (int i =0;i<alertTypes.size();i++) {
                        alertTypeNames.add(alertTypes.get(i).getAlertTypeName());
                    }


                }
                // The first query runs even when no types were parsed. It uses the login car's
                // hardware id with form 0 and no type, which matches the default indexes of 0.
                queryAlerts(pageNo + "", "40", defaultBeginTime(),
                        DateUtils.currentDate() + "T" + DateUtils.currentTime() + "+08:00",
                        AppContext.userCarsMessage.getVehicleHWId(),
                        "0", "");
                // Points carIndex at the login car so later queries keep that vehicle. If no plate
                // matches it stays 0, and with duplicate plates the last match wins.
                for (int i = 0; i < carPlates.size(); i++) {
                    if (StringUtil.isEqual(carPlates.get(i), AppContext.userCarsMessage.getLicensePlate())) {
                        carIndex = i;
                    }
                }
            }
        });
    }

    /**
     * Start of the search window, 182 days before now, in the same date, T, time, +08:00 shape as
     * the end time built at each call.
     */
    private String defaultBeginTime() {
        return DateUtils.toDateString(DateUtils.daysFromNow(-182)) + "T" + DateUtils.toTimeString(DateUtils.daysFromNow(-182)) + "+08:00";
    }

    /**
     * Sends one page request. Page number and page size travel as strings, and every caller passes
     * 40 rows per page.
     */
    private void queryAlerts(String pageNo, String pageSize, String beginTime, String endTime, String hardwareId, String alertForm, String alertTypeId) {
        // Avoids showing the dialog a second time when the first query follows loadAlertTypes,
        // which has already shown it.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        new AlertApi().getAlertsHistory(pageNo, pageSize, beginTime, endTime, hardwareId, alertForm, alertTypeId, "1", new NetworkCallback() {
            @Override
            public void onSuccess(String result) {
                loadingDialog.dismiss();
                // Both pull states are ended on every response, since the request may have come
                // from a refresh, a load-more or neither.
                listView.stopRefresh();
                listView.stopLoadMore();
                parseAlerts(result);
            }

            @Override
            public void onError(int errorCode, String message) {
                loadingDialog.dismiss();
                listView.stopRefresh();
                listView.stopLoadMore();
                // a failed load-more keeps the rows shown, and the next load asks that page again;
                // a first page past the last (202) clears them
                if (InfoActivity.this.pageNo > 1) {
                    InfoActivity.this.pageNo--;
                } else if (errorCode == 202) {
                    alertsHistory.clear();
                }
                historyAdapter.notifyDataSetChanged();
                ErrorHandler.handle(26, InfoActivity.this, errorCode, message);
            }

            private void parseAlerts(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (!StringUtil.isEmpty(result)) {
                        // Reads the activity's page number, not the parameter, to decide between
                        // replacing and appending.
                        if (InfoActivity.this.pageNo == 1) {
                            alertsHistory.clear();
                        }
                        List<AlertsHistory> page = AlertsUtil.convertAlerts(JsonParser.parse(jsonObject.getString("alerts"),
                                new TypeToken<List<AlertsHistory>>() {}));
                        alertsHistory.addAll(page);
                        // Load-more stays enabled while a page brings at least one row and is
                        // switched off by the first empty page.
                        updatePullLoadState(page);
                    }
                    historyAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void updatePullLoadState(List<AlertsHistory> page) {
        if (page.size() >= 1) {
            listView.setPullLoadEnable(true);
        } else {
            listView.setPullLoadEnable(false);
        }
    }


    private void initFilterListeners() {
        leftFilter.setOnSelectListener(new LeftFilterView.OnSelectListener() {
            @Override
            public void onSelect(String showText,String choiceName, int alertTypeIndex) {
                // Stores the chosen index; the tab title and the new query follow in
                // onFilterSelected.
                InfoActivity.this.alertTypeIndex = alertTypeIndex;
                onFilterSelected(leftFilter, choiceName);
            }
        });

        middleFilter.setOnSelectListener(new MiddelFilterView.OnSelectListener() {
            @Override
            public void onSelect(String showText,String choiceName, int index) {
                // Changes both the plate shown on rows and the vehicle index used by the next
                // query.
                licensePlate = carPlates.get(index);
                carIndex = index;
                onFilterSelected(middleFilter, choiceName);
            }
        });

        rightFilter.setOnSelectListener(new RightFilterView.OnSelectListener() {
            @Override
            public void onSelect(String showText, String choiceId, int alertFormIndex) {
                InfoActivity.this.alertFormIndex = alertFormIndex;
                onFilterSelected(rightFilter, choiceId);
            }
        });
    }


    /**
     * Closes the open popup, retitles the tab of the filter that fired, and queries again from
     * page 1 with all three current choices.
     */
    private void onFilterSelected(View filterView, String text) {
        expandTabView.closePopup();
        int position = indexOfFilter(filterView);
        // The title is reset only when it differs; a view that is not one of the tabs gives -1 and
        // is skipped.
        if (position >= 0 && !expandTabView.getTitle(position).equals(text)) {
            expandTabView.setTitle(text, position);
        }
        if (!ListUtil.isEmpty(vehicleIds) && !ListUtil.isEmpty(alertTypes)) {
            // a new filter starts again from the first page
            pageNo = 1;
            queryAlerts(pageNo + "", "40", defaultBeginTime(),
                    DateUtils.currentDate() + "T" + DateUtils.currentTime() + "+08:00", vehicleIds.get(carIndex), alertFormIndex + "", alertTypes.get(alertTypeIndex).getAlertTypeId());
        }
    }

    /**
     * Compares by identity against the tab order set in initExpandTab, returning -1 when the view
     * is not one of the tabs.
     */
    private int indexOfFilter(View filterView) {
        for (int i = 0; i < filterViews.size(); i++) {
            if (filterViews.get(i) == filterView) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("InfoActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("InfoActivity");
        MobclickAgent.onPause(this);
    }

    /**
     * Holds one row's three text views so a recycled row skips the findViewById calls.
     */
    class AlertHistoryHolder {
        TextView alertTypeView;
        TextView timeView;
        TextView carIdView;

        public void bindViews(View view) {
            alertTypeView = (TextView) view.findViewById(R.id.alert_type_tv);
            timeView = (TextView) view.findViewById(R.id.time_tv);
            carIdView = (TextView) view.findViewById(R.id.car_id);
        }
    }

}
