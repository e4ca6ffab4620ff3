/* Stand-in backend (see Backend): the server's data, made from the seed and the requests. */
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cn.jpush.android.api.JPushInterface;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Everything the server holds for the run: the seed (catalogue, news, FAQ...), users, cars with
 * their device state and lists, SMS codes sent. Tests read it through Backend.state().
 */
public final class State {

    public final JsonObject seed;
    public final Map<String, User> users = new LinkedHashMap<String, User>();
    public final Map<String, Car> cars = new LinkedHashMap<String, Car>();
    /** Server-wide lists by name (ratings, orders...). */
    public final Map<String, JsonArray> lists = new HashMap<String, JsonArray>();
    /** The SMS codes sent, by phone (or e-mail) + "/" + type. */
    public final Map<String, String> smsCodes = new HashMap<String, String>();
    final Map<String, User> tokens = new HashMap<String, User>();
    private final Random random = new Random();
    private int lastId = 1000;

    State() {
        Reader reader = new InputStreamReader(State.class.getResourceAsStream("/standin/backend/seed.json"),
                StandardCharsets.UTF_8);
        seed = JsonParser.parseReader(reader).getAsJsonObject();
    }

    public String newId() {
        return String.valueOf(++lastId);
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Now in UTC as the device reports times: "yyyy-MM-ddTHH:mm:ssZ". */
    public static String utcNow() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /** A seed list (the catalogue, news...); changes to it last until reset. */
    public JsonArray seedList(String name) {
        return seed.getAsJsonArray(name);
    }

    public JsonArray list(String name) {
        return listIn(lists, name);
    }

    /** The named list of the map, made empty the first time it is asked for. */
    private static JsonArray listIn(Map<String, JsonArray> lists, String name) {
        JsonArray list = lists.get(name);
        if (list == null) {
            list = new JsonArray();
            lists.put(name, list);
        }
        return list;
    }

    /** The user with this user name or phone, null if none. */
    public User user(String nameOrPhone) {
        for (User user : users.values()) {
            if (nameOrPhone.equals(user.info.get("userName").getAsString())
                    || nameOrPhone.equals(user.info.get("mobile").getAsString())
                    || nameOrPhone.equals(user.info.get("email").getAsString())) {
                return user;
            }
        }
        return null;
    }

    public Car carByDevice(String vehicleHWId) {
        for (Car car : cars.values()) {
            if (vehicleHWId.equals(car.hwId())) {
                return car;
            }
        }
        return null;
    }

    public String newToken(User user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user);
        return token;
    }

    /** Makes every login token invalid (the next request gets HTTP 401). */
    public void expireTokens() {
        tokens.clear();
    }

