package com.rendania.api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rendania.app.AppContext;
import com.mh.library.bean.VoiceStatus;
import com.mh.library.network.JsonParser;
import com.mh.library.util.PrefsUtil;
import com.mh.library.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the voice settings as one JSON string in preferences under the key "VoiceStatusList".
 */
public class VoiceStatusStore {

    /**
     * Overwrites the whole stored list. There is no per-entry update, so a caller that changes one
     * entry must save the full list back.
     */
    public static void saveVoiceStatusList(List<VoiceStatus> list) {
        Gson gson = new Gson();
        PrefsUtil.put(AppContext.context, "VoiceStatusList", gson.toJson(list));
    }

    /**
     * On first use the preference is empty, so the defaults are written and a newly built default
     * list is returned; later calls read from storage. A saved empty list is stored as "[]", which
     * is not empty, so it comes back empty instead of reverting to the defaults.
     */
    public static List<VoiceStatus> getVoiceStatusList() {
        String str = (String) PrefsUtil.get(AppContext.context, "VoiceStatusList", "");
        if (!StringUtil.isEmpty(str)) {
            return JsonParser.parse(str, new TypeToken<List<VoiceStatus>>(){});
        }
        saveVoiceStatusList(getDefaultVoiceStatusList());
        return getDefaultVoiceStatusList();
    }

    /**
     * Builds a new mutable list of 29 entries on every call, so changing the result does not
     * affect later calls. Rows are grouped by their second value. Groups 8, 12 and 13 each have
     * five rows told apart by the third value, 0 to 4. Every other group has a single row with
     * "-1" there. All rows end with "1".
     */
    public static List<VoiceStatus> getDefaultVoiceStatusList() {
        VoiceStatus obj1 = new VoiceStatus("54311", "1", "-1", "震动报警", "1");
        VoiceStatus obj2 = new VoiceStatus("54312", "3", "-1", "车辆未预约提醒", "1");
        VoiceStatus obj3 = new VoiceStatus("54313", "8", "0", "车辆被盗报警（车门非法开启）", "1");
        VoiceStatus obj4 = new VoiceStatus("54314", "8", "1", "车辆被盗报警（左前门非法开启）", "1");
        VoiceStatus obj5 = new VoiceStatus("54315", "8", "2", "车辆被盗报警（右前门非法开启）", "1");
        VoiceStatus obj6 = new VoiceStatus("54316", "8", "3", "车辆被盗报警（左后门非法开启）", "1");
        VoiceStatus obj7 = new VoiceStatus("54317", "8", "4", "车辆被盗报警（右后门非法开启）", "1");
        VoiceStatus obj8 = new VoiceStatus("54318", "9", "-1", "车辆被盗报警（尾箱非法开启）", "1");
        VoiceStatus obj9 = new VoiceStatus("54319", "10", "-1", "设防成功（小灯未关提醒）", "1");
        VoiceStatus obj10 = new VoiceStatus("54320", "11", "-1", "设防失败（尾箱未关提醒）", "1");
        VoiceStatus obj11 = new VoiceStatus("54321", "12", "0", "设防失败（车门未关）", "1");
        VoiceStatus obj12 = new VoiceStatus("54322", "12", "1", "设防失败（左前门未关）", "1");
        VoiceStatus obj13 = new VoiceStatus("54323", "12", "2", "设防失败（右前门未关）", "1");
        VoiceStatus obj14 = new VoiceStatus("54324", "12", "3", "设防失败（左后门未关）", "1");
        VoiceStatus obj15 = new VoiceStatus("54325", "12", "4", "设防失败（右后门未关）", "1");
        VoiceStatus obj16 = new VoiceStatus("54326", "13", "0", "设防成功（车窗未关）", "1");
        VoiceStatus obj17 = new VoiceStatus("54327", "13", "1", "设防成功（左前窗未关）", "1");
        VoiceStatus obj18 = new VoiceStatus("54328", "13", "2", "设防成功（右前窗未关）", "1");
        VoiceStatus obj19 = new VoiceStatus("54329", "13", "3", "设防成功（左后窗未关）", "1");
        VoiceStatus obj20 = new VoiceStatus("54330", "13", "4", "设防成功（右后窗未关）", "1");
        VoiceStatus obj21 = new VoiceStatus("54331", "17", "-1", "设防成功提醒", "1");
        VoiceStatus obj22 = new VoiceStatus("54332", "18", "-1", "撤防成功提醒", "1");
        VoiceStatus obj23 = new VoiceStatus("54333", "22", "-1", "剪线提醒", "1");
        VoiceStatus obj24 = new VoiceStatus("54334", "23", "-1", "低电压提醒", "1");
        VoiceStatus obj25 = new VoiceStatus("54335", "27", "-1", "怠速超时提醒", "1");
        VoiceStatus obj26 = new VoiceStatus("54336", "42", "-1", "启动成功提醒", "1");
        VoiceStatus obj27 = new VoiceStatus("54337", "43", "-1", "点火失败提醒", "1");
        VoiceStatus obj28 = new VoiceStatus("54338", "44", "-1", "熄火成功提醒", "1");
        VoiceStatus obj29 = new VoiceStatus("54339", "45", "-1", "熄火失败提醒", "1");

        ArrayList<VoiceStatus> list = new ArrayList<VoiceStatus>();
        list.add(obj1);
        list.add(obj2);
        list.add(obj3);
        list.add(obj4);
        list.add(obj5);
        list.add(obj6);
        list.add(obj7);
        list.add(obj8);
        list.add(obj9);
        list.add(obj10);
        list.add(obj11);
        list.add(obj12);
        list.add(obj13);
        list.add(obj14);
        list.add(obj15);
        list.add(obj16);
        list.add(obj17);
        list.add(obj18);
        list.add(obj19);
        list.add(obj20);
        list.add(obj21);
        list.add(obj22);
        list.add(obj23);
        list.add(obj24);
        list.add(obj25);
        list.add(obj26);
        list.add(obj27);
        list.add(obj28);
        list.add(obj29);

        return list;
    }
}
