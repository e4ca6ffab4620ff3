/*
 * Shows the traffic violations of the car held in AppContext.userCarsMessage on three pager pages:
 * untreated records, orders still being handled, and finished orders. The radio tab group and the
 * ViewPager keep each other in step, and each page switch rewrites the point and fine totals in
 * the header. Untreated records come from queryPeccancy, started by a button on the first page. If
 * the server asks for a VIN or engine number, showInputDialog collects it and calls queryPeccancy
 * again. Handled and finished orders come from queryByPlate, which runs the first time tab 1 or 2
 * is shown while the network is available; its finished list is then used to drop untreated
 * records that are already handled.
 */
package com.rendania.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rendania.adapter.BaseListAdapter;
import com.rendania.api.ErrorHandler;
import com.rendania.api.NetworkCallback;
import com.rendania.app.AppContext;
import com.rendania.app.BaseActivity;
import com.rendania.view.XListView;
import com.mh.library.bean.PeccancyInfoBean;
import com.mh.library.bean.PeccancyInfoBean.Records;
import com.mh.library.bean.ServiceTraffic;
import com.mh.library.util.ListUtil;
import com.mh.library.util.LogUtils;
import com.mh.library.util.StringUtil;
import com.mh.library.util.ToastUtil;
import com.mh.library.util.image.ImageLoader;
import com.mh.library.network.NetworkUtil;
import com.mh.library.network.JsonParser;
import com.mh.library.network.request.PeccancyRequest;
import com.mh.library.view.dialog.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself with setOnPageChangeListener(this) to get page changes. Its onClick has no
 * cases, so every button here uses its own anonymous listener.
 */
public class TrafficViolationSelectActivity extends BaseActivity implements ViewPager.OnPageChangeListener,View.OnClickListener{
	private TextView backButton, titleView,carBrandView,countSumView,degreeSumView;// 返回按钮
	private ImageView carIcon;
	private ViewPager viewPager;
	
	private RadioGroup tabGroup;
	/**
	 * All three page roots are inflated from the same list layout. pageViews holds them in pager
	 * order: untreated, treating, treated.
	 */
	private View treatingPageView,treatedPageView,untreatedPageView;
	private List<View> pageViews;
	private PagerAdapter pagerAdapter;
	private Drawable smilingFaceDrawable,noTrafficDrawable;
	/**
	 * Holds 0, 1 or 2, matching the pager index. It is set only by the tab listener, and
	 * queryByPlate reads it to decide which totals to refresh.
	 */
	private int currentTabIndex;//当前所选分页
	
	private XListView treatingListView,treatedListView,untreatedListView;
	
	/**
	 * queryByPlate flips hasQueried. It is only called while hasQueried is false, so its first
	 * call sets it to true and later page switches skip the plate query.
	 */
	private boolean queryToggle,hasQueried;
	private Dialog loadingDialog;
	

