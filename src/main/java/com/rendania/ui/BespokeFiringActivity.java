/*
 * Edits one scheduled start, a BespokeFiring passed in the intent under "bespokeFiring", and saves
 * it to the server. onCreate builds the title bar, the popup for picking weekdays, the weekChecked
 * map and a three-wheel picker for half-day, hour and minute seeded from the stored milliseconds,
 * and then refreshDisplay shows the summary. The week checkboxes write into weekChecked, and the
 * popup's OK button turns that map into the comma-separated weeks string. The confirm button in
 * the title bar turns the picker into milliseconds and sends the record. On success
 * AppContext.bespokeFiringList gets the record added or replaced, and the screen closes.
 */
package com.rendania.ui;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rendania.adapter.BaseListAdapter;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p> Description: 启动设置</p>
 */
public class BespokeFiringActivity extends BaseActivity implements
        View.OnClickListener {

    // 标题栏
    private TextView titleText;
    private TextView backText;
    private TextView rightText;

    // 中间层
    private LinearLayout firingLayout;
    private TextView typeText;
    private TextView weekText;
    // 选择启动周

    private View popupView;
    private PopupWindow weekPopup;
    private TextView popCancelText;
    private TextView popOkText;
    private ListView weekListView;
    private OptionsPicker timePicker;
    /**
     * The picker data is nested per wheel: two half-day labels, one list of hours "0" to "11" and
     * one list of minutes "0" to "59". So the hour and minute wheel indexes equal the numbers they
     * show.
     */
    private ArrayList<String> ampmOptions = new ArrayList<String>();
    private ArrayList<ArrayList<String>> hourOptions = new ArrayList<ArrayList<String>>();
    private ArrayList<ArrayList<ArrayList<String>>> minuteOptions = new ArrayList<ArrayList<ArrayList<String>>>();

    private TextView timeText;

    private BespokeFiring bespokeFiring;

    private List<String> weekNames;
    private BaseListAdapter weekAdapter;
    /**
     * Maps day index 0 to 6 (Monday to Sunday) to whether that day is ticked. The day numbers in
     * the weeks string are these indexes plus one.
     */
    private Map<Integer, Boolean> weekChecked;
    private Dialog savingDialog;
    private View rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = this.getLayoutInflater().inflate(R.layout.activity_bespoke_firing, null);
        setContentView(rootView);
        // The extra must be present, since the next line and every later step read from this
        // object.
        bespokeFiring = (BespokeFiring) this.getIntent().getSerializableExtra(
                "bespokeFiring");
        LogUtils.debug(bespokeFiring.toString());
        initTitleBar();
        initViews();
        // Order matters here: initPopup creates popupView, which initWeekData and
        // initWeekPopupViews search. refreshDisplay needs weekChecked, the text views and
        // timePicker, so it runs last.
        initPopup();
        initWeekData();
        initWeekPopupViews();
        initTimePicker();
        refreshDisplay();
    }

    private void initTimePicker() {
        View pickerView = findViewById(R.id.optionspicker);
        timePicker = new OptionsPicker<>(pickerView);
        ampmOptions.add("上午");
        ampmOptions.add("下午");
        ArrayList<String> hours = new ArrayList<String>();
        for (int i = 0; i < 12; i++) {
            hours.add(i + "");
        }
        hourOptions.add(hours);
        ArrayList<ArrayList<String>> minuteList = new ArrayList<ArrayList<String>>();
        ArrayList<String> minutes = new ArrayList<String>();
        for (int j = 0; j < 60; j++) {
            minutes.add(j + "");
        }
        minuteList.add(minutes);
        minuteOptions.add(minuteList);
        timePicker.setPicker(ampmOptions, hourOptions, minuteOptions, false);
        // 判断启动时间是否为下午,以确定初始化上下午选项
        if (Long.parseLong(bespokeFiring.getMilliSecond()) >= 43200000) {
            // getMilliSecond holds milliseconds since midnight; 43200000 is 12 hours. For example,
            // 50400000 (14:00) minus 12 hours is 7200000, so the picker shows 下午 and hour 2. Noon
            // itself is 下午 0. Elements [1] and [2] of the split are used as hour and minute.
            String[] timeParts = TimeUtils.splitMillis(Long.parseLong(bespokeFiring.getMilliSecond()) - 43200000);
            timePicker.setCurrentItems(1, Integer.parseInt(timeParts[1]), Integer.parseInt(timeParts[2]));
        } else {
            String[] timeParts = TimeUtils.splitMillis(Long.parseLong(bespokeFiring.getMilliSecond()));
            // Morning times pass straight through. For example, 30600000 (08:30) selects 上午, hour
            // 8 and minute 30.
            timePicker.setCurrentItems(0, Integer.parseInt(timeParts[1]), Integer.parseInt(timeParts[2]));
        }
        timePicker.setLabels("", "时", "分");
        timePicker.setCyclic(false, true, true);
        // Any wheel change re-renders the summary, so the time text follows the picker before
        // anything is saved.
        timePicker.setOnOptionChangedListener(new OptionsPicker.OnOptionChangedListener() {
            @Override
            public void onOptionChanged(int[] options) {
                refreshDisplay();
            }
        });
    }

    private void initWeekPopupViews() {
        popCancelText = (TextView) popupView
                .findViewById(R.id.tv_bespoke_firing_week_cancle);
        popCancelText.setOnClickListener(this);
        popOkText = (TextView) popupView
                .findViewById(R.id.tv_bespoke_firing_week_ok);
        popOkText.setOnClickListener(this);
    }

    /**
     * 初始化星期天数据
     */
    private void initWeekData() {
        weekNames = new ArrayList<String>();
        weekNames.add("星期一");
        weekNames.add("星期二");
        weekNames.add("星期三");
        weekNames.add("星期四");
        weekNames.add("星期五");
        weekNames.add("星期六");
        weekNames.add("星期日");
        weekChecked = new HashMap<Integer, Boolean>();
        String[] weekNumbers = bespokeFiring.getWeeks().split(",");
        // Loops over day numbers 1 to 7 and marks a day ticked if any part of the weeks string
        // equals it. Each part must parse as an integer, or parseInt throws. For "1,3", indexes 0
        // and 2 are true and the rest are false.
        for (int i = 1; i < weekNames.size() + 1; i++) {
            // 确认此天是否被选中
            boolean selected = false;
            for (int j = 0; j < weekNumbers.length; j++) {
                if (i == Integer.parseInt(weekNumbers[j])) {
                    selected = true;
                }
            }
            weekChecked.put(i - 1, selected);
        }
        weekListView = (ListView) popupView
                .findViewById(R.id.lv_pop_bespoke_firing_sel_week);
        weekAdapter = createWeekAdapter(weekNames);
        weekListView.setAdapter(weekAdapter);
    }

    /**
     * 生成Adapter，选择第几周的数据
     *
     * @param weekNames
     * @return The adapter of weeks.
     */
    private BaseListAdapter createWeekAdapter(final List<String> weekNames) {
        return new BaseListAdapter(this, weekNames) {
            @Override
            public View getItemView(final int position, View convertView, ViewGroup parent) {
                // A new row is inflated on every call instead of reusing convertView, so each
                // row's listeners are bound to its own position and never to one left over from a
                // recycled row.
                convertView = LayoutInflater.from(context).inflate(R.layout.pop_sel_week_item, null);
                TextView weekTextView = (TextView) convertView.findViewById(R.id.tv_item_week);
                weekTextView.setText(weekNames.get(position));
                final CheckBox weekCheckBox = (CheckBox) convertView.findViewById(R.id.cb_item_week);
                // The freshly inflated checkbox has no listener yet, so this initial setChecked
                // does not write back into weekChecked.
                weekCheckBox.setChecked(weekChecked.get(position));
                weekCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        weekChecked.put(position, isChecked);
                    }
                });

                LinearLayout itemLayout = (LinearLayout) convertView.findViewById(R.id.ll_item_check_week);
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping anywhere on the row toggles the box, which fires the listener
                        // above and updates weekChecked.
                        weekCheckBox.toggle();
                    }
                });
                return convertView;
            }
        };
    }

    private void initViews() {
        // 中间层
        firingLayout = (LinearLayout) findViewById(R.id.ll_bespoke_firing);
        typeText = (TextView) findViewById(R.id.tv_bospoke_firing_type);
        weekText = (TextView) findViewById(R.id.tv_bospoke_firing_week);
        firingLayout.setOnClickListener(this);
        timeText = (TextView) findViewById(R.id.tv_bespoke_firing_time);
        // The saving dialog is created once and reused. onDestroy dismisses it if it is still
        // showing.
        savingDialog = LoadingDialog.create(this, "正在保存");
    }

    /**
     * 初始化弹窗
     */
    private void initPopup() {
        weekPopup = new PopupWindow(this);
        popupView = getLayoutInflater().inflate(R.layout.pop_bespoke_firing_sel_week, null);
        weekPopup.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        weekPopup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // A background drawable together with focusable and outside-touchable lets a tap outside
        // the popup or the back key close it.
        weekPopup.setBackgroundDrawable(new BitmapDrawable());
        weekPopup.setFocusable(true);
        weekPopup.setOutsideTouchable(true);

        // 设置弹出窗体的布局
        weekPopup.setContentView(popupView);
        // Every way of closing the popup ends here, outside taps included, so the dimming applied
        // when it opens is undone.
        weekPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // popupWindow隐藏时恢复屏幕正常透明度
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        // 显示“预约启动”标题文本
        titleText = (TextView) findViewById(R.id.tv_title_center);
        titleText.setText("预约启动");
        titleText.setVisibility(View.VISIBLE);

        // 显示返回标题文本
        backText = (TextView) findViewById(R.id.tv_title_back);
        backText.setVisibility(View.VISIBLE);
        backText.setText("取消");
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rightText = (TextView) findViewById(R.id.tv_title_right);
        // The right button shows an image background and no text, and its clicks go to onClick in
        // this class.
        rightText.setBackgroundResource(R.drawable.sure_firing);
        rightText.setVisibility(View.VISIBLE);
        rightText.setOnClickListener(this);
    }

    /**
     * One handler serves the confirm button, the week row and both popup buttons, chosen by view
     * id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 点击标题右侧确认，保存
            case R.id.tv_title_right:
                saveBespokeFiring();
                break;
            // 点击启动日期选择，弹出PopupWindow,
            case R.id.ll_bespoke_firing:
                // 加载弹出框的布局
                popupView.startAnimation(AnimationUtils.loadAnimation(
                        BespokeFiringActivity.this, R.anim.activity_translate_in));
                // The popup is shown at the bottom of the root view, and the window is dimmed to
                // 0.7 alpha while it is open.
                weekPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                // 设置背景透明度
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 0.7f;
                getWindow().setAttributes(lp);
                break;
            // 关闭PopupWindow
            case R.id.tv_bespoke_firing_week_cancle:
                // Cancel only closes the popup. Checkbox changes already stored in weekChecked are
                // kept, while bespokeFiring's weeks string stays as it was.
                weekPopup.dismiss();
                break;
            // 关闭PopupWindow, 并将选择文本传给主界面对应文本框， 并排列周
            case R.id.tv_bespoke_firing_week_ok:
                LogUtils.debug(weekChecked.toString());
                String weeks = "";
                // 生成形似"1,3,6,7"的字符串
                for (int i = 1; i < weekChecked.size() + 1; i++) {
                    // 确认此天是否被选中
                    if (weekChecked.get(i - 1)) {
                        // Commas go only between days, so a single ticked day gives just its
                        // number, such as "5".
                        if (StringUtil.isEmpty(weeks)) {
                            weeks = i + "";
                        } else {
                            weeks += "," + i + "";
                        }
                    }
                }
                // 设置weeks
                bespokeFiring.setWeeks(weeks);
                // 选择0天,提示重新选择
                if (StringUtil.isEmpty(bespokeFiring.getWeeks())) {
                    // An empty selection is still stored and the popup still closes. The toast
                    // only warns, and saveBespokeFiring sends nothing while weeks stays empty.
                    ToastUtil.show(BespokeFiringActivity.this, "请至少选择一天");
                }
                refreshDisplay();
                weekPopup.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * 保存数据到服务器，并保存到AppContext
     */
    private void saveBespokeFiring() {
        Calendar calendar = Calendar.getInstance();
        // The one-minute bump applies only within the same hour and only when the difference is
        // exactly 1. If it is 14:30 and the pick is 14:31, then 14:32 is saved. A pick of 14:32 or
        // 14:30 is saved unchanged.
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        // 所选时间只比当前时间晚一分钟时，再推后一分钟
        if (hours == getSelectedHour()
                &&
                Integer.parseInt(minuteOptions.get(0).get(0).get(timePicker.getCurrentItems()[2]))
                        - calendar.get(Calendar.MINUTE) > 0
                &&
                Integer.parseInt(minuteOptions.get(0).get(0).get(timePicker.getCurrentItems()[2]))
                        - calendar.get(Calendar.MINUTE) < 2) {
            // toMillis gets 0 as its first argument plus the 24-hour hour and the minute. Its
            // result is stored as the same milliseconds value that initTimePicker parses when the
            // screen reopens.
            bespokeFiring.setMilliSecond(TimeUtils.toMillis(0, getSelectedHour()
                    , Integer.parseInt(minuteOptions.get(0).get(0).get(timePicker.getCurrentItems()[2])) + 1)
                    + "");
        } else {
            bespokeFiring.setMilliSecond(TimeUtils.toMillis(0, getSelectedHour()
                    , Integer.parseInt(minuteOptions.get(0).get(0).get(timePicker.getCurrentItems()[2])))
                    + "");
        }
        // createTime is the current time in epoch milliseconds.
        bespokeFiring.setCreateTime(Calendar.getInstance().getTimeInMillis() + "");
        // startTime uses the picked minute as shown, without the bump and without zero padding, so
        // 9:05 is stored as "9:5".
        bespokeFiring.setStartTime(getSelectedHour() + ":" + minuteOptions.get(0).get(0).get(timePicker.getCurrentItems()[2]));
        LogUtils.debug(bespokeFiring.toString());
        // 选择0天,提示重新选择
        if (StringUtil.isEmpty(bespokeFiring.getWeeks())) {
            // With no days chosen the request is skipped entirely and only this toast appears.
            ToastUtil.show(BespokeFiringActivity.this, "请至少选择一天");
        } else {
            savingDialog.show();
            // The vehicle and user ids come from AppContext, so both must already be loaded.
            // bespokeFiring.getId() is empty for a new record, and the success branch below uses
            // that to choose between adding and replacing.
            new FiringRequest().saveBespokeFiring(OrgCodeHelper.getOrgCode(),
                    AppContext.userCarsMessage.getVehicleHWId(), AppContext.userMessage.getId() + "",
                    bespokeFiring.getId(),
                    bespokeFiring.getMilliSecond(),
                    bespokeFiring.getWeeks(),
                    bespokeFiring.getSwitchFlag(),
                    bespokeFiring.getType(), new NetworkCallback() {
                        @Override
                        public void onSuccess(String returnMessage) {
                            // 提示保存成功
                            ToastUtil.show("保存成功");
                            // 根据id是否为空，确认新增或修改
                            if (StringUtil.isEmpty(bespokeFiring.getId())) {
                                // A new record takes its id from the response's "id" field. If
                                // parsing fails the record is still added, with its id left empty.
                                try {
                                    JSONObject json = new JSONObject(returnMessage);
                                    bespokeFiring.setId(json.getString("id"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                AppContext.bespokeFiringList.add(bespokeFiring);
                            } else {
                                // set replaces an element without changing the list's size, so
                                // calling it inside the for-each loop does not break the
                                // iteration.
                                for (BespokeFiring item : AppContext.bespokeFiringList) {
                                    if (StringUtil.isEqual(item.getId(), bespokeFiring.getId())) {
                                        AppContext.bespokeFiringList.set(AppContext.bespokeFiringList.indexOf(item), bespokeFiring);
                                    }
                                }
                            }
                            // The saving dialog is not dismissed here. onDestroy closes it when
                            // the activity finishes.
                            finish();
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            // On failure the screen stays open with the edits intact, so the user
                            // can try again.
                            savingDialog.dismiss();
                            ToastUtil.show(BespokeFiringActivity.this, "保存失败");
                        }
                    });
        }

    }

    /**
     * 重置界面显示文本
     */
    private void refreshDisplay() {
        // Walks the seven day flags in order, collecting day numbers 1 to 7 and the day names.
        // With Monday and Wednesday ticked the text becomes "周一 周三 ", trailing space included,
        // after 星期 is replaced.
        StringBuffer weekBuff = new StringBuffer();
        List<Integer> weeks = new ArrayList<Integer>();
        for (int i = 1; i < weekChecked.size() + 1; i++) {
            if (weekChecked.get(i - 1)) {
                weeks.add(i);
                weekBuff.append(weekNames.get(i - 1) + " ");
            }
        }
        // Only type "0" is shown as a one-time start. Any other value shows a repeating start.
        if (StringUtil.isEqual("0", bespokeFiring.getType())) {
            typeText.setText("启动一次");
        } else {
            typeText.setText("重复启动");
        }
        weekText.setText(weekBuff.toString().replace("星期", "周"));
        // The minute is passed as the wheel index, which equals the minute because the minute list
        // starts at 0.
        timeText.setText(TimeUtils.getRemainingTimeForWeeks(weeks, getSelectedHour()
                , timePicker.getCurrentItems()[2]));
    }

    /**
     * 按选择的上下午,返回实际时间
     *
     * @return The int selected hour.
     */
    private int getSelectedHour() {
        // Converts the picker to 24-hour time: 上午 keeps the hour and 下午 adds 12. So 下午 with hour 3
        // gives 15, and 下午 with hour 0 gives 12.
        return timePicker.getCurrentItems()[0] == 0 ? timePicker.getCurrentItems()[1]
                : timePicker.getCurrentItems()[1] + 12;
    }

    @Override
    protected void onDestroy() {
        // Dismissing a dialog that is still showing keeps its window from outliving the activity.
        // This also covers the success path, which finishes without dismissing it.
        if (savingDialog.isShowing()) {
            savingDialog.dismiss();
        }
        super.onDestroy();
    }
}
