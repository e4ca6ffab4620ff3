/*
 * Runs the main vehicle screen: it loads the user's cars, picks the chosen one, polls its position
 * and body status over the network, and sends engine, fortify, disarm, trunk and find-car
 * commands. Data flows from queryCarPosition to queryCarStatus. These store results in
 * carPositionInfo and the shared AppContext fields, then announce them by broadcast, and
 * statusReceiver picks up those broadcasts to redraw the engine and defend buttons. Repeating work
 * runs as Runnables posted to three Handlers; each Runnable sends a message whose arg1 picks the
 * branch, and the lifecycle methods remove those posts. Every control command passes through
 * checkCommandCooldown before it is sent.
 */
package com.rendania.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.reflect.TypeToken;
import com.rendania.api.AccountPrefs;
import com.rendania.api.DialogHelper;
import com.rendania.api.ErrorHandler;
import com.rendania.api.NetworkCallback;
import com.rendania.api.UpdateChecker;
import com.rendania.app.AppContext;
import com.rendania.app.BaseActivity;
import com.rendania.fragment.CarStatusFragment;
import com.rendania.fragment.MainPagerAdapter;
import com.rendania.view.BitmapSaver;
import com.mh.library.bean.CarPositionInfo;
import com.mh.library.bean.CarStatusMessage;
import com.mh.library.bean.UserCarsMessage;
import com.mh.library.util.ListUtil;
import com.mh.library.util.AppRestarter;
import com.mh.library.util.LogUtils;
import com.mh.library.util.PrefsUtil;
import com.mh.library.util.StringUtil;
import com.mh.library.util.ToastUtil;
import com.mh.library.util.image.ImageLoader;
import com.mh.library.network.ControlParams;
import com.mh.library.network.JsonParser;
import com.mh.library.network.api.TripRouteApi;
import com.mh.library.network.request.VehicleControlRequest;
import com.mh.library.view.dialog.LoadingDialog;
import com.slidingmenu.lib.SlidingMenu;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面   [使用ViewPager]
 *
 */
