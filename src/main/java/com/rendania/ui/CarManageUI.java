/*
 * Lists the user's cars from the shared AppContext.userCarsList and runs per-car actions from a
 * tap menu. Tapping a row records selectedIndex and fills the options dialog. The options offered
 * depend on the car's owner and chosen flags, and each action reads the car at selectedIndex.
 * loadCars, selectCar and deleteCar change AppContext.userCarsList and AppContext.userCarsMessage
 * in place, then call notifyDataSetChanged on the adapter built over that list. A pull to refresh
 * or a return to this screen through onRestart reloads the list.
 */
package com.rendania.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.bingoogolapple.qrcode.core.BGAQRCodeUtil;
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.rendania.adapter.CarListAdapter;
import com.rendania.api.ErrorHandler;
import com.rendania.api.NetworkCallback;
import com.rendania.app.AppContext;
import com.rendania.app.BaseActivity;
import com.mh.library.bean.UserCarsMessage;
import com.mh.library.util.ListUtil;
import com.mh.library.util.LogUtils;
import com.mh.library.util.StringUtil;
import com.mh.library.util.ToastUtil;
import com.mh.library.network.JsonParser;
import com.mh.library.network.api.TripRouteApi;
import com.mh.library.network.request.VehicleControlRequest;
import com.mh.library.view.OptionsDialog;
import com.mh.library.view.dialog.LoadingDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 车辆资料管理列表页面
 * */
public class CarManageUI extends BaseActivity implements View.OnClickListener{

