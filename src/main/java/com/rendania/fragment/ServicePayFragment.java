/*
 * Lets the user pick a paid service package and pay for it through WeChat. onCreateView binds the
 * views, the pay-way radio group and the WeChat API, then loads the package list into a grid and
 * preselects the first entry, which sets the shown price. When a package is chosen and pay way is
 * 2, the confirm button asks for confirmation. createOrder then requests an order from the server
 * and reads its prepay_id. buildPayRequest fills and signs payReq, and sendPayRequest hands it to
 * the WeChat app, with selectedPackage, packages and payReq as the state these steps share.
 */
package com.rendania.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.rendania.adapter.PayServiceAdapter;
import com.rendania.api.ErrorHandler;
import com.rendania.api.NetworkCallback;
import com.rendania.api.OrgCodeHelper;
import com.rendania.app.AppContext;
import com.rendania.ui.R;
import com.rendania.view.MyGridView;
import com.rendania.weixin.util.DigestUtil;
import com.mh.library.bean.PayServiceBean;
import com.mh.library.network.JsonParser;
import com.mh.library.network.request.ServiceRequest;
import com.mh.library.util.ListUtil;
import com.mh.library.util.LogUtils;
import com.mh.library.util.StringUtil;
import com.mh.library.util.ToastUtil;
import com.mh.library.view.dialog.LoadingDialog;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/** 服务续费 */
public class ServicePayFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private View rootView;
	private RadioGroup payWayGroup;
	/**
	 * Stays -1 until selectPackage runs; onClick will not go on while it is -1.
	 */
	private int selectedPackage = -1;
	private List<PayServiceBean> packages;
	private PayServiceAdapter packageAdapter;
	/**
	 * The value 2 matches the first radio button; onClick only proceeds when payWay is 2.
	 */
	private int payWay = 2;
	private MyGridView packageGrid;
	private TextView priceText;
	private TextView endTimeText;
	private Button confirmButton;
	private Dialog loadingDialog;
	
	PayReq payReq;
	/**
	 * Created when the fragment object is constructed, from the application context, before any
	 * view exists.
	 */
	final IWXAPI wxApi = WXAPIFactory.createWXAPI(AppContext.context, null);
	/**
	 * Collects the signing strings and signatures of each payment attempt; after initWxApi creates
	 * it, it is only appended to.
	 */
	StringBuffer signLog;
	private String prepayId;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_service_pay, container,
				false);
		// initViews must run first, because it creates packages and loadingDialog, which
		// loadPackages uses at once from initGrid.
		initViews();
		initPayWay();
		initWxApi();
		initGrid();
		return rootView;
	}

	private void initGrid() {
		packageGrid = (MyGridView) rootView.findViewById(R.id.gv_service_pay);
		packageGrid.setOnItemClickListener(this);
		loadPackages();
	}

	private void loadPackages() {
		loadingDialog.show();
		LogUtils.debug("initPack", AppContext.userCarsMessage.toString());
		requestPackages(OrgCodeHelper.getOrgCode(),
						AppContext.userCarsMessage.getBrandId(), "1",
						new NetworkCallback() {

							@Override
							public void onSuccess(String content) {
								if (loadingDialog.isShowing())
									loadingDialog.dismiss();
								LogUtils.debug("套餐访问成功：", content);
								List<PayServiceBean> loaded = JsonParser.parse(
										content,
										new TypeToken<List<PayServiceBean>>() {
										});
								// An empty result leaves the old list and adapter in place and
								// selects nothing.
								if (!ListUtil.isEmpty(loaded)) {
									packages.clear();
									packages.addAll(loaded);
									LogUtils.debug("套餐访问成功：", packages.toString());
									// A new adapter is made on each successful load; selectPackage
									// needs it, since it calls packageAdapter.selectItem.
									packageAdapter = new PayServiceAdapter(
											getActivity(), packages);
									packageGrid.setAdapter(packageAdapter);
									// Preselects the first package, so a price shows and the
									// button can proceed without a tap.
									selectPackage(0);
								}
							}

							@Override
							public void onError(int statusCode, String content) {
								if (loadingDialog.isShowing())
									loadingDialog.dismiss();
								ErrorHandler.handle(57, getActivity(), statusCode,
										content);
							}
						});
	}

	private void initPayWay() {
		payWayGroup = (RadioGroup) rootView
				.findViewById(R.id.rg_service_pay_way);
		payWayGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The radio order maps to the codes in reverse: the first button gives 2 and the
				// second gives 1.
				switch (checkedId) {
				case R.id.rb_service_pay_way1:
					payWay = 2;
					break;
				case R.id.rb_service_pay_way2:
					payWay = 1;
					break;
				default:
					break;
				}
			}
		});
	}

	private void initViews() {
		packages = new ArrayList<PayServiceBean>();
		priceText = (TextView) rootView
				.findViewById(R.id.tv_pay_service_money);
		endTimeText = (TextView) rootView.findViewById(R.id.tv_service_end_time);
		endTimeText.setText(AppContext.userCarsMessage.getEffectiveEndTime());
		confirmButton = (Button) rootView
				.findViewById(R.id.btn_sure_service_pay);
		confirmButton.setOnClickListener(this);
		// This first dialog covers package loading; createOrder later replaces it with another.
		loadingDialog = LoadingDialog.create(getActivity(), "正在获取套餐");
	}

	private void initWxApi() {
		payReq = new PayReq();
		signLog=new StringBuffer();
		wxApi.registerApp("YOUR_WX_APP_ID");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_sure_service_pay) {
			// Checks the package first, then the pay way; with pay way 1, a click does nothing
			// further.
			if (selectedPackage == -1) {
				ToastUtil.show("请选择套餐");
				return;
			}
			if (payWay == -1) {
				ToastUtil.show("请选择支付方式");
				return;
			}
			if (payWay == 2) {
				showConfirmDialog();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		selectPackage(position);
	}

	/**
	 * Called from a grid tap and after loading; index must lie within packages, or get throws.
	 */
	private void selectPackage(int index) {
		packageAdapter.selectItem(index);
		this.selectedPackage = index;
		// Uses the discount price unless it equals "0". For example, price "120" with discount "0"
		// shows ￥120, and with discount "99" shows ￥99.
		String priceString = StringUtil.isEqual(packages.get(selectedPackage)
				.getDiscountPrice(), "0") ? packages.get(selectedPackage)
				.getPrice() : packages.get(selectedPackage).getDiscountPrice();
		priceText.setText("￥" + priceString);
	}

	/**
	 * Needs prepayId from the order response; the nonce and timestamp are new on every call.
	 */
	private void buildPayRequest() {
		payReq.appId = "YOUR_WX_APP_ID";
		payReq.partnerId = "YOUR_WX_PARTNER_ID";
		payReq.prepayId =prepayId;
		payReq.packageValue = "Sign=WXPay";
		payReq.nonceStr = genNonceStr();
		payReq.timeStamp = String.valueOf(genTimestamp());
		// Names are added in ascending order, and signParams keeps list order without sorting, so
		// this order is exactly what gets signed.
		List<NameValuePair> signParams = new LinkedList<NameValuePair>();
		signParams.add(new BasicNameValuePair("appid", payReq.appId));
		signParams.add(new BasicNameValuePair("noncestr", payReq.nonceStr));
		signParams.add(new BasicNameValuePair("package", payReq.packageValue));
		signParams.add(new BasicNameValuePair("partnerid", payReq.partnerId));
		signParams.add(new BasicNameValuePair("prepayid", payReq.prepayId));
		signParams.add(new BasicNameValuePair("timestamp", payReq.timeStamp));
		payReq.sign = signParams(signParams);
		signLog.append("sign\n" + payReq.sign + "\n\n");
		LogUtils.debug("orion",signParams.toString());
	}
	/** 调用微信app ，发送payreq */
	private void sendPayRequest() {
		// Registers again before sending; sendReq then hands payReq to the WeChat app.
		wxApi.registerApp("YOUR_WX_APP_ID");
		wxApi.sendReq(payReq);
	}

	private String genNonceStr() {
		// Sixteen random bytes from SecureRandom, passed through DigestUtil to make a text nonce.
		byte[] seed = new byte[16];
		new SecureRandom().nextBytes(seed);
		return DigestUtil.digest(seed);
	}

	private long genTimestamp() {
		// Whole seconds since the epoch; for example, 1,500 ms gives 1.
		return System.currentTimeMillis() / 1000;
	}

	/** 按 name=value& 拼接参数并加上 key，摘要后转大写作为签名 */
	private String signParams(List<NameValuePair> params) {
		// For params a=1 and b=2, the string is a=1&b=2& followed by key= and the key. The digest
		// of its bytes is upper-cased.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < params.size(); i++) {
			sb.append(params.get(i).getName());
			sb.append('=');
			sb.append(params.get(i).getValue());
			sb.append('&');
		}
		sb.append("key=");
		sb.append("YOUR_WX_API_KEY");
		signLog.append("sign str\n" + sb.toString() + "\n\n");
		String appSign = DigestUtil.digest(sb.toString().getBytes())
				.toUpperCase();
		LogUtils.debug("orion", appSign);
		return appSign;
	}
	@Override
	public void onPause() {
		super.onPause();
		// Dismisses whichever loading dialog is current, the package one or the order one.
		loadingDialog.dismiss();
	}

	private void showConfirmDialog() {
		new AlertDialog.Builder(getActivity())
				.setMessage(" 是否生成订单，并前往支付。")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// createOrder only starts the request; payment happens later in its
						// success callback.
						createOrder();
						AppContext.backgroundSaved = false;
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	/** The packages on sale; FluxPayFragment asks for the data packages. */
	protected void requestPackages(String orgCode, String brandId, String type, NetworkCallback callback) {
		new ServiceRequest().getPayPackages(orgCode, brandId, type, callback);
	}

	protected void requestOrder(String orgCode, String packId, String price, String equipmentId,
			NetworkCallback callback) {
		new ServiceRequest().createPayOrder(orgCode, packId, price, equipmentId, callback);
	}

	private void createOrder() {
		// Replaces the package-loading dialog, so later dismiss calls, including onPause, act on
		// this one.
		loadingDialog = LoadingDialog.create(getActivity(), "生成订单中   ");
		loadingDialog.show();
		// The amount sent uses the same discount rule as selectPackage, so it matches the price on
		// screen.
		requestOrder(
				"7317771",
				packages.get(selectedPackage).getPackId(),
				StringUtil.isEqual(packages.get(selectedPackage)
						.getDiscountPrice(), "0") ? packages
						.get(selectedPackage).getPrice()
						: packages.get(selectedPackage).getDiscountPrice(),
				AppContext.userCarsMessage.getEquipmentId(),
				new NetworkCallback() {

					@Override
					public void onSuccess(String content) {
						LogUtils.debug("微信支付测试", content);
						
						try {
							JSONObject json = new JSONObject(content);
							// On a JSON error, the trace is printed and prepayId keeps its earlier
							// value; the request is still built and sent.
							prepayId=json.getString("prepay_id");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						// Building must come before sending, because sendPayRequest sends payReq
						// exactly as it stands.
						buildPayRequest();
						sendPayRequest();
						loadingDialog.dismiss();
					}

					@Override
					public void onError(int statusCode, String content) {
						loadingDialog.dismiss();
						ErrorHandler.handle(58, getActivity(), statusCode, content);
					}
				});
	}
}
