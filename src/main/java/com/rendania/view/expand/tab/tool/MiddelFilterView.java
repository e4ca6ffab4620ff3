package com.rendania.view.expand.tab.tool;

import android.content.Context;

import java.util.List;

/**
 * A filter tab's list of choices (in the alert history: the user's car plates).
 */
public class MiddelFilterView extends FilterListView {

    public MiddelFilterView(Context context, List<String> items) {
        super(context, items);
    }
}
