/* Stand-in backend (see Backend): the device of a car. */
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Calendar;

import standin.ble.LockUnit;

/**
 * A car's device: body status and position, remote commands (engine, arm/disarm, trunk, find,
 * query) that change the status read back and end with a push, device settings (GPS flag, model
 * code, Bluetooth name and PIN, door keypad password), DIP switches, timed starts. A start and the
 * stop after it make a trip along the fixes reported meanwhile.
 */
final class ControlArea {

    private ControlArea() {
    }

    static void register() {
        Backend.on("vehicle/status", call -> {
            JsonArray list = new JsonArray();
            list.add(call.device().status);
            return list;
        });
        Backend.on("vehicle/positions", call -> {
            JsonArray list = new JsonArray();
            list.add(call.device().position);
            JsonObject positions = new JsonObject();
            positions.add("positions", list);
            return positions;
        });
        Backend.on("vehicle/controls", call -> {
            State.Car car = call.device();
            if (!car.mayControl(call.user())) {
                throw new Fail(50, "您没有控制该车辆的权限");
            }
            if (!"1".equals(car.position.get("onlineState").getAsString())) {
                throw new Fail(51, "车辆不在线");
            }
            JsonObject command;
            try {
                command = JsonParser.parseString(call.need("command")).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new Fail(52, "指令格式不正确");
            }
            // a start runs for the time index 0..7 of the app's seek bar: (index + 1) * 5 minutes
            if (command.has("engine") && command.get("engine").getAsString().equals("1")
                    && !call.get("time").matches("[0-7]")) {
                throw new Fail(52, "启动时长不正确");
            }
            for (String name : command.keySet()) {
                execute(call.state, car, name, command.get(name).getAsString());
            }
            car.status.addProperty("reportTime", State.now());
            return "";
        });

        Backend.on("vehicle/searchSetting", call -> {
            String field = call.need("field");
            JsonElement value = call.device().settings.get(field);
            JsonObject row = new JsonObject();
            row.addProperty(field, value == null ? "" : value.getAsString());
            JsonArray list = new JsonArray();
            list.add(row);
            return list;
        });
        Backend.on("vehicles/settingsB8", call -> {
            State.Car car = call.device();
            JsonObject settings;
            try {
                settings = JsonParser.parseString(call.need("settings")).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new Fail(52, "设置格式不正确");
            }
            // the Bluetooth PIN comes as each digit with a leading "0" ("123456" is "010203040506")
            String pin = settings.has("blePassword") ? settings.get("blePassword").getAsString() : null;
            if (pin != null && !pin.matches("(0\\d){6}")) {
                throw new Fail(52, "蓝牙密码格式不正确");
            }
            for (String name : settings.keySet()) {
                car.settings.add(name, settings.get(name));
            }
            if (pin != null) {
                LockUnit unit = LockUnit.get();
                if (unit.getImei().equals(car.hwId())) {
                    unit.setPassword(pin.replaceAll("0(\\d)", "$1"));
                }
                call.state.push(car, "77", "", "ff01");
            }
            return "";
        });
        Backend.on("vehicles/setBluetoothName", call -> {
            State.Car car = call.car();
            car.settings.addProperty("bleName", call.need("bleName"));
            LockUnit unit = LockUnit.get();
            if (unit.getImei().equals(car.hwId())) {
                unit.setName(call.get("bleName"));
            }
            call.state.push(car, "78", "", "");
            return "";
        });
        Backend.on("vehicle/DialAllList", call -> call.device().list("dialSwitches"));
        Backend.on("vehicle/updateSwitch", call -> {
            JsonObject dialSwitch = State.find(call.device().list("dialSwitches"), "id", call.need("id"));
            String value = call.need("value");
            if (dialSwitch == null || !value.matches("[01]")) {
                throw new Fail(53, "开关不存在");
            }
            dialSwitch.addProperty("switchFlag", value);
            return "";
        });

        Backend.on("vehicleControl/vehicleTimeStartSearch", call -> call.device().list("firings"));
        Backend.on("vehicleControl/vehicleTimeStart", call -> {
            JsonArray firings = call.device().list("firings");
            long millis;
            try {
                millis = Long.parseLong(call.need("milliSecond"));
            } catch (NumberFormatException e) {
                throw new Fail(54, "启动时间不正确");
            }
            String weeks = call.get("weeks");
            if (!weeks.matches("([1-7](,[1-7])*)?")) {
                throw new Fail(55, "启动日期不正确");
            }
            JsonObject firing = call.get("id").isEmpty()
                    ? (weeks.isEmpty() ? State.find(firings, "weeks", "") : null)
                    : State.find(firings, "id", call.get("id"));
            if (firing == null) {
                if (!call.get("id").isEmpty()) {
                    throw new Fail(56, "定时启动不存在");
                }
                firing = new JsonObject();
                firing.addProperty("id", call.state.newId());
                firings.add(firing);
            }
            Calendar start = Calendar.getInstance();
            if (weeks.isEmpty()) {
                start.add(Calendar.MINUTE, (int) (millis / 60000));
            } else {
                start.set(Calendar.HOUR_OF_DAY, (int) (millis / 3600000 % 24));
                start.set(Calendar.MINUTE, (int) (millis / 60000 % 60));
            }
            firing.addProperty("type", call.get("type"));
            firing.addProperty("weeks", weeks);
            firing.addProperty("startTime", start.get(Calendar.HOUR_OF_DAY) + ":" + start.get(Calendar.MINUTE));
            firing.addProperty("switchFlag", call.get("switchFlag"));
            firing.addProperty("milliSecond", String.valueOf(millis));
            firing.addProperty("createTime", String.valueOf(System.currentTimeMillis()));
            JsonObject id = new JsonObject();
            id.add("id", firing.get("id"));
            return id;
        });
        Backend.on("vehicleControl/vehicleTimeStartDelete", call -> {
            String id = call.need("id");
            for (State.Car car : call.state.cars.values()) {
                if (car.bindings.containsKey(call.user().id())
                        && car.list("firings").remove(State.find(car.list("firings"), "id", id))) {
                    return "";
                }
            }
            throw new Fail(56, "定时启动不存在");
        });
    }

