/*
 * Shows pay packages as selectable buttons, each with the package name and a price. The price is
 * the discount price unless that is "0", in which case the full price is used. selectedFlags runs
 * parallel to payServices, and selectedPosition holds the last chosen index so selectItem can
 * clear it. The flags are sized once in the constructor to match the package list.
 */
package com.rendania.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.rendania.ui.R;
import com.mh.library.bean.PayServiceBean;
import com.mh.library.util.StringUtil;

import java.util.List;
import java.util.Vector;

public class PayServiceAdapter extends LayoutBindingAdapter {
    private Activity activity;
    /**
     * -1 means nothing has been selected yet.
     */
    private int selectedPosition = -1;
    private List<PayServiceBean> payServices;
    private Vector<Boolean> selectedFlags;

    public PayServiceAdapter(Activity activity, List<PayServiceBean> payServices) {
        super(activity);
        this.activity = activity;
        this.payServices = payServices;
        this.selectedFlags = new Vector<>();
        for(int i=0;i<payServices.size();i++)
            selectedFlags.add(i, false);//所有item默认未设定
    }

    @Override
    public int getCount() {
        return payServices.size();
    }

    @Override
    protected ItemHolder createHolder(View convertView) {
        PayServiceHolder holder = new PayServiceHolder();
        holder.packageText = (TextView)convertView.findViewById(R.id.tv_demodel);
        return holder;
    }

    @Override
    protected void bindHolder(View convertView, Object item, ItemHolder itemHolder, int position) {
        PayServiceHolder holder = (PayServiceHolder)itemHolder;
        // Example: price "100" with discount "80" shows 80; with discount "0" it shows 100.
        String price = StringUtil.isEqual(payServices.get(position).getDiscountPrice(),"0")?payServices.get(position).getPrice():payServices.get(position).getDiscountPrice();
        // An empty package name leaves the text as it was.
        if(!"".equals(payServices.get(position).getPackName()))
            holder.packageText.setText("  \n" + payServices.get(position).getPackName() + "\n￥ " + price + "\n  ");
        if(selectedFlags.elementAt(position)){
            holder.packageText.setTextColor(activity.getResources().getColor(R.color.white));
            holder.packageText.setBackgroundResource(R.drawable.carnest_circle_button_press);
        }else{
            holder.packageText.setBackgroundResource(R.drawable.carnest_circle_button);
            holder.packageText.setTextColor(activity.getResources().getColor(R.color.black));
        }
    }

    public void selectItem(int index){
        // The previous flag is cleared first, so at most one item stays selected.
        if(selectedPosition !=-1){
            selectedFlags.setElementAt(false, selectedPosition);
        }
        //切换选定位置的选中状态
        selectedFlags.setElementAt(!selectedFlags.elementAt(index), index);
        selectedPosition = index;
        notifyDataSetChanged();
    }

    private class PayServiceHolder extends ItemHolder{
        private TextView packageText;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item;
    }
}
