/*
 * Shows one car card, whose title, icon address and id arrive as intent extras, and lists the
 * styles the server returns for that id. Tapping a row hands the chosen style back to the caller.
 * onCreate calls initViews, which reads the extras, puts up a blocking dialog and starts
 * loadCarStyles with cardId. The request callback either fills carStyles and the list adapter, or
 * closes the screen. Row clicks index into carStyles by position, and rows exist only once the
 * adapter is set, so a click can't come before the list is loaded.
 */
package com.rendania.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.rendania.adapter.CarStyleAdapter;
import com.rendania.api.NetworkCallback;
import com.rendania.app.BaseActivity;
import com.mh.library.bean.CarStyleInfo;
import com.mh.library.util.image.ImageLoader;
import com.mh.library.util.LogUtils;
import com.mh.library.util.ToastUtil;
import com.mh.library.network.JsonParser;
import com.mh.library.network.request.CarModelApi;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick a style for the car card passed in the launching intent. It finishes with
 * RESULT_OK and the chosen style, or with code 1 when the user backs out or loading fails.
 */
public class CarStylesSelected extends BaseActivity implements
		View.OnClickListener {

	// 汽车类型信息
	private ListView lvCarStyles;
	/**
	 * Null until the first successful load, then the parsed list itself. The adapter is built from
	 * this same list, so a row's position is also its index here.
	 */
	private List<CarStyleInfo> carStyles;
	private CarStyleAdapter carStyleAdapter;
	private TextView tvCarCardTitle;
	private ImageView imgCarCard;
	/**
	 * These three are copied from the launching intent in initViews. getStringExtra gives null for
	 * a missing extra, so cardId may reach the styles request as null.
	 */
	String cardTitle = null;
	String cardIconUrl = null;
	String cardId = null;
	private ProgressDialog loadingDialog;
	private TextView tvTitleCenter; // 名称
	private TextView tvTitleBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Must come before setContentView, because Android refuses window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.car_system_selected);
		
		initViews();
	}

	/**
	 * 初始化标题栏、车型列表并开始加载数据
	 */
	private void initViews()
	{
		tvTitleCenter = (TextView)this.findViewById(R.id.tv_title_center);
		tvTitleCenter.setText(R.string.mh_car_system_selected);
		tvTitleCenter.setVisibility(View.VISIBLE);
		
		tvTitleBack = (TextView)this.findViewById(R.id.tv_title_back);
		tvTitleBack.setVisibility(View.VISIBLE);
		tvTitleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Same exit as the system back key: result code 1 with an empty intent.
				CarStylesSelected.this.setResult(1, intent);
				CarStylesSelected.this.finish();
			}
		});
		
		tvCarCardTitle = (TextView) findViewById(R.id.tv_car_system_car_card);
		imgCarCard = (ImageView) findViewById(R.id.img_car_system_car_card);
		Intent intent = this.getIntent();
		if (intent != null) {
			cardTitle = intent.getStringExtra("carCardTitle_title");
			cardIconUrl = intent.getStringExtra("carCardIcon_url");
			cardId = intent.getStringExtra("carCard_ID");
			LogUtils.info("CarStylesSelected================", cardTitle);
			LogUtils.info("CarStylesSelected================", cardIconUrl);
			LogUtils.info("CarStylesSelected================", cardId);
			tvCarCardTitle.setText(cardTitle);
			ImageLoader.load(this, cardIconUrl, imgCarCard);
		}

		lvCarStyles = (ListView) findViewById(R.id.car_system_country_lvcountry);

		// The last argument (false) makes the dialog non-cancelable, so it stays up until one of
		// the request callbacks dismisses it, or the screen is destroyed.
		loadingDialog = ProgressDialog.show(this, null,
				"正在加载，请稍候...", true, false);
		// Needs cardId, so it runs only after the extras above are read.
		loadCarStyles();
		lvCarStyles.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(CarStylesSelected.this,AddCar.class);
				// Valid because the adapter was built from carStyles, so list positions match list
				// indexes; for example, the third row is carStyles.get(2).
				CarStyleInfo carStyle = carStyles.get(position);
				String styleName = carStyle.getStyleName();
				intent.putExtra("carSystem_id", carStyle.getStyleId());
				intent.putExtra("carSystem_title", styleName);
				// RESULT_OK is the only code that carries a selection ("carSystem_id",
				// "carSystem_title"). Every other exit uses 1.
				CarStylesSelected.this.setResult(RESULT_OK,intent);
				CarStylesSelected.this.finish();
				
			}
		});
	}

	private void loadCarStyles()
	{
		new CarModelApi().getStyles(this.cardId,new NetworkCallback()
		{
			@Override
			public void onSuccess(String data) {
				if (carStyles == null) {
					carStyles = new ArrayList<CarStyleInfo>();
				}
				// The parsed list becomes carStyles and, a few lines below, the backing list of a
				// fresh adapter.
				carStyles = JsonParser.parse(data, new TypeToken<List<CarStyleInfo>>() {});
				loadingDialog.dismiss();
				carStyleAdapter = new CarStyleAdapter(CarStylesSelected.this, carStyles);
				lvCarStyles.setAdapter(carStyleAdapter);
			}
			@Override
			public void onError(int statusCode, String data) {
				loadingDialog.dismiss();
				ToastUtil.show(CarStylesSelected.this, "请求网络错误");
				Intent intent = new Intent();
				// A failed load closes the screen with code 1, the same code as backing out, so
				// the caller can't tell the two apart.
				CarStylesSelected.this.setResult(1, intent);
				CarStylesSelected.this.finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// super is not called, so the default back handling never runs and the result is 1 rather
		// than the platform's RESULT_CANCELED.
		Intent intent = new Intent();
		setResult(1, intent);
		this.finish();
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

    @Override
    protected void onResume()
    {
        super.onResume();
        // Analytics page timing; onPageStart and onResume here pair with onPageEnd and onPause in
        // onPause under the same page name.
        MobclickAgent.onPageStart("CarStylesSelected");
        MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd("CarStylesSelected");
        MobclickAgent.onPause(this);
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

}
