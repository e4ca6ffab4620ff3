/*
 * Collects the contact name, phone, city and any required certificate photos for paying a traffic
 * violation, then places an order and hands off to a WeChat payment request. onCreate builds the
 * views, the photo picker popup and the payment API. The city list comes from a same-day
 * preference cache or from the server, and it decides which photo sections appear and whether they
 * block submission. Photos from the camera or album are scaled, then uploaded when the user
 * confirms: an upload token is fetched, the file is uploaded with it, and a certificate update
 * records the new URL and patches the cache. Submitting creates a server order, requests a prepay
 * id for its total, signs a PayReq and sends it.
 */
package com.rendania.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rendania.app.AppContext;
import com.rendania.app.BaseActivity;
import com.rendania.api.ErrorHandler;
import com.rendania.api.NetworkCallback;
import com.rendania.api.OrgCodeHelper;
import com.rendania.weixin.util.DigestUtil;
import com.mh.library.bean.PeccancyInfoBean;
import com.mh.library.bean.PeccancyInfoBean.Records;
import com.mh.library.bean.Provencs;
import com.mh.library.bean.TrafficCityList;
import com.mh.library.util.LogUtils;
import com.mh.library.util.PrefsUtil;
import com.mh.library.util.StringUtil;
import com.mh.library.util.ToastUtil;
import com.mh.library.util.image.ImageLoader;
import com.mh.library.network.request.PeccancyRequest;
import com.mh.library.network.request.UploadRequest;
import com.mh.library.view.dialog.LoadingDialog;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 违章处理个人信息填写页
 */