public class MainActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
		View.OnClickListener {

    /**
     * Dialog built by showSystemMessage; only the most recently shown one is kept.
     */
    private Dialog messageDialog;
    /**
     * Set at the start of every checkCommandCooldown call and compared there with lastActionTime.
     */
    private long    lastClickTime;
    /**
     * Counts rounds of the follow-up position poll in controlHandler case 2; after the third query
     * it goes back to 0 and the chain stops.
     */
    private int     retryCount;
    // 左侧菜单
	SlidingMenu                  slidingMenu;
	/**
	 * Pages of the ViewPager; its size also fixes how many dots initDots reads and the highest
	 * position selectDot accepts.
	 */
	List<Fragment>               fragments;
	private ImageButton          btnLeftMenu;
	// 右侧按钮(蓝牙)
	private ImageButton          btnRightShare;
	// 点火/熄火按钮
	private ImageButton          btnStart;
	// 点火时长
	private TextView             tvStartTime;

	private ViewPager            viewPager;
	/**
	 * Page indicator images, one per fragment, taken from the children of the dot layout; a
	 * disabled dot marks the current page.
	 */
	private ImageView[]          dots;
	/**
	 * Index of the dot currently shown as selected, kept in step by selectDot.
	 */
	private int                  currentPage;

	private View                 rootView;

	/**
	 * Last position record for the chosen car. queryCarPosition replaces it, loadUserCars and an
	 * online-to-offline change reset it to an empty record, and queryCarStatus and
	 * checkCarModelAndSleep read its online state from here.
	 */
	private CarPositionInfo      carPositionInfo;
	//车辆管理
	private ImageView            btnCarManage;
	// 汽车商城
	private ImageView            btnCarShop;
	// 车辆定位
	private ImageView            btnParkSpaces;
	// 违章查询
	private ImageView            btnCarInfoSearch;
	// 点火时滑动条
	private SeekBar              seekBarSendTime;

	// 车辆控制
	private ImageView            btnFortification;
	private ImageView            btnDisarm;
	private ImageView            btnRear;
	private ImageView            btnSearchCar;
	/**
	 * True once a status reply has been parsed since the last load or resume refresh, so
	 * checkCarModelAndSleep runs on the first reply only and not on every poll.
	 */
	private boolean              hasRefreshed;


    /**
     * 获取车辆位置信息定时任务
     */
    Runnable locationRefreshTask = new Runnable() {

		@Override
		public void run() {
			LogUtils.debug("定时任务", "refreshLocationData");
			// arg1 0 makes locationHandler query the position and post this Runnable again after
			// 30000 ms, so one post keeps a 30 s loop going until removeCallbacks stops it.
			Message message = locationHandler.obtainMessage();
			message.arg1 = 0;
			locationHandler.sendMessage(message);
		}
	};

	/**
	 * 获取车辆实时位置状态定时任务
	 */
	Runnable realTimeStatusTask = new Runnable() {

		@Override
		public void run() {
			LogUtils.debug("queryRealTimeCarStatusData", "获取车辆实时位置状态 线程任务");
			// Handled by statusHandler as a single position query; nothing in that handler posts
			// this Runnable again.
			Message message = statusHandler.obtainMessage();
			message.arg1 = 0;
			statusHandler.sendMessage(message);
		}
	};

	/**
	 * 获取车辆实时控制状态定时任务 3s
	 */
	Runnable carControlTask = new Runnable() {

		@Override
		public void run() {
			LogUtils.debug("CarControlData", "获取车辆实时控制状态 线程任");
			// arg1 0 makes controlHandler send a control query plus a position query and repost
			// this Runnable after 3000 ms; onPageSelected starts this loop for page 2 and stops it
			// for pages 0 and 1.
			Message message = controlHandler.obtainMessage();
			message.arg1 = 0;
			controlHandler.sendMessage(message);
		}
	};

	/**
	 * 获取车辆实时控制状态定时任务（刷新位置）
	 */
	Runnable followUpPositionTask = new Runnable() {

		@Override
		public void run() {
			LogUtils.debug("CarControlData", "获取车辆实时  10s 控制状态 线程任");
			Message message = controlHandler.obtainMessage();
			// arg1 2 selects the bounded follow-up poll in controlHandler, whose length retryCount
			// limits.
			message.arg1 = 2;
			controlHandler.sendMessage(message);
		}
	};
	/**
	 * 获取车辆实时控制状态定时任务（查询车控）
	 */
	Runnable followUpControlTask = new Runnable() {

        @Override
        public void run() {
            LogUtils.debug("CarControlData", "获取车辆实时  7s 控制状态 线程任");
            Message message = controlHandler.obtainMessage();
            // arg1 3 makes controlHandler send one control query with no repost.
            message.arg1 = 3;
            controlHandler.sendMessage(message);
        }
    };

    /**
     * 设防状态下查询芯片是否休眠
     */
    Runnable sleepCheckTask = new Runnable() {

        @Override
        public void run() {
            LogUtils.debug("CarVoltageData", "设防状态下，30分钟查询一次芯片是否休眠");
            // arg1 4 makes controlHandler query the chip sleep status; case 4 does not post this
            // Runnable again, so each post gives one query.
            Message message = controlHandler.obtainMessage();
            message.arg1 = 4;
            controlHandler.sendMessage(message);
        }
    };
    /**
     * Time of the last accepted control command; 0 means the next command is accepted at once, and
     * the RefreshCarExceptTyreStatus broadcast sets it back to 0.
     */
    private long    lastActionTime  = 0;
    /**
     * Set in onResume while gesture verification runs, so the next resume with a car loaded
     * refreshes the status even when the isbackground preference is false.
     */
    private boolean skipResumeRefresh = false;

    /**
     * Created once by initLoadingDialog in onCreate; the network callbacks dismiss it only when it
     * is showing, so a reply that arrives while it is hidden leaves it alone.
     */
    private Dialog loadingDialog = null;

    /**
     * Registered in onCreate and unregistered in onDestroy. It also receives this activity's own
     * CarStatusMessage and RefreshCarExceptTyreStatus broadcasts, which is how fresh status data
     * reaches the engine and defend buttons.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs first for every action: while isCarStateNormal reports false the shared status
			// becomes an empty one, so the button refreshes below draw their default look.
			if (!DialogHelper.isCarStateNormal(MainActivity.this)) {//在车辆无法使用时，把车辆状态初始化一下
				AppContext.carStatusMessage = new CarStatusMessage();
			}
			// Actions in the filter that match none of the four branches here, such as
			// RefreshCarStatus and changeStartTime, only get the reset above.
			if (StringUtil.isEqual(intent.getAction(), "RefreshCarExceptTyreStatus")) {// 刷新除胎压外的车身状态
				refreshStartButton();
				refreshDefendButtons();
                // Clears the cooldown, so the first control press after this refresh is accepted
                // without waiting three seconds.
                lastActionTime = 0;
            } else if (StringUtil.isEqual(intent.getAction(), "RefreshAuthenticationFailure")) {// 鉴权失败
				// Opens the login screen only when the stored isAuthenticationFailure flag is
				// true; it is read with a default of false.
				if ((boolean) PrefsUtil.get(AppContext.context, "isAuthenticationFailure", false)) {
					Intent i = new Intent(MainActivity.this, Login.class);
					startActivity(i);
                }
            } else if (StringUtil.isEqual(intent.getAction(), "CarStatusMessage")) {// 车辆状态信息
				refreshStartButton();
				refreshDefendButtons();
            } else if (StringUtil.isEqual(intent.getAction(), "QueryCarStatus")) {// 单独查询车辆状态
                // Re-runs the position query, which goes on to a status query when the car is
                // online.
                queryCarPosition(AppContext.userCarsMessage);
            }
        }
    };

    /**
     * 发送 车控命令数据
     */
  	Handler controlHandler = new Handler() {
  		public void handleMessage(android.os.Message msg) {
  			// arg1 comes from the posting Runnable: 0 carControlTask, 2 followUpPositionTask, 3
  			// followUpControlTask, 4 sleepCheckTask; 1 and any other value do nothing.
  			switch (msg.arg1) {
                case 0:
    				// 查询车控命令
    				requestCarControl();
    				// 获取车辆实时位置数据
    				queryCarPosition(AppContext.userCarsMessage);
                    // Reposting here makes carControlTask a 3 s loop that only removeCallbacks
                    // ends.
                    controlHandler.postDelayed(carControlTask, 3000);
    				break;
                // Bounded follow-up after an engine command. Example: the dialog posts a control
                // query at 3 s and this case at 5 s; at 5 s retryCount is 0, so it posts control
                // at 8 s and position at 10 s and becomes 1; at 10 s it posts 13 s and 15 s and
                // becomes 2; at 15 s it queries, sees 2, resets and stops. Positions are queried
                // at 5, 10 and 15 s, control at 3, 8 and 13 s.
                case 2:
                    queryCarPosition(AppContext.userCarsMessage);
                    if (retryCount == 2){
                        retryCount = 0;
                        // Reset before stopping so the next engine command starts a fresh
                        // three-round chain.
                        break;
                    }
                    controlHandler.postDelayed(followUpControlTask,3000);
  				controlHandler.postDelayed(followUpPositionTask, 5000);
                    retryCount++;
  				break;
                case 3:
                    requestCarControl();
                    break;
                case 4:
                    queryChipSleepStatus("sleepStatus");
                    break;
                default:
                    break;
    		}
    	};
    };

  	/**
  	 * 获取车辆位置数据
  	 */
  	Handler locationHandler = new Handler() {
  		public void handleMessage(android.os.Message msg) {
  			if (msg.arg1 == 0) {
                queryCarPosition(AppContext.userCarsMessage);
                // The repost keeps the 30 s position poll alive; onPause, onStop, loadUserCars and
                // onPageSelected for page 1 or 2 remove it.
                locationHandler.postDelayed(locationRefreshTask, 30000);
            }
        }
    };

  	/**
  	 * 获取车辆状态数据
  	 */
  	Handler statusHandler = new Handler() {
  		public void handleMessage(android.os.Message msg) {
  			if (msg.arg1 == 0) {
  				// One query per message; this handler posts nothing further.
  				queryCarPosition(AppContext.userCarsMessage);
  			}
  		};
  	};

    /**
     * Six result slots, one per control button, indexed by the position passed to
     * checkCommandCooldown: 0 disarm, 1 fortify, 2 engine start, 3 engine stop, 4 trunk, 5 search
     * car. Each send callback overwrites its slot with the code it passed to playSound. A
     * press rejected by the cooldown replays that code, so keep the indexes and the button mapping
     * in step.
     */
    private List<Integer> resultSounds = new ArrayList<Integer>() {
        {
            // The starting codes equal the success codes played by the disarm, fortify, start,
            // stop and trunk callbacks. Slot 5 starts at the code the search callback plays on
            // failure, and a rejected search press broadcasts instead of playing it.
            add(62);
            add(61);
            add(64);
            add(65);
            add(63);
            add(69);
        }
    };

    @SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hardware volume keys adjust the music stream while this screen is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Window features must be requested before setContentView, as Android rejects them once
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		rootView = this.getLayoutInflater().inflate(R.layout.activity_main, null);
		setContentView(rootView);

		// Shared flags read by other screens; backgroundSaved false makes the first onResume load
		// the car list.
		AppContext.foreground = true;
		AppContext.backgroundSaved = false;
		// Without a login token the app is relaunched and this process exits, so no views,
		// dialogs or receivers are set up.
		if (StringUtil.isEmpty(ControlParams.token)) {
			AppRestarter.restart(this, this.getPackageName());
			System.exit(0);
			return;
        }
        // Order matters: initViews creates carPositionInfo and the button fields, and
        // loadingDialog must exist before onResume shows it.
        initViews();
        initLoadingDialog();
        initStartButton();
        initCarControlButtons();
		initSlidingMenu();
		// Starts an update check only while AppContext.updateChecking is false; onDestroy sets it
		// back to false.
		if (!AppContext.updateChecking) {
			new UpdateChecker().checkUpdate(this, null);
        }
        // Registered after the views it redraws have been looked up.
        registerStatusReceiver();
    }

	@Override
	public void onResume() {
		super.onResume();

		//检测是否有车
		if (AppContext.gestureVerifying) {
			// Nothing is loaded during gesture verification; the flag makes the next resume
			// refresh the status.
			skipResumeRefresh = true;
		} else {
			// While backgroundSaved is false (set in onCreate, made true only by a successful
			// load) this clears the cached model code so checkCarModelAndSleep fetches it again,
			// shows the loading dialog and reloads the car list.
			if (!AppContext.backgroundSaved) {
				AppContext.networkReady = false;
				skipResumeRefresh = false;
				PrefsUtil.put(AppContext.context, "CarModels", "");
				loadingDialog.show();
				loadUserCars();
			} else if (!StringUtil.isEmpty(AppContext.userCarsMessage.getVehicleId())) {// 有车
				// 每隔30秒 请求车辆位置
				locationHandler.postDelayed(locationRefreshTask, 30000);
				// 从后台返回或需要时刷新车辆状态
				if ((boolean) PrefsUtil.get(AppContext.context, "isbackground", false) || skipResumeRefresh) {
					// Cleared so that later resumes depend on the isbackground preference again.
					skipResumeRefresh = false;
					if (DialogHelper.isCarStateNormal(this)) {
                        // Cleared so the first status reply after this refresh runs
                        // checkCarModelAndSleep again.
                        hasRefreshed = false;
						queryCarPosition(AppContext.userCarsMessage);
                    } else {
						DialogHelper.showCarStateDialog(this);
                    }
                }
            }
        }

		// A pending system message is shown once and then dropped so later resumes do not repeat
		// it.
		if (AppContext.deviceId != null) {
			showSystemMessage(AppContext.deviceId);
			AppContext.deviceId = null;
        }

        //查看消息
		if (AppContext.hasNewInfo) {
			// Cleared before opening the info screen so coming back here does not open it again.
			AppContext.hasNewInfo = false;
			startActivity(new Intent(this, InfoActivity.class));
        }

		// Sent on every resume, whichever branch ran above; statusReceiver lists this action but
		// handles it in no branch.
		Intent intent = new Intent();
		intent.setAction("changeStartTime");
		sendBroadcast(intent);
    }

    /**
     * 加载车辆信息
     */
    private void loadUserCars() {
		// Clears the cached car list, chosen car, status, terminal list and GPS flag before the
		// request, so the reply builds the car state from scratch.
		carPositionInfo = new CarPositionInfo();
		AppContext.userCarsList.clear();
		AppContext.userCarsMessage = new UserCarsMessage();
		AppContext.carStatusMessage = new CarStatusMessage();
		AppContext.terminalStatusList.clear();
		AppContext.gpsFlag = "";

        hasRefreshed = false;
        // Pushes the empty state out: RefreshCarStatus listeners get an empty position, and
        // statusReceiver redraws the buttons and clears the cooldown.
        Intent intent = new Intent();
		intent.putExtra("CarPositionInfo", carPositionInfo);
		intent.setAction("RefreshCarStatus");
		sendBroadcast(intent);
        Intent i = new Intent();
		i.setAction("RefreshCarExceptTyreStatus");
		sendBroadcast(i);
		// Polls for the previous car stop here; the location loop restarts below only when the
		// reloaded car ends with carState 0.
		controlHandler.removeCallbacks(sleepCheckTask);
		locationHandler.removeCallbacks(locationRefreshTask);

        // 查询用户车辆
		new TripRouteApi().queryUserCars("7317771", new NetworkCallback() {

			@Override
            public void onSuccess(String jsonString) {
				// Set on success only, so later resumes take the refresh branch instead of
				// reloading.
				AppContext.backgroundSaved = true;
				if (loadingDialog.isShowing())
					loadingDialog.dismiss();
				// carState stays 1 when the list is empty; a non-empty list sets 4, and a chosen
				// car then changes it to 2, 5, 3 or 0.
				AppContext.carState = 1;
				List<UserCarsMessage> data = JsonParser.parse(jsonString, new TypeToken<List<UserCarsMessage>>() {});
				if (!ListUtil.isEmpty(data)) {
					AppContext.userCarsList.addAll(data);
					// 判断用户是否有车
					AppContext.carState = 4;
					// Each car whose choseFlag is "1" is processed in list order; if several are
					// flagged, the last one stays in AppContext.userCarsMessage.
					for (UserCarsMessage car : data) {
						if (StringUtil.isEqual(car.getChoseFlag(), "1")) {
							AppContext.userCarsMessage = car;
							// No equipment bound gives state 2, and the empty status and position
							// are broadcast so the buttons and position views clear.
							if (StringUtil.isEmpty(AppContext.userCarsMessage.getEquipmentId())) {
								AppContext.carState = 2;
								carPositionInfo = new CarPositionInfo();
								AppContext.carStatusMessage = new CarStatusMessage();
								Intent intent = new Intent();
								intent.setAction("RefreshCarStatus");
								// The copy is taken before the extra is added, so only the
								// RefreshCarStatus broadcast carries the position.
								sendBroadcast(new Intent(intent).setAction("CarStatusMessage"));
								intent.putExtra("CarPositionInfo", carPositionInfo);
								sendBroadcast(intent);
							} else {
								// 用户未开通车控
								if (StringUtil
										.isEqual(AppContext.userCarsMessage.getControlFlag(), "0")) {
									AppContext.carState = 5;
								}
								// 是否在有效期内
								else if (checkServiceExpiry(AppContext.userCarsMessage.getEffectiveEndTime())) {
									// checkServiceExpiry returning true gives state 3; for a
									// service with 1 to 7 days left it also shows the reminder
									// dialog.
									AppContext.carState = 3;
								} else {
									// Usable car, state 0: the bleUseCount preference is set to 10
									// and the 30 s position loop starts.
									PrefsUtil.put(AppContext.context, "bleUseCount", 10);
									AppContext.carState = 0;
									// 每隔30秒 请求车辆位置
									locationHandler.postDelayed(locationRefreshTask, 30000);
                                }
                            }
                            // 车辆定位接口出现问题后的临时补救措施
                            LogUtils.debug("MainActivity", "车辆定位接口出现问题后 临时补救措施");
                            // Runs for the chosen car whatever its state: both actions are
                            // broadcast without extras, then the position is queried.
                            Intent intent = new Intent();
                            intent.setAction("RefreshCarStatus");
                            sendBroadcast(new Intent(intent).setAction("CarStatusMessage"));
                            sendBroadcast(intent);
                            queryCarPosition(AppContext.userCarsMessage);
						}
					}
				}
				// Called after every successful reply, including an empty list, once carState
				// holds its final value.
				DialogHelper.showCarStateDialog(MainActivity.this);
            }

            @Override
			public void onError(int errorCode, String message) {
				// backgroundSaved stays false on failure, so the next onResume loads the list again.
				if (loadingDialog.isShowing())
					loadingDialog.dismiss();
				ErrorHandler.handle(8,
                        MainActivity.this, errorCode, message);
			}
		});
	}

    /**
     * 检测车辆是否在服务到期的7日内
     *
     * @return 车辆是否已经到期
     */
    private boolean checkServiceExpiry(String effectiveTime) {
        long    timeInMillis;
        boolean expired = false;
        try {
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date  date          = sf.parse(effectiveTime);
            timeInMillis = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            // A date that does not parse becomes 0, which lies before now, so the service is
            // reported as expired.
            timeInMillis = 0;
        }
        if (timeInMillis <= Calendar.getInstance().getTimeInMillis()) {
            expired = true;
        } else {
            // Whole days left rounded down, plus one. Example: 36 hours left gives 1 + 1 = 2 and
            // shows the reminder; 6.5 days gives 7 and still shows it; exactly 7 days gives 8 and
            // shows nothing.
            int days = (int) ((timeInMillis - Calendar.getInstance().getTimeInMillis()) / (24 * 60 * 60 * 1000)) + 1;
            if (days <= 7) {
                DialogHelper.showTipDialog(this, "服务到期提醒", "您的服务还有" + days + "天到期", "立即前往", null, "容我等等", FluxAndServicePayActivity.class);
            }
        }
        // True makes loadUserCars set carState 3; the reminder dialog only appears for a service
        // not yet expired.
        return expired;
    }

    /**
     * 查询车身状态，车辆离线时直接清空状态
     *
     * @param car 车辆信息
     */
    private void queryCarStatus(final UserCarsMessage car) {
        // Reads the online state kept from the last position reply; "0" skips the request, empties
        // the status and broadcasts so statusReceiver redraws the buttons.
        if (StringUtil.isEqual(carPositionInfo.getOnlineState(), "0")) {
            //车辆离线 情况下不做查询
            AppContext.carStatusMessage = new CarStatusMessage();// 立即清掉缓存
            Intent intent = new Intent();
            intent.setAction("CarStatusMessage");// 发广播刷新按键
            sendBroadcast(intent);
            if (loadingDialog.isShowing())
                loadingDialog.dismiss();
			return;
		}
		// Status request for the chosen car's hardware id; both callbacks dismiss the loading
		// dialog.
		new TripRouteApi().queryCarStatus(car.getVehicleHWId(), "1", "1", "1",
				new NetworkCallback() {

				@Override
                public void onSuccess(String jsonString) {
					if (loadingDialog.isShowing())
						loadingDialog.dismiss();
					LogUtils.debug("MainActivity", "车身状态:" + jsonString);
					// Checked again in the reply because carPositionInfo may have been replaced by
					// a position reply while this request was out.
					if (StringUtil.isEqual(carPositionInfo.getOnlineState(), "0")) {
						AppContext.carStatusMessage = new CarStatusMessage();// 立即清掉缓存
								Intent intent = new Intent();
								intent.setAction("CarStatusMessage");// 发广播刷新按键
                        sendBroadcast(intent);
                    } else {
						parseCarStatus(jsonString);
                    }
                }

                private void parseCarStatus(String jsonString) {
					List<CarStatusMessage> data = JsonParser.parse(jsonString,
							new TypeToken<List<CarStatusMessage>>() {
								});
					// Only the first record is used; an empty list leaves the previous status in
					// place and sends nothing.
					if (!ListUtil.isEmpty(data)) {
								AppContext.carStatusMessage = data.get(0);
								Intent intent = new Intent();
								intent.setAction("CarStatusMessage");
						sendBroadcast(intent);

						// Runs checkCarModelAndSleep once per load or resume refresh; later polls
						// only broadcast.
						if (!hasRefreshed) {
							hasRefreshed = true;
							checkCarModelAndSleep();
                        }
                    }
                }

                @Override
				public void onError(int errorCode, String message) {
					// A failure only hides the dialog; the cached status stays as it was.
					if (loadingDialog.isShowing())
						loadingDialog.dismiss();
				}
			});
	}

    /**
     * 获取车辆位置信息
     *
     * @param car 车辆信息
     */
    private void queryCarPosition(final UserCarsMessage car) {
        new VehicleControlRequest().queryPositions(car.getVehicleHWId(), "1", "1",
				new NetworkCallback() {

				@Override
                public void onSuccess(String jsonString) {
					// The response is a JSON object whose positions field holds the list; a
					// missing field or malformed JSON is only logged, and nothing is broadcast.
					try {
						JSONObject json = new JSONObject(jsonString);
						parsePositions(json.getString("positions"));
					} catch (JSONException e) {
                            e.printStackTrace();
                        }
                }

                private void parsePositions(String positions) {
					List<CarPositionInfo> data = JsonParser.parse(positions,
								new TypeToken<List<CarPositionInfo>>() {});
                        if (!ListUtil.isEmpty(data)) {// 有数据
							// Three cases on the first record: online turning offline clears
							// position and status, an online record is stored and followed by a
							// status query, and any other record is only stored.
							if (StringUtil.isEqual(carPositionInfo.getOnlineState(), "1")
									&& StringUtil.isEqual(data.get(0).getOnlineState(), "0")) {
								carPositionInfo = new CarPositionInfo();
								AppContext.carStatusMessage = new CarStatusMessage();// 立即清掉缓存
								Intent intent = new Intent();
								intent.setAction("RefreshCarStatus");
								sendBroadcast(new Intent(intent).setAction("CarStatusMessage"));
                                sendBroadcast(intent);
							} else if (StringUtil.isEqual(data.get(0).getOnlineState(), "1")) {
								carPositionInfo = data.get(0);
                                // Status is fetched only for an online car; its reply is what
                                // reaches statusReceiver.
                                queryCarStatus(AppContext.userCarsMessage);
                            } else {
								carPositionInfo = data.get(0);
                            }
							// Acts only while local voltage alerts are counted and a voltage
							// string exists. Example: "12.1" is at least 11.7, so the count
							// becomes 0 and local notifications are cleared; "11.5" leaves both
							// alone.
							if (AppContext.voltageAlertCount > 0 && !StringUtil.isEmpty(carPositionInfo.getVoltage())) {
								// 有车且低电压状态解除时，清除车辆低电压报警通知
                                if (Float.valueOf(carPositionInfo.getVoltage()) >= 11.7) {
                                    AppContext.voltageAlertCount = 0;
                                    JPushInterface.clearLocalNotifications(getApplicationContext());
                                }
                            }
							// 刷新点火时长
							Intent intent = new Intent();
							intent.setAction("changeStartTime");
							sendBroadcast(intent);
							// The logo view is shown when the reply has records and hidden when it
							// has none.
							findViewById(R.id.main_car_symbol).setVisibility(View.VISIBLE);
							((TextView) findViewById(R.id.main_car_card)).setText(AppContext.userCarsMessage.getLicensePlate());
							// The logo is loaded from a fixed base address with the car's logo
							// name appended.
							ImageLoader.load(MainActivity.this, "http://images.example/" + AppContext.userCarsMessage.getVehicleLogo(), (ImageView) findViewById(R.id.main_car_symbol));
							if (carPositionInfo != null) {
								// Gives RefreshCarStatus listeners the record now held, which is
								// the empty one after an online-to-offline change.
								Intent intent2 = new Intent();
								intent2.setAction("RefreshCarStatus");
								intent2.putExtra("CarPositionInfo", carPositionInfo);
								sendBroadcast(intent2);
                            }
                        } else {
							// No records: the logo is hidden and an empty position is broadcast,
							// while carPositionInfo keeps its old value.
							findViewById(R.id.main_car_symbol).setVisibility(View.INVISIBLE);
							Intent intent = new Intent();
							intent.setAction("RefreshCarStatus");
							intent.putExtra("CarPositionInfo", new CarPositionInfo());
							sendBroadcast(intent);
                        }
                    }

                @Override
				public void onError(int errorCode, String message) {

					// A failed position query still asks for the status, which then uses the
					// online state kept from the last successful reply.
					queryCarStatus(AppContext.userCarsMessage);
                    }
                });
    }

	//车控
	private void initCarControlButtons() {
		// All four buttons go to this activity's onClick, which switches on the view id.
		btnFortification = (ImageView) findViewById(R.id.btn_fortification);
		btnDisarm = (ImageView) findViewById(R.id.btn_disarm);
		btnRear = (ImageView)findViewById(R.id.btn_rear);
		btnSearchCar = (ImageView)findViewById(R.id.btn_serch_car);
		btnFortification.setOnClickListener(this);
		btnDisarm.setOnClickListener(this);
		btnRear.setOnClickListener(this);
		btnSearchCar.setOnClickListener(this);


	}

	private void initStartButton() {
		btnStart = (ImageButton) findViewById(R.id.btn_start);
		btnStart.setOnClickListener(new View.OnClickListener() {

			@Override
            public void onClick(View view) {
                // Offers the opposite of the current engine state, as chosen by getStartCommand.
                showCarControlDialog(getStartCommand());
            }

            private void showCarControlDialog(final String state) {

				View dialogView = LayoutInflater.from(MainActivity.this).inflate(R.layout.ui_car_control_dialog, null);
				// Kept in the field so the positive button reads the progress of the seek bar
				// inside this dialog.
				seekBarSendTime = (SeekBar) dialogView.findViewById(R.id.seekbar_send_time);
                final TextView misfireTimeView = (TextView) dialogView.findViewById(R.id.tv_car_misfire_time);
                seekBarSendTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // The label grows by 5 minutes per step, from progress 0 = 5分钟 to 7 =
                        // 40分钟; a value outside 0 to 7 leaves the label unchanged.
                        switch (progress) {
                            case 0:
                                misfireTimeView.setText("5分钟");
								break;
							case 1:
								misfireTimeView.setText("10分钟");
								break;
							case 2:
								misfireTimeView.setText("15分钟");
								break;
							case 3:
								misfireTimeView.setText("20分钟");
								break;
							case 4:
								misfireTimeView.setText("25分钟");
								break;
							case 5:
								misfireTimeView.setText("30分钟");
								break;
							case 6:
								misfireTimeView.setText("35分钟");
								break;
							case 7:
								misfireTimeView.setText("40分钟");
								break;
							default:
								break;
						}
					}
				});
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                // A start ("1") shows the time picker; a stop ("0") only asks for confirmation
                // through the title.
                if (StringUtil.isEqual(state, "1")) {
					builder.setView(dialogView);
                } else if (StringUtil.isEqual(state, "0")) {
					builder.setTitle("确定熄火？");
				}
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cooldown slot 2 for start and 3 for stop, the same slots
                        // updateCommandState writes.
                        if (!checkCommandCooldown(StringUtil.isEqual(state, "1") ? 2 : 3))
							return;

						// Removing first keeps one follow-up chain: control query at 3 s, position
						// at 5 s, and controlHandler case 2 continues from there.
						controlHandler.removeCallbacks(followUpPositionTask);
                        controlHandler.removeCallbacks(followUpControlTask);
                        controlHandler.postDelayed(followUpControlTask, 3000);
                        controlHandler.postDelayed(followUpPositionTask, 5000);

						if (StringUtil.isEqual(state, "1")) {
							// The raw progress index is sent as the time; for example progress 3,
							// labelled 20分钟, sends "3".
							sendCarControlCommand(
                                    "" + seekBarSendTime.getProgress(), state);
                        } else {
							sendCarControlCommand(null, state);
                        }
                    }

                    private void sendCarControlCommand(final String time,
							final String state) {
						// The command body is the engine control that ControlParams builds from
						// the state, serialized as a JSON object.
						new VehicleControlRequest().sendCommand(AppContext.userMessage.getId() + "", "1", "1",
								AppContext.userCarsMessage.getVehicleHWId(),
								"7317771",
								time,
								new JSONObject(new ControlParams()
										.buildEngine(state)).toString(),
								new NetworkCallback() {

									@Override
                                    public void onSuccess(String jsonString) {
										if (loadingDialog.isShowing())
											loadingDialog.dismiss();
										// The string "0" marks success and "1" failure for
										// updateCommandState.
										updateCommandState("0");// 0
									}

                                    @Override
									public void onError(int errorCode, String message) {
										if (loadingDialog.isShowing())
											loadingDialog.dismiss();
										updateCommandState("1");
										ErrorHandler.handle(
												61,
                                                MainActivity.this, errorCode,
                                                message);
                                    }

                                    private void updateCommandState(
											String errorCode) {
										// The slot is that of the command sent (the engine status
										// may already have changed by push before the reply).
										if (StringUtil.isEqual(state, "1")) {
											if (StringUtil.isEqual(errorCode, "0")) {// 点火成功
												resultSounds.set(2, 64);
												AppContext.getSoundManager().playSound(64);
                                            } else {
												resultSounds
														.set(2,
                                                                70);
                                                AppContext
                                                        .getSoundManager()
                                                        .playSound(70);
                                            }
										} else if (StringUtil.isEqual(state, "0")) {
											if (StringUtil.isEqual(errorCode, "0")) {// 熄火成功
												resultSounds.set(3,
                                                        65);
                                                AppContext
                                                        .getSoundManager()
                                                        .playSound(65);
                                            } else {
												resultSounds
														.set(3,
                                                                71);
                                                AppContext
                                                        .getSoundManager()
                                                        .playSound(71);
                                            }
										}
									}
								});
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
                    public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
			}
		});
	}
	// 根据熄火状态更新车控按钮
	private void refreshStartButton() {
		// Does nothing while the car state is not normal, so the button keeps its last look.
		if (DialogHelper.isCarStateNormal(this)) {// 车辆状态正常
			if (StringUtil.isEqual(AppContext.carStatusMessage.getEngine(), "0")) {
				btnStart.setBackgroundResource(R.drawable.btn_car_start);
			} else if (StringUtil.isEqual(AppContext.carStatusMessage.getEngine(), "1")) {
				// Only engine "1" shows the running look; "0", a missing value or any other value
				// shows the off look.
				btnStart.setBackgroundResource(R.drawable.btn_car_start_on);
			} else {
				btnStart.setBackgroundResource(R.drawable.btn_car_start);
            }
		}
	}

	//刷新设防按钮
	private void refreshDefendButtons() {
		String isInDefend = AppContext.carStatusMessage.getIsInDefend();
		String doorStatus = AppContext.carStatusMessage.getLock();
		// The disarmed look needs isInDefend "0", lock "0" and a bound device; every other
		// combination shows the fortified look.
		if (StringUtil.isEqual(isInDefend, "1")) {// 布防
			btnFortification.setBackgroundResource(R.drawable.home_btn_fortification_on_sel);
			btnDisarm.setBackgroundResource(R.drawable.home_btn_disarm_sel);
		} else if (StringUtil.isEqual(isInDefend, "0") && StringUtil.isEqual(doorStatus, "0")) {// 撤防
			// 车辆未绑定设备时按设防状态显示
			if (StringUtil.isEmpty(AppContext.userCarsMessage.getEquipmentId())) {
				btnFortification.setBackgroundResource(R.drawable.home_btn_fortification_on_sel);
				btnDisarm.setBackgroundResource(R.drawable.home_btn_disarm_sel);
			} else {
				btnFortification.setBackgroundResource(R.drawable.home_btn_fortification_sel);
				btnDisarm.setBackgroundResource(R.drawable.home_btn_disarm_on_sel);
            }
        } else {// 没查到状态 都置为设防
			btnFortification.setBackgroundResource(R.drawable.home_btn_fortification_on_sel);
			btnDisarm.setBackgroundResource(R.drawable.home_btn_disarm_sel);
		}

	}


	private String getStartCommand() {
        String state;
        // 根据当前熄火状态设定状态
        if (StringUtil.isEqual(AppContext.carStatusMessage.getEngine(), "0")) {// 关
			state = "1";// 发送开
		} else if (StringUtil.isEqual(AppContext.carStatusMessage.getEngine(), "1")) {// 开
			state = "0";// 发送关
		} else {
			// An unknown engine state defaults to a start command.
			state = "1";
        }
        return state;
    }

	private void initViews() {
		// Created here so queryCarStatus and checkCarModelAndSleep have a record to read before
		// any position reply arrives.
		carPositionInfo = new CarPositionInfo();
		// 左右按钮
		btnLeftMenu = (ImageButton) findViewById(R.id.showLeft_set_mean);
		btnRightShare = (ImageButton) findViewById(R.id.showRight_share_mean);
		tvStartTime = (TextView) findViewById(R.id.main_tv_time_start);
		// 滑动页面
		fragments = new ArrayList<Fragment>();
		// Only one page is added, so initDots reads one dot and selectDot accepts only position 0.
		fragments.add(new CarStatusFragment()); // 车辆状态fragment

		MainPagerAdapter pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), fragments);
		viewPager = (ViewPager) findViewById(R.id.pager);
		// Keeps up to two pages on each side of the current one alive.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
		// 菜单和右侧按钮
		initTopButtons();
		// 页面圆点图标
		initDots();
		// 底部按钮
		initBottomButtons();
    }

	private void initBottomButtons() {
		btnCarManage = (ImageView) findViewById(R.id.btn_bottom_carmanage);
		btnCarShop = (ImageView) findViewById(R.id.btn_car_shop);
		btnParkSpaces = (ImageView) findViewById(R.id.btn_bottom_parkspaces);
		btnCarInfoSearch = (ImageView) findViewById(R.id.btn_car_info_search);
        btnCarInfoSearch.setOnClickListener(new View.OnClickListener() {

			@Override
            public void onClick(View v) {
				// The violation search needs a normal car state; otherwise only the state dialog
				// appears.
				if (!DialogHelper.isCarStateNormal(MainActivity.this)) {
					DialogHelper.showCarStateDialog(MainActivity.this);
                    return;
                }
				Intent intent = new Intent(MainActivity.this, TrafficViolationSelectActivity.class);
                startActivity(intent);
            }
        });
        btnParkSpaces.setOnClickListener(new View.OnClickListener() {

			@Override
            public void onClick(View v) {
				if (!DialogHelper.isCarStateNormal(MainActivity.this)) {
					DialogHelper.showCarStateDialog(MainActivity.this);
				} else {
					// Only the owner (ownerFlag "1") may open location; the GPS flag is fetched
					// once, then read from AppContext.gpsFlag until loadUserCars clears it.
					if (StringUtil.isEqual(AppContext.userCarsMessage.getOwnerFlag(), "1")) {// 车主才能定位
						if (StringUtil.isEmpty(AppContext.gpsFlag)) {
							checkGpsAndOpenLocation();
						} else {
							if (StringUtil.isEqual(AppContext.gpsFlag, "1")) {
								Intent intent = new Intent(MainActivity.this, LocationSourceActivity.class);
								intent.putExtra("VehicleId", AppContext.userCarsMessage.getVehicleId());
                                startActivity(intent);
							} else {
								ToastUtil.show("设备GPS开关已关闭    请开启");
                            }
                        }
					} else {
						ToastUtil.show(MainActivity.this, "您不是您所选中的车的车主，无法查看车辆定位");
                    }
                }
            }
        });
        // Car management opens whatever the car state.
        btnCarManage.setOnClickListener(new View.OnClickListener() {

			@Override
            public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, CarManageUI.class);
				startActivity(intent);
			}
		});
		btnCarShop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,
						ShopListActivity.class);
				startActivity(intent);
			}
		});
	}

    //拉出左菜单
    protected void initSlidingMenu() {
        // onKeyDown, onPause and the left button all call methods on slidingMenu, so it must be
        // built here in onCreate.
        slidingMenu = new BitmapSaver(this).build();
    }

	private void initTopButtons() {
		// 拉出左菜单按钮
		btnLeftMenu.setOnClickListener(new View.OnClickListener() {

			@Override
            public void onClick(View v) {
				// Toggles between the menu and the content.
				if (slidingMenu.isMenuShowing()) {
					slidingMenu.showContent();
				} else {
					slidingMenu.showMenu();
				}
			}
		});

        btnRightShare.setOnClickListener(new View.OnClickListener() {

			@Override
            public void onClick(View v) {
				// The right top button opens BLEActivity.
				Intent intent = new Intent(MainActivity.this, BLEActivity.class);
				startActivity(intent);
			}
		});
	}

	private void initDots() {
		LinearLayout dotLayout = (LinearLayout) findViewById(R.id.ll_dot);
		// One dot per fragment is read from the existing children of the dot layout, so the layout
		// needs at least that many children.
		dots = new ImageView[fragments.size()];
		for (int i = 0; i < fragments.size(); i++) { // 循环取得小点图片
			dots[i] = (ImageView) dotLayout.getChildAt(i);
			dots[i].setEnabled(true);// 都设为灰色
			dots[i].setTag(i);// 设置位置tag，方便取出与当前位置对应
		}

		currentPage = 0;
		dots[currentPage].setEnabled(false);// 设置为白色，即选中状态
	}

	private void selectDot(int position) {
		// Out-of-range or unchanged positions are ignored; otherwise the new dot is marked
		// selected and the old one cleared.
		if (position < 0 || position > fragments.size() - 1
				|| currentPage == position) {
			return;
		}
		dots[position].setEnabled(false);
		dots[currentPage].setEnabled(true);
		currentPage = position;
	}

    //返回键将应用退到后台，菜单键不处理
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back never finishes this activity: with no menu open it stores isReturn and moves
            // the whole task to the background; with a menu open it only closes it.
            if (!slidingMenu.isMenuShowing() && !slidingMenu.isSecondaryMenuShowing()) {
				PrefsUtil.put(AppContext.context, "isReturn", true);
				moveTaskToBack(true);
			} else {
				slidingMenu.showContent();
			}
			return true;
		}
        return super.onKeyDown(keyCode, event);
	}

    @Override
	public void onPageScrollStateChanged(int state) {
	}

    @Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

    @Override
	public void onPageSelected(int position) {
        // Page 2 swaps the 30 s location poll for the 3 s control poll, starting its first round
        // after 1 s; with an abnormal car state it shows the dialog and starts nothing.
        if (position == 2) {
			locationHandler.removeCallbacks(locationRefreshTask);
			if (!DialogHelper.isCarStateNormal(this)) {
				DialogHelper.showCarStateDialog(this);
				selectDot(position);
                return;
            }
			controlHandler.postDelayed(carControlTask, 1000);
        } else if (position == 0 || position == 1) {
			// Page 0 restarts the location poll and page 1 stops it; both stop the status and
			// control polls.
			if (position == 1) {
				locationHandler.removeCallbacks(locationRefreshTask);
			} else {
				locationHandler.postDelayed(locationRefreshTask, 30000);
            }
            statusHandler.removeCallbacks(realTimeStatusTask);
			controlHandler.removeCallbacks(carControlTask);
		}
		selectDot(position);
	}

	private void initLoadingDialog() {
		// The null check keeps an existing dialog if this runs again.
		if (loadingDialog == null)
			loadingDialog = LoadingDialog.create(this, "");
    }

	@Override
	public void onClick(final View view) {
		// Fortify, disarm and search check the cooldown on the press itself; the trunk checks it
		// only after its confirmation dialog is accepted.
		switch (view.getId()) {
		case R.id.btn_fortification: // 按钮-设防
			// Slot 1 is the fortify result.
			if (!checkCommandCooldown(1))
				return;
            sendFortifyCommand();
                break;
            case R.id.btn_disarm:// 按钮-撤防
                // Slot 0 is the disarm result.
                if (!checkCommandCooldown(0))
				return;
			sendDisarmCommand();
				break;
			case R.id.btn_rear:// 车尾按钮
			confirmOpenTrunk();
				break;
		case R.id.btn_serch_car:
			// Slot 5 is the search button.
			if (!checkCommandCooldown(5))
				return;
                sendSearchCar();
                break;
            default:
                break;
        }
    }

    private void confirmOpenTrunk() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so only the two buttons close it.
        builder.setTitle("确定开启尾箱？")
                .setCancelable(false)
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Slot 4 is the trunk result.
                        if (!checkCommandCooldown(4)) return;
                        sendOpenTrunk();
                    }
                }).setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    private void sendOpenTrunk() {
        // Trunk command from buildTrunk("1"); success and failure each play and store their own
        // code in slot 4, so a rejected repeat press replays the last outcome.
        new VehicleControlRequest().sendCommand(AppContext.userMessage.getId() + "", "1", "1",
                AppContext.userCarsMessage.getVehicleHWId(),
                "7317771", null,
                new JSONObject(new ControlParams().buildTrunk("1")).toString(),
                new NetworkCallback() {
                    @Override
                    public void onSuccess(String response) {
                        if (loadingDialog.isShowing())
                            loadingDialog.dismiss();
                        AppContext.getSoundManager().playSound(63);
                        resultSounds.set(4,  63);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        if (loadingDialog.isShowing()) loadingDialog.dismiss();
                        AppContext.getSoundManager().playSound(68);
                        resultSounds.set(4,  68);
                        ErrorHandler.handle(61, MainActivity.this, errorCode, message);
                    }
                });
    }

    private void sendSearchCar() {
        new VehicleControlRequest().sendCommand(AppContext.userMessage.getId() + "", "1", "1",
                AppContext.userCarsMessage.getVehicleHWId(),
                "7317771", null,
                new JSONObject(new ControlParams().buildSearch("1")).toString(),
                new NetworkCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // Success plays no sound; it broadcasts RefreshCarStatus with isNeedFlash,
                        // the same broadcast a rejected search press sends.
                        if (loadingDialog.isShowing()) loadingDialog.dismiss();
                        Intent intent = new Intent();
                        intent.putExtra("isNeedFlash", true);
                        intent.setAction("RefreshCarStatus");
                        sendBroadcast(intent);
                        // Slot 5 is stored, but a rejected search press answers with the
                        // broadcast, not with this code.
                        resultSounds.set(5, 0);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        if (loadingDialog.isShowing())
                            loadingDialog.dismiss();
                        AppContext.getSoundManager().playSound(69);
                        resultSounds.set(5, 69);
                        ErrorHandler.handle(61, MainActivity.this, errorCode, message);
                    }
                });
    }

    private void sendDisarmCommand() {
        // Disarm sends buildDefend("1"), while sendFortifyCommand sends buildDefend("0"); results
        // go to slot 0.
        new VehicleControlRequest().sendCommand(AppContext.userMessage.getId() + "", "1", "1",
				AppContext.userCarsMessage.getVehicleHWId(), "7317771", null,
				new JSONObject(new ControlParams()
						.buildDefend("1")).toString(),
								new NetworkCallback() {

									@Override
                                    public void onSuccess(String jsonString) {
										if (loadingDialog.isShowing())
											loadingDialog.dismiss();
										AppContext.getSoundManager().playSound(62);
                                        resultSounds.set(0,
                                                62);
                                    }

                                    @Override
									public void onError(int errorCode, String message) {
										if (loadingDialog.isShowing())
											loadingDialog.dismiss();
										AppContext.getSoundManager().playSound(67);
                                        resultSounds.set(0,
                                                67);
                                        ErrorHandler
                                                .handle(
                                                        61,
                                                        MainActivity.this,
                                                        errorCode, message);
                                    }
								});
    }

	private void sendFortifyCommand() {
        // Fortify sends buildDefend("0"); the success or failure code goes to slot 1.
        new VehicleControlRequest().sendCommand(AppContext.userMessage.getId() + "", "1", "1",
				AppContext.userCarsMessage.getVehicleHWId(),
				"7317771", null,
				new JSONObject(new ControlParams()
						.buildDefend("0")).toString(),
								new NetworkCallback() {

									@Override
                                    public void onSuccess(String jsonString) {
										if (loadingDialog.isShowing())
											loadingDialog.dismiss();
										AppContext.getSoundManager().playSound(61);
                                        resultSounds.set(1,
                                                61);
                                    }

                                    @Override
									public void onError(int errorCode, String message) {
										if (loadingDialog.isShowing())
											loadingDialog.dismiss();
										AppContext.getSoundManager().playSound(66);
                                        resultSounds.set(1,
                                                66);
                                        ErrorHandler
                                                .handle(
                                                        61,
                                                        MainActivity.this,
                                                        errorCode, message);
                                    }
								});

    }

    private void requestCarControl() {
        // Sends the query built by buildQuery("1"); the reply is only logged and only failures
        // reach ErrorHandler. Called by the 3 s control poll, the follow-up chain and
        // queryChipVersion.
        new VehicleControlRequest().sendCommand(AppContext.userMessage.getId() + "", "1", "1",
                AppContext.userCarsMessage.getVehicleHWId(), "7317771",
                null,
				new JSONObject(new ControlParams()
						.buildQuery("1")).toString(),
								new NetworkCallback() {

									@Override
                                    public void onSuccess(String jsonString) {
                                        LogUtils.debug("requestCarControl B7：", jsonString);
                                    }

                                    @Override
									public void onError(int errorCode, String message) {
										ErrorHandler.handle(29, MainActivity.this, errorCode, message);
                                    }
								});
	}

    @Override
	protected void onPause() {
		super.onPause();
		// followUpControlTask and sleepCheckTask are not removed here; onStop removes the first
		// and onDestroy the second.
		locationHandler.removeCallbacks(locationRefreshTask);
		controlHandler.removeCallbacks(carControlTask);
		controlHandler.removeCallbacks(followUpPositionTask);
		statusHandler.removeCallbacks(realTimeStatusTask);
		// Closes an open menu so the screen returns without it.
		if (slidingMenu.isMenuShowing()) {
			slidingMenu.showContent();
		}
	}

    @Override
	protected void onStop() {
		super.onStop();
		// Removes the control, follow-up control, location and status posts while the screen is
		// not visible.
		controlHandler.removeCallbacks(carControlTask);
		controlHandler.removeCallbacks(followUpControlTask);
		locationHandler.removeCallbacks(locationRefreshTask);
		statusHandler.removeCallbacks(realTimeStatusTask);
	}

    @Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared flags so a new instance starts a fresh update check.
		AppContext.foreground = false;
		AppContext.updateChecking = false;
		controlHandler.removeCallbacks(sleepCheckTask);
		controlHandler.removeCallbacks(carControlTask);
		controlHandler.removeCallbacks(followUpPositionTask);
		statusHandler.removeCallbacks(realTimeStatusTask);
		// Pairs with registerStatusReceiver in onCreate.
		unregisterReceiver(statusReceiver);
		controlHandler.removeCallbacks(carControlTask);
		controlHandler.removeCallbacks(followUpControlTask);
		// Local notifications are cleared only while voltage alerts are counted.
		if (AppContext.voltageAlertCount > 0) {
			JPushInterface.clearLocalNotifications(getApplicationContext());
        }
    }

	private void registerStatusReceiver() {
		// Seven actions are registered, but statusReceiver acts on four; the rest only trigger its
		// state-reset step.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("RefreshCarExceptTyreStatus");
        intentFilter.addAction("cn.jpush.android.intent.CONNECTION");
        intentFilter.addAction("RefreshCarStatus");
        intentFilter.addAction("RefreshAuthenticationFailure");
        intentFilter.addAction("CarStatusMessage");
        intentFilter.addAction("changeStartTime");
        intentFilter.addAction("QueryCarStatus");
		registerReceiver(statusReceiver, intentFilter);
    }

    /**
     * 选择车辆后点击车辆定位按钮
     */
    private void checkGpsAndOpenLocation() {
		loadingDialog.show();
		new TripRouteApi().queryField(AppContext.userCarsMessage.getVehicleHWId(), "gpsFlag", new NetworkCallback() {

					@Override
					public void onSuccess(String jsonString) {
						LogUtils.debug("GPS查询成功", jsonString);
						loadingDialog.dismiss();
						try {
							// Reads gpsFlag from the first element of a JSON array and caches it
							// in AppContext.gpsFlag; on a parse error the flag stays empty and the
							// toast is shown.
							JSONArray array = new JSONArray(jsonString);
							JSONObject json = array.getJSONObject(0);
							AppContext.gpsFlag = json.getString("gpsFlag");
						} catch (JSONException e) {
                            e.printStackTrace();
                        }

						if (StringUtil.isEqual(AppContext.gpsFlag, "1")) {// 1开 0关
							Intent intent = new Intent(MainActivity.this,
									LocationSourceActivity.class);
							intent.putExtra("VehicleId",
									AppContext.userCarsMessage.getVehicleId());
							startActivity(intent);
						} else {
							ToastUtil.show("设备GPS开关已关闭    请开启");
						}
					}

					@Override
					public void onError(int errorCode, String message) {
						LogUtils.debug("GPS查询失败", errorCode + message);
						loadingDialog.dismiss();
						ErrorHandler.handle(31,
								MainActivity.this, errorCode, message);

					}
				});
	}

    /**
     * 显示系统消息
     *
     * @param message 系统消息内容
     */
    private void showSystemMessage(String message) {
		// Stored in messageDialog; the OK handler dismisses it and finishes this activity when no
		// user name or password is saved under UserAccount.
		messageDialog = new AlertDialog.Builder(this).setTitle("系统消息").setMessage(message).setPositiveButton("我知道了", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				AccountPrefs prefs = new AccountPrefs("UserAccount");
				String userName = prefs.getStringValue("userName");
				String password = prefs.getStringValue("password");
				if (StringUtil.isEmpty(userName) || StringUtil.isEmpty(password)) {
						finish();
				}
			}
		}).show();
	}

    /**
     * 查询车辆型号代号
     *
     * @param param 查询车辆型号代号参数
     */
    private void queryCarModel(String param) {
		// Queries the field named by param for the chosen car; checkCarModelAndSleep passes
		// trimCode.
		new TripRouteApi().queryField(AppContext.userCarsMessage.getVehicleHWId(), param,new NetworkCallback() {
			@Override
            public void onSuccess(String response) {
				LogUtils.debug("MainActivity", "获取车型代号：" + response);
				try {
					JSONArray array = new JSONArray(response);
					// Stores the first element's trimCode in the CarModels preference and calls
					// checkCarModelAndSleep again, which then reads the stored code instead of
					// querying.
					String trimCode = array.getJSONObject(0).getString("trimCode");
					PrefsUtil.put(AppContext.context, "CarModels", trimCode);
					checkCarModelAndSleep();
				} catch (JSONException e) {
					e.printStackTrace();
					LogUtils.error("MainActivity", "车型代号解析失败");
				}
			}

			@Override
			public void onError(int errorCode, String message) {
				// A failure is only logged, and the sleep check is not started.
				LogUtils.error("MainActivity", "查询" + param + "失败");
            }
		});
	}

    /**
     * 查询芯片休眠状态
     *
     * @param param 查询芯片休眠状态参数
     */
    private void queryChipSleepStatus(String param) {
        new TripRouteApi().queryField(AppContext.userCarsMessage.getVehicleHWId(), param, new NetworkCallback() {
            @Override
            public void onSuccess(String response) {
                LogUtils.debug("MainActivity", "芯片休眠状态：" + response);
                try {
                    JSONArray array = new JSONArray(response);
                    String sleepStatus = array.getJSONObject(0).getString("sleepStatus");
                    // Only sleepStatus "0" leads on to the version query; other values, parse
                    // errors and failures end the chain.
                    if (StringUtil.isEqual("0", sleepStatus))
                        queryChipVersion();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                LogUtils.error("MainActivity", "查询" + param + "失败");
            }
        });
    }

    /**
     * 查询芯片版本号
     */
    private void queryChipVersion() {
		new TripRouteApi().queryField(AppContext.userCarsMessage.getVehicleHWId(),"chipVersion", new NetworkCallback() {
			@Override
            public void onSuccess(String response) {
				LogUtils.debug("MainActivity", "芯片版本号：" + response);
				// The version reply is only logged; its success triggers one control query.
				requestCarControl();
			}

			@Override
			public void onError(int errorCode, String message) {
				LogUtils.error("MainActivity", "芯片版本查询失败");
            }
		});
	}

    /**
     * 防止多次点击车控按钮<br>
     *
     * @return 是否可以执行下一次点击
     */
    private boolean checkCommandCooldown(int position) {
        // Set on every call, even one later rejected for the car state.
        lastClickTime = System.currentTimeMillis();
        // An abnormal car rejects the press without moving lastActionTime.
        if (!DialogHelper.isCarStateNormal(this)) {// 车辆不正常
            DialogHelper.showCarStateDialog(this);
            return false;
        }
        if (lastActionTime == 0) {
            lastActionTime = System.currentTimeMillis();
        } else {
            // The window is shared by all six buttons and measured from the last accepted press.
            // Example: a start accepted at t = 0 makes a disarm at 2500 ms rejected with slot 0's
            // code replayed, while one at 3000 ms is accepted and restarts the window.
            if (lastClickTime - lastActionTime >= 3 * 1000) {
                lastActionTime = System.currentTimeMillis();
            } else {
                // A position outside the list is rejected without any sound.
                if (position >= resultSounds.size())
                    return false;

                // A rejected search press broadcasts RefreshCarStatus with isNeedFlash instead of
                // playing a sound.
                if (position == 5) {
                    Intent intent = new Intent();
                    intent.putExtra("isNeedFlash", true);
                    intent.setAction("RefreshCarStatus");
                    sendBroadcast(intent);
                } else {
                    AppContext.getSoundManager().playSound(resultSounds.get(position));
                }
                return false;
            }
        }
        return true;
    }

    // 设防且在线时，按车型代号决定是否启动芯片休眠查询
    private void checkCarModelAndSleep() {
        // Goes on only when isInDefend is anything but "0" and the last position is online "1".
        if (StringUtil.isEqual(AppContext.carStatusMessage.getIsInDefend(), "0")
                || !StringUtil.isEqual(carPositionInfo.getOnlineState(), "1"))
            return;
        String models = (String) PrefsUtil.get(AppContext.context, "CarModels", "");
        // With no cached model code it fetches one first; queryCarModel calls back here once the
        // code is stored.
        if (StringUtil.isEmpty(models)) {
            queryCarModel("trimCode");
        } else if (!StringUtil.isExcluded(models)) {
            // Removing before posting leaves one pending sleep check, which runs on the next pass
            // of the message loop with arg1 4.
            controlHandler.removeCallbacks(sleepCheckTask);
            controlHandler.post(sleepCheckTask);
        }
    }
}
