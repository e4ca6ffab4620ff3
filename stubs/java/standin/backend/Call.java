/* Stand-in backend (see Backend): one request as a handler sees it. */
package standin.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * One request: its parameters (query and form), the logged-in user (from the token) and the
 * cars it names; extra top-level members of the answer (as "user" on login).
 */
public final class Call {

    public final State state;
    public final Map<String, String> params;
    final JsonObject extras = new JsonObject();
    private final String host;

    Call(State state, Map<String, String> params, String host) {
        this.state = state;
        this.params = params;
        this.host = host;
    }

    /** The parameter, "" when absent. */
    public String get(String name) {
        String value = params.get(name);
        return value == null ? "" : value.trim();
    }

    /** The parameter; a missing or empty one refuses the request. */
    public String need(String name) {
        String value = get(name);
        if (value.isEmpty()) {
            throw new Fail(1, "缺少参数" + name);
        }
        return value;
    }

    /** The user of the request's token, null without a valid one. */
    public State.User user() {
        return state.tokens.get(get("token"));
    }

    /** The car named by the parameter vehicleId, bound to the user. */
    public State.Car car() {
        return bound(state.cars.get(need("vehicleId")));
    }

    /** The car whose device is named by the parameter vehicleHWId, bound to the user. */
    public State.Car device() {
        return bound(state.carByDevice(need("vehicleHWId")));
    }

    /** The car named by vehicleId, which the user must own. */
    public State.Car ownCar() {
        State.Car car = car();
        if (!car.owner.equals(user().id())) {
            throw new Fail(3, "只有车主可以操作");
        }
        return car;
    }

    public void put(String name, JsonElement value) {
        extras.add(name, value);
    }

    /** The server's own address, e.g. http://127.0.0.1:8088/web/ */
    public String baseUrl() {
        return "http://" + host + "/web/";
    }

    private State.Car bound(State.Car car) {
        if (car == null || !car.bindings.containsKey(user().id())) {
            throw new Fail(2, "车辆不存在或未绑定");
        }
        return car;
    }
}
