/*
 * Shows a brand list, lets the user narrow it by typing or jump by letter, and returns the tapped
 * brand to the caller as a result. onCreate finds the views, then initListeners wires the title
 * bar, side bar, filter box and rows, shows a non-cancelable progress dialog and starts the brand
 * request. The request's success callback sorts the brands by pinyin, keeps them in carCards and
 * builds the adapter that the side bar, filter and row clicks all read. filterCars rebuilds the
 * shown rows from carCards on each edit.
 */
package com.rendania.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.rendania.adapter.CarCardAdapter;
import com.rendania.api.NetworkCallback;
import com.rendania.app.BaseActivity;
import com.rendania.view.carCardSort.ClearEditText;
import com.rendania.view.carCardSort.SideBar;
import com.mh.library.bean.CarCardInfo;
import com.mh.library.util.ListUtil;
import com.mh.library.util.pinyin.PinyinComparator;
import com.mh.library.util.pinyin.PinyinHelper;
import com.mh.library.network.JsonParser;
import com.mh.library.network.request.CarModelApi;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Brand picker. Tapping a brand returns RESULT_OK with the "carCard_ID", "carCardTitle_title" and
 * "carCardIcon_url" extras. Back or a load error returns result 1 with no extras.
 */
public class CarCardSelected extends BaseActivity implements View.OnClickListener {

	private ClearEditText filterEdit;// 根据名称或拼音来筛选汽车品牌
	private SideBar sideBar;
	private TextView dialogText,titleText;

	/**
	 * Static, so one value is shared by every instance; it is set to 1 when a row is tapped and
	 * nothing in this class sets it back.
	 */
	public static int selected = 0;// 标记是否已选择品牌
	/**
	 * Null until the brand request succeeds; it is sorted in place and holds the full list that
	 * each filter pass starts from.
	 */
	private List<CarCardInfo> carCards;//全部车型品牌

	private ListView brandListView;
	/**
	 * Stays null until the first successful load, which is when the side bar, filter and row
	 * clicks get something to read.
	 */
	private CarCardAdapter adapter = null;
	private PinyinHelper pinyinHelper;

	/*** 显示加载进度 */
	private ProgressDialog progressDialog;
	
	/*** 返回 */
	private TextView backButton;

	/**
	 * The same comparator orders both the first load and every filtered list, so rows keep one
	 * pinyin order.
	 */
	private PinyinComparator pinyinComparator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.car_card_selected);
		// initViews comes first because initListeners attaches listeners to the side bar, list and
		// filter box it finds.
		initViews();
		initListeners();
	}

	/**
	 * 加载汽车品牌列表。
	 */
	private void loadCarBrands() {
		new CarModelApi().getCarBrands(new NetworkCallback() {
			
			@Override
			public void onSuccess(String result) {
				// 获取服务器返回的汽车品牌数据列表
				carCards = JsonParser
						.parse(result, new TypeToken<List<CarCardInfo>>(){});
				
				// Dismissed before the branch, so the dialog closes whether or not any brands came
				// back.
				progressDialog.dismiss();
				// 根据a-z进行排序源数据
				if(ListUtil.isNotEmpty(carCards)) {
					// Sorts carCards itself, so the adapter and later filters start from pinyin
					// order.
					Collections.sort(carCards, pinyinComparator);
					adapter = new CarCardAdapter(CarCardSelected.this,
							carCards);
					brandListView.setAdapter(adapter);
				} else {
					// An empty or null list finishes without setResult, so the caller gets
					// Android's default RESULT_CANCELED rather than the 1 used by the error and
					// back paths.
					finish();
				}
			}

			@Override
			public void onError(int code, String message) {
				progressDialog.dismiss();
				// 获取不成功时，就直接退出
				Intent intent = new Intent();
				// The empty intent carries no extras; the caller tells this apart from a pick
				// because the code is 1, not RESULT_OK.
				CarCardSelected.this.setResult(1, intent);
				finish();
			}
		});
	}

	/**
	 * 实例化对象
	 */
	private void initViews() {
		pinyinHelper = PinyinHelper.getInstance();
		pinyinComparator = new PinyinComparator();
		sideBar = (SideBar) this.findViewById(R.id.sidrbar);
		dialogText = (TextView) this.findViewById(R.id.dialog);
		brandListView = (ListView) this.findViewById(R.id.country_lvcountry);
		filterEdit = (ClearEditText) this.findViewById(R.id.filter_edit);
	}

	/**
	 * 设置监听
	 */
	private void initListeners() {
		// 设置返回按钮
		titleText = (TextView) findViewById(R.id.tv_title_center);
		titleText.setText(R.string.mh_car_card_selected);
		titleText.setVisibility(View.VISIBLE);
		backButton = (TextView) findViewById(R.id.tv_title_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 返回到AddCar，并且置页面状态为未变
				Intent intent = new Intent();
				CarCardSelected.this.setResult(1, intent);
				finish();
			}
		});

		// 设置右侧触摸监听
		sideBar.setTextView(dialogText);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					brandListView.setSelection(position);
				}
			}
		});

		// 根据输入框输入值的改变来过滤搜索
		filterEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterCars(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {}
		});

		// 显示加载对话框
		this.progressDialog = ProgressDialog.show(CarCardSelected.this, null, "正在加载，请稍候...", true, false);
		loadCarBrands();
		// 设置列表项的点击监听
		brandListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The brand comes from the adapter, whose rows can be a filtered list, so the
				// tapped position matches what the user sees.
				CarCardInfo car = (CarCardInfo) adapter.getItem(position);
				
				// Used only as the result intent passed to setResult; AddCar is not started from
				// here.
				Intent intent = new Intent(CarCardSelected.this, AddCar.class);
				String name = car.getBrandName();
				String iconUrl = car.getVehicleLogoUrl();
				
				intent.putExtra("carCard_ID", car.getBrandId());
				intent.putExtra("carCardTitle_title", name);
				intent.putExtra("carCardIcon_url", iconUrl);
				// 设置返回到AddCar，并且置页面状态为变
				CarCardSelected.this.setResult(RESULT_OK, intent);
				selected = 1;
				finish();
			}
		});
	}

	private void filterCars(String filterStr) {
		List<CarCardInfo> filteredList = new ArrayList<>();
		// With an empty filter the shown list is carCards itself, not a copy.
		if(TextUtils.isEmpty(filterStr)){
			filteredList = carCards;
		}else{
			filteredList.clear();
			for(CarCardInfo carCard : carCards){
				String name = carCard.getBrandName();
				// A brand matches if its name contains the text anywhere or its pinyin starts with
				// it; for example, typing one Chinese character keeps every brand whose name
				// includes that character at any position.
				if(name.indexOf(filterStr) != -1
						|| pinyinHelper.getPinyin(name).startsWith(filterStr)){
					filteredList.add(carCard);
				}
			}
		}
		// 根据a-z进行排序
		Collections.sort(filteredList, pinyinComparator);
		adapter.setCars(filteredList);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// A load still pending when the screen goes takes its dialog with it; the late answer's
		// dismiss then does nothing.
		progressDialog.dismiss();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// 返回到AddCar，并且置页面状态为未变
		Intent intent = new Intent();
		// Mirrors the title-bar back button; super is not called, so this result and finish are
		// the only close path.
		this.setResult(1, intent);

		finish();
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPageStart here and onPageEnd in onPause use the same page name, so each visit is
		// counted as one page view.
		MobclickAgent.onPageStart("CarCardSelected");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CarCardSelected");
		MobclickAgent.onPause(this);
	}
}
