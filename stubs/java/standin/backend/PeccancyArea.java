/* Stand-in backend (see Backend): traffic violations and their handling by an agency. */
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The traffic bureau's violations (the seed's peccancyRecords, each of a car by its licensePlate),
 * asked for with a well-formed VIN and engine number; the agency's rules per province and the licence photos kept per car; the
 * agency's orders by plate, each with its stage (Preorderstatus) as the agency reports it, and
 * their payment.
 */
final class PeccancyArea {

    private PeccancyArea() {
    }

    static void register() {
        Backend.on("vehicles/getPeccancyInfo", call -> {
            State.Car car = call.car();
            if (!call.need("type").matches("[0-3]")) {
                throw new Fail(80, "查询类型不正确");
            }
            boolean badVin = !call.get("vin").matches("[A-HJ-NPR-Z0-9]{17}");
            boolean badEngine = !call.get("engineNumber").matches("[A-Za-z0-9]{6,9}");
            if (badVin || badEngine) {
                throw new Fail(badVin && badEngine ? 3 : badVin ? 1 : 2, "车管所需要正确的车架号或发动机号");
            }
            JsonArray records = records(call, car.info.get("licensePlate").getAsString());
            JsonObject info = new JsonObject();
            info.addProperty("ErrorCode", 0);
            info.addProperty("Success", true);
            info.addProperty("HasData", records.size() > 0);
            info.add("Records", records);
            return info;
        });
        Backend.on("vehicles/searchPeccancied", call -> {
            JsonArray list = new JsonArray();
            for (JsonElement item : orders(call)) {
                JsonObject order = item.getAsJsonObject();
                JsonObject traffic = new JsonObject();
                // the agency's answer is kept as the text it sent
                traffic.addProperty("result", result(order).toString());
                for (String name : new String[] {"degree", "count", "reason", "location"}) {
                    traffic.add(name, order.get(name));
                }
                list.add(traffic);
            }
            return list;
        });
        Backend.on("vehicles/searchPeccancyOrder", call -> {
            JsonArray orders = orders(call);
            if (State.find(records(call, call.get("licensePlate")), "Time", call.need("time")) == null) {
                throw new Fail(1, "违章记录不存在");
            }
            JsonObject order = State.find(orders, "time", call.get("time"));
            if (order != null) {
                call.put("data", result(order));
                throw new Fail(2, "该违章已有代办订单");
            }
            return "";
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
            State.Car car = call.car();
            String type = call.need("type");
            if (!type.matches("[12]")) {
                throw new Fail(84, "证件类型不正确");
            }
            car.info.addProperty(type.equals("1") ? "drivingUrl" : "majorUrl", call.need("newUrl"));
            return "";
        });
        Backend.on("vehicles/savePeccancyOrder", call -> {
            State.Car car = call.car();
            String plate = car.info.get("licensePlate").getAsString();
            JsonObject record = State.find(records(call, plate), "SecondaryUniqueCode",
                    call.need("secondaryUniqueCode"));
            if (record == null || !record.get("Time").getAsString().equals(call.need("time"))) {
                throw new Fail(82, "违章记录不存在");
            }
            if (!"1".equals(record.get("CanProcess").getAsString())) {
                throw new Fail(85, record.get("CanprocessMsg").getAsString());
            }
            if (State.find(State.matching(call.state.list("peccancyOrders"), "licensePlate", plate), "time",
                    call.get("time")) != null) {
                throw new Fail(86, "该违章已有代办订单");
            }
            JsonObject rule;
            try {
                rule = State.find(call.state.seedList("provinces"), "ProvenceName",
                        JsonParser.parseString(call.need("province")).getAsJsonObject().get("ProvenceName").getAsString());
            } catch (RuntimeException e) {
                rule = null;
            }
            if (rule == null) {
                throw new Fail(87, "请选择代办省份");
            }
            if ("99".equals(rule.get("DrivingLicense").getAsString()) && !car.info.has("drivingUrl")) {
                throw new Fail(88, "请上传行驶证");
            }
            if ("99".equals(rule.get("MajorViolation").getAsString()) && !car.info.has("majorUrl")) {
                throw new Fail(88, "请上传驾驶证");
            }
            JsonObject order = new JsonObject();
            order.addProperty("id", call.state.newId());
            order.addProperty("licensePlate", plate);
            order.addProperty("vehicleId", car.id());
            order.addProperty("ownerId", call.user().id());
            order.addProperty("time", call.get("time"));
            order.addProperty("name", call.need("name"));
            order.addProperty("phone", AccountArea.phone(call, "phone"));
            order.add("province", rule.get("ProvenceName"));
            order.add("degree", record.get("Degree"));
            order.add("count", record.get("count"));
            order.add("reason", record.get("Reason"));
            order.add("location", record.get("Location"));
            order.add("locationName", record.get("LocationName"));
            order.addProperty("preOrderTotal", record.get("count").getAsInt() + record.get("Latefine").getAsInt()
                    + record.get("CooperPoundge").getAsInt());
            order.addProperty("status", "NeedPay");
            call.state.list("peccancyOrders").add(order);
            JsonObject saved = new JsonObject();
            saved.addProperty("code", 0);
            saved.add("data", order);
            return saved;
        });
        Backend.on("chexingyi/payOrder", call -> {
            JsonObject order = State.find(call.state.list("peccancyOrders"), "id", call.need("orderId"));
            if (order == null || !order.get("ownerId").getAsString().equals(call.user().id())) {
                throw new Fail(83, "订单不存在");
            }
            State.Car car = call.state.cars.get(order.get("vehicleId").getAsString());
            int total = order.get("preOrderTotal").getAsInt() + car.info.get("peccancyPrice").getAsInt();
            if (!call.need("totalFee").equals(String.valueOf(total))) {
                throw new Fail(89, "订单金额不正确");
            }
            order.addProperty("prepayId", "cx" + order.get("id").getAsString());
            JsonObject answer = new JsonObject();
            answer.add("prepay_id", order.get("prepayId"));
            return answer;
        });
    }

    /** The bureau's violations of the car with this plate. */
    private static JsonArray records(Call call, String plate) {
        return State.matching(call.state.seedList("peccancyRecords"), "licensePlate", plate);
    }

    /** The agency's orders for the parameter licensePlate, which must be a car of the user. */
    private static JsonArray orders(Call call) {
        String plate = call.need("licensePlate");
        for (State.Car car : call.state.cars.values()) {
            if (car.bindings.containsKey(call.user().id()) && plate.equals(car.info.get("licensePlate").getAsString())) {
                return State.matching(call.state.list("peccancyOrders"), "licensePlate", plate);
            }
        }
        throw new Fail(2, "车辆不存在或未绑定");
    }

    /** The agency's report of an order: {"data":{"OrderDetails":[{Preorderstatus, locationName, occurTime}]}}. */
    private static JsonObject result(JsonObject order) {
        JsonObject detail = new JsonObject();
        detail.add("Preorderstatus", order.get("status"));
        detail.add("locationName", order.get("locationName"));
        detail.add("occurTime", order.get("time"));
        JsonArray details = new JsonArray();
        details.add(detail);
        JsonObject data = new JsonObject();
        data.add("OrderDetails", details);
        JsonObject result = new JsonObject();
        result.add("data", data);
        return result;
    }
}
