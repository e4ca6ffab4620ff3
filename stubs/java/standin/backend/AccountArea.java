/* Stand-in backend (see Backend): accounts. */
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Registration (name, e-mail and phone checks, SMS code), login and logout with the login lock,
 * password change and recovery, the avatar.
 */
final class AccountArea {

    private AccountArea() {
    }

    static void register() {
        Backend.open("verifyUsername", call -> {
            if (call.state.user(call.need("userName")) != null) {
                throw new Fail(10, "该账号已被注册");
            }
            return "";
        });
        Backend.open("verifyEmail", call -> {
            if (call.state.user(call.need("email")) != null) {
                throw new Fail(11, "该邮箱已被注册");
            }
            return "";
        });
        Backend.open("verifyPhoneNumber", call -> {
            if (call.state.user(phone(call, "phone")) != null) {
                throw new Fail(12, "该手机号已被注册");
            }
            return "";
        });
        Backend.open("reqSmsCode", call -> {
            call.state.newSmsCode(phone(call, "phone"), call.need("type"));
            return "";
        });
        Backend.open("register", call -> {
            State state = call.state;
            String userName = call.need("userName");
            String phone = phone(call, "phone");
            if (state.user(userName) != null || state.user(phone) != null) {
                throw new Fail(10, "该账号已被注册");
            }
            String password = password(call, "password");
            state.useSmsCode(phone, call.need("smsType"), call.get("smsCode"));
            State.User user = new State.User();
            user.info.addProperty("id", state.newId());
            user.info.addProperty("userName", userName);
            user.info.addProperty("mobile", phone);
            user.info.addProperty("email", "noEmail".equals(call.get("email")) ? "" : call.get("email"));
            user.info.addProperty("headUri", "");
            user.password = password;
            state.users.put(user.id(), user);
            return user.id();
        });
        Backend.open("login", call -> {
            State.User user = call.state.user(call.need("userName"));
            if (user == null || !user.password.equals(call.get("password"))) {
                throw new Fail(20, "用户名或密码错误");
            }
            if (user.lockDevice != null && !user.lockDevice.equals(call.get("deviceId"))) {
                throw new Fail(21, "该账号已禁止在其他手机登录");
            }
            user.registrationId = call.get("registrationId");
            JsonArray userArray = new JsonArray();
            userArray.add(user.info.deepCopy());
            call.put("user", userArray);
            return call.state.newToken(user);
        });
        Backend.on("logout", call -> {
            State.User user = call.user();
            user.lockDevice = "0".equals(call.get("allowOtherLogin")) ? call.get("deviceId") : null;
            call.state.tokens.remove(call.get("token"));
            return "";
        });
        Backend.on("changePassword", call -> {
            State.User user = call.user();
            if (!user.password.equals(call.get("oldPassword"))) {
                throw new Fail(22, "原密码错误");
            }
            user.password = password(call, "newPassword");
            return "";
        });
        Backend.open("clearLoginFlag", call -> {
            String phone = phone(call, "phone");
            State.User user = call.state.user(phone);
            if (user == null) {
                throw new Fail(23, "该手机号未注册");
            }
            call.state.useSmsCode(phone, "7", call.get("smsCode"));
            user.lockDevice = null;
            return "";
        });
        Backend.open("sendFindPassWordOrUserSmsCode", call -> {
            String account = call.need("account");
            if (call.state.user(account) == null) {
                throw new Fail(23, "该账号未注册");
            }
            call.state.newSmsCode(account, "find");
            return "";
        });
        Backend.open("valFindPassWordOrUser", call -> {
            String account = call.need("account");
            State.User user = call.state.user(account);
            if (user == null) {
                throw new Fail(23, "该账号未注册");
            }
            call.state.useSmsCode(account, "find", call.get("smsCode"));
            if ("0".equals(call.get("mode"))) {
                user.password = password(call, "password");
                return "";
            }
            JsonObject name = new JsonObject();
            name.addProperty("error", user.info.get("userName").getAsString());
            return name;
        });
        Backend.on("get7niuToken", call -> "upload-" + call.state.newId());
        Backend.on("save7niu", call -> {
            call.user().info.addProperty("headUri", call.need("headUri"));
            return "";
        });
    }

    /** A mobile number parameter: 11 digits starting with 1. */
    static String phone(Call call, String name) {
        String phone = call.need(name);
        if (!phone.matches("1\\d{10}")) {
            throw new Fail(14, "手机号格式不正确");
        }
        return phone;
    }

    /** A new password: 6 to 16 characters. */
    private static String password(Call call, String name) {
        String password = call.need(name);
        if (password.length() < 6 || password.length() > 16) {
            throw new Fail(13, "密码应为6~16位");
        }
        return password;
    }
}
