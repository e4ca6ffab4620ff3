/*
 * Keeps the list of voice settings in shared preferences as Gson JSON under the key
 * "VoiceStatusList". getVoiceStatusList parses the stored JSON back into VoiceStatus items. When
 * nothing is stored yet, it first writes the built-in defaults from getDefaultVoiceStatusList and
 * then returns a freshly built default list. saveVoiceStatusList is the single writer of that key
 * here, so any change a caller makes to a returned list stays in memory until it is passed back to
 * saveVoiceStatusList.
 */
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

public class VoiceStatusStore {

    /**
     * Serialises the whole list with a new Gson instance and overwrites whatever was stored under
     * the key, so a partial list replaces the full one rather than merging with it.
     */
    public static void saveVoiceStatusList(List<VoiceStatus> list) {
        Gson gson = new Gson();
        PrefsUtil.put(AppContext.context, "VoiceStatusList", gson.toJson(list));
    }

    public static List<VoiceStatus> getVoiceStatusList() {
        // The empty-string default marks a first run with nothing saved, and the cast relies on
        // the stored value being a String.
        String json = (String) PrefsUtil.get(AppContext.context, "VoiceStatusList", "");
        if (!StringUtil.isEmpty(json)) {
            // The anonymous TypeToken subclass keeps the generic List<VoiceStatus> type at
            // runtime, so the JSON array can be turned into VoiceStatus objects instead of untyped
            // maps.
            return JsonParser.parse(json, new TypeToken<List<VoiceStatus>>(){});
        }
        // Persists the defaults so the next call takes the parse branch. The list returned is a
        // second, separately built copy, so edits to it are not saved unless handed to
        // saveVoiceStatusList.
        saveVoiceStatusList(getDefaultVoiceStatusList());
        return getDefaultVoiceStatusList();
    }

    public static List<VoiceStatus> getDefaultVoiceStatusList() {
        // Builds 29 entries, each from five string arguments, and every entry ends with "1". Each
        // call returns a new mutable ArrayList, so callers can change it without affecting later
        // default lists.
        ArrayList<VoiceStatus> list = new ArrayList<VoiceStatus>();
        list.add(new VoiceStatus("54311", "1", "-1", "震动报警", "1"));
        list.add(new VoiceStatus("54312", "3", "-1", "车辆未预约提醒", "1"));
        list.add(new VoiceStatus("54313", "8", "0", "车辆被盗报警（车门非法开启）", "1"));
        list.add(new VoiceStatus("54314", "8", "1", "车辆被盗报警（左前门非法开启）", "1"));
        list.add(new VoiceStatus("54315", "8", "2", "车辆被盗报警（右前门非法开启）", "1"));
        list.add(new VoiceStatus("54316", "8", "3", "车辆被盗报警（左后门非法开启）", "1"));
        list.add(new VoiceStatus("54317", "8", "4", "车辆被盗报警（右后门非法开启）", "1"));
        list.add(new VoiceStatus("54318", "9", "-1", "车辆被盗报警（尾箱非法开启）", "1"));
        list.add(new VoiceStatus("54319", "10", "-1", "设防成功（小灯未关提醒）", "1"));
        list.add(new VoiceStatus("54320", "11", "-1", "设防失败（尾箱未关提醒）", "1"));
        list.add(new VoiceStatus("54321", "12", "0", "设防失败（车门未关）", "1"));
        list.add(new VoiceStatus("54322", "12", "1", "设防失败（左前门未关）", "1"));
        list.add(new VoiceStatus("54323", "12", "2", "设防失败（右前门未关）", "1"));
        list.add(new VoiceStatus("54324", "12", "3", "设防失败（左后门未关）", "1"));
        list.add(new VoiceStatus("54325", "12", "4", "设防失败（右后门未关）", "1"));
        list.add(new VoiceStatus("54326", "13", "0", "设防成功（车窗未关）", "1"));
        list.add(new VoiceStatus("54327", "13", "1", "设防成功（左前窗未关）", "1"));
        list.add(new VoiceStatus("54328", "13", "2", "设防成功（右前窗未关）", "1"));
        list.add(new VoiceStatus("54329", "13", "3", "设防成功（左后窗未关）", "1"));
        list.add(new VoiceStatus("54330", "13", "4", "设防成功（右后窗未关）", "1"));
        list.add(new VoiceStatus("54331", "17", "-1", "设防成功提醒", "1"));
        list.add(new VoiceStatus("54332", "18", "-1", "撤防成功提醒", "1"));
        list.add(new VoiceStatus("54333", "22", "-1", "剪线提醒", "1"));
        list.add(new VoiceStatus("54334", "23", "-1", "低电压提醒", "1"));
        list.add(new VoiceStatus("54335", "27", "-1", "怠速超时提醒", "1"));
        list.add(new VoiceStatus("54336", "42", "-1", "启动成功提醒", "1"));
        list.add(new VoiceStatus("54337", "43", "-1", "点火失败提醒", "1"));
        list.add(new VoiceStatus("54338", "44", "-1", "熄火成功提醒", "1"));
        list.add(new VoiceStatus("54339", "45", "-1", "熄火失败提醒", "1"));

        return list;
    }
}
