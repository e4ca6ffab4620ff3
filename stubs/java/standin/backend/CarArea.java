/* Stand-in backend (see Backend): cars. */
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * The catalogue (brands, styles, models), a user's cars (add, edit, bind, choose, delete), devices,
 * co-owners and their control rights, remote keys, rescue contacts.
 */
final class CarArea {

    private CarArea() {
    }

    static void register() {
        Backend.on("brands", call -> call.state.seedList("brands"));
        Backend.on("styles", call -> State.matching(call.state.seedList("styles"), "brandId", call.need("brandId")));
        Backend.on("models", call -> State.matching(call.state.seedList("models"), "styleId", call.need("styleId")));

        Backend.on("vehicles/addVehicleBoundInfoEx", call -> {
            State state = call.state;
            State.Car car = new State.Car();
            try {
                String imei = imei(call);
                car.info.addProperty("vehicleId", state.newId());
                describe(call, car);
                car.fitDevice(state, imei, seedPhone(state, imei));
            } catch (Fail fail) {
                throw new Fail(fail.errno, fail.getMessage(), true);
            }
            car.info.addProperty("orgCode", call.get("orgCode"));
            // no service term until one is paid for: it ends when the car is added
            car.info.addProperty("effectiveEndTime", State.now());
            for (String name : state.seed.getAsJsonObject("newCar").keySet()) {
                car.info.add(name, state.seed.getAsJsonObject("newCar").get(name).deepCopy());
            }
            car.owner = call.user().id();
            car.bind(call.user(), "1");
            state.cars.put(car.id(), car);
            return car.id();
        });
        Backend.on("vehicles/updateVehicleBoundInfo", call -> {
            describe(call, call.ownCar());
            return "";
        });
        Backend.on("vehicles/boundVehicle", call -> {
            State.User user = call.user();
            State.Car car;
            if (call.get("ownerPhone").isEmpty()) {
                car = call.car();
            } else {
                car = call.state.cars.get(call.need("vehicleId"));
                if (car == null) {
                    throw new Fail(2, "车辆不存在");
                }
                String ownerPhone = call.get("ownerPhone");
                if (!ownerPhone.equals(call.state.users.get(car.owner).info.get("mobile").getAsString())) {
                    throw new Fail(30, "车主手机号不正确");
                }
                call.state.useSmsCode(ownerPhone, "4", call.get("smsCode"));
                if (!car.bindings.containsKey(user.id())) {
                    car.bind(user, "0");
                }
            }
            user.chosen = car.id();
            return "";
        });
        Backend.on("vehicles/choseVehicle", call -> {
            call.user().chosen = call.car().id();
            return "";
        });
        Backend.on("vehicles/delBoundVehicle", call -> {
            State.Car car = call.car();
            if (car.owner.equals(call.user().id())) {
                call.state.cars.remove(car.id());
                for (String userId : car.bindings.keySet()) {
                    unchoose(call.state.users.get(userId), car);
                }
            } else {
                car.bindings.remove(call.user().id());
                unchoose(call.user(), car);
            }
            return "";
        });
        Backend.on("vehicles/vehicleTransfer", call -> {
            State.Car car = call.ownCar();
            State.User to = call.state.user(call.need("mobile"));
            if (to == null || !call.get("mobile").equals(to.info.get("mobile").getAsString())) {
                throw new Fail(37, "接收用户不存在");
            }
            if (to == call.user()) {
                throw new Fail(38, "不能转移给自己");
            }
            car.bindings.remove(call.user().id());
            unchoose(call.user(), car);
            car.owner = to.id();
            car.bind(to, "1");
            return "";
        });
        Backend.on("vehicles/searchVehicleByUser", call -> {
            JsonArray list = new JsonArray();
            for (State.Car car : call.state.cars.values()) {
                if (car.bindings.containsKey(call.user().id())) {
                    list.add(car.viewFor(call.user()));
                }
            }
            return list;
        });
        Backend.on("vehicles/searchBoundUsers", call -> {
            State.Car car = call.car();
            JsonArray list = new JsonArray();
            for (String userId : car.bindings.keySet()) {
                JsonObject row = new JsonObject();
                row.addProperty("id", userId);
                row.addProperty("userName", call.state.users.get(userId).info.get("userName").getAsString());
                row.add("createTime", car.bindings.get(userId).get("createTime"));
                row.add("controlFlag", car.bindings.get(userId).get("controlFlag"));
                row.addProperty("canRemove", !userId.equals(car.owner));
                list.add(row);
            }
            return list;
        });
        Backend.on("vehicles/delBoundUser", call -> {
            State.Car car = call.ownCar();
            String[] userIds = call.need("userIds").split(",");
            for (String userId : userIds) {
                if (userId.equals(car.owner) || !car.bindings.containsKey(userId)) {
                    throw new Fail(31, "该用户不能删除");
                }
            }
            for (String userId : userIds) {
                car.bindings.remove(userId);
                unchoose(call.state.users.get(userId), car);
            }
            return "";
        });
        Backend.on("vehicles/authorizeControl", call -> {
            State.Car car = call.ownCar();
            JsonObject binding = car.bindings.get(call.need("userId"));
            String flag = call.need("controlFlag");
            if (binding == null || call.get("userId").equals(car.owner) || !flag.matches("[01]")) {
                throw new Fail(31, "该用户不能授权");
            }
            binding.addProperty("controlFlag", flag);
            return "";
        });
        Backend.on("vehicles/boundEq", call -> {
            State.Car car = call.ownCar();
            String imei = imei(call);
            String phone = call.need("equipmentPhone");
            car.fitDevice(call.state, imei, phone);
            call.state.seed.getAsJsonObject("devices").addProperty(imei, phone);
            return "";
        });
        Backend.on("vehicles/matchEq", call -> {
            String phone = seedPhone(call.state, call.need("imei"));
            if (phone.isEmpty()) {
                throw new Fail(32, "未找到该设备");
            }
            return phone;
        });

        Backend.on("vehicles/boundKey", call -> {
            JsonArray keys = call.car().info.getAsJsonArray("keyinfos");
            JsonObject key = State.find(keys, "keyCode", call.need("keyCode"));
            if (key == null) {
                if (keys.size() >= 2) {
                    throw new Fail(33, "只能绑定两把液晶钥匙");
                }
                key = new JsonObject();
                key.addProperty("keyCode", call.get("keyCode"));
                keys.add(key);
            }
            key.addProperty("aliasName", call.need("aliasName"));
            return "";
        });
        Backend.on("vehicles/unboundKey", call -> {
            JsonArray keys = call.car().info.getAsJsonArray("keyinfos");
            if (!keys.remove(State.find(keys, "keyCode", call.need("keyCode")))) {
                throw new Fail(34, "钥匙不存在");
            }
            return "";
        });

        Backend.on("vehicles/queryRescueTelephone", call -> call.car().list("contacts"));
        Backend.on("vehicles/rescueTelephoneSetting", call -> {
            JsonArray contacts = call.car().list("contacts");
            String phone = AccountArea.phone(call, "phoneNumber");
            if (State.find(contacts, "phoneNumber", phone) != null) {
                throw new Fail(35, "该联系人已存在");
            }
            if (contacts.size() >= 2) {
                throw new Fail(39, "只能添加两个联系人");
            }
            JsonObject contact = new JsonObject();
            contact.addProperty("phoneName", call.need("phoneName"));
            contact.addProperty("phoneNumber", phone);
            contacts.add(contact);
            return "";
        });
        Backend.on("vehicles/delRescueTelephone", call -> {
            JsonArray contacts = call.car().list("contacts");
            if (!contacts.remove(State.find(contacts, "phoneNumber", call.need("phoneNumber")))) {
                throw new Fail(36, "联系人不存在");
            }
            return "";
        });
    }

