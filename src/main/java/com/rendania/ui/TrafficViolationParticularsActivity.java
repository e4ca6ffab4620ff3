/*
 * Shows the details of one traffic violation and, for a record that can be processed, its agent
 * handling status. onCreate reads one of two intent extras: a PeccancyInfoBean.Records under
 * "untreatedRecords" takes priority, and a ServiceTraffic under "serviceTraffic" is used only
 * without it. For a processable record, loadAgentStatus asks PeccancyRequest for progress and
 * shows either the fee row or a status text. The commission button hands the record to
 * TrafficPersonalInformationActivity. onResume and onPause report page views to MobclickAgent
 * under the class name.
 */
package com.rendania.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.rendania.api.NetworkCallback;
import com.rendania.app.AppContext;
import com.rendania.app.BaseActivity;
import com.mh.library.bean.PeccancyInfoBean;
import com.mh.library.bean.ServiceTraffic;
import com.mh.library.network.request.PeccancyRequest;
import com.mh.library.util.LogUtils;
import com.mh.library.util.StringUtil;
import com.mh.library.view.dialog.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrafficViolationParticularsActivity extends BaseActivity implements View.OnClickListener {

    private TextView backView;
    private TextView titleView;
    private TextView dateView;
    private TextView addressView;
    private TextView deductView;
    private TextView moneyView;
    private TextView causeView;
    private TextView goCommissionButton;
    private TextView agentStatusView;
    private TextView dealMoneyView;
    /**
     * Null when the screen was opened with a ServiceTraffic instead.
     */
    private PeccancyInfoBean.Records untreatedRecord;
    private ServiceTraffic serviceTraffic;
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.traffic_violation_particulars_activity);
        untreatedRecord = (PeccancyInfoBean.Records) getIntent().getSerializableExtra("untreatedRecords");
        serviceTraffic = (ServiceTraffic) getIntent().getSerializableExtra("serviceTraffic");

        initViews();

        if (untreatedRecord != null) {
            showRecord();

            // CanProcess "0" skips the lookup: the record's own message is shown as status, and
            // the fee row and commission button are hidden.
            if (StringUtil.isEqual(untreatedRecord.getCanProcess(), "0")) {
                findViewById(R.id.ll_agent_status).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_deal_with_money).setVisibility(View.GONE);
                goCommissionButton.setVisibility(View.GONE);
                agentStatusView.setText(untreatedRecord.getCanprocessMsg());
            } else {
                loadAgentStatus();
            }
        } else if (serviceTraffic != null) {
            // Only the first order detail is read; an empty OrderDetails list throws here.
            dateView.setText(serviceTraffic.getResult().getData().getOrderDetails().get(0).getOccurTime());
            addressView.setText(serviceTraffic.getLocation());
            deductView.setText(serviceTraffic.getDegree() + "分");
            moneyView.setText(serviceTraffic.getCount() + "元");
            causeView.setText(serviceTraffic.getReason());
            findViewById(R.id.ll_agent_status).setVisibility(View.GONE);
            findViewById(R.id.ll_deal_with_money).setVisibility(View.GONE);
            goCommissionButton.setVisibility(View.GONE);
            // Only the status "Finished" shows tv_yichuli; any other status shows tv_chulizhong.
            if (StringUtil.isEqual("Finished", serviceTraffic.getResult().getData().getOrderDetails().get(0).getPreorderstatus())) {
                findViewById(R.id.tv_yichuli).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.tv_chulizhong).setVisibility(View.VISIBLE);
            }
        }
    }

    private void showRecord() {
        dateView.setText(untreatedRecord.getTime());
        addressView.setText(untreatedRecord.getLocation());
        deductView.setText(untreatedRecord.getDegree() + "分");
        moneyView.setText(untreatedRecord.getCount() + "元");
        causeView.setText(untreatedRecord.getReason());
        // The fee adds two integer strings, e.g. getCooperPoundge "20" plus the vehicle's
        // getPeccancyPrice "30" gives "50元". A value that is not an integer throws
        // NumberFormatException.
        dealMoneyView.setText((Integer.valueOf(untreatedRecord.getCooperPoundge()) + Integer.valueOf(AppContext.userCarsMessage.getPeccancyPrice())) + "元");
    }

    private void initViews() {
        // This one dialog is shown by loadAgentStatus and dismissed in its callbacks and in
        // onDestroy.
        progressDialog = LoadingDialog.create(TrafficViolationParticularsActivity.this, "拼命加载中");
        titleView = (TextView) findViewById(R.id.tv_title_center);
        titleView.setText(R.string.traffic_violation_title);
        titleView.setVisibility(View.VISIBLE);
        backView = (TextView) findViewById(R.id.tv_title_back);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        dateView = (TextView) findViewById(R.id.tv_peccancy_date);
        addressView = (TextView) findViewById(R.id.tv_peccancy_address);
        deductView = (TextView) findViewById(R.id.tv_peccancy_deduct);
        moneyView = (TextView) findViewById(R.id.tv_peccancy_money);
        causeView = (TextView) findViewById(R.id.tv_peccancy_cause);
        goCommissionButton = (TextView) findViewById(R.id.btn_sure_go_commission);
        dealMoneyView = (TextView) findViewById(R.id.tv_deal_with_money);
        goCommissionButton.setOnClickListener(this);
        agentStatusView = (TextView) findViewById(R.id.tv_agent_status);
    }

    private void loadAgentStatus() {
        progressDialog.show();
        // The lookup is keyed by the current vehicle's license plate and the violation time.
        new PeccancyRequest().getAgentProgress(AppContext.userCarsMessage.getLicensePlate(), untreatedRecord.getTime(), new NetworkCallback() {
            @Override
            public void onSuccess(String data) {
                LogUtils.debug("获取代办进度", data);
                if (progressDialog.isShowing()) progressDialog.dismiss();
                // The success reply is not parsed. It only hides the status row and shows the fee
                // row, leaving the commission button as it is.
                findViewById(R.id.ll_agent_status).setVisibility(View.GONE);
                findViewById(R.id.ll_deal_with_money).setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(int code, String message) {
                if (progressDialog.isShowing()) progressDialog.dismiss();

                // Every error hides the commission button and shows the status row, whatever the
                // code.
                goCommissionButton.setVisibility(View.GONE);
                findViewById(R.id.ll_agent_status).setVisibility(View.VISIBLE);

                // Code 1 gives a fixed system-error text. Code 2 carries a JSON body in message,
                // whose data.OrderDetails[0].Preorderstatus picks the label, with "Deleted" and
                // "Drawbacked" both mapped to the system-error text. Other codes, an unlisted
                // status or a parse failure leave the status text unchanged.
                switch (code) {
                    case 1:
                        agentStatusView.setText("系统异常请联系管理员进行处理");
                        break;
                    case 2:
                        JSONObject json = null;
                        try {
                            json = new JSONObject(message);
                            JSONObject data = json.getJSONObject("data");
                            JSONArray orderDetails = data.getJSONArray("OrderDetails");
                            JSONObject orderDetail = orderDetails.getJSONObject(0);
                            if (StringUtil.isEqual(orderDetail.getString("Preorderstatus"), "NeedPay")) {
                                agentStatusView.setText("待付款");
                            } else if (StringUtil.isEqual(orderDetail.getString("Preorderstatus"), "Deleted")) {
                                agentStatusView.setText("系统异常请联系管理员进行处理");
                            } else if (StringUtil.isEqual(orderDetail.getString("Preorderstatus"), "Payed")) {
                                agentStatusView.setText("已付款");
                            } else if (StringUtil.isEqual(orderDetail.getString("Preorderstatus"), "Proceccing")) {
                                agentStatusView.setText("正在办理");
                            } else if (StringUtil.isEqual(orderDetail.getString("Preorderstatus"), "Drawbacked")) {
                                agentStatusView.setText("系统异常请联系管理员进行处理");
                            } else if (StringUtil.isEqual(orderDetail.getString("Preorderstatus"), "Finished")) {
                                agentStatusView.setText("已完成");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_sure_go_commission:
                Intent intent = new Intent(TrafficViolationParticularsActivity.this, TrafficPersonalInformationActivity.class);
                intent.putExtra("record", untreatedRecord);
                startActivity(intent);
                // Finishing here means Back from the next screen does not return to this one.
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // A lookup still pending when the screen goes must not leave its dialog's window behind.
        if (progressDialog.isShowing()) progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name matches the one passed to onPageEnd in onPause, so the two calls pair up
        // for the same page.
        MobclickAgent.onPageStart("TrafficViolationParticularsActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("TrafficViolationParticularsActivity");
        MobclickAgent.onPause(this);
    }
}
