package com.mh.library.util;

import com.mh.library.bean.AlertType;
import com.mh.library.bean.AlertsHistory;

import java.util.ArrayList;
import java.util.List;

public class AlertsUtil {

    /** The parsed alerts as a list to add to the screen's list: none for a null reply, no null rows. */
    public static List<AlertsHistory> convertAlerts(List<AlertsHistory> alerts) {
        List<AlertsHistory> result = new ArrayList<AlertsHistory>();
        if (alerts != null) {
            for (AlertsHistory alert : alerts) {
                if (alert != null) {
                    result.add(alert);
                }
            }
        }
        return result;
    }

    /** The name of the alert type whose id is the alert's type; "" if none matches. */
    public static String getAlertTypeName(List<AlertType> alertTypes, AlertsHistory alert) {
        if (alertTypes != null) {
            for (AlertType type : alertTypes) {
                if (StringUtil.isEqual(type.getAlertTypeId(), alert.getType())) {
                    return type.getAlertTypeName();
                }
            }
        }
        return "";
    }
}
