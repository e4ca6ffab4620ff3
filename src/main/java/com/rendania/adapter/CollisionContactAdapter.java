/*
 * Lists rescue contacts in a BaseQuickAdapter list. convert casts each item to TrescueTelephone,
 * and bindContact shows the contact name and the number in parentheses, e.g. "(123)".
 */
package com.rendania.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.rendania.ui.R;
import com.mh.library.bean.TrescueTelephone;

import java.util.List;

/**
 * 碰撞救援联系人设置
 */
public class CollisionContactAdapter extends BaseQuickAdapter{


    public CollisionContactAdapter(int layoutResId, @Nullable List data) {
        super(layoutResId, data);
    }

    protected void bindContact(BaseViewHolder helper, TrescueTelephone telephone){
        //设置联系人姓名
        helper.setText(R.id.tv_alert_contact_name,telephone.getPhoneName())
                .setText(R.id.tv_alert_contact_phone,"("+telephone.getPhoneNumber()+")");

    }
    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        TrescueTelephone telephone = (TrescueTelephone)item;
        bindContact(helper,telephone);

    }
}
