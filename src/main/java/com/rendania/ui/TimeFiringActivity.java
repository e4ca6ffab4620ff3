/*
 * Lists the current vehicle's weekly scheduled starts plus one entry with no weekdays, shown in a
 * header block, and lets the user switch, open or delete them. Each onResume fetches entries into
 * the shared AppContext.bespokeFiringList. showFirings then splits that list: an entry with empty
 * weeks fills the header, and the rest fill firingList, the very list the adapter reads. Switch
 * changes and deletions go through FiringRequest behind one progressDialog, then rebuild the
 * shared list and call showFirings again. onCreate must build the views, dialog and list before
 * the first load.
 */
package com.rendania.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.rendania.R;
import com.rendania.adapter.BaseListAdapter;
import com.rendania.api.NetworkCallback;
import com.rendania.api.OrgCodeHelper;
import com.rendania.app.AppContext;
import com.rendania.app.BaseActivity;
import com.rendania.view.SwitchButton;
import com.mh.library.bean.BespokeFiring;
import com.mh.library.network.JsonParser;
import com.mh.library.network.request.FiringRequest;
import com.mh.library.util.ListUtil;
import com.mh.library.util.StringUtil;
import com.mh.library.util.TimeUtils;
import com.mh.library.util.ToastUtil;
import com.mh.library.view.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimeFiringActivity extends BaseActivity implements View.OnClickListener {
    private View rootView;
    private TextView backView;
    private TextView titleView;

    private BaseListAdapter adapter;
    /**
     * Holds only entries with a non-empty week list. It is the adapter's own list instance, so it
     * is cleared and refilled in place and assigned only in initList.
     */
    private List<BespokeFiring> firingList;
    private ListView listView;

    private TextView boningStartView, boningTimeView, addFiringView;//立即启动的文字，时间，定时启动按钮
    private LinearLayout boningLayout;
    /**
     * The entry with an empty week list, or a fresh default entry when none was fetched. It is
     * replaced at the start of every showFirings.
     */
    private BespokeFiring boningFiring;

    /**
     * Shared by updateSwitch and deleteFiring and created in initBoningView, so that method must
     * run before either of them.
     */
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = LayoutInflater.from(TimeFiringActivity.this).inflate(R.layout.activity_time_firing, null);
        setContentView(rootView);
        initTitleBar();
        // initBoningView must come before the first showFirings, which writes boningTimeView and
        // boningStartView. initList creates the firingList and adapter that showFirings fills.
        initBoningView();

        initList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads each time the screen comes back to the front, for example after the editing
        // screens opened from here close.
        loadFirings();
    }

    private void loadFirings() {
        new FiringRequest().getFirings(AppContext.userCarsMessage.getVehicleHWId(), new NetworkCallback() {
            @Override
            public void onSuccess(String data) {
                List<BespokeFiring> firings = JsonParser.parse(data, new TypeToken<List<BespokeFiring>>() {
                });
                // The shared list is cleared before adding, so it mirrors the reply; a null or
                // empty reply leaves it empty and shows only the default header.
                AppContext.bespokeFiringList.clear();
                if (ListUtil.isNotEmpty(firings)) {
                    AppContext.bespokeFiringList.addAll(firings);
                }
                showFirings(AppContext.bespokeFiringList);
            }

            // A failed fetch leaves the shared list and the screen as they were.
            @Override
            public void onError(int code, String message) {

            }
        });
    }

    private void showFirings(List<BespokeFiring> firings) {
        // Resetting first keeps a header entry that is no longer in the reply from lingering. If
        // several entries have empty weeks, the last one wins.
        boningFiring = new BespokeFiring("", "0", "", "", "1", "300000", "");
        firingList.clear();
        if (ListUtil.isNotEmpty(firings)) {
            for (int i = 0; i < firings.size(); i++) {
                if (StringUtil.isEmpty(firings.get(i).getWeeks())) {
                    boningFiring = firings.get(i);
                } else {
                    firingList.add(firings.get(i));
                }
            }
        }
        // firingList is the adapter's own list, so this notify is enough to redraw the rows.
        adapter.notifyDataSetChanged();
        // The section title shows only when there is at least one weekly entry.
        if (ListUtil.isEmpty(firingList)) {
            findViewById(R.id.tv_bespoke_firing).setVisibility(View.GONE);
        } else {
            findViewById(R.id.tv_bespoke_firing).setVisibility(View.VISIBLE);
        }

        // An empty create time marks the default entry, which gets an add prompt and no time.
        if (StringUtil.isEmpty(boningFiring.getCreateTime())) {
            boningTimeView.setVisibility(View.GONE);
            boningStartView.setText("点击添加临时启动");
            findViewById(R.id.activity_boning_firing_view_line).setVisibility(View.GONE);
        } else {
            boningTimeView.setVisibility(View.VISIBLE);
            findViewById(R.id.activity_boning_firing_view_line).setVisibility(View.VISIBLE);
            // startTime must contain at least one ':', otherwise timeParts[1] throws. Each part is
            // padded to two digits, so "7:5" becomes "07:05".
            String[] timeParts = boningFiring.getStartTime().split(":");
            boningTimeView.setText((timeParts[0].length() > 1 ? timeParts[0] : "0" + timeParts[0]) + ":" + (timeParts[1].length() > 1 ? timeParts[1] : "0" + timeParts[1]));
            // The parsed hour and minute go to TimeUtils.getRemainingTime for the countdown text,
            // e.g. "7:05" gives 7 and 5.
            boningStartView.setText(TimeUtils.getRemainingTime(0, Integer.parseInt(timeParts[0]), Integer.parseInt(timeParts[1])) + "后启动");
        }
    }

    private void initList() {
        firingList = new ArrayList<BespokeFiring>();
        listView = (ListView) findViewById(R.id.lv_bespoke_firing);
        // The adapter is built over firingList itself, so later clears and adds to firingList
        // change what the list view shows.
        adapter = createAdapter(firingList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(TimeFiringActivity.this, BespokeFiringActivity.class);
                // Row positions index firingList directly, which holds because the adapter reads
                // that same list.
                intent.putExtra("bespokeFiring", firingList.get(position));
                startActivity(intent);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                confirmDelete(firingList.get(position));
                // Returning true consumes the long press so the item click does not also open the
                // editor.
                return true;
            }
        });
    }

    private BaseListAdapter createAdapter(final List<BespokeFiring> firings) {
        return new BaseListAdapter(TimeFiringActivity.this, firings) {
            @Override
            public View getItemView(final int position, View convertView, ViewGroup parent) {
                // A new row view is inflated on every call and convertView is not reused, so each
                // row gets fresh views and a fresh switch listener.
                convertView = LayoutInflater.from(context).inflate(R.layout.bespoke_firing_item, null);
                final BespokeFiring bespokeFiring = firings.get(position);

                TextView timeView = (TextView) convertView.findViewById(R.id.bespoke_firing_item_tv_time1);
                // getMilliSecond must parse as a long. Elements 1 and 2 of TimeUtils.splitMillis
                // are shown as the time, and later passed as hour and minute to the countdown.
                long millis = Long.parseLong(bespokeFiring.getMilliSecond());
                String[] timeParts = TimeUtils.splitMillis(millis);
                timeView.setText(timeParts[1] + ":" + timeParts[2]);

                TextView weekView = (TextView) convertView.findViewById(R.id.bespoke_firing_item_tv_week);
                List<Integer> weeks = new ArrayList<Integer>();
                // Weeks is a comma list of day numbers. showFirings keeps only entries with
                // non-empty weeks, so at least one part is parsed; any part that is not an integer
                // throws.
                for (int i = 0; i < bespokeFiring.getWeeks().split(",").length; i++) {
                    weeks.add(Integer.parseInt(bespokeFiring.getWeeks().split(",")[i]));
                }
                // Seven numbers show the whole-week label. Otherwise days are named in stored
                // order, Monday 1 to Sunday 7, so "1,3,5" gives "周一 三 五 ". Numbers outside 1 to 7
                // add nothing.
                if (weeks.size() == 7) {
                    weekView.setText("一周");
                } else {
                    StringBuffer week = new StringBuffer();
                    week.append("周");
                    for (int i = 0; i < weeks.size(); i++) {
                        switch (weeks.get(i)) {
                            case 1:
                                week.append("一 ");
                                break;
                            case 2:
                                week.append("二 ");
                                break;
                            case 3:
                                week.append("三 ");
                                break;
                            case 4:
                                week.append("四 ");
                                break;
                            case 5:
                                week.append("五 ");
                                break;
                            case 6:
                                week.append("六 ");
                                break;
                            case 7:
                                week.append("日 ");
                                break;
                        }
                    }
                    weekView.setText(week.toString());
                }

                final TextView countdownView = (TextView) convertView.findViewById(R.id.bespoke_firing_item_tv_time3);
                SwitchButton firingSwitch = (SwitchButton) convertView.findViewById(R.id.bespoke_firing_item_sb);
                // Flag "0" means off. Any other value counts as on and shows the countdown to the
                // next listed weekday at the entry's time.
                if (StringUtil.isEqual(bespokeFiring.getSwitchFlag(), "0")) {
                    firingSwitch.setChecked(false);
                    countdownView.setText("未开启");
                } else {
                    firingSwitch.setChecked(true);
                    countdownView.setText(TimeUtils.getRemainingTimeForWeeks(weeks, Integer.parseInt(TimeUtils.splitMillis(millis)[1]), Integer.parseInt(TimeUtils.splitMillis(millis)[2])) + "后启动");
                }
                // The tag carries the entry id, which the listener compares before acting.
                firingSwitch.setTag(bespokeFiring.getId());
                firingSwitch.setOnCheckedChangeListener(createSwitchListener(bespokeFiring, position));

                TextView typeView = (TextView) convertView.findViewById(R.id.bespoke_firing_item_tv_type);
                // Type "0" labels a one-time start; any other value labels a repeating one.
                if (StringUtil.isEqual(bespokeFiring.getType(), "0")) typeView.setText("启动一次");
                else typeView.setText("重复启动");

                return convertView;
            }
        };
    }

    // Stays false: a failed update redraws the rows, which set their state before the listener,
    // so there is no change event to ignore
    boolean suppressSwitchEvent;

    /**
     * Maps the new switch state to flag "1" or "0" and sends it for the row at position. The tag
     * check ignores events from a button whose tag does not equal this entry's id.
     */
    private CompoundButton.OnCheckedChangeListener createSwitchListener(final BespokeFiring firing,
                                                                        final int position) {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.getTag().equals(firing.getId())) {
                    if (suppressSwitchEvent) {
                        suppressSwitchEvent = false;
                    } else {
                        if (isChecked) {
                            updateSwitch("1", position);
                        } else {
                            updateSwitch("0", position);
                        }
                    }
                }
            }
        };
    }

    private void updateSwitch(final String switchFlag, final int position) {
        LoadingDialog.setMessage("正在设置", progressDialog);
        progressDialog.show();
        // Resends every field of the row's entry unchanged except the switch flag, together with
        // the org code, vehicle id and user id.
        new FiringRequest().saveBespokeFiring(OrgCodeHelper.getOrgCode(), AppContext.userCarsMessage.getVehicleHWId(), "" + AppContext.userMessage.getId(), firingList.get(position).getId(), firingList.get(position).getMilliSecond(), firingList.get(position).getWeeks(), switchFlag, firingList.get(position).getType(), new NetworkCallback() {
            @Override
            public void onSuccess(String data) {
                if (progressDialog.isShowing()) progressDialog.dismiss();
                ToastUtil.show("设置成功");
                // The local copy changes only after the server accepts the new flag.
                if (StringUtil.isEqual(switchFlag, "1")) firingList.get(position).setSwitchFlag("1");
                else firingList.get(position).setSwitchFlag("0");
                adapter.notifyDataSetChanged();
                // Rebuilds the shared list with the header entry first, but only if it has an id,
                // then the weekly entries. showFirings then re-splits it and refreshes the header
                // countdown.
                AppContext.bespokeFiringList.clear();
                if (!StringUtil.isEmpty(boningFiring.getId())) AppContext.bespokeFiringList.add(boningFiring);
                AppContext.bespokeFiringList.addAll(firingList);
                showFirings(AppContext.bespokeFiringList);
            }

            @Override
            public void onError(int code, String message) {
                if (progressDialog.isShowing()) progressDialog.dismiss();
                // Writes back the opposite of the requested flag, which is the state before the
                // toggle, so the redraw turns the switch back.
                if (StringUtil.isEqual(switchFlag, "1")) firingList.get(position).setSwitchFlag("0");
                else firingList.get(position).setSwitchFlag("1");
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void initBoningView() {
        progressDialog = LoadingDialog.create(TimeFiringActivity.this, "");

        // A default header entry exists before the first load, so a click on the header block
        // never hands null to the next screen.
        boningFiring = new BespokeFiring("", "0", "", "", "1", "300000", "");

        boningTimeView = (TextView) findViewById(R.id.activity_boning_firing_tv_time);
        boningStartView = (TextView) findViewById(R.id.activity_boning_firing_tv_start_time);

        addFiringView = (TextView) findViewById(R.id.activity_boning_firing_tv_add_bespoke_firing_time);
        addFiringView.setOnClickListener(this);

        boningLayout = (LinearLayout) findViewById(R.id.activity_time_firing_ll_set_boning);
        boningLayout.setOnClickListener(this);
        boningLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (boningFiring == null) {
                    return false;
                }
                // A long press on an entry with an empty create time is not consumed and deletes
                // nothing.
                if (StringUtil.isEmpty(boningFiring.getCreateTime())) {
                    return false;
                }
                confirmDelete(boningFiring);
                return true;
            }
        });
    }

    private void confirmDelete(final BespokeFiring firing) {
        // The message names the entry's start time; only the positive button goes on to
        // deleteFiring.
        new AlertDialog.Builder(TimeFiringActivity.this).setMessage("是否删除" + firing.getStartTime() + "的定时启动").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deleteFiring(firing);
            }
        }).setNeutralButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    private void initTitleBar() {
        titleView = (TextView) findViewById(R.id.tv_title_center);
        titleView.setText("定时启动");
        titleView.setVisibility(View.VISIBLE);
        backView = (TextView) findViewById(R.id.tv_title_back);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        Calendar calendar = Calendar.getInstance();
        switch (v.getId()) {
            case R.id.activity_boning_firing_tv_add_bespoke_firing_time:
                Intent intent = new Intent(TimeFiringActivity.this, BespokeFiringActivity.class);
                // Starts a new entry at today's weekday and the current time. The weekday is
                // Monday 1 through Sunday 7, as in the lists. The time is in milliseconds
                // since midnight, so 14:05 gives 14*3600000 + 5*60000 = 50700000.
                intent.putExtra("bespokeFiring", new BespokeFiring("", "", ((calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1) + "", "1", "1", (calendar.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000 + calendar.get(Calendar.MINUTE) * 60 * 1000) + "", ""));
                startActivity(intent);
                break;
            case R.id.activity_time_firing_ll_set_boning:
                Intent intent1 = new Intent(TimeFiringActivity.this, BoningFiringActivity.class);
                // The header entry, real or default, goes to BoningFiringActivity.
                intent1.putExtra("bespokeFiring", boningFiring);
                startActivity(intent1);
                break;
        }
    }

    private void deleteFiring(final BespokeFiring firing) {
        LoadingDialog.setMessage("正在删除", progressDialog);
        progressDialog.show();
        new FiringRequest().deleteFiring(firing.getId(), new NetworkCallback() {
            @Override
            public void onSuccess(String data) {
                progressDialog.dismiss();
                ToastUtil.show(TimeFiringActivity.this, "删除成功");
                // The entry passed in came from the shared list, so remove finds that same
                // instance. showFirings then rebuilds rows and header without a new fetch.
                AppContext.bespokeFiringList.remove(firing);
                showFirings(AppContext.bespokeFiringList);
            }

            @Override
            public void onError(int code, String message) {
                progressDialog.dismiss();
                // On failure both lists stay unchanged.
                ToastUtil.show(TimeFiringActivity.this, "删除失败");
            }
        });
    }
}