    /** Sends a new six-digit code to the phone (or e-mail) for the type and returns it. */
    public String newSmsCode(String phone, String type) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone + "/" + type, code);
        return code;
    }

    /** The code last sent to the phone for the type, null if none. */
    public String smsCode(String phone, String type) {
        return smsCodes.get(phone + "/" + type);
    }

    /** Refuses a code that is not the one sent; a right code is used up. */
    public void useSmsCode(String phone, String type, String code) {
        if (code.isEmpty() || !code.equals(smsCode(phone, type))) {
            throw new Fail(4, "验证码错误");
        }
        smsCodes.remove(phone + "/" + type);
    }

    /**
     * The push hook: where the real server sends a JPush custom message to the car's users
     * (extras {"message":"<PushMessage JSON>"}). Here it is delivered through the
     * push stand-in once to each registration id (the phone logged in with it). Device events
     * (not the Bluetooth replies 77/78) also go to the car's alert history, as pushed alerts
     * (alertForm "1").
     */
    public void push(Car car, String subType, String subItemType, String content) {
        JsonObject message = new JsonObject();
        message.addProperty("type", "1");
        message.addProperty("subType", subType);
        message.addProperty("subItemType", subItemType);
        message.addProperty("content", content);
        JsonObject extras = new JsonObject();
        extras.addProperty("message", message.toString());
        if (Integer.parseInt(subType) < 70) {
            JsonObject alert = new JsonObject();
            alert.addProperty("alertId", newId());
            alert.addProperty("type", subType);
            alert.addProperty("content", content);
            alert.addProperty("alertForm", "1");
            alert.addProperty("beginTime", utcNow());
            alert.addProperty("endTime", utcNow());
            alert.add("lat", car.position.get("lat"));
            alert.add("lon", car.position.get("lon"));
            alert.addProperty("vehicleId", car.hwId());
            car.list("alerts").add(alert);
        }
        Set<String> delivered = new HashSet<String>();
        for (String userId : car.bindings.keySet()) {
            User user = users.get(userId);
            if (user != null && user.registrationId != null) {
                if (!user.registrationId.isEmpty() && delivered.add(user.registrationId)) {
                    JPushInterface.sendMessage(content, extras.toString());
                }
            }
        }
    }

    /**
     * Marks the service order with this prepay id paid, as the payment service would (only a
     * test's own call does): the car's service (or data-package) end moves on by the package's years.
     * The order's endTime is the term it bought, "begin-date end-date" (yyyy-MM-dd each).
     */
    public void pay(String prepayId) {
        JsonObject order = find(list("orders"), "prepayId", prepayId);
        Car car = cars.get(order.get("vehicleId").getAsString());
        String endKey = order.has("flow") ? "flowEndTime" : "effectiveEndTime";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar end = Calendar.getInstance();
        try {
            Date current = format.parse(car.info.has(endKey) ? car.info.get(endKey).getAsString() : "");
            if (current.after(end.getTime())) {
                end.setTime(current);
            }
        } catch (ParseException e) {
            // an unreadable end counts as expired: the new term starts now
        }
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        String begin = day.format(end.getTime());
        end.add(Calendar.YEAR, order.get("years").getAsInt());
        car.info.addProperty(endKey, format.format(end.getTime()));
        order.addProperty("endTime", begin + " " + day.format(end.getTime()));
        order.addProperty("paid", true);
    }

    /** The first item of the list whose key has the value, null if none. */
    public static JsonObject find(JsonArray list, String key, String value) {
        JsonArray found = matching(list, key, value);
        return found.size() == 0 ? null : found.get(0).getAsJsonObject();
    }

    /** The items of the list whose key has the value. */
    public static JsonArray matching(JsonArray list, String key, String value) {
        JsonArray found = new JsonArray();
        for (JsonElement item : list) {
            JsonElement field = item.getAsJsonObject().get(key);
            if (field != null && !field.isJsonNull() && value.equals(field.getAsString())) {
                found.add(item);
            }
        }
        return found;
    }

    /** A page the server serves below /web/ (the terms of service). */
    String page(String path) {
        JsonElement page = seed.getAsJsonObject("pages").get(path);
        if (page == null) {
            throw new Fail.NotFound();
        }
        return page.getAsString();
    }

    /** A registered user: info is the UserMessage the app gets at login. */
    public static final class User {
        public final JsonObject info = new JsonObject();
        public String password;
        /** The only device that may log in ("deny other phones" at logout), null if any may. */
        public String lockDevice;
        /** The vehicleId of the chosen car, null if none. */
        public String chosen;
        public String registrationId;

        public String id() {
            return info.get("id").getAsString();
        }
    }

    /** A car: info holds the UserCarsMessage fields shared by its users. */
    public static final class Car {
        public final JsonObject info = new JsonObject();
        public String owner;
        /** The bound users by id: {"controlFlag", "createTime"}. */
        public final Map<String, JsonObject> bindings = new LinkedHashMap<String, JsonObject>();
        /** The device: body status (CarStatusMessage), position (CarPositionInfo), settings. */
        public JsonObject status = new JsonObject();
        public JsonObject position = new JsonObject();
        public JsonObject settings = new JsonObject();
        /** When the running engine was started (UTC), null while it is off. */
        public String tripStart;
        /** The car's lists by name (contacts, firings, trips, the running trip's trace, alerts, dialSwitches). */
        public final Map<String, JsonArray> lists = new HashMap<String, JsonArray>();

        public String id() {
            return info.get("vehicleId").getAsString();
        }

        public String hwId() {
            return info.has("vehicleHWId") ? info.get("vehicleHWId").getAsString() : "";
        }

        public JsonArray list(String name) {
            return listIn(lists, name);
        }

        /**
         * The device reports a GPS fix, as while the car is driven (only a test's own call does):
         * the position moves there, heading ("hd", degrees from north) from the last fix, and a
         * running trip's trace (list "trace") gets the point.
         */
        public void moveTo(double lat, double lon) {
            double fromLat = Math.toRadians(position.get("lat").getAsDouble());
            double toLat = Math.toRadians(lat);
            double dLon = Math.toRadians(lon - position.get("lon").getAsDouble());
            double heading = Math.toDegrees(Math.atan2(Math.sin(dLon) * Math.cos(toLat),
                    Math.cos(fromLat) * Math.sin(toLat) - Math.sin(fromLat) * Math.cos(toLat) * Math.cos(dLon)));
            if (fromLat != toLat || dLon != 0) {
                position.addProperty("hd", String.valueOf(Math.round(heading + 360) % 360));
            }
            position.addProperty("lat", String.valueOf(lat));
            position.addProperty("lon", String.valueOf(lon));
            if (tripStart != null) {
                list("trace").add(fix(utcNow()));
            }
        }

        /** The car's position as a trace point at the time. */
        JsonObject fix(String time) {
            JsonObject point = new JsonObject();
            point.add("lat", position.get("lat"));
            point.add("lon", position.get("lon"));
            point.addProperty("time", time);
            return point;
        }

        public void bind(User user, String controlFlag) {
            JsonObject binding = new JsonObject();
            binding.addProperty("controlFlag", controlFlag);
            binding.addProperty("createTime", now());
            bindings.put(user.id(), binding);
        }

        public boolean mayControl(User user) {
            JsonObject binding = bindings.get(user.id());
            return binding != null && "1".equals(binding.get("controlFlag").getAsString());
        }

        /** Fits the device with this IMEI: a new device's state from the seed. */
        public void fitDevice(State state, String imei, String equipmentPhone) {
            JsonObject device = state.seed.getAsJsonObject("newDevice");
            info.addProperty("vehicleHWId", imei);
            info.addProperty("equipmentId", state.newId());
            info.addProperty("equipmentPhone", equipmentPhone);
            status = device.getAsJsonObject("status").deepCopy();
            position = device.getAsJsonObject("position").deepCopy();
            settings = device.getAsJsonObject("settings").deepCopy();
            status.addProperty("vehicleId", imei);
            position.addProperty("vehicleId", imei);
            lists.put("dialSwitches", device.getAsJsonArray("dialSwitches").deepCopy());
        }

        /** The car as the user sees it (UserCarsMessage). */
        public JsonObject viewFor(User user) {
            JsonObject view = info.deepCopy();
            view.addProperty("ownerFlag", owner.equals(user.id()) ? "1" : "0");
            view.addProperty("controlFlag", mayControl(user) ? "1" : "0");
            view.addProperty("choseFlag", id().equals(user.chosen) ? "1" : "0");
            return view;
        }
    }
}
