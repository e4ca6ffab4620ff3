/*
 * Shows voice reminder switches loaded from VoiceStatusStore and saves each change back at once.
 * onCreate copies the stored list into the static AppContext.voiceStatusList. Entries whose type
 * id is "1" drive the top switch, and the rest fill the ListView through an adapter. Every switch,
 * top or row, gets a listener that writes "1" or "0" into its VoiceStatus, puts that entry back in
 * the shared list and saves the whole list.
 */
package com.rendania.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.rendania.adapter.BaseListAdapter;
import com.rendania.api.VoiceStatusStore;
import com.rendania.app.AppContext;
import com.rendania.app.BaseActivity;
import com.rendania.view.SwitchButton;
import com.mh.library.bean.VoiceStatus;
import com.mh.library.util.StringUtil;
import com.mh.library.util.ToastUtil;
import com.mh.library.view.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 状态开关页面
 */
public class StateSwitchActivity extends BaseActivity implements View.OnClickListener {
    SwitchButton switchButton;
    private TextView titleBack;
    private TextView titleCenter;
    ListView listView;
    List<VoiceStatus> voiceStatusList;
    private Dialog loadingDialog;
    private BaseListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The feature request comes after super.onCreate but still before setContentView, which is
        // the order the window requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.status_switch_ui);
        // Must run before initViews, because loadVoiceStatuses reads this list.
        AppContext.voiceStatusList = VoiceStatusStore.getVoiceStatusList();
        initViews();
        createLoadingDialog("");
    }

    /**
     * 实例化控件事件
     */
    private void initViews() {
        // switchButton must be found before loadVoiceStatuses runs, because that method sets its
        // state and listener.
        switchButton = (SwitchButton) findViewById(R.id.switch1);
        titleCenter = (TextView) findViewById(R.id.tv_title_center);
        titleCenter.setText(R.string.mh_state_switch);
        titleCenter.setVisibility(View.VISIBLE);
        titleBack = (TextView) findViewById(R.id.tv_title_back);
        titleBack.setVisibility(View.VISIBLE);
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.lv_remind_state);
        voiceStatusList = loadVoiceStatuses();
        adapter = createAdapter();
        listView.setAdapter(adapter);
    }

    private BaseListAdapter createAdapter() {
        return new BaseListAdapter(this, voiceStatusList) {
            @SuppressWarnings("rawtypes")
            @Override
            public View getItemView(int position, View view, ViewGroup parent) {
                final VoiceStatus voiceStatus = (VoiceStatus) list.get(position);
                // Each call inflates a new row instead of reusing the passed view. setChecked runs
                // before the listener is attached, so showing the stored state does not trigger a
                // save or a toast.
                view = LayoutInflater.from(context).inflate(R.layout.remind_state_item, null);
                TextView title = (TextView) view.findViewById(R.id.remind_switch_title);
                final SwitchButton remindSwitch = (SwitchButton) view.findViewById(R.id.remind_switch);
                title.setText(voiceStatus.getVoiceContent());
                // Only the exact string "1" counts as on; any other flag shows the switch off.
                remindSwitch.setChecked(StringUtil.isEqual(voiceStatus.getVoiceFlag(), "1"));
                remindSwitch.setOnCheckedChangeListener(createCheckListener(voiceStatus));
                return view;
            }
        };
    }

    /**
     * 类型为"1"的项由顶部总开关控制，其余项进入列表
     */
    private ArrayList<VoiceStatus> loadVoiceStatuses() {
        ArrayList<VoiceStatus> list = new ArrayList<>();
        for (int index = 0; index < AppContext.voiceStatusList.size(); index++) {
            if (!StringUtil.isEqual(AppContext.voiceStatusList.get(index).getTypeId(), "1")) {
                list.add(AppContext.voiceStatusList.get(index));
            } else {
                // If several entries have type "1", each one overwrites the switch state and
                // listener, so the last one controls the top switch. As in the rows, setChecked
                // comes before the listener so that the initial state is not saved.
                switchButton.setChecked(StringUtil.isEqual(AppContext.voiceStatusList.get(index).getVoiceFlag(), "1"));
                switchButton.setOnCheckedChangeListener(createCheckListener(AppContext.voiceStatusList.get(index)));
            }
        }
        return list;
    }

    private CompoundButton.OnCheckedChangeListener createCheckListener(final VoiceStatus voiceStatus) {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    updateVoiceFlag(voiceStatus, "1");
                } else {
                    updateVoiceFlag(voiceStatus, "0");
                }
            }
        };
    }

    private void updateVoiceFlag(VoiceStatus voiceStatus,String flag){
        // The listener holds an element taken from AppContext.voiceStatusList. Its position is
        // looked up, the flag is set on that object and the entry is written back before the whole
        // list is persisted.
        int index = AppContext.voiceStatusList.indexOf(voiceStatus);
        voiceStatus.setVoiceFlag(flag);
        AppContext.voiceStatusList.set(index,voiceStatus);
        VoiceStatusStore.saveVoiceStatusList(AppContext.voiceStatusList);
        // A toast follows every change, because each toggle is saved on its own.
        ToastUtil.show("\u4fee\u6539\u6210\u529f");
    }
    /**
     * 创建加载窗体
     */
    private void createLoadingDialog(String msg) {
        loadingDialog = LoadingDialog.create(this, msg);
    }

    @Override
    public void onClick(View v) {
    }
}