	/**
	 * Replaced by each successful queryPeccancy response.
	 */
	private PeccancyInfoBean peccancyInfo = new PeccancyInfoBean();
	/**
	 * Every order parsed from the plate query. treatingTraffic and treatedTraffic split it by the
	 * status of each order's first detail, and untreatedRecords backs the first page's list. All
	 * four are cleared and refilled in place.
	 */
	private List<ServiceTraffic> allServiceTraffic = new ArrayList<ServiceTraffic>();
	private List<ServiceTraffic> treatingTraffic = new ArrayList<ServiceTraffic>();
	private List<ServiceTraffic> treatedTraffic = new ArrayList<ServiceTraffic>();
	private List<Records> untreatedRecords = new ArrayList<PeccancyInfoBean.Records>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.traffic_violation_select_activity);
		
		// Runs first because it loads the two empty-page drawables and the loading dialog that
		// initViewPager and the queries use.
		initTitleBar();
		initTabGroup();
		initViewPager();
	}
	
	
	private void initViewPager() {
		viewPager = (ViewPager) findViewById(R.id.teaffic_viewPager);
		treatingPageView = getLayoutInflater().inflate(R.layout.teaffic_list, null);
		((TextView)treatingPageView.findViewById(R.id.tv_traffic_violation_message)).setText("目前没有处理中违章记录");
		((TextView)treatingPageView.findViewById(R.id.tv_traffic_violation_message)).setCompoundDrawables(null, smilingFaceDrawable, null, null);
		
		treatedPageView = getLayoutInflater().inflate(R.layout.teaffic_list, null);
		((TextView)treatedPageView.findViewById(R.id.tv_traffic_violation_message)).setText("目前没有已处理违章记录");
		((TextView)treatedPageView.findViewById(R.id.tv_traffic_violation_message)).setCompoundDrawables(null, smilingFaceDrawable, null, null);
		
		untreatedPageView =  getLayoutInflater().inflate(R.layout.teaffic_list, null);
		((TextView)untreatedPageView.findViewById(R.id.tv_traffic_violation_message)).setText("目前没有未处理的违章记录");
		// The change-car-info row is hidden unless the owner flag equals "1". INVISIBLE still
		// keeps its space in the layout.
		if (!StringUtil.isEqual(AppContext.userCarsMessage.getOwnerFlag(), "1")){
			untreatedPageView.findViewById(R.id.ll_change_car_info).setVisibility(View.INVISIBLE);
		}
		((TextView)untreatedPageView.findViewById(R.id.tv_traffic_violation_message)).setCompoundDrawables(null, noTrafficDrawable, null, null);
		untreatedPageView.findViewById(R.id.ll_onclick_query).setVisibility(View.VISIBLE);
		untreatedPageView.findViewById(R.id.iv_query_traffic).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a network only a toast is shown, and the query prompt stays visible so
				// the user can tap it again.
				if (!NetworkUtil.isNetworkAvailable(TrafficViolationSelectActivity.this)) {
					ToastUtil.show(TrafficViolationSelectActivity.this, "当前网络不可用，请检查您的网络设置");
				} else {
					queryPeccancy("0", AppContext.userCarsMessage.getVin(), AppContext.userCarsMessage.getEngineNumber());
					// The prompt is hidden once the type "0" query starts, so this button triggers
					// it only once.
					untreatedPageView.findViewById(R.id.ll_onclick_query).setVisibility(View.GONE);
					queryToggle = !queryToggle;
				}
			}
		});
		untreatedPageView.findViewById(R.id.tv_change_car_info).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent editIntent = new Intent(TrafficViolationSelectActivity.this,AddCar.class);
				editIntent.putExtra("USERCARSMESSAGE", AppContext.userCarsMessage);
				startActivity(editIntent);
			}
		});
		
		pageViews = new ArrayList<View>();
		pageViews.add(untreatedPageView);
		pageViews.add(treatingPageView);
		pageViews.add(treatedPageView);
		
		// 创建适配器
		pagerAdapter = createPagerAdapter(pageViews);
		
		// With only three pages, a limit of 3 keeps every page attached, so list and hint
		// visibility set on hidden pages stays in place.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
		
		treatingListView = (XListView)treatingPageView.findViewById(R.id.lv_traffic_violation_message_show);
		treatingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				Intent intent = new Intent(TrafficViolationSelectActivity.this,TrafficViolationParticularsActivity.class);
				// The list position is shifted down by one before indexing, so the row at position
				// 1 opens treatingTraffic.get(0). The other two lists use the same shift.
				intent.putExtra("serviceTraffic", treatingTraffic.get(position - 1));
				startActivity(intent);
			}
		});
		
		treatedListView = (XListView)treatedPageView.findViewById(R.id.lv_traffic_violation_message_show);
		treatedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				Intent intent = new Intent(TrafficViolationSelectActivity.this,TrafficViolationParticularsActivity.class);
				intent.putExtra("serviceTraffic", treatedTraffic.get(position - 1));
				startActivity(intent);
			}
		});
		
		untreatedListView = (XListView)untreatedPageView.findViewById(R.id.lv_traffic_violation_message_show);
		untreatedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				Intent intent = new Intent(TrafficViolationSelectActivity.this,TrafficViolationParticularsActivity.class);
				intent.putExtra("untreatedRecords", untreatedRecords.get(position - 1));
				startActivity(intent);
			}
		});
		
		// Pull-to-refresh and load-more only stop their indicators at once; no data is reloaded.
		setupRefresh(treatingListView);
		setupRefresh(treatedListView);
		setupRefresh(untreatedListView);

	}

	
	/**
	 * Serves views that were inflated ahead of time. instantiateItem adds the same instance and
	 * returns it as the page key, so isViewFromObject compares identity. destroyItem detaches the
	 * view but leaves it in the list so it can be added again.
	 */
	private PagerAdapter createPagerAdapter(final List<View> views) {
		return new PagerAdapter() {
			
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
			
			@Override
			public int getCount() {
				return views.size();
			}
			
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(views.get(position));
				return views.get(position);
			}
			
			@Override
			public void destroyItem(ViewGroup container, int position,Object object) {
				container.removeView(views.get(position));
			}
		};
	}

	private void initTabGroup() {
		tabGroup = (RadioGroup)findViewById(R.id.rg_teaffic_violation_select);
		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each case moves the pager and records the index. setCurrentItem leads to
				// onPageSelected, which checks this same button and refreshes the totals.
				switch (checkedId) {
				case R.id.rb_teaffic_untreated:
					viewPager.setCurrentItem(0);
					currentTabIndex = 0;
					break;
				case R.id.rb_teaffic_treateing:
					viewPager.setCurrentItem(1);
					currentTabIndex = 1;
					break;
				case R.id.rb_teaffic_treated:
					viewPager.setCurrentItem(2);
					currentTabIndex = 2;
					break;
				}
			}
		});
	}

	private void initTitleBar() {
		titleView = (TextView) findViewById(R.id.tv_title_center);
		titleView.setText("违章信息列表");
		titleView.setVisibility(View.VISIBLE);

		backButton = (TextView) findViewById(R.id.tv_title_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		carIcon = (ImageView)findViewById(R.id.traffic_violation_car_icon);
		ImageLoader.load(this, "http://www.vehicle-portal.example/"+AppContext.userCarsMessage.getVehicleLogo(), R.drawable.app_icon, carIcon);
		
		carBrandView = (TextView)findViewById(R.id.tv_traffic_violation_car_brand);
		carBrandView.setText(AppContext.userCarsMessage.getLicensePlate());
		countSumView = (TextView)findViewById(R.id.tv_countSum);
		degreeSumView = (TextView)findViewById(R.id.tv_degreeSum);
		
		// Created once. Both queries show it, and each of their callbacks dismisses it if it is
		// still showing.
		loadingDialog = LoadingDialog.create(this, "正在查询  ");
		
		smilingFaceDrawable = getResources().getDrawable(R.drawable.traffic_smiling_face_icon);
		// setCompoundDrawables draws with the drawable's own bounds, so without these bounds the
		// icons would have zero size.
		smilingFaceDrawable.setBounds(0, 0, smilingFaceDrawable.getMinimumWidth(), smilingFaceDrawable.getMinimumHeight());
		
		noTrafficDrawable = getResources().getDrawable(R.drawable.no_traffic_icon);
		noTrafficDrawable.setBounds(0, 0, noTrafficDrawable.getMinimumWidth(), noTrafficDrawable.getMinimumHeight());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}

	}
	
	/**
	 * Used for both the treating and the treated list. The icon is the treated one only when the
	 * first order detail's preorderstatus is "Finished", the same test queryByPlate uses to split
	 * the lists. Every item must have at least one order detail.
	 */
	private BaseListAdapter createTreatingAdapter(final List<ServiceTraffic> list){
		return new BaseListAdapter<ServiceTraffic>(TrafficViolationSelectActivity.this, list) {
			@Override
			public View getItemView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				// Inflates and binds a row only when no recycled view is given; recycled rows get
				// their holder back from the tag.
				if(convertView == null )
				{
					holder = new ViewHolder();
					convertView = LayoutInflater.from(TrafficViolationSelectActivity.this).inflate(R.layout.traffic_violation_message_item, null);
					holder.bindViews(convertView);
					convertView.setTag(holder);
				}else
				{
					holder = (ViewHolder) convertView.getTag();
				}
				ServiceTraffic serviceTraffic = list.get(position);
				if(StringUtil.isEqual("Finished", serviceTraffic.getResult().getData().getOrderDetails().get(0).getPreorderstatus())){
					holder.statusIcon.setImageResource(R.drawable.teaffic_treated_icon);
				}else{
					holder.statusIcon.setImageResource(R.drawable.teaffic_treateing_icon);
				}
				holder.occurCity.setText(serviceTraffic.getResult().getData().getOrderDetails().get(0).getLocationName());
				holder.occurDate.setText(serviceTraffic.getResult().getData().getOrderDetails().get(0).getOccurTime());
				
				holder.degreeView.setText(serviceTraffic.getDegree() + "分");
				holder.infoView.setText(serviceTraffic.getReason());
				holder.countView.setText(serviceTraffic.getCount()+"元");
				return convertView;
			}
		};
	}
	
	/**
	 * Every untreated record gets the untreated icon, with place and time read straight from the
	 * record.
	 */
	private BaseListAdapter createRecordAdapter(final List<Records> list){
		return new BaseListAdapter<Records>(TrafficViolationSelectActivity.this, list) {
			@Override
			public View getItemView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				if(convertView == null )
				{
					holder = new ViewHolder();
					convertView = LayoutInflater.from(TrafficViolationSelectActivity.this).inflate(R.layout.traffic_violation_message_item, null);
					holder.bindViews(convertView);
					convertView.setTag(holder);
				}else
				{
					holder = (ViewHolder) convertView.getTag();
				}
				Records record = list.get(position);
				holder.statusIcon.setImageResource(R.drawable.teaffic_untreated_icon);
				holder.occurCity.setText(record.getLocationName());
				holder.occurDate.setText(record.getTime());
				
				holder.degreeView.setText(record.getDegree() + "分");
				holder.infoView.setText(record.getReason());
				holder.countView.setText(record.getCount()+"元");
				return convertView;
			}
		};
	}
	
	/**
	 * The view holder.
	 */
	class ViewHolder {
		/**
		 * Filled by bindViews from one inflated traffic_violation_message_item row.
		 */
		TextView occurCity,occurDate,degreeView,countView,infoView;
		ImageView statusIcon;

		public void bindViews(View view) {
			occurCity = (TextView)view.findViewById(R.id.tv_traffic_violation_message_occur_city);
			occurDate = (TextView)view.findViewById(R.id.tv_traffic_violation_message_occur_date);
			degreeView = (TextView)view.findViewById(R.id.tv_traffic_degree);
			infoView = (TextView)view.findViewById(R.id.tv_traffic_violation_message_info);
			countView = (TextView)view.findViewById(R.id.tv_traffic_count);
			statusIcon = (ImageView)view.findViewById(R.id.iv_traffic_violation_message_status);
		}
	}

	private void setupRefresh(final XListView listView) {
		listView.setXListViewListener(new XListView.XListViewListener() {
			@Override
			public void onRefresh() {
				listView.stopRefresh();
				listView.stopLoadMore();
			}
			
			@Override
			public void onLoadMore() {
				listView.stopRefresh();
				listView.stopLoadMore();
			}
		});
	}

	/**
	 * 根据VIN码以及发动机号查询违章信息
	 * @param type 查询类型  0-车辆已登记信息，1-手动输入VIN，2-手动输入发动机号，3-手动输入VIN&发动机号
	 */
	private void queryPeccancy(String type,String vin,String engineNum){
		// Shown before the request starts; onSuccess and onError each close it.
		loadingDialog.show();
		
		new PeccancyRequest().queryPeccancy(AppContext.userCarsMessage.getVehicleId(),type,vin,engineNum,new NetworkCallback() {
			
			@Override
			public void onSuccess(String response) {
				if(loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				LogUtils.debug("查询结果", response);
				Gson gson = new Gson();
				// A non-zero errorCode in the body is handled like onError code -1: the
				// maintenance text replaces the list, the icon is removed and both totals are set
				// to 0.
				peccancyInfo = gson.fromJson(response, PeccancyInfoBean.class);
				if(peccancyInfo.getErrorCode() != 0 ){
					untreatedListView.setVisibility(View.GONE);
					untreatedPageView.findViewById(R.id.ll_traffic_violation_result_hint).setVisibility(View.VISIBLE);
					untreatedPageView.findViewById(R.id.tv_traffic_violation_message_subtitle).setVisibility(View.GONE);
					((TextView)untreatedPageView.findViewById(R.id.tv_traffic_violation_message)).setText("车管所服务器正在维护，请耐心等待");
					((TextView)untreatedPageView.findViewById(R.id.tv_traffic_violation_message)).setCompoundDrawables(null, null, null, null);
					degreeSumView.setText("总扣分：0");
					countSumView.setText("总罚金：0");
				}else{
					// Refilled from the fresh response before filtering, so records removed by an
					// earlier filter come back and are tested again.
					untreatedRecords.clear();
					untreatedRecords.addAll(peccancyInfo.getRecords());
					if(ListUtil.isNotEmpty(untreatedRecords)){
						// 去掉已在已处理列表中出现的记录
						for (int i = 0; i < untreatedRecords.size(); i++) {
							if(!treatedTraffic.isEmpty()){
								for (int j = 0; j < treatedTraffic.size(); j++) {
									if(StringUtil.isEqual(untreatedRecords.get(i).getTime(), treatedTraffic.get(j)
											.getResult().getData().getOrderDetails().get(0).getOccurTime())){
										untreatedRecords.remove(i);
										i--;
										break;
									}
								}
							}
						}
						if(ListUtil.isNotEmpty(untreatedRecords)){
							// Totals come from the remaining records, with points and fines parsed
							// as integers. For example, records of 3 and 6 points with 200 and 100
							// fines show 9 and 300.
							int degreeSum = 0;
							int countSum = 0;
							for (int i = 0; i < untreatedRecords.size(); i++) {
								degreeSum += Integer.valueOf(untreatedRecords.get(i).getDegree());
								countSum += Integer.valueOf(untreatedRecords.get(i).getCount());
							}
							//计算扣分总计和罚金
							degreeSumView.setText("总扣分："+degreeSum);
							countSumView.setText("总罚金："+countSum);
							
							untreatedListView.setVisibility(View.VISIBLE);
							untreatedListView.setAdapter(createRecordAdapter(untreatedRecords));
							untreatedPageView.findViewById(R.id.ll_traffic_violation_result_hint).setVisibility(View.GONE);
						}else{
							// Every record was already finished, so the empty hint with its
							// subtitle is shown instead of the list.
							untreatedListView.setVisibility(View.GONE);
							untreatedPageView.findViewById(R.id.ll_traffic_violation_result_hint).setVisibility(View.VISIBLE);
							untreatedPageView.findViewById(R.id.tv_traffic_violation_message_subtitle).setVisibility(View.VISIBLE);
							degreeSumView.setText("总扣分：0");
							countSumView.setText("总罚金：0");
						}
					}else{
						untreatedListView.setVisibility(View.GONE);
						untreatedPageView.findViewById(R.id.ll_traffic_violation_result_hint).setVisibility(View.VISIBLE);
						untreatedPageView.findViewById(R.id.tv_traffic_violation_message_subtitle).setVisibility(View.VISIBLE);
						degreeSumView.setText("总扣分：0");
						countSumView.setText("总罚金：0");
					}
				}
			}

			@Override
			public void onError(int errorCode, String errorMsg) {
				if(loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				LogUtils.debug("违章查询", "错误代码："+errorCode+"   "+errorMsg);
				// Code -1 shows the maintenance message. Codes 1, 2 and 3 open the input dialog of
				// the matching type, and any other code goes to ErrorHandler.
				switch (errorCode) {
				case -1:
					untreatedListView.setVisibility(View.GONE);
					untreatedPageView.findViewById(R.id.ll_traffic_violation_result_hint).setVisibility(View.VISIBLE);
					untreatedPageView.findViewById(R.id.tv_traffic_violation_message_subtitle).setVisibility(View.GONE);
					((TextView)untreatedPageView.findViewById(R.id.tv_traffic_violation_message)).setText("车管所服务器正在维护，请耐心等待");
					((TextView)untreatedPageView.findViewById(R.id.tv_traffic_violation_message)).setCompoundDrawables(null, null, null, null);
					degreeSumView.setText("总扣分：0");
					countSumView.setText("总罚金：0");
					break;
					
				case 1:
					showInputDialog(1);//手动输入vin
					break;
				case 2:
					showInputDialog(2);//输入发动机号
					break;
				case 3:
					showInputDialog(3);//同时输入两者
					break;

				default:
					ErrorHandler.handle(56,TrafficViolationSelectActivity.this, errorCode, errorMsg);
					break;
				}
				
			}
		});
	}
	
	/**
	 * 根据车牌查询历史违章记录
	 */
	private void queryByPlate(){
		// Flipped before the request, so a second call is not made while this one is running or
		// after it fails.
		hasQueried = !hasQueried;
		loadingDialog.show();
		
		new PeccancyRequest().queryByPlate(AppContext.userCarsMessage.getLicensePlate(), new NetworkCallback() {
			
			private String responseText;
			@Override
			public void onSuccess(String response) {//去除转义字符并修正数据格式
				LogUtils.debug("违章查询", response);
				responseText = response;
				// Only runs when the response contains a backslash: the escaping is stripped and
				// fixResponse then unwraps the quoted payloads. A response without backslashes is
				// parsed as it is.
				if ((responseText.indexOf("\\") != -1)) {
					responseText = response.replace("\\", "");
					LogUtils.debug("违章查询", responseText);
					responseText = fixResponse();
				}
				LogUtils.debug("违章查询", responseText);
				if(loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				allServiceTraffic.clear();
				allServiceTraffic.addAll(JsonParser.parse(responseText, new TypeToken<List<ServiceTraffic>>() {}));
				treatedTraffic.clear();
				treatingTraffic.clear();
				// A first order detail with preorderstatus "Finished" goes to treated; any other
				// status goes to treating. Every order must have at least one detail.
				for (ServiceTraffic serviceTraffic : allServiceTraffic) {
					if(StringUtil.isEqual("Finished", serviceTraffic.getResult().getData().getOrderDetails().get(0).getPreorderstatus())){
						treatedTraffic.add(serviceTraffic);
					}else{
						treatingTraffic.add(serviceTraffic);
					}
				}
				if(ListUtil.isNotEmpty(treatingTraffic)){
					treatingListView.setVisibility(View.VISIBLE);
					treatingListView.setAdapter(createTreatingAdapter(treatingTraffic));
					treatingPageView.findViewById(R.id.ll_traffic_violation_result_hint).setVisibility(View.GONE);
				}else{
					treatingListView.setVisibility(View.GONE);
					treatingPageView.findViewById(R.id.ll_traffic_violation_result_hint).setVisibility(View.VISIBLE);
				}
				if (ListUtil.isNotEmpty(treatedTraffic)) {
					treatedListView.setVisibility(View.VISIBLE);
					treatedListView.setAdapter(createTreatingAdapter(treatedTraffic));
					treatedPageView.findViewById(R.id.ll_traffic_violation_result_hint).setVisibility(View.GONE);
				}else{
					treatedListView.setVisibility(View.GONE);
					treatedPageView.findViewById(R.id.ll_traffic_violation_result_hint).setVisibility(View.VISIBLE);
				}
				// Totals are refreshed only when a plate-based tab is current. The totals on tab 0
				// come from untreated records and are left as they are.
				switch (currentTabIndex) {
				case 1:
					updateSummary(treatingTraffic);
					break;
					
				case 2:
					updateSummary(treatedTraffic);
					break;
					
				default:
					break;
				}
			}
			
			private String fixResponse(){
				// Once backslashes are gone, each order's stringified payload, as in
				// [{"result":"{"data":{}}"},...], loses the quotes around it and becomes a nested
				// object: [{"result":{"data":{}}},...].
				return responseText.replace("\"{", "{").replace("}\"", "}");
			}
			
			@Override
			public void onError(int errorCode, String errorMsg) {
				if(loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				ErrorHandler.handle(60,TrafficViolationSelectActivity.this, errorCode, errorMsg);
			}
		});
		
	}
	
	/**
	 * 显示输入框
	 */
	protected void showInputDialog(final int type) {
		TextView titleTextView = new TextView(this);
		titleTextView.setText("提示");
		titleTextView.setTextSize(22);
		titleTextView.setPadding(0, 10, 0, 10);
		titleTextView.setGravity(Gravity.CENTER);
		View view = LayoutInflater.from(this).inflate(R.layout.traffic_violation_result_hint_dialog, null);
		final EditText vinEdit = (EditText) view.findViewById(R.id.et_peccancy_hint_vin);
		final EditText engineEdit = (EditText) view.findViewById(R.id.et_peccancy_hint_engineNum);
		
		// Type 1 hides the engine row, type 2 hides the VIN row, and any other type shows both.
		switch (type) {
		case 1:
			view.findViewById(R.id.ll_peccancy_hint_engineNum).setVisibility(View.GONE);
			break;
			
		case 2:
			view.findViewById(R.id.ll_peccancy_hint_vin).setVisibility(View.GONE);
			break;

		default:
			view.findViewById(R.id.ll_peccancy_hint_vin).setVisibility(View.VISIBLE);
			view.findViewById(R.id.ll_peccancy_hint_engineNum).setVisibility(View.VISIBLE);
			break;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this); 
		builder.setCustomTitle(titleTextView);
		
		builder.setView(view); 
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A VIN must be exactly 17 characters and an engine number 6 to 9 characters. For
				// example, an 8-character engine number passes and a 5-character one fails.
				// Invalid input shows a toast and opens a new dialog. Valid input calls
				// queryPeccancy with the type as a string, taking the value not typed from the
				// stored car.
				switch (type) {
				case 1:
					String  vin = vinEdit.getText().toString();
					if(StringUtil.isEmpty(vin)){
						ToastUtil.show("输入项为空,请重新输入");
						showInputDialog(1);
					}else if(vin.length() != 17){
						ToastUtil.show("VIN码长度为17位,请重新输入");
						showInputDialog(1);
					}else{
						queryPeccancy("1", vin, AppContext.userCarsMessage.getEngineNumber());
						queryToggle = !queryToggle;
					}
					break;
					
				case 2:
					String engineNum = engineEdit.getText().toString();
					if(StringUtil.isEmpty(engineNum)){
						ToastUtil.show("输入项为空,请重新输入");
						showInputDialog(2);
					}else if(engineNum.length() < 6 || engineNum.length() > 9){
						ToastUtil.show("发动机号码为6~9位,请重新输入");
						showInputDialog(2);
					}else{
						queryPeccancy("2", AppContext.userCarsMessage.getVin(), engineNum);
						queryToggle = !queryToggle;
					}
					break;
					
				case 3:
					String vinStr = vinEdit.getText().toString();
					String engineNumStr = engineEdit.getText().toString();
					
					if(StringUtil.isEmpty(vinStr)){
						ToastUtil.show("输入项为空,请重新输入");
						showInputDialog(1);
					}else if(vinStr.length() != 17){
						ToastUtil.show("VIN码长度为17位,请重新输入");
						showInputDialog(1);
					}else if(StringUtil.isEmpty(engineNumStr)){
						ToastUtil.show("输入项为空,请重新输入");
						showInputDialog(2);
					}else if(engineNumStr.length() < 6 || engineNumStr.length() > 9){
						ToastUtil.show("发动机号码为6~9位,请重新输入");
						showInputDialog(2);
					}else{
						queryPeccancy("3", vinStr, engineNumStr);
						queryToggle = !queryToggle;
					}
					break;

				default:
					break;
				}
			}
		}); 
		// Cancel only closes the dialog; no query is sent.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		builder.show();
	}


	@Override
	public void onPageScrollStateChanged(int state) {
		
		
	}


	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}


	@Override
	public void onPageSelected(int position) {
		// Page 0 recomputes its totals from untreatedRecords; with an empty list the loop does not
		// run and both totals show 0.
		switch (position) {
		case 0:
			tabGroup.check(R.id.rb_teaffic_untreated);
			int degreeSum = 0;
			int countSum = 0;
			for (int i = 0; i< untreatedRecords.size(); i++) {
				degreeSum = degreeSum + Integer.valueOf(untreatedRecords.get(i).getDegree());
				countSum = countSum + Integer.valueOf(untreatedRecords.get(i).getCount());
			}
			//计算扣分总计和罚金
			degreeSumView.setText("总扣分："+degreeSum);
			countSumView.setText("总罚金："+countSum);
			break;
			
		case 1:
			if (!NetworkUtil.isNetworkAvailable(TrafficViolationSelectActivity.this)) {
				ToastUtil.show(TrafficViolationSelectActivity.this,"当前网络不可用，请检查您的网络设置");
			} else {
				if(!hasQueried){//如果没有查询过，则发起查询
					queryByPlate();
				}
			}
			tabGroup.check(R.id.rb_teaffic_treateing);
			// Totals are shown at once from the current lists. The plate query runs
			// asynchronously, so they read 0 until queryByPlate succeeds and refreshes them
			// through currentTabIndex.
			updateSummary(treatingTraffic);
			break;
			
		case 2:
			if (!NetworkUtil.isNetworkAvailable(TrafficViolationSelectActivity.this)) {
				ToastUtil.show(TrafficViolationSelectActivity.this,"当前网络不可用，请检查您的网络设置");
			} else {
				if(!hasQueried){//如果没有查询过，则发起查询
					queryByPlate();
				}
			}
			tabGroup.check(R.id.rb_teaffic_treated);
			updateSummary(treatedTraffic);
			break;

		}
	}
	

	/**
	 * Sums points and fines over the given orders. When ListUtil reports the list empty, both
	 * totals are set to 0.
	 */
	private void updateSummary(List<ServiceTraffic> serviceTraffic){
		if(ListUtil.isNotEmpty(serviceTraffic)){
			int degreeSum = 0;
			int countSum = 0;
			for (int i = 0; i< serviceTraffic.size(); i++) {
				degreeSum += Integer.valueOf(serviceTraffic.get(i).getDegree());
				countSum += Integer.valueOf(serviceTraffic.get(i).getCount());
			}
			//计算扣分总计和罚金
			degreeSumView.setText("总扣分："+degreeSum);
			countSumView.setText("总罚金："+countSum);
		}else{
			degreeSumView.setText("总扣分：0");
			countSumView.setText("总罚金：0");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page name passed here is paired with the matching onPageEnd call in onPause.
		MobclickAgent.onPageStart("TrafficViolationSelectActivity"); //统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("TrafficViolationSelectActivity");
		MobclickAgent.onPause(this);
	}
}
