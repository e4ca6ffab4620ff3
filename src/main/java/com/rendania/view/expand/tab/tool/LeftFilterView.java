package com.rendania.view.expand.tab.tool;

import android.content.Context;

import java.util.List;

/**
 * A filter tab's list of choices (in the alert history: the alert types).
 */
public class LeftFilterView extends FilterListView {

    public LeftFilterView(Context context, List<String> items) {
        super(context, items);
    }
}
