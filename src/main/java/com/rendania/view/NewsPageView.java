package com.rendania.view;

import android.content.Context;

import com.rendania.adapter.BaseListAdapter;
import com.rendania.entitys.SYBViewPagerCotroller;

/**
 * One tab page of the news screen: an XListView showing the adapter it is given.
 */
public class NewsPageView extends SYBViewPagerCotroller {
    private final BaseListAdapter adapter;
    private XListView listView;

    public NewsPageView(Context context, String title, BaseListAdapter adapter) {
        super(context, title);
        this.adapter = adapter;
    }

    @Override
    public void init() {
        listView = new XListView(context);
        listView.setAdapter(adapter);
        view = listView;
    }

    public BaseListAdapter getAdapter() {
        return adapter;
    }

    public XListView getListView() {
        return listView;
    }

    /** Detaches the listener and the adapter, so no late answer reaches the page. */
    public void destroy() {
        listView.setXListViewListener(null);
        listView.setAdapter(null);
    }
}
