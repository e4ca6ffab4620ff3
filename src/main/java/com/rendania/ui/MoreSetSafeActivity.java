/*
 * Lists the users bound to the current vehicle, lets the user tick removable users and delete
 * them, and toggles a per-user control authorization switch. The user list is fetched from the
 * server into userList, which the adapter shares by reference. Each server call shows
 * loadingDialog and dismisses it in both of its callbacks. Checkbox ticks live in the adapter's
 * map keyed by row position, while each switch is drawn from the user's control flag, which the
 * authorization callbacks rewrite before redrawing. After a successful delete the list is fetched
 * again rather than edited locally.
 */
package com.rendania.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.rendania.api.ErrorHandler;
import com.rendania.api.NetworkCallback;
import com.rendania.app.AppContext;
import com.rendania.app.BaseActivity;
import com.rendania.view.SwitchButton;
import com.mh.library.bean.CarBindingUserInfo;
import com.mh.library.network.JsonParser;
import com.mh.library.network.NetworkUtil;
import com.mh.library.network.api.TripRouteApi;
import com.mh.library.network.request.VehicleControlRequest;
import com.mh.library.util.LogUtils;
import com.mh.library.util.StringUtil;
import com.mh.library.util.ToastUtil;
import com.mh.library.view.dialog.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as click listener for the delete and select-all buttons and as item listener for the list
 * rows.
 */
