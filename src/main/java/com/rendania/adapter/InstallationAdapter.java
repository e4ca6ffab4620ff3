/*
 * Shows one shop name per row by writing each list item's toString into the row's single text
 * view. Rows are built with the inherited inflater and read from the inherited list.
 */
package com.rendania.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rendania.ui.R;

import java.util.List;

/**
 * 安装店
 */
public class InstallationAdapter extends BaseListAdapter{

    public InstallationAdapter(Context context, List<?> list) {
        super(context, list);
    }



    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        InstallationHolder installationHolder ;

        // The first use of a row inflates it and stores the holder in its tag; recycled rows reuse
        // that holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_installation, null);
            installationHolder = new InstallationHolder();
            installationHolder.shopName = (TextView) convertView.findViewById(R.id.tv_placeholder);
            convertView.setTag(installationHolder);
        }else {
            installationHolder = (InstallationHolder)convertView.getTag();
        }

        // Only toString is used, so the list may hold any item type.
        installationHolder.shopName.setText(list.get(position).toString());
        return convertView;
    }
    
    
    private class InstallationHolder{
        private TextView shopName;//安装店名称
    }
}
