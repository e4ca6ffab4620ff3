package com.rendania.view.expand.tab.tool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Fixed filter choices. The alert forms are sent by their index: 0 all, 1 push, 2 SMS.
 */
public class FilterData {

    public static List<String> getAlertForms() {
        return new ArrayList<>(Arrays.asList("全部", "推送", "短信"));
    }
}
