/*
 * A form screen for adding a new vehicle or editing an existing one; the mode comes from whether a
 * car was passed in the launching intent and is kept in the shared AppContext.isEditMode flag. The
 * user fills plate, brand, style, model, VIN, engine number and purchase date, using picker
 * screens and a province keypad popup, and in add mode also a 15-character device code that can be
 * scanned. submitCarInfo checks the inputs in a fixed order, then sends either an edit request
 * that also patches the cached car list, or an add request followed by a bind request. A finished
 * save always opens MainActivity and closes this screen.
 */
package com.rendania.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rendania.api.ErrorHandler;
import com.rendania.api.NetworkCallback;
import com.rendania.app.AppContext;
import com.rendania.app.BaseActivity;
import com.rendania.view.HelpPopupWindow;
import com.mh.library.bean.UserCarsMessage;
import com.mh.library.util.DateUtils;
import com.mh.library.util.LogUtils;
import com.mh.library.util.StringUtil;
import com.mh.library.util.ToastUtil;
import com.mh.library.network.NetworkUtil;
import com.mh.library.network.request.VehicleControlRequest;
import com.mh.library.network.request.VehicleRequest;
import com.mh.library.view.dialog.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AddCar extends BaseActivity {
    @BindView(R.id.ll_imei)
    LinearLayout llImei;
    @BindView(R.id.iv_scan_imei)
    ImageView ivScanImei;

    private View rootView;
    private LinearLayout popupBtnLayout;  //车牌归属地选择
    private PopupWindow carBelongPopup = null;
    private PopupWindow helpPopup;  //帮助提示
    @BindView(R.id.tv_title_center)
    TextView tvTitleCenter;
    @BindView(R.id.tv_car_card_head)
    TextView tvCarCardHead;
    @BindView(R.id.edit_car_card_number)
    EditText editCarCardNumber;
    @BindView(R.id.editText_car_brands)
    EditText editTextCarBrands;
    @BindView(R.id.editText_car_system)
    EditText editTextCarSystem;
    @BindView(R.id.editText_car_type)
    EditText editTextCarType;
    @BindView(R.id.editText_car_bind_vin)
    EditText editTextCarBindVin;
    @BindView(R.id.editText_car_bind_engineNumber)
    EditText editTextCarBindEngineNumber;
    @BindView(R.id.editText_car_shop_datetime)
    EditText editTextCarShopDatetime;
    @BindView(R.id.et_imei_code)
    EditText etImeiCode;
    @BindView(R.id.helpful_tip)
    ImageView helpfulTip;
    @BindView(R.id.helpful_tip2)
    ImageView helpfulTip2;
    @BindView(R.id.btn_car_bind_save)
    Button btnCarBindSave;
    /**
     * The chosen purchase date, set to today in initViews and updated by the date picker; the
     * month is zero-based as Calendar gives it, so it needs +1 before being shown.
     */
    private int purchaseYear;
    private int purchaseMonth;
    private int purchaseDay;
    private String systemName;
    private String modelName;
    /**
     * Ids and names of the chosen brand, style and model, filled either from the car being edited
     * or from the picker results, and sent unchanged with the request.
     */
    private String styleId;
    private String brandId;
    private String brandLogo;
    private String vehicleId;
    private String brandName;
    private String modelId;
    /**
     * Created once in initViews and shown just before a request is sent; every network callback
     * path dismisses it.
     */
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = getLayoutInflater().inflate(R.layout.add_manage_car, null);
        setContentView(rootView);
        ButterKnife.bind(this);
        // The mode must be set before initViews runs, because that method picks the
        // loading text and the title from it.
        if (getIntent().getSerializableExtra("USERCARSMESSAGE") != null) {
            AppContext.isEditMode = true;
        } else {
            AppContext.isEditMode = false;
        }
        initViews();

        // fillCarInfo runs after initViews so the popup and dialog already exist; it only
        // overwrites field text and ids.
        if (AppContext.isEditMode) {
            fillCarInfo((UserCarsMessage) getIntent().getSerializableExtra("USERCARSMESSAGE"));
        }
    }

    private void fillCarInfo(UserCarsMessage userCarsMessage) {
        // The device code row is hidden when editing because submitCarInfo skips the device code
        // check in edit mode.
        llImei.setVisibility(View.GONE);
        editTextCarBrands.setText(userCarsMessage.getBrandName());
        editTextCarSystem.setText(userCarsMessage.getStyleName());
        editTextCarType.setText(userCarsMessage.getModelName());
        brandId = userCarsMessage.getBrandId();
        brandName = userCarsMessage.getBrandName();
        // The car list holds the logo as a relative path, so the base address is added here and
        // removed again when the cached list is patched after a save.
        brandLogo = "http://www.autohub.example/" + userCarsMessage.getVehicleLogo();
        styleId = userCarsMessage.getStyleId();
        vehicleId = userCarsMessage.getVehicleId();
        modelId = userCarsMessage.getModelId();

        // The stored plate is split so that its first character goes to the province head and the
        // rest to the number field; a plate of 7 characters gives 1 plus 6. An empty plate leaves
        // both parts blank.
        tvCarCardHead.setText(StringUtil.isEmpty(userCarsMessage.getLicensePlate()) ? "" : userCarsMessage.getLicensePlate().substring(0, 1));
        editCarCardNumber.setText(StringUtil.isEmpty(userCarsMessage.getLicensePlate()) ? "" : userCarsMessage.getLicensePlate().substring(1));
        editTextCarBindVin.setText(userCarsMessage.getVin());
        editTextCarBindEngineNumber.setText(userCarsMessage.getEngineNumber());
        editTextCarShopDatetime.setText(userCarsMessage.getPurchaseTime());
    }

    private void initViews() {
        if (AppContext.isEditMode) {
            // Only the loading text and the title depend on the mode; the rest of the setup is the
            // same for add and edit.
            loadingDialog = LoadingDialog.create(this, "正在修改车辆");
        } else {
            loadingDialog = LoadingDialog.create(this, "正在添加车辆");
        }
        tvTitleCenter.setText(AppContext.isEditMode ? R.string.mh_edit_car : R.string.mh_add_car);

        carBelongPopup = new PopupWindow(this);
        View popupView = getLayoutInflater().inflate(R.layout.widget_add_car_belong_dialog, null);
        popupBtnLayout = (LinearLayout) popupView.findViewById(R.id.ll_popup_btn);

        carBelongPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        carBelongPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // A background drawable plus focusable and outside-touchable lets a tap outside the popup,
        // or the back key, close it.
        carBelongPopup.setBackgroundDrawable(new BitmapDrawable());
        carBelongPopup.setFocusable(true);
        carBelongPopup.setOutsideTouchable(true);

        carBelongPopup.setContentView(popupView);
        LinearLayout parent = (LinearLayout) popupView.findViewById(R.id.parent);
        Button dialogOkButton = (Button) popupView.findViewById(R.id.dialog_ok_btn);

        //"确定"按钮
        dialogOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every way of closing the keypad clears the slide-in animation started in
                // onViewClicked, so it does not stay attached for the next showing.
                carBelongPopup.dismiss();
                popupBtnLayout.clearAnimation();
            }
        });
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                carBelongPopup.dismiss();
                popupBtnLayout.clearAnimation();
            }
        });

        //组装车牌归属地键盘
        LinearLayout ll_1 = (LinearLayout) popupView.findViewById(R.id.ll_1);
        // The keypad has four rows in the layout, and the loops wire 9, 9, 9 and 5 child buttons,
        // 32 in all. Each loop takes its first N children as Buttons, so a row with fewer children
        // or a non-Button child would fail the cast.
        String[] firstRowTexts = new String[9];
        for (int i = 0; i < 9; i++) {
            Button button = (Button) ll_1.getChildAt(i);
            firstRowTexts[i] = button.getText().toString();
            button.setOnClickListener(new ProvinceButtonListener(button));
            System.out.println(firstRowTexts[i]);
        }
        LinearLayout ll_2 = (LinearLayout) popupView.findViewById(R.id.ll_2);
        for (int i = 0; i < 9; i++) {
            Button button = (Button) ll_2.getChildAt(i);
            button.setOnClickListener(new ProvinceButtonListener(button));
            System.out.println(firstRowTexts[i]);
        }
        LinearLayout ll_3 = (LinearLayout) popupView.findViewById(R.id.ll_3);
        for (int i = 0; i < 9; i++) {
            Button button = (Button) ll_3.getChildAt(i);
            button.setOnClickListener(new ProvinceButtonListener(button));
            System.out.println(firstRowTexts[i]);
        }
        LinearLayout ll_4 = (LinearLayout) popupView.findViewById(R.id.ll_4);
        for (int i = 0; i < 5; i++) {
            Button button = (Button) ll_4.getChildAt(i);
            button.setOnClickListener(new ProvinceButtonListener(button));
            System.out.println(firstRowTexts[i]);
        }
        // The date picker starts from today until the user picks a date.
        final Calendar calendar = Calendar.getInstance();
        purchaseYear = calendar.get(Calendar.YEAR);
        purchaseMonth = calendar.get(Calendar.MONTH);
        purchaseDay = calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Holds the button it belongs to and, on click, copies that button's text into the plate head,
     * so the head always gets a label from the keypad layout.
     */
    class ProvinceButtonListener implements View.OnClickListener {
        private Button button;

        private ProvinceButtonListener(Button button) {
            this.button = button;
        }

        @Override
        public void onClick(View v) {
            tvCarCardHead.setText(button.getText().toString());
            carBelongPopup.dismiss();
            popupBtnLayout.clearAnimation();
        }
    }

    /**
     * 显示第一张帮助提示图片
     */
    private void showHelpTipOne() {
        // The image is looked up only to be passed along; the popup itself is anchored on
        // rootView.
        LinearLayout linearLayout = createHelpLayoutOne();
        ImageView image = (ImageView) linearLayout.findViewById(R.id.popupwindow_image);
        showHelpPopup(getApplicationContext(), linearLayout, image, null);
    }

    /**
     * 显示第二张帮助提示图片
     */
    private void showHelpTipTwo() {
        LinearLayout linearLayout = createHelpLayoutTwo();
        ImageView image = (ImageView) linearLayout.findViewById(R.id.popupwindow_image2);
        showHelpPopup(getApplicationContext(), linearLayout, image, null);
    }

    /**
     * 第一张帮助提示的布局
     */
    private LinearLayout createHelpLayoutOne() {
        return (LinearLayout) getLayoutInflater().inflate(R.layout.carnest_violation_add_car_help, null);
    }

    /**
     * 第二张帮助提示的布局
     */
    private LinearLayout createHelpLayoutTwo() {
        return (LinearLayout) getLayoutInflater().inflate(R.layout.carnest_violation_add_car_help2, null);
    }

    /**
     * 显示助手提示
     */
    private void showHelpPopup(Context context, View view, View anchor, ViewGroup scale) {
        // A new popup is built on each call and replaces helpPopup, so only the most recent one
        // can be reached from this field. It fills the screen, and a tap anywhere on its content
        // closes it.
        helpPopup = new HelpPopupWindow(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        helpPopup.setContentView(view);
        helpPopup.setBackgroundDrawable(new BitmapDrawable());
        helpPopup.setFocusable(true);
        helpPopup.setOutsideTouchable(true);
        helpPopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                helpPopup.dismiss();
            }
        });
    }

    /**
     * 显示日期选择框
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Only id 0, the purchase date picker, is known; any other id gives null. Because
        // showDialog keeps the dialog it creates, later openings reuse the picker and its last
        // state instead of rebuilding it from the purchase fields.
        switch (id) {
            case 0:
                return new DatePickerDialog(this, dateSetListener, purchaseYear, purchaseMonth, purchaseDay);
        }
        return null;
    }

    /**
     * Picks a date, rejects one later than now with a toast, and otherwise writes it into the date
     * field.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // The fields change before the check runs; only the text in the date field depends on
            // the check passing.
            purchaseYear = year;
            purchaseMonth = month;
            purchaseDay = day;
            // The parsed string must match this pattern exactly. The date part is zero-padded, and
            // the time of day comes from DateUtils.currentTime, so picking today is not
            // rejected as later than now.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                // For month index 2 and day 5 the date part becomes "-03-05", and the current time
                // of day is appended. If the parse fails the stack trace is printed and the date
                // field keeps its old text.
                if (sdf.parse(purchaseYear + "-" + padTwoDigits(purchaseMonth + 1) + "-" + padTwoDigits(purchaseDay) + " " + DateUtils.currentTime()).getTime() > System.currentTimeMillis()) {
                    ToastUtil.show(AddCar.this, "购车日期要小于当前时间");
                } else {
                    showPurchaseDate();
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Used only to build the string for the future-date check; the date shown to the user is not
     * padded.
     */
    private String padTwoDigits(Integer num) {
        //补2位时间格式。如11，返回11。如1，返回01
        return num.toString().length() == 1 ? "0" + num : "" + num;
    }

    /**
     * 显示购车日期
     */
    private void showPurchaseDate() {
        // The shown text is unpadded, so month index 2 and day 5 give "year-3-5". This is the
        // string submitCarInfo sends as the purchase time.
        editTextCarShopDatetime.setText(new StringBuilder().append(purchaseYear).append("-")
                .append(purchaseMonth + 1).append("-").append(purchaseDay));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes are 1 for brand, 2 for style, 3 for model and 4 for IMEI scan. The three
        // pickers and the scanner must return RESULT_OK for their data to be taken.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    brandName = data.getStringExtra("carCardTitle_title");
                    // The logo arrives as a relative path and gets the base address here, so it
                    // can be passed on to the style picker as a full address.
                    brandLogo = "http://www.autohub.example/" + data.getStringExtra("carCardIcon_url");
                    brandId = data.getStringExtra("carCard_ID");
                    LogUtils.debug("AddCar================", brandName);
                    LogUtils.debug("AddCar================", brandLogo);
                    LogUtils.debug("AddCar================", brandId);
                    editTextCarBrands.setText(brandName);
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    systemName = data.getStringExtra("carSystem_title");
                    styleId = data.getStringExtra("carSystem_id");
                    editTextCarSystem.setText(systemName);
                }
                break;
            case 3:
                if (resultCode == RESULT_OK) {
                    modelName = data.getStringExtra("CarModeTitle");
                    modelId = data.getStringExtra("CarModel_id");
                    editTextCarType.setText(modelName);
                }
                break;
            case 4:
                if (resultCode == Activity.RESULT_OK) {
                    String result = data.getStringExtra("result");
                    // Only a result of exactly 15 characters is put into the device code field;
                    // any other length leaves the field as it was and shows a toast. A null result
                    // would throw here.
                    if (result.length() == 15) {
                        etImeiCode.setText(result);
                    } else {
                        ToastUtil.show("请扫描正确的设备号码");
                    }
                }
        }

    }

    private void submitCarInfo() {
        // The plate is the one-character province head plus the typed number, so the 7-character
        // check below means 6 typed characters after a head is chosen.
        final String carCardNum = tvCarCardHead.getText().toString() + editCarCardNumber.getText().toString();
        final String shopDatetime = editTextCarShopDatetime.getText().toString();
        final String engineNumber = editTextCarBindEngineNumber.getText().toString();
        final String vin = editTextCarBindVin.getText().toString();
        String imeiCode = etImeiCode.getText().toString();

        // The checks run in a fixed order and the first failure shows its toast and stops, so a
        // user sees one problem at a time. The device code is required only when adding.
        if (AppContext.isEditMode || !StringUtil.isEmpty(imeiCode)) {
            if (vin.length() == 17) {
                if (carCardNum.length() == 7) {
                    if (StringUtil.isValidPlate(carCardNum)) {
                        if (!StringUtil.isEmpty(shopDatetime)) {
                            // Engine number length must be between 6 and 17 inclusive; 5 or 18
                            // characters fail.
                            if (engineNumber.length() >= 6 && engineNumber.length() <= 17) {
                                if (NetworkUtil.isNetworkAvailable(this)) {
                                    // Brand, style and model are checked by their field text, not
                                    // their ids; picking a new brand clears style and model text,
                                    // so a stale style or model cannot pass here.
                                    if (!StringUtil.isEmpty(editTextCarBrands.getText().toString())
                                            && !StringUtil.isEmpty(editTextCarSystem.getText().toString())
                                            && !StringUtil.isEmpty(editTextCarType.getText().toString())) {
                                        // The dialog stays open until a callback dismisses it; in
                                        // add mode that happens only after the bind request ends.
                                        loadingDialog.show();
                                        if (AppContext.isEditMode) {
                                            new VehicleRequest().editVehicle("7317771", modelId,
                                                    brandId, styleId, vin, engineNumber,
                                                    carCardNum, shopDatetime, vehicleId, new NetworkCallback() {
                                                        @Override
                                                        public void onSuccess(String vehicleId) {
                                                            loadingDialog.dismiss();
                                                            ToastUtil.show(getApplicationContext(), "修改成功");
                                                            // Each cached car whose vehicle id matches the
                                                            // edited one is updated in place with the same
                                                            // values just sent, so other screens reading
                                                            // AppContext.userCarsList see the change without
                                                            // reloading.
                                                            for (UserCarsMessage member : AppContext.userCarsList) {
                                                                if (StringUtil.isEqual(AddCar.this.vehicleId, member.getVehicleId())) {
                                                                    AppContext.userCarsList.get(AppContext.userCarsList.indexOf(member)).setModelId(modelId);
                                                                    AppContext.userCarsList.get(AppContext.userCarsList.indexOf(member)).setBrandId(brandId);
                                                                    AppContext.userCarsList.get(AppContext.userCarsList.indexOf(member)).setStyleId(styleId);
                                                                    AppContext.userCarsList.get(AppContext.userCarsList.indexOf(member)).setModelName(editTextCarType.getText().toString());
                                                                    AppContext.userCarsList.get(AppContext.userCarsList.indexOf(member)).setBrandName(editTextCarBrands.getText().toString());
                                                                    AppContext.userCarsList.get(AppContext.userCarsList.indexOf(member)).setStyleName(editTextCarSystem.getText().toString());
                                                                    AppContext.userCarsList.get(AppContext.userCarsList.indexOf(member)).setVin(vin);
                                                                    AppContext.userCarsList.get(AppContext.userCarsList.indexOf(member)).setEngineNumber(engineNumber);
                                                                    AppContext.userCarsList.get(AppContext.userCarsList.indexOf(member)).setLicensePlate(carCardNum);
                                                                    AppContext.userCarsList.get(AppContext.userCarsList.indexOf(member)).setPurchaseTime(shopDatetime);
                                                                    // The base address added in onActivityResult or fillCarInfo is
                                                                    // removed so the cached logo keeps the relative form
                                                                    // the list holds.
                                                                    AppContext.userCarsList.get(AppContext.userCarsList.indexOf(member)).setVehicleLogo(brandLogo.replace("http://www.autohub.example/", ""));

                                                                    // If the edited car is the selected one (flag "1"),
                                                                    // userCarsMessage is repointed and "RefreshCarStatus" is
                                                                    // broadcast so listeners reload its state.
                                                                    if (StringUtil.isEqual(member.getChoseFlag(), "1")) {
                                                                        AppContext.userCarsMessage = AppContext.userCarsList.get(AppContext.userCarsList.indexOf(member));
                                                                        Intent intent = new Intent();
                                                                        intent.setAction("RefreshCarStatus");
                                                                        sendBroadcast(intent);
                                                                    }
                                                                }
                                                            }
                                                            // After an edit, MainActivity is started without
                                                            // extra flags and this screen closes.
                                                            Intent intent = new Intent(AddCar.this, MainActivity.class);
                                                            startActivity(intent);
                                                            finish();
                                                        }

                                                        @Override
                                                        public void onError(int errorNo, String strMsg) {
                                                            loadingDialog.dismiss();
                                                            ErrorHandler.handle(2, AddCar.this, errorNo, strMsg);
                                                        }
                                                    });
                                        } else {
                                            // An add sends the device code, and on success the
                                            // returned vehicle id goes straight to bindCar, so an
                                            // added car is always followed by a bind attempt.
                                            AppContext.bindFlag = false;
                                            new VehicleRequest().addVehicle("7317771", modelId,
                                                    brandId, styleId, vin, engineNumber,
                                                    carCardNum, shopDatetime, imeiCode, new NetworkCallback() {
                                                        @Override
                                                        public void onSuccess(String vehicleId) {
                                                            AppContext.bindFlag = false;
                                                            LogUtils.debug("AddCar================", vehicleId);
                                                            bindCar(vehicleId);
                                                        }

                                                        @Override
                                                        public void onError(int errorNo, String strMsg) {
                                                            loadingDialog.dismiss();
                                                        }

                                                        @Override
                                                        public void onErrorType(int statusCode, String jsonError) {
                                                            loadingDialog.dismiss();
                                                            LogUtils.debug("AddCar================", "statusCode=" + statusCode + "errorType=" + jsonError);
                                                            // Errors of this kind go to ErrorHandler with code
                                                            // 3, while the plain onError path above only closes
                                                            // the loading dialog.
                                                            ErrorHandler.handle(3, AddCar.this, statusCode, jsonError);
                                                        }
                                                    });
                                        }
                                    } else {
                                        ToastUtil.show(this, "输入项不能为空");
                                    }
                                } else {
                                    ToastUtil.show(this, "当前网络不可用，请检查您的网络设置");
                                }
                            } else {
                                ToastUtil.show(this, "请输入发动机号6-17位");
                            }
                        } else {
                            ToastUtil.show(this, "购车日期不能为空");
                        }
                    } else {
                        ToastUtil.show(this, "请输入合法的车牌号码    应由大写字母和数字组成");
                    }
                } else {
                    ToastUtil.show(this, "车牌长度为6位");
                }
            } else {
                ToastUtil.show(this, "请输入17位VIN码");
            }
        } else {
            ToastUtil.show(this, "请输入或扫描GPS号码");
        }
    }

    /**
     * Binds the newly added vehicle and ends the add flow. On success MainActivity is brought up
     * with CLEAR_TOP and NEW_TASK, which removes screens above it in the stack; on failure
     * ErrorHandler gets code 4 and this screen closes too, though the vehicle was already added.
     */
    private void bindCar(String vehicleId) {
        new VehicleControlRequest().bindVehicle(vehicleId, new NetworkCallback() {
            @Override
            public void onSuccess(String strMsg) {
                loadingDialog.dismiss();
                ToastUtil.show("绑定成功");
                Intent intent = new Intent(AddCar.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }

            @Override
            public void onError(int errorNo, String strMsg) {
                loadingDialog.dismiss();
                ErrorHandler.handle(4, AddCar.this, errorNo, strMsg);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPageStart and onPageEnd must come in pairs under the same page name for the analytics
        // to time this screen.
        MobclickAgent.onPageStart("AddCar");
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AddCar");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // The edit flag is shared app state, so it is reset here so that later screens do not see
        // edit mode left over from this one.
        AppContext.isEditMode = false;
        super.onDestroy();
    }

    @OnClick({R.id.btn_car_bind_save, R.id.tv_title_back, R.id.tv_car_card_head,
            R.id.editText_car_brands, R.id.editText_car_shop_datetime, R.id.editText_car_system,
            R.id.editText_car_type, R.id.helpful_tip, R.id.helpful_tip2,R.id.iv_scan_imei})
    public void onViewClicked(View view) {
        // One handler serves all the bound views and branches on the view id.
        switch (view.getId()) {
            case R.id.iv_scan_imei:
                openPageForResult(ScanActivity.class, 4);
                break;
            case R.id.btn_car_bind_save:
                submitCarInfo();
                break;
            case R.id.tv_title_back:
                finish();
                break;
            case R.id.tv_car_card_head:
                // The keypad row slides in as the popup opens at the bottom of the screen; the
                // close handlers set up in initViews clear that animation.
                popupBtnLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
                carBelongPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.helpful_tip:
                showHelpTipOne();
                break;
            case R.id.helpful_tip2:
                showHelpTipTwo();
                break;
            case R.id.editText_car_brands:
                // Style and model depend on the brand, so their text is cleared before a new brand
                // is picked; their ids stay until the pickers return new ones.
                editTextCarSystem.setText("");
                editTextCarType.setText("");
                openPageForResult(CarCardSelected.class, 1);
                break;
            case R.id.editText_car_system:
                LogUtils.debug("车系", "选择车系");
                // The style picker needs a brand, so it opens only when the brand field has text,
                // and the brand id, name and full logo address are passed to it.
                if (StringUtil.isEmpty(editTextCarBrands.getText().toString())) {
                    ToastUtil.show(this, "请先选择车辆品牌");
                    break;
                } else {
                    LogUtils.debug("车系", brandId.toString());
                    LogUtils.debug("车系", brandLogo.toString());
                    // The model depends on the style, so it is cleared before a new style is
                    // picked.
                    editTextCarType.setText("");
                    Intent intent = new Intent();
                    intent.putExtra("carCard_ID", brandId);
                    intent.putExtra("carCardTitle_title", brandName);
                    intent.putExtra("carCardIcon_url", brandLogo);
                    intent.setClass(this, CarStylesSelected.class);
                    startActivityForResult(intent, 2);

                    break;
                }
            case R.id.editText_car_type:
                // The model picker opens only when the style field has text, and it gets the style
                // id and the shown style name.
                if (StringUtil.isEmpty(editTextCarSystem.getText().toString())) {
                    ToastUtil.show(this, "请先选择车系");
                    break;
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("carSystem_ID", styleId);
                    intent.putExtra("carSystem_title", editTextCarSystem.getText().toString());
                    intent.setClass(this, CarModelSelected.class);
                    startActivityForResult(intent, 3);
                }
                break;
            case R.id.editText_car_shop_datetime:
                // Opens the date picker created in onCreateDialog under id 0.
                showDialog(0);
                break;
        }
    }
}
