/*
 * Feeds a ListView of car brands with letter headings: each row shows the brand name and a logo
 * loaded from a fixed host plus the item's logo path. The first row for each initial letter also
 * shows that item's initials as a heading. getView relies on getSectionForPosition and
 * getPositionForSection sharing one encoding, the upper-cased first character of the initials as
 * an int. A row is therefore a heading row exactly when it is the earliest index with its letter.
 * setCars swaps the backing list and redraws.
 */
package com.rendania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.rendania.ui.R;
import com.mh.library.bean.CarCardInfo;
import com.mh.library.util.image.ImageLoader;

import java.util.List;

/**
 * 
 * @remark 车辆卡片适配器（卡片品牌）
 */
public class CarCardAdapter extends BaseAdapter implements SectionIndexer{
	private Context context;//上下文对象
	
	private List<CarCardInfo> cars = null;//车辆信息
	
	public CarCardAdapter(Context context, List<CarCardInfo> cars){
		this.context=context;
		this.cars=cars;
	}
	
	/**
	 * Description:更新品牌
	 * @param cars
	 */
	public void setCars(List<CarCardInfo> cars){
		// The caller's list is kept by reference, so getCount and getView read the new items on
		// the next layout pass.
		this.cars = cars;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return this.cars.size();
	}
	@Override
	public Object getItem(int position) {
		return this.cars.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CarCardInfo car = this.cars.get(position);
		
		CarCardHolder holder =  null;
		// A recycled row already carries its holder in its tag, so the view lookups run only when
		// a row is first inflated.
		if(convertView!=null){
			holder = (CarCardHolder)convertView.getTag();
		}else{
			holder = new CarCardHolder();
			convertView = LayoutInflater.from(this.context).inflate(R.layout.car_card_selected_item, null);
			holder.brandName = (TextView)convertView.findViewById(R.id.car_bands_title);
			holder.initials = (TextView)convertView.findViewById(R.id.catalog);
			holder.logo =(ImageView)convertView.findViewById(R.id.img_selected_car_bands);
			convertView.setTag(holder);
		}
		
		int section = getSectionForPosition(position);
		// Example: initials "bm" give section 'B' (66). If the first item starting with B or b
		// sits at index 3, row 3 shows "bm" as a heading and later B rows hide theirs.
		if (position == getPositionForSection(section)) {
			holder.initials.setVisibility(View.VISIBLE);
			holder.initials.setText(car.getInitials());
		} else {
			// GONE collapses the heading, and this reset is needed because a recycled view may
			// come from a heading row.
			holder.initials.setVisibility(View.GONE);
		}
		
		String logo = "http://www.vendor.example/" + this.cars.get(position).getVehicleLogoUrl();
		
		ImageLoader.load(this.context, logo, holder.logo);

		holder.brandName.setText(this.cars.get(position).getBrandName());

		return convertView;
	}

	final static class CarCardHolder{
		TextView brandName; 
		TextView initials;
		ImageView logo;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getPositionForSection(int section) {
		// A linear scan from the top, so the first match wins; -1 means no item has that letter.
		for (int i = 0; i < getCount(); i++) {
		String initials = this.cars.get(i).getInitials();
		char firstChar = initials.toUpperCase().charAt(0);
		if (firstChar == section) {
			return i;
		}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// The section is the upper-cased first char of initials, as an int, the form that
		// getPositionForSection compares. Null or empty initials fall back to 0.
		try {
			return this.cars.get(position).getInitials().toUpperCase().charAt(0);
		} catch (Exception e) {
			return 0;
		}
	}

}
