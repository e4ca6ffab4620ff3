package com.rendania.view.expand.tab.tool;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.rendania.ui.R;

import java.util.List;

/**
 * The list of choices that a filter tab drops down. It shows the caller's list as it is when the
 * list opens (the caller may fill it later), and a pick is reported as
 * onSelect(shown text, choice, index).
 */
public class FilterListView extends ListView {

    public interface OnSelectListener {
        void onSelect(String showText, String choice, int index);
    }

    private final List<String> items;
    private final ArrayAdapter<String> adapter;
    private OnSelectListener listener;

    public FilterListView(Context context, List<String> items) {
        super(context);
        this.items = items;
        setBackgroundColor(getResources().getColor(R.color.lib_filter_bg));
        setChoiceMode(CHOICE_MODE_SINGLE);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, items);
        setAdapter(adapter);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    String item = FilterListView.this.items.get(position);
                    listener.onSelect(item, item, position);
                }
            }
        });
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        adapter.notifyDataSetChanged();
    }
}
