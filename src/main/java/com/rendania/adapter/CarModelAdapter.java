/*
 * Lists car models in a ListView, one text row per CarModelInfo: year, displacement and model name
 * joined by single spaces. It uses the same row layout as the style list and always hides that
 * layout's catalog heading.
 */
package com.rendania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rendania.ui.R;
import com.mh.library.bean.CarModelInfo;

import java.util.List;

/**
 * 
 * @remark 车辆卡片适配器（卡片车款型号）
 */
public class CarModelAdapter extends BaseAdapter {
	private Context context;//上下文对象
	
	private List<CarModelInfo> models = null;//车辆信息
	
	public CarModelAdapter(Context context,List<CarModelInfo> models){
		this.context=context;
		this.models = models;
	}

	@Override
	public int getCount() {
		return this.models.size();
	}
	@Override
	public Object getItem(int position) {
		return this.models.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CarModelInfo model = this.models.get(position);
		
		CarModelHolder holder = null;
		// The holder is stored in the row's tag on first inflation, so recycled rows skip the view
		// lookups.
		if(convertView != null){
			holder = (CarModelHolder)convertView.getTag();
		}else{
			holder = new CarModelHolder();
			convertView = LayoutInflater.from(this.context).inflate(R.layout.car_system_selected_item, null);
			holder.title = (TextView)convertView.findViewById(R.id.car_bands_title);
			holder.catalog = (TextView)convertView.findViewById(R.id.catalog);
			
			convertView.setTag(holder);
		}
		
		// Reset on every bind because this list has no letter headings.
		holder.catalog.setVisibility(View.GONE);
		// String.concat rejects null, so all three values must be non-null; "2018", "1.6L" and
		// "GL" give "2018 1.6L GL".
		holder.title.setText(
				model.getYear().concat(" ")
				.concat(model.getDisplacement()).concat(" ")
				.concat(model.getModelName()));
		return convertView;
	}

	final static class CarModelHolder {
		TextView title;
		TextView catalog;
	}
}
