/*
 * Lists the vehicle's dial-code switches fetched from TerminalApi and lets the user flip each one
 * between on and off. The order in onCreate matters: initTitleBar creates dialCodeSwitches and the
 * adapter that wraps it, the two dialogs are built, and only then does loadDialSwitches fill that
 * same list. Each row sets its on/off pair from the switch's flag, where "1" means on. A tap on
 * either box sends the new value at once through sendDialSwitch and sendSwitchCommand. askSelector
 * opens an AlertPopup with the switch's description.
 */
package com.rendania.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.rendania.adapter.BaseListAdapter;
import com.rendania.api.ErrorHandler;
import com.rendania.api.NetworkCallback;
import com.rendania.app.AppContext;
import com.rendania.app.BaseActivity;
import com.mh.library.bean.DialCodeSwitch;
import com.mh.library.bean.TerminalStatus;
import com.mh.library.network.JsonParser;
import com.mh.library.network.api.TerminalApi;
import com.mh.library.util.ListUtil;
import com.mh.library.util.LogUtils;
import com.mh.library.util.StringUtil;
import com.mh.library.util.ToastUtil;
import com.mh.library.view.alert.AlertPopup;
import com.mh.library.view.alert.OnAlertItemClickListener;
import com.mh.library.view.dialog.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DialCodeSwitchSettingsActivity extends BaseActivity implements View.OnClickListener, OnAlertItemClickListener {

	private TextView titleCenter;
	private TextView titleBack;
	private ListView settingsList;
	private BaseListAdapter adapter;
	private List<TerminalStatus> terminalStatusList;
	/**
	 * The adapter holds this same list object, so it is cleared and refilled in place and never
	 * replaced.
	 */
	private List<DialCodeSwitch> dialCodeSwitches;

	private TerminalStatus terminalStatus;

	private Dialog loadingDialog;

	/**
	 * Shown while a switch command is waiting for the server.
	 */
	private Dialog savingDialog = null;

	/**
	 * Holds one row's views, stored as the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	class SettingsViewHolder {

		TextView typeName;
		CheckBox onCheckBox;
		CheckBox offCheckBox;
		TextView askSelector;

		public void bindViews(View convertView) {
			typeName = (TextView)convertView.findViewById(R.id.type_name);
			onCheckBox = (CheckBox)convertView.findViewById(R.id.tv1_on);
			offCheckBox = (CheckBox)convertView.findViewById(R.id.tv1_off);
			askSelector = (TextView)convertView.findViewById(R.id.ask_selector);
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dial_code_switch_set_activity);

		initTitleBar();

		createSavingDialog();
		createLoadingDialog();
		loadDialSwitches();
	}

	private void loadDialSwitches() {
		// Needs createLoadingDialog to have run first, as onCreate ensures.
		loadingDialog.show();
		new TerminalApi().getDialSwitches(AppContext.userCarsMessage.getVehicleHWId(), new NetworkCallback() {
			@Override
			public void onSuccess(String result) {
				LogUtils.debug("拨码开关列表", result);
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				parseSwitches(result);
			}

			private void parseSwitches(String result) {
				List<DialCodeSwitch> loaded = JsonParser.parse(result, new TypeToken<List<DialCodeSwitch>>() {});
				// When the parse gives no items, the list keeps its current rows.
				if (!ListUtil.isEmpty(loaded)) {
					dialCodeSwitches.clear();
					for (DialCodeSwitch dialCodeSwitch : loaded) {
						dialCodeSwitches.add(dialCodeSwitch);
						adapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onError(int errorCode, String errorMsg) {
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				ErrorHandler.handle(14, DialCodeSwitchSettingsActivity.this, errorCode, errorMsg);
			}
		});
	}

	private void createLoadingDialog() {
		loadingDialog = LoadingDialog.create(this, "正在获取数据");
	}

	/**
	 * Besides the title bar, this creates the backing lists, which initList and loadDialSwitches
	 * both need to exist already.
	 */
	private void initTitleBar() {
		terminalStatus = new TerminalStatus();
		terminalStatusList = new ArrayList<TerminalStatus>();
		dialCodeSwitches = new ArrayList<DialCodeSwitch>();

		titleCenter = (TextView)findViewById(R.id.tv_title_center);
		titleCenter.setText("拨码");
		titleCenter.setVisibility(View.VISIBLE);
		titleBack = (TextView)findViewById(R.id.tv_title_back);
		titleBack.setVisibility(View.VISIBLE);
		titleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialCodeSwitchSettingsActivity.this.finish();
			}
		});

		initList();
	}

	private void initList() {
		settingsList = (ListView)findViewById(R.id.terminal_settings_list);
		adapter = createAdapter();
		settingsList.setAdapter(adapter);
	}

	private BaseListAdapter createAdapter() {
		return new BaseListAdapter(this, dialCodeSwitches) {
			@Override
			public View getItemView(int position, View convertView,
				ViewGroup viewGroup) {
				DialCodeSwitch dialCodeSwitch = (DialCodeSwitch) list.get(position);

				SettingsViewHolder holder = null;
				if (convertView == null) {
					holder = new SettingsViewHolder();
					convertView = LayoutInflater.from(context).inflate(R.layout.dial_code_settings_lsit_item,null);
					holder.bindViews(convertView);
					convertView.setTag(holder);
				} else {
					holder = (SettingsViewHolder)convertView.getTag();
				}

				holder.typeName.setText(dialCodeSwitch.getSwitchName());
				holder.onCheckBox.setText(dialCodeSwitch.getSwitchOn());
				holder.offCheckBox.setText(dialCodeSwitch.getSwitchOff());

				// Listeners are set again on every bind, so a recycled row's boxes act on the
				// current position, not the one the row was first built for.
				bindSwitchListeners(holder.onCheckBox, holder.offCheckBox, holder.askSelector, position);

				// setChecked does not fire the click listeners set above, so binding a row never
				// sends a command.
				if (StringUtil.isEqual(dialCodeSwitch.getSwitchFlag(),"1")) {
					holder.onCheckBox.setChecked(true);
					holder.offCheckBox.setChecked(false);
				} else {
					holder.onCheckBox.setChecked(false);
					holder.offCheckBox.setChecked(true);
				}

				return convertView;
			}
		};
	}

	private void bindSwitchListeners(final CheckBox onCheckBox,
		final CheckBox offCheckBox, TextView askSelector, final int position) {

		onCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The click has already toggled onCheckBox, so the other box is set to its
				// opposite and the pair always differ.
				offCheckBox.setChecked(!onCheckBox.isChecked());
				onSwitchChanged(onCheckBox, position);
			}
		});

		offCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onCheckBox.setChecked(!offCheckBox.isChecked());
				// Both paths pass onCheckBox, so the value sent follows the on box: tapping off
				// checks it and unchecks on, which sends "0".
				onSwitchChanged(onCheckBox, position);
			}
		});

		askSelector.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The description is looked up by position in the shared list when the popup
				// opens.
				AlertPopup dialog = new AlertPopup("提示", dialCodeSwitches.get(position).switchDesc, null, new String[]{"确定"}, null,
					DialCodeSwitchSettingsActivity.this, AlertPopup.Style.Alert, DialCodeSwitchSettingsActivity.this);
				dialog.show();
			}
		});

	}

	/**
	 * The row's stored flag changes once the server accepts the command, so a later rebind shows
	 * the state just sent.
	 */
	private void onSwitchChanged(CheckBox checkBox, int position) {
		// Checked on box gives "1" and unchecked gives "0", the same encoding that getItemView
		// reads from the flag.
		String value = "0";
		if (checkBox.isChecked()) {
			value = "1";
		}
		sendDialSwitch(position, value);
	}

	private void sendDialSwitch(int position, String value) {
		DialCodeSwitch dialCodeSwitch = dialCodeSwitches.get(position);
		String dialSwitchValue = "";
		if (!StringUtil.isEmpty(String.valueOf(dialCodeSwitch.getType()))) {
			// In this branch a switch of type 3 turned on gives "[2,1]", so the command body is
			// {"dialSwitch":"[2,1]"}.
			dialSwitchValue = "[" + (dialCodeSwitch.getType() - 1) + "," + value + "]";
		} else {
			dialSwitchValue = "[" + dialCodeSwitch.getType() + "," + value + "]";
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("dialSwitch", dialSwitchValue);

		// The id goes as a string; the success callback uses it again to find the row whose flag
		// it updates.
		sendSwitchCommand(String.valueOf(dialCodeSwitch.getId()), new JSONObject(params).toString(), value);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}


	private void sendSwitchCommand(String id, String dialSwitch, final String value) {

		savingDialog.show();

		new TerminalApi().setDialSwitch(id, AppContext.userCarsMessage.getVehicleHWId(), dialSwitch, value, new NetworkCallback() {
			@Override
			public void onSuccess(String result) {
				savingDialog.dismiss();
				ToastUtil.show("修改指令下发成功");
				// The match is by id, not position, so every switch with that id gets the new
				// flag. On error the flag keeps its old value while the boxes show the tapped
				// state until the row is bound again.
				for (DialCodeSwitch dialCodeSwitch : dialCodeSwitches) {
					if (StringUtil.isEqual(String.valueOf(dialCodeSwitch.getId()), id)) dialCodeSwitch.setSwitchFlag(value);
				}
			}

			@Override
			public void onError(int errorCode, String errorMsg) {
				savingDialog.dismiss();
				ErrorHandler.handle(15, DialCodeSwitchSettingsActivity.this, errorCode, errorMsg);
			}
		});
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onItemClick(Object setting, int state) {

	}

	private void createSavingDialog() {
		savingDialog = LoadingDialog.create(this, "正在修改");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("DialCodeSwitchSettingsActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("DialCodeSwitchSettingsActivity");
		MobclickAgent.onPause(this);
	}
}
