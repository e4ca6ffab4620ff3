/* Stand-in backend (see Backend): content and services. */
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * App configuration and version, terms, news, FAQ, shop, installation drawings, ratings, call
 * numbers, alert history, trips, service packages and their orders, traffic violations.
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
            JsonElement configs = call.state.seed.getAsJsonObject("configs").get(call.need("type"));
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

        Backend.on("vehicle/alerts/filterAlertsTypes", call -> call.state.seedList("alertTypes"));
        Backend.on("vehicle/filterAlerts", call -> {
            JsonArray found = new JsonArray();
            for (JsonElement item : inTime(call, call.device().list("alerts"), "beginTime")) {
                if (call.get("alertTypeId").isEmpty()
                        || call.get("alertTypeId").equals(item.getAsJsonObject().get("type").getAsString())) {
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
        Backend.on("weixin/payOrder", call -> {
            JsonObject pack = State.find(call.state.seedList("packages"), "packId", call.need("packId"));
            State.Car car = carOfEquipment(call);
            if (pack == null) {
                throw new Fail(73, "套餐不存在");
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
            call.state.list("orders").add(order);
            JsonObject answer = new JsonObject();
            answer.add("prepay_id", order.get("prepayId"));
            return answer;
        });
        Backend.on("package/orderHistory", call -> {
            carOfEquipment(call);
            JsonArray years = new JsonArray();
            for (JsonElement item : State.matching(call.state.list("orders"), "equipmentId", call.get("equipmentId"))) {
                JsonObject order = item.getAsJsonObject();
                if (!order.get("paid").getAsBoolean()) {
                    continue;
                }
                String year = order.get("endTime").getAsString().substring(0, 4);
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
        });

        Backend.on("vehicles/getPeccancyInfo", call -> {
            State.Car car = call.car();
            String type = call.need("type");
            if (!type.matches("[0-3]")
                    || (type.equals("1") || type.equals("3")) && !call.get("vin").equals(car.info.get("vin").getAsString())
                    || (type.equals("2") || type.equals("3"))
                            && !call.get("engineNumber").equals(car.info.get("engineNumber").getAsString())) {
                throw new Fail(80, "车辆信息不正确");
            }
            JsonObject info = new JsonObject();
            info.addProperty("ErrorCode", 0);
            info.addProperty("Success", true);
            info.addProperty("HasData", call.state.seedList("peccancyRecords").size() > 0);
            info.add("Records", call.state.seedList("peccancyRecords"));
            return info;
        });
        Backend.on("vehicles/searchPeccancied", call ->
                State.matching(call.state.list("peccancyOrders"), "licensePlate", call.need("licensePlate")));
        Backend.on("vehicles/searchPeccancyOrder", call -> {
            for (JsonElement item : State.matching(call.state.list("peccancyOrders"), "licensePlate", call.need("licensePlate"))) {
                if (call.need("time").equals(item.getAsJsonObject().get("time").getAsString())) {
                    return item;
                }
            }
            throw new Fail(81, "暂无代办订单");
        });
        Backend.on("vehicles/inputOrdersRules", call -> {
            State.Car car = call.car();
            JsonObject provinces = new JsonObject();
            provinces.add("provencs", call.state.seedList("provinces"));
            JsonObject rules = new JsonObject();
            rules.add("role", provinces);
            for (String[] certificate : new String[][] {{"drivingUrl", "drivingLicense"}, {"majorUrl", "majorViolation"}}) {
                String url = car.info.has(certificate[0]) ? car.info.get(certificate[0]).getAsString() : "";
                rules.addProperty(certificate[0], url);
                rules.addProperty(certificate[1], url.isEmpty() ? "0" : "1");
            }
            return rules;
        });
        Backend.on("vehicles/uploadDrivingId", call -> {
            String type = call.need("type");
            if (!type.matches("[12]")) {
                throw new Fail(84, "证件类型不正确");
            }
            call.car().info.addProperty(type.equals("1") ? "drivingUrl" : "majorUrl", call.need("newUrl"));
            return "";
        });
        Backend.on("vehicles/savePeccancyOrder", call -> {
            State.Car car = call.car();
            JsonObject record = State.find(call.state.seedList("peccancyRecords"), "SecondaryUniqueCode",
                    call.need("secondaryUniqueCode"));
            if (record == null) {
                throw new Fail(82, "违章记录不存在");
            }
            JsonObject order = new JsonObject();
            order.addProperty("id", call.state.newId());
            order.add("licensePlate", car.info.get("licensePlate"));
            order.addProperty("time", call.need("time"));
            order.addProperty("name", call.need("name"));
            order.addProperty("phone", AccountArea.phone(call, "phone"));
            order.addProperty("province", call.need("province"));
            order.addProperty("preOrderTotal", record.get("CooperPoundge").getAsInt() + record.get("Latefine").getAsInt());
            order.addProperty("paid", false);
            call.state.list("peccancyOrders").add(order);
            JsonObject saved = new JsonObject();
            saved.addProperty("code", 0);
            saved.add("data", order);
            return saved;
        });
        Backend.on("chexingyi/payOrder", call -> {
            JsonObject order = State.find(call.state.list("peccancyOrders"), "id", call.need("orderId"));
            if (order == null) {
                throw new Fail(83, "订单不存在");
            }
            order.addProperty("totalFee", call.need("totalFee"));
            JsonObject answer = new JsonObject();
            answer.addProperty("prepay_id", "cx" + order.get("id").getAsString());
            return answer;
        });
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

    /** The items whose UTC time key lies between the parameters beginTime and endTime. */
    private static JsonArray inTime(Call call, JsonArray list, String key) {
        SimpleDateFormat bound = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX");
        JsonArray found = new JsonArray();
        try {
            Date begin = bound.parse(call.need("beginTime"));
            Date end = bound.parse(call.need("endTime"));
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
