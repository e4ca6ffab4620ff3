/*
 * Shows a paged, searchable list of FAQ entries fetched from FaqApi, and opens a detail screen for
 * entries that have an answer. pageOffset is the shared paging cursor: pull-to-refresh and a new
 * search reset it to 0, load-more advances it by pageSize, and a failed load-more steps it back.
 * loadFaqs is the single request path. Its success callback replaces faqList when the offset was 0
 * and appends otherwise, then tells the adapter to redraw.
 */
package com.rendania.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rendania.adapter.BaseListAdapter;
import com.rendania.api.ErrorHandler;
import com.rendania.api.NetworkCallback;
import com.rendania.app.BaseActivity;
import com.rendania.view.XListView;
import com.mh.library.bean.FAQbean;
import com.mh.library.bean.FaqList;
import com.mh.library.util.LogUtils;
import com.mh.library.util.StringUtil;
import com.mh.library.network.api.FaqApi;
import com.mh.library.view.dialog.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FqaActvitiy extends BaseActivity implements OnClickListener {
	private TextView backView;
	private XListView listView;
	private int pageOffset = 0;
	/**
	 * onLoadMore advances pageOffset by one page, and a failed load-more takes it back by one page.
	 */
	private int pageSize = 10;
	/**
	 * The same list instance is handed to the adapter, so it is changed in place and never
	 * reassigned.
	 */
	private List<FaqList> faqList;
	private FAQbean faqBean;
	private Dialog loadingDialog;
	private BaseListAdapter adapter;
	private EditText searchInput; // 输入框
	private ImageView searchIcon;
	private TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fqa);
		initViews();
	}

	private void initViews() {
		searchIcon = (ImageView) findViewById(R.id.faq_serch_iv);
		searchIcon.setOnClickListener(this);
		searchInput = (EditText) findViewById(R.id.fqa_serch_edit_text);
		loadingDialog = LoadingDialog.create(this, "请稍等。。。");
		faqBean = new FAQbean();
		faqList = new ArrayList<>();
		listView = (XListView) findViewById(R.id.listview_fqa_list);
		adapter = createAdapter(faqList);
		listView.setAdapter(adapter);
		// The first page loads as soon as the list is set up, using whatever text the search box
		// holds at that moment.
		loadFaqs(pageOffset + "", pageSize + "", null,
				searchInput.getText().toString());
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(new XListView.XListViewListener() {
			// 刷新
			@Override
			public void onRefresh() {
				pageOffset = 0;
				loadFaqs(pageOffset + "", pageSize + "", null, searchInput
						.getText().toString());
			}

			// 加载下一页
			@Override
			public void onLoadMore() {
				pageOffset = pageOffset + pageSize;
				loadFaqs(pageOffset + "", pageSize + "", null, searchInput
						.getText().toString());
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row positions run one ahead of faqList, so row 0 is ignored and row n opens
				// faqList index n-1; entries with an empty answer open nothing.
				if (position != 0
						&& !StringUtil.isEmpty(faqList.get(position - 1)
								.getAnswer())) {
					Intent intent = new Intent(FqaActvitiy.this,
							FAQDetailActivity.class);
					intent.putExtra("faqItem", faqList
							.get(position - 1));
					startActivity(intent);
				}
			}
		});

		titleView = (TextView) findViewById(R.id.tv_title_center);
		titleView.setText("常见问题");
		titleView.setVisibility(View.VISIBLE);
		backView = (TextView) findViewById(R.id.tv_title_back);
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Losing focus hides the search box and restores the icon without reloading; only the icon
		// click runs a search.
		searchInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					searchInput.setVisibility(View.GONE);
					searchIcon.setBackgroundResource(R.drawable.serch_image);
				}
			}
		});
	}

	/**
	 * The keyword is rebuilt through the String constructor that names a charset, which declares a
	 * checked exception; that is why the request sits in a try block whose catch logs and closes
	 * the dialog.
	 */
	private void loadFaqs(final String offset, String pagesize,
			String questionType, String keyword) {

		loadingDialog.show();
		try {
			new FaqApi().queryFaqList("000021", offset, pagesize, "", new String(keyword.getBytes(),"UTF-8"), new NetworkCallback() {
				@Override
				public void onSuccess(String data) {
					LogUtils.debug("FqaActvitiy", "查询");
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					// Both stop calls run in every outcome because the same callback serves
					// refresh and load-more.
					listView.stopLoadMore();
					listView.stopRefresh();
					Gson gson = new Gson();
					LogUtils.debug("FqaActvitiy", "解析数据-------");
					faqBean = gson.fromJson(data, FAQbean.class);
					LogUtils.debug("FqaActvitiy", faqBean.toString());
					// 得到数据 清理之前的,之后填充加载的
					if (Integer.valueOf(offset) == 0) {
						faqList.clear();
					}
					faqList.addAll(faqBean.getFaqList());
					LogUtils.debug("FqaActvitiy", "-------完成解析");
					adapter.notifyDataSetChanged();
				}

				@Override
				public void onError(int statusCode, String data) {
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					LogUtils.debug("FqaActvitiy", "statusCode=" + statusCode
							+ ",data=" + data);
					listView.stopLoadMore();
					listView.stopRefresh();
					// A failed next page is asked for again on the next load-more.
					if (Integer.valueOf(offset) > 0 && Integer.valueOf(offset) == pageOffset) {
						pageOffset = pageOffset - pageSize;
					}
					ErrorHandler.handle(23, FqaActvitiy.this, statusCode, data);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
	}

	/**
	 * Binds each row through a ViewHolder kept in the view's tag, so recycled rows skip the view
	 * lookups; each row shows the entry's problem and its briefing.
	 */
	private BaseListAdapter createAdapter(final List<FaqList> faqs) {
		return new BaseListAdapter(this, faqs) {
			@Override
			public View getItemView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(FqaActvitiy.this).inflate(
							R.layout.faq_xlistview_item, null);
					holder.bindViews(convertView);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				FaqList faq = faqs.get(position);
				holder.issueView.setText(faq.getProblem());
				holder.answerView.setText(faq.getBriefing());
				return convertView;
			}
		};
	}

	class ViewHolder {
		TextView issueView;
		TextView answerView;

		public void bindViews(View view) {
			issueView = (TextView) view.findViewById(R.id.tv_faq_issue);
			answerView = (TextView) view.findViewById(R.id.tv_faq_answer);
		}
	}

	@Override
	public void onClick(View v) {
		// The icon toggles the search box: the first tap shows and focuses it, and the second
		// hides it and reloads from offset 0 with the typed keyword, replacing the list.
		if (v.getId() == R.id.faq_serch_iv) {
			if (searchInput.getVisibility() == View.GONE) {
				searchInput.setVisibility(View.VISIBLE);
				searchInput.requestFocus();
				searchIcon.setBackgroundResource(R.drawable.faq_serch_image_sel);
			} else {
				searchInput.setVisibility(View.GONE);
				searchIcon.setBackgroundResource(R.drawable.serch_image);
				pageOffset = 0;
				loadFaqs(pageOffset + "", pageSize + "", null, searchInput
						.getText().toString());
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Page start and page end use the same name string so the analytics library can pair them.
		MobclickAgent.onPageStart("FqaActvitiy");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FqaActvitiy");
		MobclickAgent.onPause(this);
	}
}
