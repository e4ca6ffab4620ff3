/*
 * Lists car style names in a ListView, one CarStyleInfo per row. It uses the same row layout as
 * the model list, with the catalog heading always hidden.
 */
package com.rendania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rendania.ui.R;
import com.mh.library.bean.CarStyleInfo;

import java.util.List;

/**
 * 
 * @remark 车辆卡片适配器（卡片车款）
 */
public class CarStyleAdapter extends BaseAdapter{
	private Context context;//上下文对象
	
	private List<CarStyleInfo> styles = null;//车辆信息
	
	public CarStyleAdapter(Context context,List<CarStyleInfo> styles){
		this.context=context;
		this.styles = styles;
	}

	
	@Override
	public int getCount() {
		return this.styles.size();
	}

	@Override
	public Object getItem(int position) {
		return this.styles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CarStyleInfo style = this.styles.get(position);
		
		CarStyleHolder holder = null;
		// The holder kept in the tag lets recycled rows skip the view lookups.
		if(convertView != null){
			holder = (CarStyleHolder)convertView.getTag();
		}else{
			holder = new CarStyleHolder();
			convertView = LayoutInflater.from(this.context).inflate(R.layout.car_system_selected_item, null);
			holder.title = (TextView)convertView.findViewById(R.id.car_bands_title);
			holder.catalog = (TextView)convertView.findViewById(R.id.catalog);
			
			convertView.setTag(holder);
		}
		
		// Hidden on each bind, since style rows never show a letter heading.
		holder.catalog.setVisibility(View.GONE);
		holder.title.setText(style.getStyleName());
		return convertView;
	}
	
	final static class CarStyleHolder {
		TextView title;
		TextView catalog;
	}
}
