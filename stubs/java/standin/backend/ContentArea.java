/* Stand-in backend (see Backend): content and services. */
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * App configuration and version, terms, news, FAQ, shop, installation drawings, ratings, feedback,
 * call numbers, alert history, trips, service and data packages and their orders.
 */
final class ContentArea {

    private ContentArea() {
    }

    static void register() {
        Backend.open("appVersion", call -> {
            JsonObject version = call.state.seed.getAsJsonObject("appVersion").deepCopy();
            version.addProperty("appUrl", call.baseUrl() + version.get("appUrl").getAsString());
            return version;
        });
        Backend.open("register/termsOfService", call -> call.baseUrl() + "terms.html");
        Backend.on("vehicles/getAppMessage", call -> {
            JsonObject configure = call.state.seed.getAsJsonObject("appConfigure").deepCopy();
            configure.addProperty("help", call.baseUrl() + configure.get("help").getAsString());
            return configure;
        });
        Backend.on("news", call -> page(linked(call, State.matching(call.state.seedList("news"), "newsType",
                call.need("type")), "newsIcon"), number(call, "page") * number(call, "pageSize"), number(call, "pageSize")));
        Backend.on("news/searchNewsById", call -> {
            JsonObject news = State.find(linked(call, call.state.seedList("news"), "newsIcon"), "id", call.need("id"));
            if (news == null) {
                throw new Fail(70, "资讯不存在");
            }
            return news;
        });
        Backend.open("document/obtainAppFaqHelpDocument", call -> {
            JsonArray found = new JsonArray();
            for (JsonElement item : State.matching(call.state.seedList("faq"), "docType", call.need("docType"))) {
                String text = item.getAsJsonObject().get("problem").getAsString()
                        + item.getAsJsonObject().get("briefing").getAsString();
                if (text.contains(call.get("keyword"))) {
                    found.add(item);
                }
            }
            JsonObject faq = new JsonObject();
            faq.add("faqList", page(found, number(call, "offset"), number(call, "pageSize")));
            return faq;
        });
        Backend.on("shopmgr/findShopList", call -> linked(call, call.state.seedList("shops"), "img_url", "shop_url"));
        Backend.on("sysmgr/installPicList", call -> linked(call, call.state.seedList("installPics"), "picData"));
        Backend.on("vehicle/queryConfigByType", call -> {
            JsonObject org = call.state.seed.getAsJsonObject("configs").getAsJsonObject(call.need("orgCode"));
            JsonElement configs = org == null ? null : org.get(call.need("type"));
            return configs == null ? new JsonArray() : configs;
        });
        Backend.on("advice/addScore", call -> {
            JsonObject score = new JsonObject();
            for (String name : new String[] {"qualityScore", "qualityTwoScore"}) {
                float value;
                try {
                    value = Float.parseFloat(call.need(name));
                } catch (NumberFormatException e) {
                    value = -1;
                }
                if (value < 0 || value > 5) {
                    throw new Fail(71, "评分不正确");
                }
                score.addProperty(name, value);
            }
            score.addProperty("userId", call.user().id());
            call.state.list("scores").add(score);
            return "";
        });
        Backend.on("advice/addAdvice", call -> {
            JsonObject advice = new JsonObject();
            advice.addProperty("content", call.need("content"));
            advice.addProperty("userId", call.user().id());
            call.state.list("advices").add(advice);
            return "";
        });

        Backend.on("vehicle/alerts/filterAlertsTypes", call -> call.state.seedList("alertTypes"));
        Backend.on("vehicle/filterAlerts", call -> {
            JsonArray found = new JsonArray();
            for (JsonElement item : inTime(call, call.device().list("alerts"), "beginTime")) {
                String form = call.get("alertForm");
                if ((call.get("alertTypeId").isEmpty()
                        || call.get("alertTypeId").equals(item.getAsJsonObject().get("type").getAsString()))
                        && (form.isEmpty() || form.equals("0") || form.equals(item.getAsJsonObject().get("alertForm").getAsString()))) {
                    found.add(item);
                }
            }
            int size = number(call, "pageSize");
            JsonArray alerts = page(found, (Math.max(number(call, "pageNo"), 1) - 1) * size, size);
            if (alerts.size() == 0) {
                throw new Fail(202, "暂无报警记录");
            }
            JsonObject answer = new JsonObject();
            answer.add("alerts", alerts);
            return answer;
        });
        Backend.on("vehicle/trips", call -> {
            JsonObject answer = new JsonObject();
            answer.add("trips", inTime(call, call.device().list("trips"), "startTime"));
            return answer;
        });
        Backend.on("vehicle/traces", call -> {
            JsonObject trip = State.find(call.device().list("trips"), "tripId", call.need("tripId"));
            if (trip == null) {
                throw new Fail(72, "行程不存在");
            }
            JsonObject answer = new JsonObject();
            answer.add("trace", trip.get("trace"));
            return answer;
        });
        Backend.on("vehicle/hideTraces", call -> {
            JsonArray trips = call.device().list("trips");
            if (!trips.remove(State.find(trips, "tripId", call.need("tripId")))) {
                throw new Fail(72, "行程不存在");
            }
            return "";
        });

        Backend.on("package/packageList", call -> call.state.seedList("packages"));
        Backend.on("weixin/payOrder", call -> order(call, false));
        Backend.on("package/orderHistory", call -> history(call, false));
        Backend.on("packageflow/packageFlowList", call -> call.state.seedList("flowPackages"));
        Backend.on("weixin/payOrderFlow", call -> order(call, true));
        Backend.on("packageflow/orderFlowHistory", call -> history(call, true));
    }

