/*
 * Lets the user pick a time span in hours and minutes and saves it as a bespoke firing for the
 * current vehicle. The firing passed as "bespokeFiring" is edited when it has an id; otherwise
 * saveFiring builds a new one. initPicker fills the three-column picker's lists, and saveFiring
 * reads the wheel positions back through the same lists to set duration and start time. On a
 * successful save, the shared AppContext.bespokeFiringList either gains the new entry or has the
 * matching one replaced, and the screen closes.
 */
package com.rendania.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.rendania.api.NetworkCallback;
import com.rendania.api.OrgCodeHelper;
import com.rendania.app.AppContext;
import com.rendania.app.BaseActivity;
import com.mh.library.bean.BespokeFiring;
import com.mh.library.util.LogUtils;
import com.mh.library.util.StringUtil;
import com.mh.library.util.TimeUtils;
import com.mh.library.util.ToastUtil;
import com.mh.library.network.request.FiringRequest;
import com.mh.library.view.dialog.LoadingDialog;
import com.mh.library.view.fpickerview.OptionsPicker;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class BoningFiringActivity extends BaseActivity implements OnClickListener {

    private TextView cancelText, confirmText, titleText, timeText;
    /**
     * These are nested to match the picker's three linked columns: one empty unit, one list of
     * hours and one list of lists of minutes. Only index 0 of each outer level is ever read.
     */
    private OptionsPicker optionsPicker;
    private ArrayList<String> unitOptions = new ArrayList<>();
    private ArrayList<ArrayList<String>> hourOptions = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> minuteOptions = new ArrayList<>();
    private BespokeFiring firing;

    /**
     * Created once in initViews; dismissed on a save error or in onDestroy.
     */
    private Dialog savingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested after super.onCreate but before setContentView, which is the point by which a
        // window feature must be set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_boning_firing);
        // May be null when the caller passes no firing; saveFiring handles that case.
        firing = (BespokeFiring) getIntent().getSerializableExtra("bespokeFiring");

        initViews();
        initTitleBar();
        initPicker();
    }

    private void initViews() {
        savingDialog = LoadingDialog.create(this, "正在保存");
        timeText = (TextView) findViewById(R.id.tv_boning_firing_time);
    }

    private void initTitleBar() {
        titleText = (TextView) findViewById(R.id.tv_title_center);
        titleText.setText("临时启动");
        titleText.setVisibility(View.VISIBLE);
        cancelText = (TextView) findViewById(R.id.tv_title_back);
        cancelText.setVisibility(View.VISIBLE);
        cancelText.setText("取消");
        cancelText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        confirmText = (TextView) findViewById(R.id.tv_title_right);
        confirmText.setBackgroundResource(R.drawable.sure_firing);
        confirmText.setVisibility(View.VISIBLE);
        confirmText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_title_right) {
            saveFiring();
        }
    }

    private void saveFiring() {
        // A missing firing and one without an id are both replaced by a fresh object, so an empty
        // id later marks the save as a create rather than an update. Its duration is overwritten
        // below in either branch.
        if (firing == null) {
            firing = new BespokeFiring("", "0", "", "", "1", "300000", "");
        } else if (StringUtil.isEmpty(firing.getId())) {
            firing = new BespokeFiring("", "0", "", "", "1", "300000", "");
        }
        // The hour and minute lists hold "0".."23" and "0".."59" in order, so each wheel position
        // parses to the same number. With 0 hours and fewer than 2 minutes a minute is added: 0h
        // 0m saves as 0h 1m and 0h 1m as 0h 2m. 0h 2m, and any span with hours, is kept as picked.
        if (Integer.parseInt(hourOptions.get(0).get(optionsPicker.getCurrentItems()[1])) == 0
                && Integer.parseInt(minuteOptions.get(0).get(0).get(optionsPicker.getCurrentItems()[2])) < 2) {
            // 少于2分钟
            firing.setMilliSecond(TimeUtils.toMillis(0L,
                    Integer.parseInt(hourOptions.get(0).get(optionsPicker.getCurrentItems()[1])),
                    Integer.parseInt(minuteOptions.get(0).get(0).get(optionsPicker.getCurrentItems()[2])) + 1) + "");
        } else {
            firing.setMilliSecond(TimeUtils.toMillis(0L,
                    Integer.parseInt(hourOptions.get(0).get(optionsPicker.getCurrentItems()[1])),
                    Integer.parseInt(minuteOptions.get(0).get(0).get(optionsPicker.getCurrentItems()[2]))) + "");
        }

        // createTime is the current moment. The start time adds the raw wheel positions, which
        // equal the hour and minute values, without the one-minute bump above.
        Calendar calendar = Calendar.getInstance();
        firing.setCreateTime(calendar.getTimeInMillis() + "");
        calendar.add(Calendar.HOUR_OF_DAY, optionsPicker.getCurrentItems()[1]);
        calendar.add(Calendar.MINUTE, optionsPicker.getCurrentItems()[2]);
        // Neither part is zero-padded: at 9:58 with 0h 5m picked this gives "10:3", and Calendar
        // carries minutes into hours and past midnight. startTime and createTime stay on the local
        // object; the request below sends only id, duration, weeks, switch flag and type with the
        // org, vehicle and user ids.
        firing.setStartTime(calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE));
        LogUtils.error(firing.toString());
        savingDialog.show();
        new FiringRequest().saveBespokeFiring(OrgCodeHelper.getOrgCode(), AppContext.userCarsMessage.getVehicleHWId(), AppContext.userMessage.getId() + "", firing.getId(), firing.getMilliSecond(), firing.getWeeks(), firing.getSwitchFlag(), firing.getType(), new NetworkCallback() {
            @Override
            public void onSuccess(String returnMessage) {
                ToastUtil.show("保存成功");
                // A new firing takes its id from the "id" field of the JSON reply. If parsing
                // fails, the id stays empty but the entry is still appended. An edited firing
                // replaces every list entry with the same id.
                if (StringUtil.isEmpty(firing.getId())) {
                    try {
                        final JSONObject json = new JSONObject(returnMessage);
                        firing.setId(json.getString("id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AppContext.bespokeFiringList.add(firing);
                } else {
                    for (final BespokeFiring item : AppContext.bespokeFiringList) {
                        if (StringUtil.isEqual(item.getId(), firing.getId())) {
                            AppContext.bespokeFiringList.set(AppContext.bespokeFiringList.indexOf(item), firing);
                        }
                    }
                }
                // The saving dialog is left showing here; onDestroy dismisses it.
                finish();
            }

            @Override
            public void onError(int statusCode, String statusMessage) {
                // On error only the dialog closes, with no toast. The screen stays open so the
                // user can save again.
                if (savingDialog.isShowing()) {
                    savingDialog.dismiss();
                }
            }
        });
    }

    private void initPicker() {
        View pickerView = findViewById(R.id.optionspicker);

        optionsPicker = new OptionsPicker<>(pickerView);
        // The first column holds a single empty entry, so only positions 1 and 2 of
        // getCurrentItems carry data.
        unitOptions.add("");
        ArrayList<String> hours = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            hours.add(i + "");
        }
        hourOptions.add(hours);
        ArrayList<ArrayList<String>> minuteList = new ArrayList<>();
        ArrayList<String> minutes = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            minutes.add(i + "");
        }
        minuteList.add(minutes);
        minuteOptions.add(minuteList);
        optionsPicker.setPicker(unitOptions, hourOptions, minuteOptions, false);

        //设置选择的三级单位
        optionsPicker.setLabels("", "时", "分");
        // The hour and minute wheels wrap around, and the default selection is 0 hours 5 minutes.
        optionsPicker.setCyclic(false, true, true);
        optionsPicker.setCurrentItems(0, 0, 5);
        optionsPicker.setOnOptionChangedListener(new OptionsPicker.OnOptionChangedListener() {
            @Override
            public void onOptionChanged(int[] options) {
                timeText.setText(hourOptions.get(0).get(optionsPicker.getCurrentItems()[1]) + "时" + minuteOptions.get(0).get(0).get(optionsPicker.getCurrentItems()[2]) + "分");
            }
        });
        // Sets the label once for the default selection, before any change reaches the listener.
        timeText.setText(hourOptions.get(0).get(optionsPicker.getCurrentItems()[1]) + "时" + minuteOptions.get(0).get(0).get(optionsPicker.getCurrentItems()[2]) + "分");
    }

    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy keeps a dialog window from staying attached to a
        // destroyed activity; the save success path relies on this.
        if (savingDialog.isShowing()) {
            savingDialog.dismiss();
        }
        super.onDestroy();
    }
}