    /**
     * The bound fields are not private, so CarManageUI_ViewBinding can assign them when
     * ButterKnife.bind runs.
     */
    @BindView(R.id.tv_title_back)
    TextView tvTitleBack;
    @BindView(R.id.tv_title_center)
    TextView tvTitleCenter;
    @BindView(R.id.iv_title_right)
    ImageView ivTitleRight;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.rcv_car_list)
    RecyclerView rcvCarList;
    /**
     * Created once in initViews and shown and dismissed by each request.
     */
    private Dialog loadingDialog;
    private CarListAdapter carListAdapter;//车辆列表适配器
    /**
     * Set on each row tap and read later by the option and confirm callbacks, not captured per
     * dialog.
     */
    int selectedIndex;    //点击位置
    private OptionsDialog optionsDialog;    //操作弹窗

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.car_manange);
        // Binding must happen before initViews and initList use the bound title views
        // and list.
        ButterKnife.bind(this);
        initViews();
        initList();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart does not run on first creation, so the first display shows whatever
        // AppContext.userCarsList already holds; later returns, for example from AddCar, reload
        // it.
        loadCars();
    }

    /**
     * 初始化加载对话框、标题栏和操作弹窗。
     */
    private void initViews() {
        loadingDialog = LoadingDialog.create(this, "请稍后。。。");
        tvTitleBack.setOnClickListener(this);
        tvTitleCenter.setText(R.string.car_manage);
        ivTitleRight.setImageResource(R.drawable.add_deputy_owner_icon);
        ivTitleRight.setVisibility(View.VISIBLE);
        // Both title-bar views route to this class's onClick switch.
        ivTitleRight.setOnClickListener(this);
        optionsDialog = new OptionsDialog(this);
    }

    private void initList() {
        // The adapter is given AppContext.userCarsList, the same list that the load, select and
        // delete callbacks change in place before they call notifyDataSetChanged.
        carListAdapter = new CarListAdapter(R.layout.car_manage_list_view_item, AppContext.userCarsList);
        rcvCarList.setAdapter(carListAdapter);
        rcvCarList.setLayoutManager(new LinearLayoutManager(this));//创建默认的线性LayoutManager
        rcvCarList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));//添加分隔线
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Reloads the whole list; both loadCars callbacks call finishRefresh to stop the
                // pull indicator.
                loadCars();
            }
        });

        carListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                selectedIndex = position;
                // Delete is added for every car, whatever its flags.
                optionsDialog.addOption("删除",new View.OnClickListener(){
                    @Override
                    public void onClick(View view){
                        showDeleteConfirm();
                    }
                });
                // Editing is offered only when the owner flag is "1"; the whole car object is
                // passed to AddCar under "USERCARSMESSAGE".
                if(StringUtil.isEqual("1",AppContext.userCarsList.get(selectedIndex).getOwnerFlag())){
                    optionsDialog.addOption("编辑",new View.OnClickListener(){
                        @Override
                        public void onClick(View view){
                            Intent intent = new Intent(CarManageUI.this,AddCar.class);
                            intent.putExtra("USERCARSMESSAGE",AppContext.userCarsList.get(selectedIndex));
                            startActivity(intent);
                        }
                    });
                }
                // Select is offered only when the car is not already the chosen one, that is when
                // its chose flag is not "1".
                if(!StringUtil.isEqual(AppContext.userCarsList.get(selectedIndex).getChoseFlag(),"1")){
                    optionsDialog.addOption("选中",new View.OnClickListener(){
                        @Override
                        public void onClick(View view){
                            selectCar(selectedIndex);
                        }
                    });
                }
                // Transfer and co-owner authorisation are owner-only too. For example, owner "1"
                // with chose "0" adds five options on this tap (delete, edit, select, transfer,
                // authorise), while owner "0" with chose "1" adds only delete.
                if(StringUtil.isEqual("1",AppContext.userCarsList.get(selectedIndex).getOwnerFlag())){
                    optionsDialog.addOption("车辆转移",new View.OnClickListener(){
                        @Override
                        public void onClick(View view){
                            Intent intent = new Intent(CarManageUI.this,TransferCarActivity.class);
                            intent.putExtra("vehicle_id",AppContext.userCarsList.get(selectedIndex).getVehicleId());
                            intent.putExtra("licensePlate",AppContext.userCarsList.get(selectedIndex).getLicensePlate());
                            startActivity(intent);
                        }
                    }).addOption("副车主授权",new View.OnClickListener(){
                        @Override
                        public void onClick(View view){
                            showQrCode();
                        }
                    });
                }
                optionsDialog.show();
            }
        });
        View footerView = LayoutInflater.from(this).inflate(R.layout.footer_car_manage,null);
        // The footer's add button is routed through onClick, which opens AddCar.
        footerView.findViewById(R.id.add_car).setOnClickListener(this);
        carListAdapter.addFooterView(footerView);
    }

    private void showDeleteConfirm(){
        LogUtils.debug("删除车辆","删除车辆数组角标：" + selectedIndex);
        new AlertDialog.Builder(this)
                .setTitle("删除车辆")
                .setMessage("确认删除？")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Uses selectedIndex as it is when "是" is tapped; "否" only closes the
                        // dialog.
                        deleteCar(selectedIndex);
                    }
                })
                .setNegativeButton("否", null)
                .show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_title_back:
                finish();
                break;
            case R.id.iv_title_right:
                // The right title icon opens SmsBindUserCar, while the footer's add button opens
                // AddCar.
                openPage(SmsBindUserCar.class);
                break;
            case R.id.add_car:
                startActivity(new Intent(this,AddCar.class));
        }
    }

    private void showQrCode(){
        // The vehicle ID string must parse as an int; anything else makes parseInt throw before a
        // dialog is shown.
        int vehicleId = Integer.parseInt(AppContext.userCarsList.get(selectedIndex).getVehicleId());
        Map<String,Integer> map = new HashMap<>();
        LogUtils.debug("CarManage","vehicleId=" + vehicleId);
        // 车辆ID经异或处理后放入二维码
        vehicleId = vehicleId^0x4E1D9C7;
        map.put("vehicleId",vehicleId);
        // The QR code holds JSON of the form {"vehicleId":<XORed value>}, drawn 300dp wide after
        // conversion to pixels for this screen.
        Bitmap bitmap = QRCodeEncoder.syncEncodeQRCode(new Gson().toJson(map),BGAQRCodeUtil.dp2px(this, 300.0F));

        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        // setContentView comes after show(), so the custom layout replaces the content the dialog
        // installs when first shown, and the lookups below find the QR views.
        dialog.getWindow().setContentView(R.layout.pop_show_qrcode);
        dialog.setCancelable(true);

        ((ImageView) dialog.findViewById(R.id.iv_qrcode)).setImageBitmap(bitmap);
        ((TextView) dialog.findViewById(R.id.tv_vehicle_id)).setText("车辆ID：" + vehicleId);
    }

    /**选择车辆**/
    private void selectCar(final int index) {
        // index is final so the callback marks the car chosen at call time, even if selectedIndex
        // changes meanwhile.
        loadingDialog.show();
        new VehicleControlRequest().chooseCar(AppContext.userCarsList.get(index).getVehicleId(), new NetworkCallback() {

            @Override
            public void onSuccess(String result) {

                AppContext.backgroundSaved = false;
                loadingDialog.dismiss();
                // Every car's chose flag is cleared first, so exactly one car is left marked "1".
                for(int i = 0; i < AppContext.userCarsList.size(); i++) {
                    AppContext.userCarsList.get(i).setChoseFlag("0");// 取消以前选中的车辆
                }
                AppContext.userCarsList.get(index).setChoseFlag("1");// 将选中的车辆置为选中

                // The chosen car also becomes AppContext.userCarsMessage, the shared current car
                // that other screens read.
                AppContext.userCarsMessage = AppContext.userCarsList.get(index);
                carListAdapter.notifyDataSetChanged();
                ToastUtil.show("选中成功");
            }

            @Override
            public void onError(int code, String message) {
                loadingDialog.dismiss();
                ErrorHandler.handle(4, CarManageUI.this, code, message);
            }
        });
    }

    /**删除车辆**/
    private void deleteCar(final int index){
        loadingDialog.show();
        new VehicleControlRequest().deleteVehicle(AppContext.userCarsList.get(index).getVehicleId(), new NetworkCallback() {
            @Override
            public void onSuccess(String result) {
                // Read before remove(index), because afterwards that index refers to a different car.
                boolean currentSelect = StringUtil.isEqual(AppContext.userCarsList.get(index).getChoseFlag(),"1");//判断是否为当前选中车辆
                loadingDialog.dismiss();
                ToastUtil.show("删除成功");
                AppContext.userCarsList.remove(index);
                carListAdapter.notifyDataSetChanged();
                // With no cars left this opens MainActivity without finishing this screen.
                if(AppContext.userCarsList.size() == 0) {
                    AppContext.backgroundSaved = false;
                    // 返回到主页
                    Intent intent = new Intent(CarManageUI.this, MainActivity.class);
                    startActivity(intent);
                }else {
                    // For example, with [A (chosen), B, C], deleting index 0 leaves [B, C], and
                    // selectCar(0) then makes B the chosen car.
                    if(currentSelect){//判断删除的是否为已选择车辆
                        // An empty placeholder stands in as the current car until selectCar's
                        // request succeeds.
                        AppContext.userCarsMessage = new UserCarsMessage();
                        selectCar(0);
                    }

                }

            }

            @Override
            public void onError(int code, String message) {
                loadingDialog.dismiss();
                ErrorHandler.handle(7, CarManageUI.this, code, message);
            }
        });
    }

    /*** 加载已绑定车辆列表 */
    private void loadCars(){
        loadingDialog.show();
        new TripRouteApi().queryUserCars("7317771", new NetworkCallback() {

            @Override
            public void onSuccess(String result) {
                LogUtils.info(result);

                // Called on every load, including those started from onRestart rather than by a
                // pull.
                refreshLayout.finishRefresh();
                if(loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                List<UserCarsMessage> list = JsonParser.parse(result, new TypeToken<List<UserCarsMessage>>(){});

                // The shared list is cleared before the new data is added, so a null or empty
                // response leaves it empty.
                AppContext.userCarsList.clear();
                if(!ListUtil.isEmpty(list)){
                    AppContext.userCarsList.addAll(list);
                    for(int i = 0; i < AppContext.userCarsList.size(); i++) {
                        // The loop does not stop at the first match, so if several cars are
                        // flagged "1" the last one becomes current. If none is flagged,
                        // userCarsMessage keeps its earlier value.
                        if(StringUtil.isEqual(AppContext.userCarsList.get(i).getChoseFlag(), "1")) {
                            AppContext.userCarsMessage = AppContext.userCarsList.get(i);
                        }
                    }
                }
                carListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int code, String message) {
                if(loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                refreshLayout.finishRefresh();
                ErrorHandler.handle(8, CarManageUI.this, code, message);

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onPageStart("CarManageUI");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("CarManageUI");
        MobclickAgent.onPause(this);
    }
}