    /** Carries out one command of the car's device; the device confirms it by a push. */
    private static void execute(State state, State.Car car, String name, String value) {
        JsonObject status = car.status;
        if (name.equals("engine") && value.equals("1")) {
            status.addProperty("engine", "1");
            status.addProperty("ignitionSwitch", "1");
            car.tripStart = State.utcNow();
            car.lists.put("trace", new JsonArray());
            car.list("trace").add(car.fix(car.tripStart));
            state.push(car, "19", "", "车辆已启动");
        } else if (name.equals("engine") && value.equals("0")) {
            status.addProperty("engine", "0");
            status.addProperty("ignitionSwitch", "0");
            endTrip(state, car);
            state.push(car, "20", "", "车辆已熄火");
        } else if (name.equals("defend") && value.equals("0")) {
            status.addProperty("isInDefend", "1");
            status.addProperty("lock", "1");
            state.push(car, "17", "", "车辆已设防");
        } else if (name.equals("defend") && value.equals("1")) {
            status.addProperty("isInDefend", "0");
            status.addProperty("lock", "0");
            state.push(car, "18", "", "车辆已撤防");
        } else if (name.equals("trunk") && value.equals("1")) {
            status.addProperty("trunk", "1");
            state.push(car, "0", "1", "尾箱已打开");
        } else if (!(name.equals("search") || name.equals("query")) || !value.equals("1")) {
            throw new Fail(52, "未知指令");
        }
    }

    /**
     * A stop after a start adds a trip: its trace is the fixes from the start to the stop (see
     * State.Car.moveTo), its mileage their length in km, one decimal ("0" when the car did not move).
     */
    private static void endTrip(State state, State.Car car) {
        String begin = car.tripStart;
        car.tripStart = null;
        if (begin == null) {
            return;
        }
        JsonArray trace = car.list("trace");
        car.lists.remove("trace");
        trace.add(car.fix(State.utcNow()));
        JsonObject first = trace.get(0).getAsJsonObject();
        JsonObject last = trace.get(trace.size() - 1).getAsJsonObject();
        double km = 0;
        for (int i = 1; i < trace.size(); i++) {
            JsonObject a = trace.get(i - 1).getAsJsonObject();
            JsonObject b = trace.get(i).getAsJsonObject();
            double lat1 = Math.toRadians(a.get("lat").getAsDouble());
            double lat2 = Math.toRadians(b.get("lat").getAsDouble());
            double dLon = Math.toRadians(b.get("lon").getAsDouble() - a.get("lon").getAsDouble());
            double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
            km += 2 * 6371 * Math.asin(Math.sqrt(h));
        }
        long tenths = Math.round(km * 10);
        JsonObject trip = new JsonObject();
        trip.addProperty("tripId", state.newId());
        trip.addProperty("startTime", begin);
        trip.add("endTime", last.get("time"));
        trip.add("startLat", first.get("lat"));
        trip.add("startLon", first.get("lon"));
        trip.add("endLat", last.get("lat"));
        trip.add("endLon", last.get("lon"));
        trip.addProperty("totalMileage", tenths % 10 == 0 ? String.valueOf(tenths / 10) : tenths / 10 + "." + tenths % 10);
        trip.add("trace", trace);
        car.list("trips").add(trip);
    }
}
