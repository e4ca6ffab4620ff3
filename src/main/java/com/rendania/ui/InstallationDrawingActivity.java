/*
 * Lets the user drill down from brand to style to model and then view that model's installation
 * drawing. The full list of install pictures is fetched once and grouped into nested lists indexed
 * by brand, then style, then model. Three list views show one level at a time, and the selected
 * brand and style indexes lead into those nested lists. Picking a model downloads its first
 * picture on a background thread and shows it in a zoomable large-image view. Back, from the title
 * bar or the device key, steps up one level and closes the screen only from the brand list.
 */
package com.rendania.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.rendania.adapter.InstallationAdapter;
import com.rendania.api.NetworkCallback;
import com.mh.library.bean.InstallPicBean;
import com.mh.library.network.JsonParser;
import com.mh.library.network.api.InstallPicApi;
import com.mh.library.util.LogUtils;
import com.mh.library.util.StringUtil;
import com.mh.library.view.dialog.LoadingDialog;
import com.shizhefei.view.largeimage.LargeImageView;
import com.shizhefei.view.largeimage.factory.FileBitmapDecoderFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class InstallationDrawingActivity extends Activity implements
		AdapterView.OnItemClickListener {
	private TextView backButton,titleView;
	private Dialog loadingDialog;
	private ListView brandList;
	private InstallationAdapter brandAdapter;
	private ListView styleList;
	private InstallationAdapter styleAdapter;
	private ListView modelList;
	private InstallationAdapter modelAdapter;
	private LargeImageView imageView;
	/**
	 * Brand names with the brand suffix string appended, unique and in first-seen order. Index i
	 * here is also index i in stylesByBrand, modelsByStyle and picsByModel.
	 */
	ArrayList<String> brandNames = new ArrayList<String>();
	ArrayList<ArrayList<String>> stylesByBrand = new ArrayList<ArrayList<String>>();
	/**
	 * Backing list of styleAdapter, refilled from stylesByBrand when a brand is picked.
	 */
	ArrayList<String> currentStyles = new ArrayList<String>();
	ArrayList<ArrayList<ArrayList<String>>> modelsByStyle = new ArrayList<ArrayList<ArrayList<String>>>();
	/**
	 * Same shape as modelsByStyle: the bean at [brand][style][k] is the one whose model name sits
	 * at the same position, so a clicked model row can find its picture.
	 */
	ArrayList<ArrayList<ArrayList<InstallPicBean>>> picsByModel = new ArrayList<ArrayList<ArrayList<InstallPicBean>>>();
	/**
	 * Backing list of modelAdapter, refilled from modelsByStyle when a style is picked.
	 */
	ArrayList<String> currentModels = new ArrayList<String>();
	private int selectedBrand =0;
	private int selectedStyle = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_installation_drawing);
		initViews();
	}

	protected void initViews() {
		titleView = (TextView) findViewById(R.id.tv_title_center);
		titleView.setText(R.string.installation_drawing);
		titleView.setVisibility(View.VISIBLE);
		backButton = (TextView) findViewById(R.id.tv_title_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleBack();
			}
		});
		
		// Fetching starts before the list adapters are set up; the grouping fills brandNames in
		// place and then notifies brandAdapter.
		loadInstallPics();

		brandList = (ListView) findViewById(R.id.lv_install_brand);
		brandList.setVisibility(View.VISIBLE);
		brandAdapter = new InstallationAdapter(InstallationDrawingActivity.this, brandNames);
		brandList.setAdapter(brandAdapter);
		brandList.setOnItemClickListener(this);

		styleList = (ListView) findViewById(R.id.lv_install_style);
		styleAdapter = new InstallationAdapter(InstallationDrawingActivity.this, currentStyles);
		styleList.setAdapter(styleAdapter);
		styleList.setOnItemClickListener(this);

		modelList = (ListView) findViewById(R.id.lv_install_model);
		modelAdapter = new InstallationAdapter(InstallationDrawingActivity.this, currentModels);
		modelList.setAdapter(modelAdapter);
		modelList.setOnItemClickListener(this);
		imageView = (LargeImageView) findViewById(R.id.networkDemo_photoView);
	}
	private void loadInstallPics() {
		showLoading();
		InstallPicApi loader = new InstallPicApi();
		loader.getInstallPics("", new NetworkCallback() {
			@Override
			public void onSuccess(String json) {
				hideLoading();
				List<InstallPicBean> beans = JsonParser.parse(json,
						new TypeToken<List<InstallPicBean>>() {});
				for (InstallPicBean bean : beans) {
					// Grouping compares suffixed names throughout. For beans A/X/m1, A/Y/m2,
					// B/X/m3 and A/X/m4, the brands are A and B; A has styles X and Y, B has X,
					// and A/X lists m1 then m4.
					if (!brandNames.contains(bean.getBrand()+getString(R.string.brand))) {
						brandNames.add(bean.getBrand()+getString(R.string.brand));
					}
				}
				for (int i = 0; i < brandNames.size(); i++) {
					ArrayList<String> brandStyles = new ArrayList<String>();
					for (InstallPicBean bean:beans) {
						if(StringUtil.isEqual(bean.getBrand()+getString(R.string.brand),brandNames.get(i))) {
							if (!brandStyles.contains(bean.getStyle()+getString(R.string.series))) {
								brandStyles.add(bean.getStyle()+getString(R.string.series));
							}
						}
					}
					stylesByBrand.add(brandStyles);
				}
				for (int i = 0; i < brandNames.size(); i++) {
					ArrayList<ArrayList<String>> brandModels = new ArrayList<ArrayList<String>>();
					ArrayList<ArrayList<InstallPicBean>> picsByStyle = new ArrayList<ArrayList<InstallPicBean>>();
					for (int s = 0; s < stylesByBrand.get(i).size(); s++) {
						ArrayList<String> models = new ArrayList<String>();
						ArrayList<InstallPicBean> modelPics = new ArrayList<InstallPicBean>();
						for (InstallPicBean bean : beans) {
							if (StringUtil.isEqual(bean.getBrand()+getString(R.string.brand), brandNames.get(i))
									&& StringUtil.isEqual(bean.getStyle()+getString(R.string.series), stylesByBrand.get(i).get(s))) {
								// Model names are not deduplicated, so each bean keeps its own
								// row.
								models.add(bean.getModel());
								modelPics.add(bean);
							}
						}
						brandModels.add(models);
						picsByStyle.add(modelPics);
					}
					modelsByStyle.add(brandModels);
					picsByModel.add(picsByStyle);
				}
				brandAdapter.notifyDataSetChanged();
			}

			@Override
			public void onError(int errorCode, String message) {
				// A failed fetch leaves all the lists empty.
				hideLoading();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		switch (adapterView.getId()) {
		case R.id.lv_install_brand:
			brandList.setVisibility(View.GONE);
			styleList.setVisibility(View.VISIBLE);
			currentStyles.clear();
			// The position is remembered so the style and model clicks can index into the nested
			// lists.
			currentStyles.addAll(stylesByBrand.get(position));
			selectedBrand = position;
			styleAdapter.notifyDataSetChanged();
			break;
		case R.id.lv_install_style:
			styleList.setVisibility(View.GONE);
			modelList.setVisibility(View.VISIBLE);
			currentModels.clear();
			currentModels.addAll(modelsByStyle.get(selectedBrand).get(position));
			selectedStyle = position;
			modelAdapter.notifyDataSetChanged();
			break;
		case R.id.lv_install_model:
			modelList.setVisibility(View.GONE);
			showLoading();
			// Uses the first entry of the model's picture data as the image address.
			loadImage(picsByModel.get(selectedBrand).get(selectedStyle).get(position).getPicData().get(0));
			break;
		}
	}

	public void loadImage(final String imageUrl) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// get blocks until the download finishes, so the call runs on this worker
					// thread, and the view is then updated on the UI thread.
					final File file = Glide.with(InstallationDrawingActivity.this).downloadOnly().load(imageUrl).submit().get();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LogUtils.debug("");
							hideLoading();
							imageView.setVisibility(View.VISIBLE);
							imageView.setImage(new FileBitmapDecoderFactory(file));
						}
					});
				} catch (Exception e) {
					LogUtils.debug("");
					hideLoading();
					e.printStackTrace();
				}
			}
		}).start();
	}

	public void showLoading() {
		// The dialog is created on first use and reused after that.
		if (loadingDialog == null) {
			loadingDialog = LoadingDialog.create(InstallationDrawingActivity.this, "");
		}
		loadingDialog.show();
	}

	public void hideLoading() {
		if (loadingDialog!=null&&loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void handleBack() {
		// The visible list shows the current level, checked from the top down. When no list is
		// visible, the image stage is assumed and the model list is shown again.
		if (brandList.getVisibility() == View.VISIBLE) {
			finish();
		} else if (styleList.getVisibility() == View.VISIBLE) {
			styleList.setVisibility(View.GONE);
			brandList.setVisibility(View.VISIBLE);
		} else if (modelList.getVisibility() == View.VISIBLE) {
			modelList.setVisibility(View.GONE);
			styleList.setVisibility(View.VISIBLE);
		} else {
			imageView.setVisibility(View.GONE);
			modelList.setVisibility(View.VISIBLE);
		}
	}
	
	
	
	
}
