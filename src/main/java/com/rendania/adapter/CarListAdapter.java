/*
 * Binds UserCarsMessage rows in a BaseQuickAdapter list: plate, brand, style, service end date, a
 * logo from a fixed host, and three status labels. The labels cover ownership, device binding and
 * key binding, each shown green when positive and red otherwise. convert casts every item to
 * UserCarsMessage and hands it to bindCar, so the list must hold only that type.
 */
package com.rendania.adapter;

import android.graphics.Color;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.rendania.ui.R;
import com.mh.library.bean.UserCarsMessage;
import com.mh.library.util.ListUtil;
import com.mh.library.util.StringUtil;
import com.mh.library.util.image.ImageLoader;

import java.util.List;

public class CarListAdapter extends BaseQuickAdapter{

    public CarListAdapter(int layoutResId, @Nullable List data) {
        super(layoutResId, data);
    }

    protected void bindCar(BaseViewHolder helper, UserCarsMessage car){
        // The end time keeps only its text before the first space, so "A B" shows as "A"; a value
        // with no space is shown whole.
        helper
                .setText(R.id.car_license_plate,car.getLicensePlate())
                .setText(R.id.brand_name,car.getBrandName())
                .setText(R.id.style_name, car.getStyleName())
                .setText(R.id.end_time,"服务截止时间：" + car.getEffectiveEndTime().split(" ")[0]);
        //车辆图标
        ImageLoader.load(mContext,"http://www.vendor.example/"+car.getVehicleLogo(), (ImageView) helper.getView(R.id.car_loge));
        //选择车辆图标.
        if(StringUtil.isEqual(car.getChoseFlag(),"1")){
            helper.getView(R.id.list_image_selected).setVisibility(View.VISIBLE);
        }else{
            helper.getView(R.id.list_image_selected).setVisibility(View.GONE);
        }
        TextView ownerTV = (TextView)helper.getView(R.id.car_owner);
        if(StringUtil.isEqual("1",car.getOwnerFlag())){
            ownerTV.setText("车主");
            ownerTV.setTextColor(mContext.getResources().getColor(R.color.springgreen));
        }else{
            ownerTV.setText("非车主");
            ownerTV.setTextColor(Color.RED);
        }

        TextView equipmentTV = (TextView)helper.getView(R.id.car_equipment);
        // Device binding is judged only by whether the equipment id is empty.
        if(StringUtil.isEmpty(car.getEquipmentId())){
            equipmentTV.setText("未绑定设备");
            equipmentTV.setTextColor(Color.RED);
        }else{
            equipmentTV.setText("已绑定设备");
            equipmentTV.setTextColor(mContext.getResources().getColor(R.color.springgreen));
        }
        TextView keyTV = (TextView)helper.getView(R.id.car_bind);
        // The key label depends only on whether the key list is empty.
        if(ListUtil.isEmpty(car.getKeyinfos())){
            keyTV.setText("液晶钥匙未绑定");
            keyTV.setTextColor(Color.RED);
        }else{
            keyTV.setText("液晶钥匙已绑定");
            keyTV.setTextColor(mContext.getResources().getColor(R.color.springgreen));
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        UserCarsMessage car = (UserCarsMessage)item;
        bindCar(helper,car);
    }
}
