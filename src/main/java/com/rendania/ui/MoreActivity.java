/*
 * Menu screen that opens feature pages. ButterKnife binds the title and item views and sends every
 * listed click to onViewClicked, which chooses the page to open. Vehicle features first need
 * DialogHelper.isCarStateNormal, and the phone key, collision alert and timed firing features also
 * need ownerFlag "1"; a failed state check shows the car-state dialog and a failed owner check
 * shows a toast. Online pay instead checks AppContext.carState directly. Pages open through
 * openPage.
 */
package com.rendania.ui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rendania.api.DialogHelper;
import com.rendania.app.AppContext;
import com.rendania.app.BaseActivity;
import com.mh.library.util.StringUtil;
import com.mh.library.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 描述：更多
 */
public class MoreActivity extends BaseActivity {

    /**
     * Every field below is filled by ButterKnife.bind in onCreate and stays null before it.
     */
    @BindView(R.id.tv_title_back)
    TextView tvTitleBack;
    @BindView(R.id.tv_title_center)
    TextView tvTitleCenter;
    @BindView(R.id.more_scan_control)
    TextView moreScanControl;
    @BindView(R.id.more_collision_alert)
    TextView moreCollisionAlert;
    @BindView(R.id.more_ble_control)
    TextView moreBleControl;
    @BindView(R.id.more_illegal_search)
    TextView moreIllegalSearch;
    @BindView(R.id.more_safe)
    TextView moreSafe;
    @BindView(R.id.more_customer_tell)
    TextView moreCustomerTell;
    @BindView(R.id.more_news)
    TextView moreNews;
    @BindView(R.id.more_time_firing)
    TextView moreTimeFiring;
    @BindView(R.id.more_online_pay)
    TextView moreOnlinePay;

    @Override
    protected void onCreate ( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.more);
        // bind must come after setContentView so it finds the views in the inflated layout;
        // initTitle then uses a bound view.
        ButterKnife.bind(this);
        initTitle();
    }

    private void initTitle() {
        tvTitleCenter.setText(R.string.mh_more);
    }

    @Override
    protected void onResume () {
        super.onResume();
        MobclickAgent.onPageStart("MoreActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause () {
        super.onPause();
        MobclickAgent.onPageEnd("MoreActivity");
        MobclickAgent.onPause(this);
    }

    /**
     *   ButterKnife设置的点击事件
     * @param view
     */
    @OnClick({R.id.tv_title_back, R.id.more_scan_control, R.id.more_collision_alert, R.id.more_ble_control, R.id.more_illegal_search, R.id.more_safe, R.id.more_customer_tell, R.id.more_news, R.id.more_time_firing, R.id.more_online_pay})
    public void onViewClicked ( View view ) {
        // The car state is checked before ownership, so a non-owner whose car state is abnormal
        // sees the state dialog, not the owner toast.
        switch (view.getId()) {
            case R.id.tv_title_back :
                finish();
                break;
            case R.id.more_scan_control: // 手机钥匙
                if(DialogHelper.isCarStateNormal(this)) {
                    // Ownership is a string compare with "1"; any other value, or null, falls to
                    // the toast.
                    if (StringUtil.isEqual(AppContext.userCarsMessage.getOwnerFlag(), "1")) { //判断是不是车主 是车主才可以使用 不是 吐司未车主
                        openPage(RemoteListActivity.class);
                    }else{
                        ToastUtil.show(this,"您不是选中车辆的车主，不能使用此功能！");
                    }
                }else{
                    DialogHelper.showCarStateDialog(this); //弹出提醒
                }
                break;
            case R.id.more_collision_alert:
                if(DialogHelper.isCarStateNormal(this)){
                    if(StringUtil.isEqual(AppContext.userCarsMessage.getOwnerFlag(), "1")) { //判断是不是车主 是车主才可以使用 不是 吐司未车主
                        openPage(CollisionAlertContactListActivity.class); //车辆碰撞告警
                    }else{
                        ToastUtil.show(this,"您不是选中车辆的车主，不能使用此功能！");
                    }
                }else{
                    DialogHelper.showCarStateDialog(this);
                }
                break;
            // Bluetooth control, safety education, the after-sales phone and the message center
            // open with no checks.
            case R.id.more_ble_control:
                openPage(BLEActivity.class); //蓝牙控制
                break;
            case R.id.more_illegal_search:
                if(DialogHelper.isCarStateNormal(this)){
                    // The violation search needs a normal car state but not ownership.
                    openPage(InfoActivity.class);  //车辆违章查询
                }else{
                    DialogHelper.showCarStateDialog(this);
                }
                break;
            case R.id.more_safe:
                openPage(SafeActivity.class);  // 安全教育
                break;
            case R.id.more_customer_tell:
                openPage(AfterSaleTellActivity.class);  //售后电话
                break;
            case R.id.more_news:
                openPage(NewsActivity.class);  //消息中心
                break;
            case R.id.more_time_firing:
                if(DialogHelper.isCarStateNormal(this)){
                    if(StringUtil.isEqual(AppContext.userCarsMessage.getOwnerFlag(), "1")) {  //判断是不是车主 是车主才可以使用 不是 吐司未车主
                        openPage(TimeFiringActivity.class);
                    }else{
                        ToastUtil.show(this, "您不是选中车辆的车主，不能使用此功能！");
                    }
                }else{
                    DialogHelper.showCarStateDialog(this);
                }
                break;
            case R.id.more_online_pay:
                // Only carState 0 or 3 opens the payment page; this bypasses isCarStateNormal, so
                // any other value shows the car-state dialog.
                if(AppContext.carState == 0 || AppContext.carState == 3){
                    openPage(FluxAndServicePayActivity.class); //不带服务续费 流量续费
                }else{
                    DialogHelper.showCarStateDialog(this);  //否则提示
                }
                break;
        }
    }

}