public class MoreSetSafeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private TextView backView;
    private TextView titleView;
    private TextView selectAllButton = null;
    private Button deleteButton = null;
    private ListView listView = null;
    private UserListAdapter adapter = null;
    /**
     * The same List instance the adapter holds. loadUsers refills it in place, so the adapter sees
     * new data without being rebuilt.
     */
    private List<CarBindingUserInfo> userList;
    /**
     * One dialog is shared by the load, delete and authorization requests.
     */
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initViews creates the dialog and finds listView, initAdapter
        // then needs listView, and loadUsers needs both the dialog and the adapter's list.
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.more_set_safe);
        initViews();
        initAdapter();
        // The vehicle id comes from the app-wide current vehicle, which is dereferenced here, so
        // it must be set before this screen opens.
        loadUsers(AppContext.userCarsMessage.getVehicleId());
    }

    /**
     * Sets up the loading dialog, the title bar and the list widgets.
     */
    private void initViews() {
        loadingDialog = LoadingDialog.create(this, "请稍等。。。");
        titleView = (TextView) this.findViewById(R.id.tv_title_center);
        titleView.setText(R.string.mh_more_ser_safe);
        titleView.setVisibility(View.VISIBLE);

        backView = (TextView) this.findViewById(R.id.tv_title_back);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        deleteButton = (Button) this.findViewById(R.id.btnDelete);
        deleteButton.setOnClickListener(this);
        selectAllButton = (TextView) this.findViewById(R.id.btnSelectAll);
        selectAllButton.setOnClickListener(this);
        listView = (ListView) this.findViewById(R.id.lvListView);
        listView.setOnItemClickListener(this);
    }

    /**
     * The list starts empty, so the adapter constructor's setAllChecked adds no entries. Entries
     * appear as rows are drawn or when select-all runs.
     */
    private void initAdapter() {
        userList = new ArrayList<CarBindingUserInfo>();
        adapter = new UserListAdapter(this, userList);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDelete:
                if (NetworkUtil.isNetworkAvailable(AppContext.context)) {
                    Map<Integer, Boolean> states = adapter.getCheckedStates();
                    int count = adapter.getCount();
                    String ids = "";
                    boolean checked = false;
                    // Walks every position and collects the ids of rows whose map entry is true.
                    // Rows with no entry count as unchecked because of the null test. For example,
                    // if rows 0 and 2 are ticked with ids 7 and 9, ids becomes "7,9".
                    for (int i = 0; i < count; i++) {
                        if (states.get(i) != null && states.get(i)) {
                            CarBindingUserInfo info = (CarBindingUserInfo) adapter.getItem(i);
                            adapter.getCheckedStates().remove(i);
                            if (ids.isEmpty()) {
                                ids = info.getId();
                            } else {
                                ids += "," + info.getId();
                            }
                            checked = true;
                        }
                    }
                    // The request is sent only when at least one row was ticked; otherwise a toast
                    // asks for a selection.
                    if (checked) {
                        deleteUsers(AppContext.userCarsMessage.getVehicleId(), ids);
                    } else {
                        ToastUtil.show("请至少选中一个用户");
                    }
                } else {
                    ToastUtil.show("当前网络不可用，请检查您的网络设置");
                }
                break;
            case R.id.btnSelectAll:
                // The button's own label holds the toggle state. Matching the select-all label
                // means every removable row gets ticked and the label is swapped, and any other
                // label clears all ticks. notifyDataSetChanged redraws the boxes from the map.
                if (selectAllButton.getText().toString().trim().equals("全选")) {
                    adapter.setAllChecked(true);
                    adapter.notifyDataSetChanged();
                    selectAllButton.setText("全不选");
                } else {
                    adapter.setAllChecked(false);
                    adapter.notifyDataSetChanged();
                    selectAllButton.setText("全选");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // Toggling the box fires its change listener, which writes checkedStates, so tapping
        // anywhere in the row has the same effect as tapping the box.
        if (view.getTag() instanceof ViewHolder) {
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.checkBox.toggle();
        }
    }


    /**
     * Draws one row per user, with a checkbox for removal and a switch for authorization. The user
     * list is shared with the activity.
     */
    public class UserListAdapter extends BaseAdapter {
        private Context context = null;
        private List<CarBindingUserInfo> users = null;
        /**
         * Maps a row position, not a user id, to whether that row is ticked.
         */
        private Map<Integer, Boolean> checkedStates = new HashMap<Integer, Boolean>();
        public UserListAdapter(Context context, List<CarBindingUserInfo> users) {
            this.users = users;
            this.context = context;
            this.setAllChecked(false);
        }

        /**
         * Only users that can be removed are ticked. With three users where the second cannot be
         * removed, setAllChecked(true) stores {0:true, 1:false, 2:true}.
         */
        public void setAllChecked(boolean checked) {
            for (int i = 0; i < users.size(); i++) {
                checkedStates.put(i, checked && users.get(i).isCanRemove());
            }
        }

        @Override
        public int getCount() {
            return users == null ? 0 : users.size();
        }

        @Override
        public Object getItem(int position) {
            return users.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder holder = null;
            // A new row inflates the layout and stores its holder as the tag, and a recycled row
            // reuses that holder. Either way, every child view is rebound below.
            if (convertView == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.listview_item_layout, parent, false);
                holder.bindViews(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }
            CarBindingUserInfo info = users.get(position);
            boolean canRemove = info.isCanRemove();
            holder.titleView.setText(info.getUserName());
            holder.timeView.setText(info.getCreateTime());
            // This listener is attached before setChecked below, so restoring the box writes the
            // same value back into the map. For a row that cannot be removed, it writes false.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    checkedStates.put(position, isChecked);
                }
            });
            if (!canRemove) {
                holder.checkBox.setVisibility(View.GONE);
                holder.checkBox.setChecked(false);
            } else {
                holder.checkBox.setVisibility(View.VISIBLE);
                // A first-drawn row defaults to false, so setChecked never receives a null
                // Boolean.
                if (checkedStates.get(position) == null) {
                    checkedStates.put(position, false);
                }
                holder.checkBox.setChecked(checkedStates.get(position));
            }

            boolean checked = false;
            // The switch shows on only when the control flag equals "1"; any other value shows
            // off.
            if (StringUtil.isEqual(info.getControlFlag(), "1")) {
                checked = true;
            }

            // The recycled row's old listener must not hear this restore.
            holder.switchButton.setOnCheckedChangeListener(null);
            holder.switchButton.setChecked(checked);
            // The new listener captures this row's user and position, which the authorization
            // callbacks use later.
            holder.switchButton.setOnCheckedChangeListener(createCheckedListener(info, position));
            return view;
        }

        public void removeItem(int position) {
            users.remove(position);
        }

        public Map<Integer, Boolean> getCheckedStates() {
            return checkedStates;
        }

    }

    /**
     * Caches a row's child views. It is kept as the row's tag, so recycled rows skip the
     * findViewById calls.
     */
    public static class ViewHolder {
        public TextView titleView = null;
        public CheckBox checkBox = null;
        public TextView timeView = null;
        public SwitchButton switchButton = null;

        public void bindViews(View view) {
            titleView = (TextView) view.findViewById(R.id.tvTitle);
            checkBox = (CheckBox) view.findViewById(R.id.cbCheckBox);
            timeView = (TextView) view.findViewById(R.id.tv_time);
            switchButton = (SwitchButton) view.findViewById(R.id.empower_switch);
        }
    }


    /**
     * Shows the dialog, then replaces the contents of userList with the server's list and redraws
     * the rows.
     */
    private void loadUsers(String vehicleId) {
        loadingDialog.show();
        new TripRouteApi().getBindingUsers(vehicleId, new NetworkCallback() {
            @Override
            public void onSuccess(String response) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                userList.clear();
                // The TypeToken carries the generic element type, so the JSON is parsed as a list
                // of CarBindingUserInfo.
                userList.addAll(JsonParser.parse(response, new TypeToken<List<CarBindingUserInfo>>() {
                }));
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int code, String desc) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // The failure is passed to ErrorHandler together with this request's own code.
                ErrorHandler.handle(34, MoreSetSafeActivity.this, code, desc);
            }
        });
    }

    /**
     * userIds is the comma-separated string built in onClick.
     */
    private void deleteUsers(final String vehicleId, String userIds) {
        loadingDialog.show();
        new VehicleControlRequest().deleteBindingUsers(vehicleId, userIds, new NetworkCallback() {
            @Override
            public void onSuccess(String response) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // The rows stay until the server has unbound them; the list is read back.
                loadUsers(vehicleId);
                ToastUtil.show("删除成功");
            }

            @Override
            public void onError(int code, String desc) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                ErrorHandler.handle(35, MoreSetSafeActivity.this, code, desc);
            }
        });
    }

    /**
     * Maps the switch position to the flag sent to the server: on becomes "1" and off becomes "0".
     */
    private CompoundButton.OnCheckedChangeListener createCheckedListener(final CarBindingUserInfo info,
                                                          final int position) {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
                LogUtils.debug("选中状态", "" + isChecked);
                if (isChecked) {
                    setAuthorization(info, "1", buttonView, position);
                } else {
                    setAuthorization(info, "0", buttonView, position);
                }
            }
        };
    }


    /**
     * Sends the new flag for one user and keeps that user's stored flag in step with the result,
     * so the next redraw shows the switch in the confirmed state.
     */
    private void setAuthorization(final CarBindingUserInfo info, final String controlFlag,
                                  final CompoundButton buttonView, final int position) {
        loadingDialog.show();
        new TripRouteApi().setControlFlag(info.getId(), AppContext.userCarsMessage.getVehicleId(), controlFlag, new NetworkCallback() {
            @Override
            public void onSuccess(String response) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                if (StringUtil.isEqual(controlFlag, "0")) {
                    ToastUtil.show("取消授权成功");
                } else {
                    ToastUtil.show("授权成功");
                }

                // On success the requested flag is written into the user at the captured position,
                // so the redrawn switch stays where the user put it.
                updateControlFlag(userList);
            }

            private void updateControlFlag(List<CarBindingUserInfo> userList) {
                if (StringUtil.isEqual(controlFlag, "1")) {
                    userList.get(position).setControlFlag("1");
                } else {
                    userList.get(position).setControlFlag("0");
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int code, String desc) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // On failure the opposite of the requested flag is stored, which is the value
                // before the toggle, and the redraw flips the switch back. For example, a user at
                // "0" turns the switch on, the request for "1" fails, the flag is set to "0", and
                // the switch shows off.
                if (StringUtil.isEqual(controlFlag, "1")) {
                    userList.get(position).setControlFlag("0");
                } else {
                    userList.get(position).setControlFlag("1");
                }

                adapter.notifyDataSetChanged();
                ErrorHandler.handle(36, MoreSetSafeActivity.this, code, desc);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page start and end calls are paired with the session resume and pause calls under
        // the same page name, so the analytics agent can measure time spent on this screen.
        MobclickAgent.onPageStart("MoreSetSafeActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MoreSetSafeActivity");
        MobclickAgent.onPause(this);
    }

}
