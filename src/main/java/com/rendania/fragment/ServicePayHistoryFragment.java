/*
 * Loads the paid-order history for the current car's equipment and shows it as an expandable list,
 * one group per order with its content entries as children. initViews builds the two lists and the
 * adapter, then loadHistory asks the server for the history. It then refills the lists in place,
 * notifies the adapter and expands the groups.
 */
package com.rendania.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.rendania.adapter.PayHistoryAdapter;
import com.rendania.api.ErrorHandler;
import com.rendania.api.NetworkCallback;
import com.rendania.app.AppContext;
import com.rendania.ui.R;
import com.mh.library.bean.PayServiceHistory;
import com.mh.library.network.JsonParser;
import com.mh.library.network.request.ServiceRequest;
import com.mh.library.util.ListUtil;
import com.mh.library.view.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/** 服务续费记录 */
public class ServicePayHistoryFragment extends Fragment {
	private View rootView;
	private Dialog loadingDialog;
	private TextView emptyText;
	private ExpandableListView historyList;
	private ArrayList<PayServiceHistory> histories;
	/**
	 * Entry i holds a new list with the content entries of histories entry i.
	 */
	private ArrayList<List<PayServiceHistory.Content>> historyGroups;
	private PayHistoryAdapter historyAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_service_pay_history, container, false);
		initViews();
		return rootView;
	}

	private void initViews() {
		loadingDialog = LoadingDialog.create(getActivity(), "请稍等。。。");
		emptyText = (TextView) rootView.findViewById(R.id.tv_empty);
		histories = new ArrayList<PayServiceHistory>();
		historyGroups = new ArrayList<List<PayServiceHistory.Content>>();
		historyList = (ExpandableListView) rootView.findViewById(R.id.expandablelist_service_pay_history);
		// The adapter receives these two list objects; loadHistory fills them in place and then
		// only notifies it.
		historyAdapter = new PayHistoryAdapter(getActivity().getApplicationContext(), histories, historyGroups);
		historyList.setAdapter(historyAdapter);
		loadHistory();
	}

	/** The paid orders; FluxPayHistoryFragment asks for the data-package ones. */
	protected void requestHistory(String equipmentId, NetworkCallback callback) {
		new ServiceRequest().getPayHistory(equipmentId, callback);
	}

	private void loadHistory() {
		loadingDialog.show();
		requestHistory(AppContext.userCarsMessage.getEquipmentId(), new NetworkCallback() {

			@Override
			public void onSuccess(String content) {
				List<PayServiceHistory> loaded = JsonParser.parse(content,
						new TypeToken<List<PayServiceHistory>>() {
						});
				// An empty result shows the empty text and keeps any existing rows.
				if (!ListUtil.isEmpty(loaded)) {
					emptyText.setVisibility(View.GONE);
					histories.clear();
					histories.addAll(loaded);
					for (int i = 0; i < histories.size(); i++) {
						ArrayList<PayServiceHistory.Content> contents = new ArrayList<PayServiceHistory.Content>();
						// Group i is built as a new list holding the contents of history i.
						contents.addAll(histories.get(i).getPayServiceHistoryList());
						historyGroups.add(contents);
					}
				} else {
					emptyText.setVisibility(View.VISIBLE);
				}
				historyAdapter.notifyDataSetChanged();
				 // After the adapter is notified, expands indices from 0 up to the list view's
				 // item count, so loaded orders show opened.
				 int groupCount = historyList.getCount();
				 for (int i = 0; i < groupCount; i++) {
				 historyList.expandGroup(i);
				 }
				// Dismisses only if still showing, since onDestroyView may already have closed it.
				if (loadingDialog.isShowing())
					loadingDialog.dismiss();
			}

			@Override
			public void onError(int statusCode, String content) {
				if (loadingDialog.isShowing())
					loadingDialog.dismiss();
				ErrorHandler.handle(59, getActivity(), statusCode, content);
			}
		});

	}

	@Override
	public void onDestroyView() {
		// A request still pending when the screen goes must not leave its dialog's window behind.
		if (loadingDialog.isShowing())
			loadingDialog.dismiss();
		super.onDestroyView();
	}
}