    /** Sets the car's catalogue entry and registration data from the request, checking them. */
    private static void describe(Call call, State.Car car) {
        State state = call.state;
        JsonObject model = State.find(state.seedList("models"), "modelId", call.need("modelId"));
        JsonObject style = State.find(state.seedList("styles"), "styleId", call.need("styleId"));
        JsonObject brand = State.find(state.seedList("brands"), "brandId", call.need("brandId"));
        if (model == null || style == null || brand == null
                || !model.get("styleId").getAsString().equals(call.get("styleId"))
                || !style.get("brandId").getAsString().equals(call.get("brandId"))) {
            throw new Fail(40, "车型信息不正确");
        }
        if (call.need("vin").length() != 17) {
            throw new Fail(41, "VIN码应为17位");
        }
        String engine = call.need("engineNumber");
        if (engine.length() < 6 || engine.length() > 17) {
            throw new Fail(42, "发动机号应为6~17位");
        }
        String plate = call.need("licensePlate");
        for (State.Car other : state.cars.values()) {
            if (other != car && plate.equals(other.info.get("licensePlate").getAsString())) {
                throw new Fail(43, "该车牌已被绑定");
            }
        }
        JsonObject info = car.info;
        info.addProperty("brandId", call.get("brandId"));
        info.add("brandName", brand.get("brandName"));
        info.add("vehicleLogo", brand.get("vehicleLogoUrl"));
        info.addProperty("styleId", call.get("styleId"));
        info.add("styleName", style.get("styleName"));
        info.addProperty("modelId", call.get("modelId"));
        info.add("modelName", model.get("modelName"));
        info.addProperty("vin", call.get("vin"));
        info.addProperty("engineNumber", engine);
        info.addProperty("licensePlate", plate);
        info.addProperty("purchaseTime", call.need("purchaseTime"));
    }

    /** The IMEI parameter: 15 digits, a device no other car has. */
    private static String imei(Call call) {
        String imei = call.need("imei");
        if (!imei.matches("\\d{15}")) {
            throw new Fail(44, "设备号应为15位数字");
        }
        if (call.state.carByDevice(imei) != null) {
            throw new Fail(45, "该设备已被绑定");
        }
        return imei;
    }

    private static String seedPhone(State state, String imei) {
        return state.seed.getAsJsonObject("devices").has(imei)
                ? state.seed.getAsJsonObject("devices").get(imei).getAsString() : "";
    }

    private static void unchoose(State.User user, State.Car car) {
        if (user != null && car.id().equals(user.chosen)) {
            user.chosen = null;
        }
    }
}
