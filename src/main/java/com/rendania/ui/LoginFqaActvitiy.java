/*
 * Shows a paged, searchable list of FAQ entries and opens an entry's answer in
 * LoginFAQDetailActivity. faqList is the one list shared by the adapter and loadFaqs; loadFaqs
 * replaces it when asked for offset 0 and appends to it otherwise. Pull-to-refresh, the first load
 * and closing the search box all ask for offset 0 with the current search text. Load-more advances
 * the offset by 10, and a failed load-more takes it back. Tapping the search icon toggles the
 * search field.
 */
package com.rendania.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rendania.R;
import com.rendania.adapter.BaseListAdapter;
import com.rendania.api.NetworkCallback;
import com.rendania.view.XListView;
import com.mh.library.bean.FAQbean;
import com.mh.library.bean.FaqList;
import com.mh.library.network.api.FaqApi;
import com.mh.library.util.StringUtil;
import com.mh.library.view.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class LoginFqaActvitiy extends Activity implements View.OnClickListener {
	private TextView titleView;
	private TextView backView;
	private ImageView searchIcon;
	private EditText searchEdit;
	private XListView listView;
	private BaseListAdapter adapter;
	private FAQbean faqBean;
	private List<FaqList> faqList;
	private Dialog loadingDialog;
	/**
	 * Offset of the first entry to fetch, not a page number: it goes 0, 10, 20 as more is loaded.
	 */
	private int pageIndex = 0;
	private int pageSize = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fqa);
		initViews();
	}

	private void initViews() {
		searchIcon = (ImageView) this.findViewById(R.id.faq_serch_iv);
		searchIcon.setOnClickListener(this);
		searchEdit = (EditText) this.findViewById(R.id.fqa_serch_edit_text);
		loadingDialog = LoadingDialog.create(this, "");
		faqBean = new FAQbean();
		faqList = new ArrayList<FaqList>();
		listView = (XListView) this.findViewById(R.id.listview_fqa_list);

		adapter = createAdapter(faqList);
		listView.setAdapter(adapter);

		// The first load uses whatever the search field holds at this point.
		loadFaqs("" + pageIndex, "" + pageSize, null, searchEdit.getText()
				.toString());

		listView.setPullLoadEnable(true);
		listView.setXListViewListener(new XListView.XListViewListener() {
			@Override
			public void onRefresh() {
				pageIndex = 0;
				loadFaqs("" + pageIndex, "" + pageSize, null, searchEdit
						.getText().toString());
			}

			@Override
			public void onLoadMore() {
				// Advances by a fixed 10 rather than by pageSize; both are 10 here.
				pageIndex = pageIndex + 10;
				loadFaqs("" + pageIndex, "" + pageSize, null, searchEdit
						.getText().toString());
			}

		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// Item positions are offset by one: position 0 is ignored, and position n opens
				// faqList entry n - 1, but only when that entry has a non-empty answer.
				if (pos != 0) {
					if (!StringUtil.isEmpty(faqList.get(pos - 1).getAnswer())) {
						Intent intent = new Intent(LoginFqaActvitiy.this,
								LoginFAQDetailActivity.class);
						intent.putExtra("faqItem", faqList.get(pos - 1));
						LoginFqaActvitiy.this.startActivity(intent);
					}
				}

			}
		});
		titleView = (TextView) findViewById(R.id.tv_title_center);
		titleView.setText(R.string.common_problems);
		titleView.setVisibility(View.VISIBLE);
		backView = (TextView) findViewById(R.id.tv_title_back);
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Losing focus only hides the field and restores the icon; it does not reload the list.
		searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					searchEdit.setVisibility(View.GONE);
					searchIcon.setBackgroundResource(R.drawable.serch_image);
				}
			}

		});
	}

	/**
	 * The pageIndex parameter hides the field of the same name, so the callbacks read this
	 * request's offset from the parameter and write the field through LoginFqaActvitiy.this.
	 */
	private void loadFaqs(final String pageIndex, String pageSize,
			String status, String keyword) {
		loadingDialog.show();
		try {

			// The keyword is encoded with the platform default and decoded as UTF-8. That
			// constructor can throw UnsupportedEncodingException, and the catch below then only
			// closes the dialog, without sending a request.
			new FaqApi().queryFaqList("000001", pageIndex,
					pageSize, "", new String(keyword.getBytes(), "UTF-8"),
					new NetworkCallback() {

						@Override
						public void onSuccess(String json) {
							if (loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
							listView.stopLoadMore();
							listView.stopRefresh();

							Gson gson = new Gson();
							faqBean = gson.fromJson(json, FAQbean.class);
							// Offset 0 means a fresh list: old entries are cleared before the new
							// page is added, so refresh and search replace the list while later
							// pages append to it.
							if (Integer.valueOf(pageIndex) == 0) {
								faqList.clear();

							}
							faqList.addAll(faqBean.getFaqList());
							adapter.notifyDataSetChanged();

						}

						@Override
						public void onError(int errorCode, String errorStr) {
							if (loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
							listView.stopLoadMore();
							listView.stopRefresh();
							// A failed load-more gives back its offset, so the next one asks again.
							if (Integer.valueOf(pageIndex) != 0) {
								LoginFqaActvitiy.this.pageIndex = Integer.valueOf(pageIndex) - 10;
							}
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
	 * faqs is the same object as faqList, so calling notifyDataSetChanged after changing
	 * faqList is enough. Row views are reused through the ViewHolder kept in each view's tag.
	 */
	private BaseListAdapter createAdapter(final List<FaqList> faqs) {
		return new BaseListAdapter(LoginFqaActvitiy.this, faqs) {
			@Override
			public View getItemView(int position, View convertView, ViewGroup parent) {
				ViewHolder viewHolder = null;
				View view = convertView;
				if (view == null) {
					viewHolder = new ViewHolder();
					view = LayoutInflater.from(LoginFqaActvitiy.this).inflate(
							R.layout.faq_xlistview_item, null);
					viewHolder.bindViews(view);
					view.setTag(viewHolder);

				} else {
					viewHolder = (ViewHolder) view.getTag();
				}

				FaqList faq = faqs.get(position);
				viewHolder.issueView.setText(faq.getProblem());
				viewHolder.answerView.setText(faq.getBriefing());

				return view;
			}
		};
	}

	/**
	 * Keeps a row's two text views, so they are looked up once per inflated row rather than on
	 * every bind.
	 */
	class ViewHolder {
		public TextView issueView, answerView;

		public void bindViews(View view) {
			issueView = (TextView) view.findViewById(R.id.tv_faq_issue);
			answerView = (TextView) view.findViewById(R.id.tv_faq_answer);
		}

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.faq_serch_iv) {
			// The first tap shows and focuses the field; the second tap hides it and searches.
			if (searchEdit.getVisibility() == View.GONE) {
				searchEdit.setVisibility(View.VISIBLE);
				searchEdit.requestFocus();
				searchIcon
						.setBackgroundResource(R.drawable.faq_serch_image_sel);
			} else {
				searchEdit.setVisibility(View.GONE);
				searchIcon.setBackgroundResource(R.drawable.serch_image);
				// Closing the search field starts a new search from offset 0 with the typed text.
				pageIndex = 0;
				loadFaqs("" + pageIndex, "" + pageSize, null, searchEdit
						.getText().toString());
			}
		}
	}

}
