/*
 * Lists remote keys in a BaseQuickAdapter list. convert casts each item to Keyinfo, and bindRemote
 * shows the alias name and the key code in parentheses.
 */
package com.rendania.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.rendania.ui.R;
import com.mh.library.bean.Keyinfo;

import java.util.List;

/**
 * 遥控器列表
 */
public class RemoteListAdapter extends BaseQuickAdapter{

    public RemoteListAdapter(int layoutResId, @Nullable List data) {
        super(layoutResId, data);
    }

    protected void bindRemote(BaseViewHolder helper, Keyinfo keyinfo){
        helper.setText(R.id.tv_remote_name,keyinfo.getAliasName())
                .setText(R.id.tv_remote_code,"("+keyinfo.getKeyCode()+")");

    }
    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        Keyinfo keyinfo = (Keyinfo) item;
        bindRemote(helper,keyinfo);

    }
}
