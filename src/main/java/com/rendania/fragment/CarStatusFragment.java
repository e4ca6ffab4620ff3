/*
 * Shows the live state of a car: doors, windows, small light, engine, lock and trunk come from a
 * CarStatusMessage, and GPS, network, voltage and plate come from a CarPositionInfo. onCreateView
 * inflates the layout, binds the views, loads the engine rotation and registers a broadcast
 * receiver. Each broadcast then stores new data and redraws through fillData and
 * refreshPositionInfo. The receiver lives from onCreateView until onDestroy, and a Handler with a
 * delayed Runnable ends the find-car flash four seconds after it starts. Status fields are strings
 * where "1" and "0" are the known values, and any other value falls back to the closed, off or
 * hidden look.
 */
package com.rendania.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendania.api.DialogHelper;
import com.rendania.app.AppContext;
import com.rendania.ui.R;
import com.mh.library.bean.CarPositionInfo;
import com.mh.library.bean.CarStatusMessage;
import com.mh.library.util.LogUtils;
import com.mh.library.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 您车辆的状态
 */
public class CarStatusFragment extends Fragment {
	/**
	 * 门4个、窗4个、灯、启动、后备箱
	 */
	private View rootView;
	/**
	 * Both start as empty objects so that a redraw has something to read before any data arrives;
	 * the receiver replaces them later.
	 */
	private CarStatusMessage carStatusMessage;
	private CarPositionInfo carPositionInfo;
	/**
	 * Holds eight views as closed/open pairs per door, in the order left front, left back, right
	 * front, right back.
	 */
	private List<ImageView> doorImages;
	private List<ImageView> windowImages;
	private ImageView lockImage;
	private ImageView motorImage;
	private ImageView trunkImage;
	private ImageView flashLightImage;
	private AnimationDrawable flashDrawable;
	private ImageView carLightImage;
	private TextView cardText;
	private TextView addressText;
	private TextView onlineText;
	private TextView gpsText;
	private ImageView onlineImage;
	private ImageView gpsImage;
	/**
	 * A single animation instance that every engine update starts on, or clears from, motorImage.
	 */
	private Animation rotateAnimation;
	private TextView voltageText;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.layout1, container, false);
		carStatusMessage = new CarStatusMessage();
		carPositionInfo = new CarPositionInfo();
		// initViews needs rootView, and it needs getActivity for the animation, so it runs after
		// inflation. The receiver is registered last, once every view it redraws is bound.
		initViews();
		registerCarReceiver();
		return rootView;
	}
	private void initViews() {
		bindStatusViews();
		initAnimation();
		lockImage = (ImageView) rootView.findViewById(R.id.lock_open);
		motorImage = (ImageView) rootView.findViewById(R.id.motor);
		trunkImage = (ImageView) rootView.findViewById(R.id.trunk);
		flashLightImage = (ImageView) rootView.findViewById(R.id.flash_light);
		// The flash view's background must be an AnimationDrawable, or this cast throws
		// ClassCastException.
		flashDrawable = (AnimationDrawable) flashLightImage.getBackground();
		addressText = (TextView) rootView.findViewById(R.id.tv_car_address);
		cardText = (TextView) rootView.findViewById(R.id.tv_car_card);
		carLightImage = (ImageView) rootView.findViewById(R.id.car_light);
		onlineText = (TextView) rootView.findViewById(R.id.tv_online);
		gpsText = (TextView) rootView.findViewById(R.id.tv_gps);
		gpsImage = (ImageView) rootView.findViewById(R.id.gps);
		onlineImage = (ImageView) rootView.findViewById(R.id.online);
		voltageText = (TextView) rootView.findViewById(R.id.tv_voltage);
		// Closed view first, then open view, for each door in the same order as getDoorStates;
		// fillDoors depends on this pairing.
		int[] doorIds = { R.id.left_front_door_close, R.id.left_front_door_open,
				R.id.left_behind_door_close, R.id.left_behind_door_open,
				R.id.right_front_door_close, R.id.right_front_door_open,
				R.id.right_behind_door_close, R.id.right_behind_door_open };
		// Same front/back, left/right order as getWindowStates, with one view per window.
		int[] windowIds = { R.id.left_car_front_window, R.id.left_car_behind_window,
				R.id.right_car_front_window, R.id.right_car_behind_window };
		doorImages = new ArrayList<ImageView>();
		for (int i = 0; i < doorIds.length; i++) {
			ImageView item = (ImageView) rootView.findViewById(doorIds[i]);
			doorImages.add(item);
		}
		windowImages = new ArrayList<ImageView>();
		for (int i = 0; i < windowIds.length; i++) {
			ImageView item = (ImageView) rootView.findViewById(windowIds[i]);
			windowImages.add(item);
		}
	}
	/**
	 * 绑定网络、GPS、电压相关的view
	 */
	private void bindStatusViews() {
		onlineText = (TextView) rootView.findViewById(R.id.tv_online);
		gpsText = (TextView) rootView.findViewById(R.id.tv_gps);
		voltageText = (TextView) rootView.findViewById(R.id.tv_voltage);
		gpsImage = (ImageView) rootView.findViewById(R.id.gps);
		onlineImage = (ImageView) rootView.findViewById(R.id.online);
	}
	/** 填充数据 */
	private void fillData() {
		// 关闭或打开
		fillDoors();
		// 小灯
		updateSmallLight();
		// 升起或落下
		fillWindows();
		// 启动或熄火
		updateEngine();
		// 开锁或上锁
		updateLock();
		// 后备箱
		updateTrunk();
	}
	/**
	 * 左前门、左后门、右前门、右后门
	 */
	private void fillDoors() {
		// Door i uses the views at 2i and 2i+1. For example, i = 2 is the right front door and
		// uses views 4 (closed) and 5 (open).
		List<String> list = getDoorStates();
		for (int i = 0; i < list.size(); i++) {
			ImageView closedImage = doorImages.get(i * 2);
			ImageView openImage = doorImages.get(i * 2 + 1);
			setDoorState(closedImage, openImage, list.get(i));
		}
	}
	/**
	 * 汽车小灯
	 */
	private void updateSmallLight() {
		// Only "1" shows the light; "0", null or any other value hides it. INVISIBLE keeps the
		// view's space in the layout.
		String status = carStatusMessage.getSmallLight();
		if (StringUtil.isEqual(status, "1")) {
			carLightImage.setVisibility(View.VISIBLE);
		} else {
			carLightImage.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * 左前窗、左后窗、右前窗、右后窗
	 */
	private void fillWindows() {
		// Window i uses windowImages entry i; both lists have four entries in the same order.
		List<String> list = getWindowStates();
		for (int i = 0; i < list.size(); i++) {
			setWindowState(windowImages.get(i), list.get(i));
		}
	}
	private void updateEngine() {
		String motorStatus = carStatusMessage.getEngine();
		// Only "1" starts the rotation; every other value, null included, clears it.
		if (StringUtil.isEqual(motorStatus, "1")) {
			startRotate(motorImage);
		} else if (StringUtil.isEqual(motorStatus, "0")) {
			stopRotate(motorImage);
		} else {
			stopRotate(motorImage);
		}
	}
	/** 车锁更新 */
	private void updateLock() {
		String defendStatus = carStatusMessage.getIsInDefend();
		String lockStatus = carStatusMessage.getLock();
		// An empty lock value shows locked, whatever the defence flag says.
		if (StringUtil.isEmpty(lockStatus)) {
			lockImage.setImageResource(R.drawable.lock_close);
		} else if (StringUtil.isEqual(defendStatus, "1")) {
			lockImage.setImageResource(R.drawable.lock_close);
		} else {
			// The open icon appears in exactly one case: defence "0" and lock "0". For example,
			// defence "0" with lock "1" shows closed. Defence "2" with lock "0" falls to the last
			// branch and also shows closed.
			if (StringUtil.isEqual(defendStatus, "0") && StringUtil.isEqual(lockStatus, "0")) {
				lockImage.setImageResource(R.drawable.lock_open);
			} else if (StringUtil.isEqual(defendStatus, "0") && StringUtil.isEqual(lockStatus, "1")) {
				lockImage.setImageResource(R.drawable.lock_close);
			} else {
				lockImage.setImageResource(R.drawable.lock_close);
			}
		}
	}
	/** 后备箱 */
	private void updateTrunk() {
		String trunkStatus = carStatusMessage.getTrunk();
		// The trunk view is visible only for "1"; "0" and any other value hide it.
		if (StringUtil.isEqual(trunkStatus, "1")) {
			trunkImage.setVisibility(View.VISIBLE);
		} else if (StringUtil.isEqual(trunkStatus, "0")) {
			trunkImage.setVisibility(View.INVISIBLE);
		} else {
			trunkImage.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * The order must stay left front, left back, right front, right back to line up with doorIds.
	 */
	private List<String> getDoorStates() {
		List<String> list = new ArrayList<String>();
		list.add(carStatusMessage.getLeftFrontDoor());
		list.add(carStatusMessage.getLeftBackDoor());
		list.add(carStatusMessage.getRightFrontDoor());
		list.add(carStatusMessage.getRightBackDoor());
		return list;
	}
	private List<String> getWindowStates() {
		List<String> list = new ArrayList<String>();
		list.add(carStatusMessage.getLeftFrontWin());
		list.add(carStatusMessage.getLeftBackWin());
		list.add(carStatusMessage.getRightFrontWin());
		list.add(carStatusMessage.getRightBackWin());
		return list;
	}
	/**
	 * 设置门的状态
	 * 
	 * @param close
	 *            //关的图片
	 * @param open
	 *            //开的图片
	 * @param state
	 */
	private void setDoorState(ImageView close, ImageView open, String state) {
		// Exactly one of the pair is visible. "1" shows the open view, while "0" and unknown
		// values show the closed one.
		if (StringUtil.isEqual(state, "1")) {
			close.setVisibility(View.INVISIBLE);
			open.setVisibility(View.VISIBLE);
		} else if (StringUtil.isEqual(state, "0")) {
			close.setVisibility(View.VISIBLE);
			open.setVisibility(View.INVISIBLE);
		} else {
			close.setVisibility(View.VISIBLE);
			open.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * 根据车窗state来设置图片的显现隐
	 * 
	 * @param windowView
	 * @param state
	 */
	private void setWindowState(ImageView windowView, String state) {
		// Each window has a single view: visible means open, and hidden means closed or unknown.
		if (StringUtil.isEqual(state, "0")) {
			// 关闭
			windowView.setVisibility(View.INVISIBLE);
		} else if (StringUtil.isEqual(state, "1")) {
			// 打开
			windowView.setVisibility(View.VISIBLE);
		} else {
			// 关闭
			windowView.setVisibility(View.INVISIBLE);
		}
	}
	/** 初始化动画,车子点火的动画 */
	private void initAnimation() {
		// Relies on getActivity being non-null, which holds because this runs from onCreateView.
		rotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_animation);
		//设置旋转速率
		rotateAnimation.setInterpolator(new LinearInterpolator());
	}
	/**
	 * 启动
	 * 
	 * @param imageView
	 */
	private void startRotate(ImageView imageView) {
		imageView.startAnimation(rotateAnimation);
	}
	/**
	 * 停止
	 * 
	 * @param imageView
	 */
	private void stopRotate(ImageView imageView) {
		imageView.clearAnimation();
	}
	private void refreshPositionInfo() {
		// Reads the plate from the shared AppContext.userCarsMessage, which must already be set
		// when a broadcast arrives.
		LogUtils.debug("Fragment1", String.format("GPS= %s,网络=%s 电压=%s 车牌=%s",
				carPositionInfo.getGpsState(), carPositionInfo.getOnlineState(),
				carPositionInfo.getVoltage(), AppContext.userCarsMessage.getLicensePlate()));
		setStateIcon(carPositionInfo.getGpsState(), "GPS", gpsText, gpsImage);
		setStateIcon(carPositionInfo.getOnlineState(), "网络", onlineText, onlineImage);
		cardText.setText(AppContext.userCarsMessage.getLicensePlate());
		// The voltage is shown as received; for example, 12.6 becomes 电压：12.6V.
		voltageText.setText("电压：" + carPositionInfo.getVoltage() + "V");
	}
	/**
	 * 设置汽车状态
	 * 
	 * @param state
	 *            状态
	 * @param stateName
	 *            状态名字:gps、网络
	 * @param textView
	 *            状态名字显示text
	 * @param imageView
	 *            状态显示图标
	 */
	private void setStateIcon(String state, String stateName, TextView textView, ImageView imageView) {
		// A state of "1" shows the online icon for either indicator.
		if (StringUtil.isEqual(state, "1")) {
			imageView.setImageResource(R.drawable.online);
		} else {
			// Tells the network indicator from the GPS one by reference. The network icon goes off
			// for any state other than "1".
			if (imageView == onlineImage) {
				imageView.setImageResource(R.drawable.online_off);
			} else {
				// A GPS state other than "1" still shows online when the car is online and the
				// shared AppContext.carStatusMessage has defence "1" or "2". For example, GPS "0",
				// online "1" and defence "2" show online, while defence "0" shows off.
				if (StringUtil.isEqual(carPositionInfo.getOnlineState(), "1")) {
					if (StringUtil.isEqual(AppContext.carStatusMessage.getIsInDefend(), "1")
							|| StringUtil.isEqual(AppContext.carStatusMessage.getIsInDefend(), "2")) {
						imageView.setImageResource(R.drawable.online);
					} else {
						imageView.setImageResource(R.drawable.online_off);
					}
				} else {
					imageView.setImageResource(R.drawable.online_off);
				}
			}
		}
	}
	/**
	 * Handles three actions, and each one ends with refreshPositionInfo.
	 */
	private BroadcastReceiver carReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtils.debug("Fragment1", "接收到广播：".concat(intent.getAction()));
			// Replaces carPositionInfo only when the extra is present, so a flash-only broadcast
			// keeps the last position.
			if (StringUtil.isEqual(intent.getAction(), "RefreshCarStatus")) {
				if (intent.getSerializableExtra("CarPositionInfo") != null) {
					carPositionInfo = (CarPositionInfo) intent.getSerializableExtra("CarPositionInfo");
				}
				// isNeedFlash defaults to false, so the flash runs only when the sender asks for
				// it.
				if (intent.getBooleanExtra("isNeedFlash", false)) {
					startFlash();
				}
			} else if (StringUtil.isEqual(intent.getAction(),"CarStatusMessage")||StringUtil.isEqual(intent.getAction(), "RefreshCarExceptTyreStatus")) {
				// Takes the shared AppContext message rather than an intent extra.
				carStatusMessage = AppContext.carStatusMessage;
				// Redraws only when DialogHelper.isCarStateNormal returns true; otherwise the
				// previous drawing stays.
				if (DialogHelper.isCarStateNormal(getActivity())) {
					LogUtils.debug("Fragment1", "执行  fillData()");
					fillData();
				}
			}
			// Runs for every registered action, after any new data has been stored.
			refreshPositionInfo();
		}
	};
	/** 寻车动画开启 */
	private void startFlash() {
		flashLightImage.setVisibility(View.VISIBLE);
		flashDrawable.start();
		AppContext.getSoundManager().playSound(201);
		// A second flash within four seconds posts another hide task; the first task to fire stops
		// the frames and hides the view.
		handler.postDelayed(hideFlashTask, 4000L);
	}
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// hideFlashTask sends its message with arg1 set to 0, the only value acted on here.
			if (msg.arg1 == 0) {
				flashDrawable.stop();
				flashLightImage.setVisibility(View.INVISIBLE);
			}
		}
	};
	Runnable hideFlashTask = new Runnable() {
		@Override
		public void run() {
			// Hides the flash through the handler's message queue; the Handler was created on the
			// thread that built the fragment.
			Message msg = handler.obtainMessage();
			msg.arg1 = 0;
			handler.sendMessage(msg);
		}
	};
	private void registerCarReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("RefreshCarExceptTyreStatus");
		filter.addAction("RefreshCarStatus");
		filter.addAction("CarStatusMessage");
		// Registered on the activity, so onDestroy must unregister the same receiver object from
		// the same activity.
		getActivity().registerReceiver(carReceiver, filter);
	}
	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(carReceiver);
		super.onDestroy();
	}
	@Override
	public void onResume() {
		super.onResume();
		// onPageStart here and onPageEnd in onPause bracket the time this page is visible for
		// MobclickAgent's page statistics.
		MobclickAgent.onPageStart("CarFragment"); //统计页面
		MobclickAgent.onResume(getActivity());
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CarFragment");
		MobclickAgent.onPause(getActivity());
		// Drops any pending hide task and stops a running flash, so it does not keep going while
		// the page is paused.
		handler.removeCallbacks(hideFlashTask);
		if (flashDrawable.isRunning()) {
			flashDrawable.stop();
			flashLightImage.setVisibility(View.INVISIBLE);
		}
	}
}