    /** A new unpaid order of a service (or data) package for the device at the package's price. */
    private static JsonObject order(Call call, boolean flow) {
        JsonObject pack = State.find(call.state.seedList(flow ? "flowPackages" : "packages"), "packId", call.need("packId"));
        State.Car car = carOfEquipment(call);
        if (pack == null) {
            throw new Fail(73, "套餐不存在");
        }
        String price = pack.get(pack.get("discountPrice").getAsString().equals("0") ? "price" : "discountPrice").getAsString();
        if (!price.equals(call.need("price"))) {
            throw new Fail(75, "套餐价格不正确");
        }
        JsonObject order = new JsonObject();
        order.addProperty("orderCode", call.state.newId());
        order.addProperty("prepayId", "wx" + order.get("orderCode").getAsString());
        order.addProperty("vehicleId", car.id());
        order.addProperty("equipmentId", call.get("equipmentId"));
        order.add("packageName", pack.get("packName"));
        order.addProperty("totalPrice", call.need("price"));
        order.add("years", pack.get("years"));
        order.addProperty("paid", false);
        if (flow) {
            order.addProperty("flow", true);
        }
        call.state.list("orders").add(order);
        JsonObject answer = new JsonObject();
        answer.add("prepay_id", order.get("prepayId"));
        return answer;
    }

    /** The device's paid service (or data) orders grouped by the year their term ends. */
    private static JsonArray history(Call call, boolean flow) {
        carOfEquipment(call);
        JsonArray years = new JsonArray();
        for (JsonElement item : State.matching(call.state.list("orders"), "equipmentId", call.get("equipmentId"))) {
            JsonObject order = item.getAsJsonObject();
            if (!order.get("paid").getAsBoolean() || order.has("flow") != flow) {
                continue;
            }
            String year = order.get("endTime").getAsString().split(" ")[1].substring(0, 4);
            JsonObject group = State.find(years, "year", year);
            if (group == null) {
                group = new JsonObject();
                group.addProperty("year", year);
                group.add("payServiceHistoryList", new JsonArray());
                years.add(group);
            }
            group.getAsJsonArray("payServiceHistoryList").add(order);
        }
        return years;
    }

    /** The whole-number parameter; refuses a missing or malformed one. */
    static int number(Call call, String name) {
        try {
            return Integer.parseInt(call.need(name));
        } catch (NumberFormatException e) {
            throw new Fail(1, "参数" + name + "不正确");
        }
    }

    /** A copy of the list with the server-relative links under the keys made absolute. */
    private static JsonArray linked(Call call, JsonArray list, String... keys) {
        JsonArray copy = list.deepCopy();
        for (JsonElement item : copy) {
            for (String key : keys) {
                JsonElement value = item.getAsJsonObject().get(key);
                if (value.isJsonArray()) {
                    JsonArray links = new JsonArray();
                    for (JsonElement link : value.getAsJsonArray()) {
                        links.add(call.baseUrl() + link.getAsString());
                    }
                    item.getAsJsonObject().add(key, links);
                } else {
                    item.getAsJsonObject().addProperty(key, call.baseUrl() + value.getAsString());
                }
            }
        }
        return copy;
    }

    /** count items of the list from index first. */
    static JsonArray page(JsonArray list, int first, int count) {
        JsonArray page = new JsonArray();
        for (int i = Math.max(first, 0); i < list.size() && page.size() < count; i++) {
            page.add(list.get(i));
        }
        return page;
    }

    /**
     * The items whose UTC time key lies between the parameters beginTime and endTime, given as
     * "yyyy-MM-ddTHH:mm:ss+08:00" or as the server's local (China) "yyyy-MM-dd HH:mm:ss".
     */
    private static JsonArray inTime(Call call, JsonArray list, String key) {
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX");
        JsonArray found = new JsonArray();
        try {
            Date begin = bound(call.need("beginTime"));
            Date end = bound(call.need("endTime"));
            for (JsonElement item : list) {
                Date time = utc.parse(item.getAsJsonObject().get(key).getAsString());
                if (!time.before(begin) && !time.after(end)) {
                    found.add(item);
                }
            }
        } catch (ParseException e) {
            throw new Fail(74, "时间格式不正确");
        }
        return found;
    }

    private static Date bound(String time) throws ParseException {
        SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        local.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return time.contains("T") ? new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").parse(time) : local.parse(time);
    }

    /** The car whose device is the parameter equipmentId, bound to the user. */
    private static State.Car carOfEquipment(Call call) {
        String equipmentId = call.need("equipmentId");
        for (State.Car car : call.state.cars.values()) {
            if (car.bindings.containsKey(call.user().id()) && car.info.has("equipmentId")
                    && equipmentId.equals(car.info.get("equipmentId").getAsString())) {
                return car;
            }
        }
        throw new Fail(2, "设备不存在或未绑定");
    }
}
