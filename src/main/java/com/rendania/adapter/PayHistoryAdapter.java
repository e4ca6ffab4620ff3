/*
 * Backs an ExpandableListView of purchase history. Each group is a PayServiceHistory shown by its
 * year, with an arrow that matches its expanded state. Each child is a PayServiceHistory.Content
 * shown as package name, price in yuan, the two space-separated parts of its end time, and order
 * code. groups and children are parallel lists: children.get(i) holds the rows under
 * groups.get(i), so both need the same length and order.
 */
package com.rendania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendania.ui.R;
import com.mh.library.bean.PayServiceHistory;

import java.util.ArrayList;
import java.util.List;

public class PayHistoryAdapter extends BaseExpandableListAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<PayServiceHistory> groups;
    /**
     * Index i holds the child rows of group i.
     */
    private ArrayList<List<PayServiceHistory.Content>> children;

    public PayHistoryAdapter(Context context, ArrayList<PayServiceHistory> groups, ArrayList<List<PayServiceHistory.Content>> children) {
        this.context = context;
        this.groups = groups;
        this.children = children;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getGroupCount() {
        return this.groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Needs a child list at the same index for every group.
        return this.children.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return this.children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart at 0 in each group, so a child id alone does not tell rows of
        // different groups apart.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    class PayHistoryGroupHolder {
        TextView yearText;
        ImageView arrow;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        PayHistoryGroupHolder holder;

        if (convertView == null) {
            holder = new PayHistoryGroupHolder();
            convertView = inflater.inflate(R.layout.group, null);
            holder.yearText = (TextView) convertView.findViewById(R.id.tv_group);
            holder.arrow = (ImageView)convertView.findViewById(R.id.iv_group);
            convertView.setTag(holder);
        } else {
            holder = (PayHistoryGroupHolder)convertView.getTag();
        }

        holder.yearText.setText(((PayServiceHistory)getGroup(groupPosition)).getYear());

        // The icon is set in both branches because a recycled group view may come from a group in
        // the other state.
        if (isExpanded) {
            holder.arrow.setImageResource(R.drawable.expanded);
        } else {
            holder.arrow.setImageResource(R.drawable.collapse);
        }

        return convertView;
    }

    class PayHistoryChildHolder {
        TextView packageName;
        TextView totalPrice;
        TextView beginDate;
        TextView endDate;
        TextView orderCode;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        PayHistoryChildHolder holder;

        if (convertView == null) {
            holder = new PayHistoryChildHolder();
            convertView = inflater.inflate(R.layout.item_pay_history, null);
            holder.packageName = (TextView) convertView.findViewById(R.id.tv_packageName);
            holder.totalPrice = (TextView) convertView.findViewById(R.id.tv_totalPrice);
            holder.beginDate = (TextView) convertView.findViewById(R.id.tv_endtime1);
            holder.endDate = (TextView) convertView.findViewById(R.id.tv_endtime2);
            holder.orderCode = (TextView) convertView.findViewById(R.id.tv_order_code);
            convertView.setTag(holder);
        } else {
            holder = (PayHistoryChildHolder)convertView.getTag();
        }

        // The end time must contain a space: "A B" gives dates[0] "A" for the first view and
        // dates[1] "B" for the second.
        String[] dates = ((PayServiceHistory.Content)getChild(groupPosition, childPosition)).getEndTime().split(" ");

        holder.packageName.setText(((PayServiceHistory.Content)getChild(groupPosition, childPosition)).getPackageName());
        // The price is shown with 元 appended, e.g. "99" becomes "99元".
        holder.totalPrice.setText(((PayServiceHistory.Content)getChild(groupPosition, childPosition)).getTotalPrice()+"元");
        holder.beginDate.setText(dates[0]);
        holder.endDate.setText(dates[1]);
        holder.orderCode.setText("订单编号："+((PayServiceHistory.Content)getChild(groupPosition, childPosition)).getOrderCode());

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