public class TrafficPersonalInformationActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Inflated content view, also the anchor the photo popup is shown against at the bottom.
	 */
	private View rootView;
	private TextView titleCenterView, titleBackView, dealMoneyText,
			submitButton;
	private ImageView drivingLicenseButton, majorViolationButton,
			uploadDrivingLicenseView, uploadMajorViolationView,
			drivingAskIcon;
	private PopupWindow photoPopup = null;
	private LinearLayout popupLayout;
	/**
	 * The two flags come from the city-list response and are set to 1 after a successful upload.
	 * pendingImageType is 1 or 2, depending on which upload image opened the popup, and decides
	 * which bitmap the next activity result fills. selectedCityIndex is the spinner position and
	 * also indexes the sorted province list.
	 */
	private int majorViolationFlag, drivingLicenseFlag,
			pendingImageType = 0, selectedCityIndex;
	private PeccancyInfoBean.Records record;
	private EditText nameEditText, phoneEditText;
	private Spinner citySpinner;
	private ArrayAdapter<String> cityAdapter;
	private List<String> cityNames;
	private TrafficCityList cityList;
	/**
	 * Images chosen for each certificate, scaled to 520x360; null until one is picked.
	 */
	private Bitmap drivingLicenseBitmap, majorViolationBitmap;
	private File tempPhotoFile;
	/**
	 * Each step replaces this with a new dialog. Callbacks read the field when they run, so they
	 * dismiss whichever dialog it holds at that moment.
	 */
	private Dialog loadingDialog;
	/**
	 * drivingUrl and majorViolationUrl hold the current certificate URLs from the city list and
	 * are sent as the values being replaced. prepayId is filled from the prepay response before
	 * the pay request is built.
	 */
	private String uploadedKey, drivingUrl, majorViolationUrl, prepayId;
	/**
	 * True only while the selected city shows a certificate section whose flag is 0; either one
	 * blocks submitInfo.
	 */
	private boolean needDrivingLicense, needMajorViolation;
	private AlertDialog drivingAskDialog;
	
	/**
	 * Created when the activity is constructed, from the application context; registered with the
	 * app id in initWeChatPay and again before each send.
	 */
	final IWXAPI wxApi = WXAPIFactory.createWXAPI(AppContext.context, null);
	/**
	 * Reused across payments; buildPayRequest overwrites every field it sends.
	 */
	PayReq payReq;
	StringBuffer signLog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before any content is set, which is why it precedes
		// setContentView; Android rejects it afterwards.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		rootView = getLayoutInflater().inflate(
				R.layout.traffic_person_informatuin_activity, null);
		setContentView(rootView);
		// initViews may parse a cached city list synchronously, so it needs the content view and
		// must run before anything reads the spinner state.
		initViews();
		initPhotoPopup();
		initWeChatPay();
	}
	
	private void initWeChatPay() {

		payReq = new PayReq();
		signLog = new StringBuffer();

		wxApi.registerApp("YOUR_WECHAT_APP_ID");
	}

	private void initPhotoPopup() {
		photoPopup = new PopupWindow(this);
		View view = getLayoutInflater().inflate(
				R.layout.item_person_picture_select, null);
		popupLayout = (LinearLayout) view
				.findViewById(R.id.ll_popup_select_photo);
		photoPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		photoPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable is what lets a PopupWindow react to outside touches and back
		// presses on older platform versions, so this empty BitmapDrawable pairs with
		// setOutsideTouchable below.
		photoPopup.setBackgroundDrawable(new BitmapDrawable());
		photoPopup.setFocusable(true);
		photoPopup.setOutsideTouchable(true);
		photoPopup.setContentView(view);
		// Popup items report to this activity's onClick, which dispatches by view id.
		view.findViewById(R.id.parent_popup_select).setOnClickListener(this);
		view.findViewById(R.id.item_select_photo_graph)
				.setOnClickListener(this);
		view.findViewById(R.id.item_select_photo_album)
				.setOnClickListener(this);
		view.findViewById(R.id.item_select_photo_cancel).setOnClickListener(
				this);
	}

	@SuppressWarnings("unchecked")
	private void initViews() {
		titleCenterView = (TextView) findViewById(R.id.tv_title_center);
		titleCenterView.setText("违章处理");
		titleCenterView.setVisibility(View.VISIBLE);
		titleBackView = (TextView) findViewById(R.id.tv_title_back);
		titleBackView.setVisibility(View.VISIBLE);
		titleBackView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		drivingAskIcon = (ImageView) findViewById(R.id.iv_driving_ask_icon);
		drivingAskIcon.setOnClickListener(this);
		drivingLicenseButton = (ImageView) findViewById(R.id.btn_sure_driving_license);
		drivingLicenseButton.setOnClickListener(this);
		majorViolationButton = (ImageView) findViewById(R.id.btn_sure_major_violation);
		majorViolationButton.setOnClickListener(this);
		uploadDrivingLicenseView = (ImageView) findViewById(R.id.iv_up_driving_license);
		uploadDrivingLicenseView.setOnClickListener(this);
		uploadMajorViolationView = (ImageView) findViewById(R.id.iv_up_sel_major_violation);
		uploadMajorViolationView.setOnClickListener(this);
		nameEditText = (EditText) findViewById(R.id.traffic_info_name);
		phoneEditText = (EditText) findViewById(R.id.traffic_info_phone);
		dealMoneyText = (TextView) findViewById(R.id.tv_traffic_deal_money);
		// The caller must pass a Records extra under "record". Its numeric string fields are
		// parsed just below, so a missing extra or non-numeric value throws here.
		record = (Records) getIntent().getSerializableExtra("record");

		// The four Integers are added as ints before the text is appended, because + evaluates
		// left to right. A late fine of 50, count 0, fee 10 and price 20 show as "80元", not as
		// joined digits.
		dealMoneyText.setText(Integer.valueOf(record.getLatefine())
				+ Integer.valueOf(record.getCount())
				+ Integer.valueOf(record.getCooperPoundge())
				+ Integer.valueOf(AppContext.userCarsMessage
						.getPeccancyPrice()) + "元");
		// This dialog covers only the city-list fetch; later steps create their own.
		loadingDialog = LoadingDialog.create(TrafficPersonalInformationActivity.this,
				"获取城市列表");
		submitButton = (TextView) findViewById(R.id.btn_up_load_info);
		submitButton.setOnClickListener(this);

		// cityNames backs the adapter, so parseCityList refills it in place and notifies rather
		// than building a new adapter.
		cityNames = new ArrayList<String>();

		citySpinner = (Spinner) findViewById(R.id.spinner_city);
		cityAdapter = new ArrayAdapter<String>(TrafficPersonalInformationActivity.this,
				android.R.layout.simple_spinner_item, cityNames);
		// 为适配器设置下拉列表下拉时的菜单样式。
		cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 将适配器添加到下拉列表上
		citySpinner.setAdapter(cityAdapter);
		citySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The spinner has no entries until parseCityList has set cityList, so this cannot
				// run before it. position indexes the same sorted province list the names were
				// built from.
				selectedCityIndex = position;
				// The section shows only when the province's drivingLicense value equals "99". It
				// becomes required only while the response flag is 0, so after a successful upload
				// sets the flag to 1, showing the section no longer blocks submission.
				if (StringUtil.isEqual(
						"99", cityList
								.getProvencs().get(position)
								.getDrivingLicense())) {
					findViewById(R.id.ll_sel_driving_license)
							.setVisibility(View.VISIBLE);
					if (drivingLicenseFlag == 0) {
						needDrivingLicense = true;
					} else {
						needDrivingLicense = false;
					}
				} else {
					findViewById(R.id.ll_sel_driving_license).setVisibility(
							View.GONE);
					needDrivingLicense = false;
				}

				// Same rule for the major violation section, using the province's majorViolation
				// value and majorViolationFlag.
				if (StringUtil.isEqual(
						"99", cityList
								.getProvencs().get(position)
								.getMajorViolation())) {
					findViewById(R.id.ll_sel_major_violation).setVisibility(
							View.VISIBLE);
					if (majorViolationFlag == 0) {
						needMajorViolation = true;
					} else {
						needMajorViolation = false;
					}
				} else {
					findViewById(R.id.ll_sel_major_violation).setVisibility(
							View.GONE);
					needMajorViolation = false;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// 缓存格式为 "当年第几天----城市列表json"，只在当天有效
		String cityListCache = (String) PrefsUtil.get(AppContext.context,
				"cityList", "");
		// The lookup must follow the adapter setup, because a same-day hit fills the spinner at
		// once. For example, a cache stored on day 45 is reused only while DAY_OF_YEAR is 45; on
		// any other day, or with no cache, the list is fetched again.
		if (StringUtil.isEmpty(cityListCache)) {
			requestCityList();
		} else {
			// Text before the first "----" is the day; cache[1] is the JSON that parseCityList
			// reads.
			String[] cache = cityListCache.split("----");
			if (StringUtil.isEqual(
					cache[0],
					Calendar.getInstance().get(Calendar.DAY_OF_YEAR) + "")) {
				parseCityList(cache[1]);
			} else {
				requestCityList();
			}
		}
	}

	/**
	 * 请求城市列表数据
	 */
	private void requestCityList() {
		// Both callbacks dismiss this dialog before doing anything else.
		loadingDialog.show();
		new PeccancyRequest().getCityList(AppContext.userCarsMessage.getVehicleId(),
				new NetworkCallback() {

					@Override
					public void onSuccess(String json) {
						if (loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						// Backslashes are stripped before both caching and parsing, so the stored
						// text matches what parseCityList receives.
						json = json.replace("\\", "");
						// Prefixed with today's day of year so initViews can reuse it until the
						// day changes.
						PrefsUtil.put(
								AppContext.context,
								"cityList",
								Calendar.getInstance().get(
										Calendar.DAY_OF_YEAR)
										+ "----" + json);
						parseCityList(json);
					}

					@Override
					public void onError(int errorCode, String error) {
						if (loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						ErrorHandler.handle(52,
								TrafficPersonalInformationActivity.this,
								errorCode, error);
					}
				});
	}

	private void parseCityList(String json) {
		try {
			// The role field holds the province list as a JSON string that Gson maps to
			// TrafficCityList. The flags must be numeric strings: Integer.valueOf throws
			// NumberFormatException otherwise, which this JSONException catch does not handle.
			JSONObject cityListJson = new JSONObject(json);
			Gson gson = new Gson();
			cityList = gson.fromJson(cityListJson.getString("role"),
					TrafficCityList.class);
			drivingLicenseFlag = Integer.valueOf(cityListJson
					.getString("drivingLicense"));
			majorViolationFlag = Integer.valueOf(cityListJson
					.getString("majorViolation"));
			drivingUrl = cityListJson.getString("drivingUrl");
			// A non-empty URL loads the existing certificate into its upload view and shows the
			// submitted marker.
			if (!StringUtil.isEmpty(drivingUrl)) {
				ImageLoader.load(
						TrafficPersonalInformationActivity.this,
						cityListJson.getString("drivingUrl"),
						R.drawable.add_identification_photo_sel,
						uploadDrivingLicenseView);
				findViewById(R.id.submit_photo_sel_driving_license)
						.setVisibility(View.VISIBLE);
			}
			majorViolationUrl = cityListJson.getString("majorUrl");
			if (!StringUtil.isEmpty(majorViolationUrl)) {
				ImageLoader.load(
						TrafficPersonalInformationActivity.this,
						cityListJson.getString("majorUrl"),
						R.drawable.add_identification_photo_sel,
						uploadMajorViolationView);
				findViewById(R.id.submit_photo_sel_major_violation)
						.setVisibility(View.VISIBLE);
			}
			LogUtils.debug("TrafficPersonalInformationActivity",
					"DrivingLicense=" + drivingLicenseFlag + "MajorViolation="
							+ majorViolationFlag);
			// Sorting by Provencs' natural order before building names keeps spinner positions
			// equal to list indexes, which onItemSelected and createOrder rely on.
			Collections.sort(cityList.getProvencs());
			cityNames.clear();
			for (Provencs provencs : cityList.getProvencs()) {
				cityNames.add(provencs.getProvenceName());
			}
			cityAdapter.notifyDataSetChanged();
			// Preselects position 10, or the last entry when there are fewer: 25 cities select
			// index 10, 4 cities select index 3. Changing the selection runs onItemSelected, which
			// applies the section rules for that city.
			citySpinner.setSelection(
					Math.min(10, cityNames.size() - 1),
					true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Handles clicks from both the activity views and the photo popup; ids without a case are
		// ignored.
		switch (v.getId()) {
		case R.id.iv_driving_ask_icon:
			showDrivingAskDialog();
			break;
		case R.id.btn_sure_driving_license:
			// Blocks only when the photo is required and none is chosen. Otherwise
			// uploadCertificate returns at once on a null bitmap, so an optional missing photo
			// does nothing. Type "1" selects the driving license path.
			if (needDrivingLicense && drivingLicenseBitmap == null) {
				ToastUtil.show(TrafficPersonalInformationActivity.this, "请选择行驶证");
				return;
			}
			uploadCertificate(drivingLicenseBitmap, "1");
			break;
		case R.id.btn_sure_major_violation:
			if (needMajorViolation && majorViolationBitmap == null) {
				ToastUtil.show(TrafficPersonalInformationActivity.this, "请选择驾驶证");
				return;
			}
			uploadCertificate(majorViolationBitmap, "2");
			break;
		case R.id.btn_up_load_info:
			submitInfo();
			break;
		// The picker is started before the popup closes; its result arrives later in
		// onActivityResult with request code 2.
		case R.id.item_select_photo_album:
			pickPhoto();
			closePhotoPopup();
			break;
		case R.id.item_select_photo_cancel:
			closePhotoPopup();
			break;
		case R.id.item_select_photo_graph:
			takePhoto();
			closePhotoPopup();
			break;
		case R.id.iv_up_driving_license:
			// Records which certificate the next photo result belongs to, then slides the popup in
			// at the bottom of rootView.
			pendingImageType = 1;
			popupLayout.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.activity_translate_in));
			photoPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.iv_up_sel_major_violation:
			pendingImageType = 2;
			popupLayout.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.activity_translate_in));
			photoPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
			break;
		}
	}
	
	private void showDrivingAskDialog() {
		// The custom layout is set after show(), because showing installs the dialog's own
		// content, which would otherwise replace it.
		drivingAskDialog = new AlertDialog.Builder(this).create();
		drivingAskDialog.show();
		drivingAskDialog.getWindow().setContentView(
				R.layout.pop_driving_ask);
		drivingAskDialog.setCancelable(true);
	}

	/**
	 * Checks stop at the first failure: empty name, invalid phone, then a required major violation
	 * photo, then a required driving license photo. The need flags clear only after a successful
	 * upload, so picking an image without confirming it still blocks.
	 */
	private void submitInfo() {
		if (StringUtil.isEmpty(nameEditText.getText().toString())) {
			ToastUtil.show(TrafficPersonalInformationActivity.this, "请输入联系人姓名");
			return;
		} else if (!StringUtil.isPhoneNumber(phoneEditText.getText().toString())) {
			ToastUtil.show(TrafficPersonalInformationActivity.this, "请输入正确的联系人电话");
			return;
		} else if (needMajorViolation) {
			ToastUtil.show(TrafficPersonalInformationActivity.this, "请选择驾驶证");
			return;
		} else if (needDrivingLicense) {
			ToastUtil.show(TrafficPersonalInformationActivity.this, "请选择行驶证");
			return;
		}
		createOrder();
	}

	private void createOrder() {
		// Replaces the shared loadingDialog with one for the order submission.
		loadingDialog = LoadingDialog.create(TrafficPersonalInformationActivity.this, "提交资料");
		loadingDialog.show();
		try {
			// Sends the vehicle, the user, the record's secondary code and time, the name with
			// spaces removed, the phone, and the province at selectedCityIndex serialized as JSON.
			new PeccancyRequest().submitOrder(AppContext.userCarsMessage
					.getVehicleId(), AppContext.userMessage.getId() + "",
					record.getSecondaryUniqueCode(), new String(
							nameEditText.getText().toString().replace(" ", "")
									.getBytes(), "UTF-8"), phoneEditText
							.getText().toString(), new Gson()
							.toJson(cityList.getProvencs().get(
									selectedCityIndex)),
					record.getTime(), new NetworkCallback() {

						@Override
						public void onSuccess(String json) {

							if (loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
							LogUtils.debug("保存服务器订单成功", json);
							try {
								JSONObject jsonObject = new JSONObject(json);
								// Only code 0 continues to payment, passing data.id and
								// data.preOrderTotal; any other code shows errormsg and stops.
								if (jsonObject.getInt("code") == 0) {
									jsonObject = jsonObject.getJSONObject("data");
									requestPrepayOrder(jsonObject.getString("id"), jsonObject.getString("preOrderTotal")); 
								} else {
									ToastUtil.show(TrafficPersonalInformationActivity.this, jsonObject.getString("errormsg"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onError(int errorCode, String error) {
							ErrorHandler.handle(53,
									TrafficPersonalInformationActivity.this,
									errorCode, error);
							if (loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			// No order was sent (e.g. the city list never loaded), so nothing else closes it.
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
	}

	private void requestPrepayOrder(String orderId, String preOrderTotal) {
		loadingDialog = LoadingDialog.create(TrafficPersonalInformationActivity.this, "获取订单信息");
		loadingDialog.show();
		// The charged amount is preOrderTotal plus the vehicle's peccancy price, both parsed as
		// ints and sent as text: "150" and "20" give "170".
		new PeccancyRequest().createPrepayOrder(OrgCodeHelper.getOrgCode(), AppContext.userMessage.getId() + "", 
				orderId, (Integer.valueOf(preOrderTotal) + Integer.valueOf(AppContext.userCarsMessage
								.getPeccancyPrice()))+"", new NetworkCallback() {

					@Override
					public void onSuccess(String json) {

						if (loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						LogUtils.debug("获取微信支付订单成功", json);
						try {
							JSONObject jsonObject = new JSONObject(json);
							// prepay_id is the only field read from this response.
							prepayId = jsonObject.getString("prepay_id");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The request must be built and signed before sendPayRequest, which
						// submits payReq as it stands.
						buildPayRequest();
						sendPayRequest();
					}

					@Override
					public void onError(int errorCode, String error) {
						ErrorHandler.handle(54, TrafficPersonalInformationActivity.this, errorCode, error);
						if (loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
					}
				});
	}

	/**
	 * 上传证件照
	 */
	private void uploadCertificate(final Bitmap image, final String type) {
		// With no bitmap nothing is uploaded and no dialog appears.
		if (image == null) {
			return;
		}

		loadingDialog = LoadingDialog.create(
				TrafficPersonalInformationActivity.this, "上传证件");
		loadingDialog.show();
		// Three calls are chained: the token request, the file upload using that token, then the
		// certificate update that records the new URL.
		new UploadRequest().getUploadToken(
				OrgCodeHelper.getOrgCode(), new NetworkCallback() {

					@Override
					public void onSuccess(final String uploadJson) {
						try {
							ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
							// PNG is lossless and ignores the quality argument, so the 100 has no
							// effect on the bytes.
							image.compress(CompressFormat.PNG, 100,
									byteArrayOutputStream);
							byteArrayOutputStream.flush();
							byteArrayOutputStream.close();
							byte[] imageBytes = byteArrayOutputStream.toByteArray();
							// The millisecond timestamp keeps keys distinct across repeated
							// uploads for the same vehicle.
							String date = new SimpleDateFormat(
									"yyyyMMddHHmmssSSS").format(new Date(System
									.currentTimeMillis()));
							// The key is the vehicle id, then "xsz" for type "1" or "jsz"
							// otherwise, then the timestamp and ".png".
							String key = type.equals("1") ? AppContext.userCarsMessage
									.getVehicleId()
									+ "xsz"
									+ date
									+ ".png"
									: AppContext.userCarsMessage.getVehicleId()
											+ "jsz" + date + ".png";
							UploadManager uploadManager = new UploadManager();
							// uploadJson is passed as the upload token exactly as the server
							// returned it.
							uploadManager.put(imageBytes, key, uploadJson,
									new UpCompletionHandler() {

										@Override
										public void complete(String uploadKey,
												ResponseInfo info,
												JSONObject response) {
											LogUtils.info("qiniu", uploadKey + ",\r\n "
													+ info + ",\r\n " + response);
											try {
												// The key echoed in the upload response, not the one
												// requested, is appended to the resource base to
												// form the new URL.
												uploadedKey = response
														.getString("key");
												// Passes the current URL for this type, the new URL
												// and the type itself.
												new PeccancyRequest()
														.updateCertificate(AppContext.userCarsMessage
																.getVehicleId(),
																AppContext.userMessage
																		.getId()
																		+ "",
																type.equals("1") ? drivingUrl
																		: majorViolationUrl,
																"http://resource.uploads.example/"
																		+ uploadedKey,
																type,
																new NetworkCallback() {

																	@Override
																	public void onSuccess(
																			String json) {
																		if(loadingDialog != null){
																			loadingDialog.dismiss();
																		}
																		LogUtils.debug(
																				"上传证件成功",
																				json);
																		// Clears the need flag and sets the flag to 1, so
																		// later spinner selections no longer require this
																		// photo.
																		if (type.equals("1")) {
																			needDrivingLicense = false;
																			drivingLicenseFlag = 1;
																			findViewById(
																					R.id.submit_photo_sel_driving_license)
																					.setVisibility(
																							View.VISIBLE);
																			ToastUtil
																					.show(
																							TrafficPersonalInformationActivity.this,
																							"行驶证上传成功");
																			// Replaces the old URL text in the cached city list
																			// with the new one, so a same-day reload shows the
																			// new image; it is skipped when there is no cache or
																			// no old URL.
																			String cityListCache = (String) PrefsUtil
																					.get(AppContext.context,
																							"cityList",
																							"");
																			if (!StringUtil
																					.isEmpty(cityListCache) && !StringUtil.isEmpty(drivingUrl)) {
																				cityListCache = cityListCache
																						.replace(
																								drivingUrl,
																								"http://resource.uploads.example/"
																										+ uploadedKey);
																				PrefsUtil
																						.put(AppContext.context,
																								"cityList",
																								cityListCache);
																			}
																		} else if (type
																				.equals("2")) {
																			// Same state and cache update for the major
																			// violation certificate.
																			needMajorViolation = false;
																			majorViolationFlag = 1;
																			findViewById(
																					R.id.submit_photo_sel_major_violation)
																					.setVisibility(
																							View.VISIBLE);
																			ToastUtil
																					.show(
																							TrafficPersonalInformationActivity.this,
																							"驾驶证上传成功");
																			String cityListCache = (String) PrefsUtil
																					.get(AppContext.context,
																							"cityList",
																							"");
																			if (!StringUtil
																					.isEmpty(cityListCache) && !StringUtil.isEmpty(majorViolationUrl)) {
																				cityListCache = cityListCache
																						.replace(
																								majorViolationUrl,
																								"http://resource.uploads.example/"
																										+ uploadedKey);
																				PrefsUtil
																						.put(AppContext.context,
																								"cityList",
																								cityListCache);
																			}
																		}
																	}

																	@Override
																	public void onError(
																			int errorCode,
																			String error) {
																		if (loadingDialog
																				.isShowing()) {
																			loadingDialog
																					.dismiss();
																		}
																		ErrorHandler
																				.handle(55,
																						TrafficPersonalInformationActivity.this,
																						errorCode,
																						error);
																	}
																});
											} catch (Exception e) {
												// The upload failed (no response) or its record could not be sent.
												loadingDialog.dismiss();
												ToastUtil.show(TrafficPersonalInformationActivity.this, "上传证件失败");
											}
										}
									}, null);
						} catch (Exception e) {
						}
					}

					@Override
					public void onError(int errorCode, String error) {
						if (loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						ErrorHandler.handle(41,
								TrafficPersonalInformationActivity.this,
								errorCode, error);
					}
				});
	}

	/**
	 * 拍照
	 */
	private void takePhoto() {
		if (isExternalStorageMounted()) {
			// The camera writes to temp_photo.png on external storage through the app's
			// FileProvider authority; onActivityResult reads that same path under request code 1.
			Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(
					MediaStore.EXTRA_OUTPUT,
					FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(Environment
							.getExternalStorageDirectory(), "temp_photo.png")));
			startActivityForResult(intent, 1);

		} else {
			ToastUtil.show(TrafficPersonalInformationActivity.this,
					"未找到存储卡，无法存储照片！");
		}
	}

	/**
	 * 从相册中获取照片
	 */
	private void pickPhoto() {
		// Album picks return a content Uri in the result data, under request code 2.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, 2);
	}

	/**
	 * 关闭PopupWindow
	 */
	private void closePhotoPopup() {
		// Also clears the slide-in animation started when the popup opened.
		photoPopup.dismiss();
		popupLayout.clearAnimation();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Uri uri;
		LogUtils.debug("图片类型", "type=" + pendingImageType);
		LogUtils.debug("图片类型", "requestCode=" + requestCode);
		// Request code 2 reads the picked Uri and code 1 reads the camera file. In both cases
		// pendingImageType picks which bitmap and view receive the image, scaled to 520x360.
		switch (requestCode) {
		case 2:// 直接从相册获取
			try {
				switch (pendingImageType) {
				case 1:
					uri = data.getData();
					drivingLicenseBitmap = scaleBitmap(
							MediaStore.Images.Media.getBitmap(
									getContentResolver(), uri), 520d, 360d);
					uploadDrivingLicenseView
							.setImageBitmap(drivingLicenseBitmap);
					break;
				case 2:
					uri = data.getData();
					majorViolationBitmap = scaleBitmap(
							MediaStore.Images.Media.getBitmap(
									getContentResolver(), uri), 520d, 360d);
					uploadMajorViolationView
							.setImageBitmap(majorViolationBitmap);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 1:// 用相机拍摄时相机将照片保存在了一个指定目录下
			tempPhotoFile = new File(Environment
					.getExternalStorageDirectory(), "temp_photo.png");
			// The file is deleted after decoding, so a later capture that writes nothing finds no
			// file and leaves the bitmaps unchanged.
			if (tempPhotoFile.exists()) {
				switch (pendingImageType) {
				case 1:
					drivingLicenseBitmap = scaleBitmap(
							BitmapFactory.decodeFile(tempPhotoFile.getPath()),
							520d, 360d);
					uploadDrivingLicenseView
							.setImageBitmap(drivingLicenseBitmap);
					break;
				case 2:
					majorViolationBitmap = scaleBitmap(
							BitmapFactory.decodeFile(tempPhotoFile.getPath()),
							520d, 360d);
					uploadMajorViolationView
							.setImageBitmap(majorViolationBitmap);
					break;
				}
				boolean delete = tempPhotoFile.delete();
				System.out.println("delete = " + delete);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 检测sdcard是否可用
	 */
	private boolean isExternalStorageMounted() {
		// Only MEDIA_MOUNTED counts; a read-only mount reports a different state and returns
		// false.
		boolean canUse = false;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			canUse = true;
		}
		return canUse;
	}

	/**
	 * Stretches to exactly width by height with separate x and y factors, so aspect ratio is not
	 * kept. 1040x720 scales by 0.5 and 0.5 to 520x360, while 1000x1000 scales by 0.52 and 0.36 to
	 * the same size. The filter flag smooths the resampling.
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, double width, double height) {
		float bitmapWidth = bitmap.getWidth();
		float bitmapHeight = bitmap.getHeight();
		Matrix matrix = new Matrix();
		float scaleWidth = (float) width / bitmapWidth;
		float scaleHeight = (float) height / bitmapHeight;
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bitmap, 0, 0, (int) bitmapWidth,
				(int) bitmapHeight, matrix, true);
	}
	
	/**
	 * The six signed pairs are listed in alphabetical key order, and signParams joins them in list
	 * order, so the position of any added pair changes the signed text.
	 */
	private void buildPayRequest() {

		payReq.appId = "YOUR_WECHAT_APP_ID";
		payReq.partnerId = "YOUR_WECHAT_PARTNER_ID";
		payReq.prepayId = prepayId;
		payReq.packageValue = "Sign=WXPay";
		// createNonceStr digests the decimal text of a random int from 0 to 9999.
		payReq.nonceStr = createNonceStr();
		payReq.timeStamp = String.valueOf(currentTimeSeconds());
		List<NameValuePair> signParams = new LinkedList<NameValuePair>();
		signParams.add(new BasicNameValuePair("appid", payReq.appId));
		signParams.add(new BasicNameValuePair("noncestr", payReq.nonceStr));
		signParams.add(new BasicNameValuePair("package", payReq.packageValue));
		signParams.add(new BasicNameValuePair("partnerid", payReq.partnerId));
		signParams.add(new BasicNameValuePair("prepayid", payReq.prepayId));
		signParams.add(new BasicNameValuePair("timestamp", payReq.timeStamp));
		payReq.sign = signParams(signParams);
		signLog.append("sign\n" + payReq.sign + "\n\n");

		LogUtils.verbose("orion", signParams.toString());
	}

	private void sendPayRequest() {
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		wxApi.sendReq(payReq);
	}

	private String createNonceStr() {
		String preSign = String.valueOf(new Random().nextInt(10000));
		byte[] base = preSign.getBytes();
		return DigestUtil.digest(base);
	}

	private long currentTimeSeconds() {
		// Integer division drops milliseconds: 12345999 ms gives 12345.
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * 按 name=value& 拼接参数并追加 key，摘要后转大写作为签名
	 */
	private String signParams(List<NameValuePair> params) {

		// Each pair ends with '&', so the last is followed directly by "key=". For pairs a=1 and
		// b=2 the digested text is a=1&b=2&key= followed by the API key.
		StringBuilder msg = new StringBuilder();
		int i = 0;
		for (; i < params.size(); i++) {
			msg.append(params.get(i).getName());
			msg.append('=');
			msg.append(params.get(i).getValue());
			msg.append('&');
		}
		msg.append("key=");
		msg.append("YOUR_WECHAT_API_KEY");
		signLog.append("sign str\n" + msg.toString() + "\n\n");
		String appSign = DigestUtil.digest(msg.toString().getBytes())
				.toUpperCase();
		LogUtils.verbose("orion", appSign);
		return appSign;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Page start here pairs with page end in onPause under the same name, bracketing each time
		// the page is visible.
		MobclickAgent.onPageStart("TrafficPersonalInformationActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("TrafficPersonalInformationActivity");
		MobclickAgent.onPause(this);
	}
}
