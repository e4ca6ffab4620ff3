/*
 * Shows the car models of one car system and returns the user's choice to the calling screen. The
 * system title and id arrive as intent extras. The id drives an asynchronous model request, while
 * a blocking progress dialog is shown. The success callback fills `carModels` and binds it to the
 * list. A tap then reads the same list by position and finishes with the model's title and id.
 * `carModels` is only set by that callback, and the list has no adapter before it, so taps only
 * come once the data has loaded.
 */
package com.rendania.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.rendania.adapter.CarModelAdapter;
import com.rendania.api.NetworkCallback;
import com.rendania.app.BaseActivity;
import com.mh.library.bean.CarModelInfo;
import com.mh.library.util.LogUtils;
import com.mh.library.util.ToastUtil;
import com.mh.library.network.request.CarModelApi;
import com.mh.library.network.JsonParser;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择车型界面
 */
public class CarModelSelected extends BaseActivity implements OnClickListener {

    /**
     * Empty result data for the back button and the back key; it carries no extras, only the
     * result code 1 matters.
     */
    Intent resultIntent = new Intent();

    private TextView titleView;
    private TextView backButton;
    private TextView carCardView;
    private ListView modelListView;

    /**
     * Both stay null when the starting intent lacks the extras; the title is shown in the header
     * card and the id is sent with the model request.
     */
    String systemTitle;
    String systemId;
    private ProgressDialog loadingDialog;
    /**
     * Replaced as a whole by the parsed response; the adapter and the item click handler read this
     * same list, so a row position maps straight to a model.
     */
    private List<CarModelInfo> carModels;
    private CarModelAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.car_type_selected);
        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title_center);
        titleView.setText(R.string.mh_car_type_selected);
        titleView.setVisibility(View.VISIBLE);
        backButton = (TextView) findViewById(R.id.tv_title_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(1, resultIntent);
                finish();
            }
        });
        carCardView = (TextView) findViewById(R.id.tv_car_tpye_car_card);
        // The extras must be read before `loadCarModels()` further down, because the request takes
        // `systemId`.
        Intent intent = getIntent();
        if (intent != null) {
            systemTitle = intent.getStringExtra("carSystem_title");
            systemId = intent.getStringExtra("carSystem_ID");
            LogUtils.info("CarModelSelected", systemTitle+"132456");
            LogUtils.info("CarModelSelected", systemId+"123456");
            carCardView.setText(systemTitle);
        }
        modelListView = (ListView) findViewById(R.id.car_tpye_country_lvcountry);
        // Indeterminate and not cancelable, so it stays up until the load callback dismisses it on
        // success or error, or the screen is destroyed.
        loadingDialog = ProgressDialog.show(this, null, "正在加载，请稍候...", true, false);
        loadCarModels();

        modelListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                Intent intent = new Intent(CarModelSelected.this,
                        AddCar.class);
                CarModelInfo info = carModels.get(position);
                // Joins year, displacement and model name with single spaces, e.g. displacement
                // "1.6L" and name "GL" give "<year> 1.6L GL"; `concat` needs all three to be
                // non-null.
                String modelName = info.getYear().concat(" ").concat(info.getDisplacement()).concat(" ").concat(info.getModelName());
                String modelId = info.getModelId();
                intent.putExtra("CarModeTitle", modelName);
                intent.putExtra("CarModel_id",modelId);
                // A pick returns RESULT_OK with the model title and id. Every other exit (back
                // button, back key, load error) returns 1, so the caller can tell a selection from
                // a cancel.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
    
    private void loadCarModels() {
        new CarModelApi().getModels(systemId, new NetworkCallback() {

            @Override
            public void onSuccess(String response) {
                if (carModels == null) {
                    carModels = new ArrayList<CarModelInfo>();
                }
                // The parsed list replaces any earlier one, and the adapter is built afterwards,
                // so it always wraps the list just parsed.
                carModels = JsonParser.parse(response,
                        new TypeToken<List<CarModelInfo>>() {
                        });
                loadingDialog.dismiss();
                adapter = new CarModelAdapter(CarModelSelected.this, carModels);
                modelListView.setAdapter(adapter);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // No retry: the dialog closes, a toast is shown and the screen ends straight away.
                loadingDialog.dismiss();
                ToastUtil.show(CarModelSelected.this, "请求网络错误");
                Intent intent = new Intent();
                setResult(1, intent);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        setResult(1, resultIntent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        default:
            break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // A load still pending when the screen goes takes its dialog with it; the late answer's
        // dismiss then does nothing.
        loadingDialog.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end are paired across onResume and onPause under the same page name.
        MobclickAgent.onPageStart("CarModelSelected");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CarModelSelected");
        MobclickAgent.onPause(this);
    }
}
