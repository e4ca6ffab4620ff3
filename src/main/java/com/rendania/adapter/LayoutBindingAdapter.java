package com.rendania.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * A BaseListAdapter whose subclass gives the row layout, makes a holder for a new row (kept in the
 * row's tag) and binds a holder. bindHolder gets the row's entry of list, or null where the
 * subclass keeps its own data (and count) instead.
 */
public abstract class LayoutBindingAdapter extends BaseListAdapter<Object> {

    public LayoutBindingAdapter(Activity activity) {
        super(activity, new ArrayList<Object>());
    }

    protected abstract int getLayoutId();

    protected abstract ItemHolder createHolder(View convertView);

    protected abstract void bindHolder(View convertView, Object item, ItemHolder holder, int position);

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(getLayoutId(), parent, false);
            convertView.setTag(createHolder(convertView));
        }
        bindHolder(convertView, position < list.size() ? list.get(position) : null,
                (ItemHolder) convertView.getTag(), position);
        return convertView;
    }

    protected static class ItemHolder {
    }
}
