/*
 * Declares a backend's HTTP endpoints as a Retrofit interface. Retrofit builds the implementation
 * at runtime. Each method turns the caller's string map into query parameters, a form body or
 * headers, then returns an unsent Call. Every response body comes back as a raw String, so the
 * Retrofit instance that creates this service needs a converter that can produce String, and
 * callers do any parsing. Paths have no leading slash, so they resolve under the base URL's path,
 * which must end with a slash.
 */
package com.mh.library.network;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * Each returned Call can run only once, through execute() on the current thread or enqueue() with
 * a callback; retrying needs clone(). No parameter names or values are fixed here, so the keys a
 * server expects come entirely from the maps that callers build.
 */
public interface ApiService {
    /**
     * The map's entries become query parameters: a map holding id=5 sends GET
     * vehicle/updateSwitch?id=5 relative to the base URL. A null key or value makes Retrofit throw
     * IllegalArgumentException when the request is built.
     */
    @GET(value = "vehicle/updateSwitch")
    Call<String> updateVehicleSwitch(@QueryMap Map<String, String> params);

    /**
     * Same path and verb as updateVehicleSwitch, so the two send identical requests for identical
     * maps; only the parameters the caller supplies set them apart.
     */
    @GET(value = "vehicle/updateSwitch")
    Call<String> updateVehicleSwitchSecondary(@QueryMap Map<String, String> params);

    @GET(value = "sysmgr/installPicList")
    Call<String> getInstallPicList(@QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST(value = "advice/addAdvice")
    Call<String> addAdvice(@FieldMap Map<String, String> params);

    @GET(value = "advice/addScore")
    Call<String> addAdviceScore(@QueryMap Map<String, String> params);

    @GET(value = "sendFindPassWordOrUserSmsCode")
    Call<String> sendFindPasswordSmsCode(@QueryMap Map<String, String> params);

    @GET(value = "valFindPassWordOrUser")
    Call<String> validateFindPasswordUser(@QueryMap Map<String, String> params);

    /**
     * Form-encoded like addAdvice; Retrofit URL-encodes the keys and values because the annotation
     * does not mark them as already encoded.
     */
    @FormUrlEncoded
    @POST(value = "document/obtainAppFaqHelpDocument")
    Call<String> obtainAppFaqHelpDocument(@FieldMap Map<String, String> params);

    @GET(value = "logout")
    Call<String> logout(@QueryMap Map<String, String> params);

    @GET(value = "changePassword")
    Call<String> changePassword(@QueryMap Map<String, String> params);

    @GET(value = "clearLoginFlag")
    Call<String> clearLoginFlag(@QueryMap Map<String, String> params);

    @GET(value = "news")
    Call<String> getNews(@QueryMap Map<String, String> params);

    @GET(value = "news/searchNewsById")
    Call<String> searchNewsById(@QueryMap Map<String, String> params);

    @GET(value = "package/packageList")
    Call<String> getPackageList(@QueryMap Map<String, String> params);

    /**
     * This endpoint, payOrderFlowWeixin and payOrderChexingyi take every parameter in the query
     * string, so the whole map appears in the request URL.
     */
    @GET(value = "weixin/payOrder")
    Call<String> payOrderWeixin(@QueryMap Map<String, String> params);

    @GET(value = "package/orderHistory")
    Call<String> getPackageOrderHistory(@QueryMap Map<String, String> params);

    @GET(value = "packageflow/packageFlowList")
    Call<String> getPackageFlowList(@QueryMap Map<String, String> params);

    @GET(value = "weixin/payOrderFlow")
    Call<String> payOrderFlowWeixin(@QueryMap Map<String, String> params);

    @GET(value = "packageflow/orderFlowHistory")
    Call<String> getOrderFlowHistory(@QueryMap Map<String, String> params);

    @GET(value = "verifyPhoneNumber")
    Call<String> verifyPhoneNumber(@QueryMap Map<String, String> params);

    @GET(value = "reqSmsCode")
    Call<String> requestSmsCode(@QueryMap Map<String, String> params);

    @GET(value = "verifyUsername")
    Call<String> verifyUsername(@QueryMap Map<String, String> params);

    @GET(value = "verifyEmail")
    Call<String> verifyEmail(@QueryMap Map<String, String> params);

    @GET(value = "register/termsOfService")
    Call<String> getTermsOfService(@QueryMap Map<String, String> params);

    @GET(value = "register")
    Call<String> register(@QueryMap Map<String, String> params);

    @GET(value = "shopmgr/findShopList")
    Call<String> findShopList(@QueryMap Map<String, String> params);

    @GET(value = "appVersion")
    Call<String> getAppVersion(@QueryMap Map<String, String> params);

    /**
     * The only method that also takes a header map. Each entry is sent as a request header
     * alongside the query parameters, a null header value makes Retrofit throw, and an empty
     * header map adds no headers.
     */
    @GET(value = "login")
    Call<String> login(@HeaderMap Map<String, String> headerParams, @QueryMap Map<String, String> params);

    /**
     * Deleting and querying the rescue telephone use form POSTs, while setting it goes through
     * rescueTelephoneSetting further down, also as a form POST.
     */
    @FormUrlEncoded
    @POST(value = "vehicles/delRescueTelephone")
    Call<String> deleteRescueTelephone(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(value = "vehicles/queryRescueTelephone")
    Call<String> queryRescueTelephone(@FieldMap Map<String, String> params);

    @GET(value = "vehicleControl/vehicleTimeStart")
    Call<String> getVehicleTimeStart(@QueryMap Map<String, String> params);

    @GET(value = "vehicleControl/vehicleTimeStartSearch")
    Call<String> searchVehicleTimeStart(@QueryMap Map<String, String> params);

    @GET(value = "vehicleControl/vehicleTimeStartDelete")
    Call<String> deleteVehicleTimeStart(@QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST(value = "vehicles/searchPeccancied")
    Call<String> searchPeccancyRecords(@FieldMap Map<String, String> params);

    @GET(value = "vehicles/getPeccancyInfo")
    Call<String> getPeccancyInfo(@QueryMap Map<String, String> params);

    @GET(value = "vehicles/inputOrdersRules")
    Call<String> getInputOrdersRules(@QueryMap Map<String, String> params);

    @GET(value = "vehicles/uploadDrivingId")
    Call<String> uploadDrivingId(@QueryMap Map<String, String> params);

    @GET(value = "vehicles/savePeccancyOrder")
    Call<String> savePeccancyOrder(@QueryMap Map<String, String> params);

    @GET(value = "chexingyi/payOrder")
    Call<String> payOrderChexingyi(@QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST(value = "vehicles/searchPeccancyOrder")
    Call<String> searchPeccancyOrder(@FieldMap Map<String, String> params);

    /**
     * The interface imposes no order between getStorageToken and saveStorageFile; each is a
     * separate GET built only from its own map.
     */
    @GET(value = "get7niuToken")
    Call<String> getStorageToken(@QueryMap Map<String, String> params);

    @GET(value = "save7niu")
    Call<String> saveStorageFile(@QueryMap Map<String, String> params);

    @GET(value = "contacts")
    Call<String> getContacts(@QueryMap Map<String, String> params);

    @GET(value = "vehicles/choseVehicle")
    Call<String> chooseVehicle(@QueryMap Map<String, String> params);

    @GET(value = "vehicle/controls")
    Call<String> getVehicleControls(@QueryMap Map<String, String> params);

    @GET(value = "vehicle/positions")
    Call<String> getVehiclePositions(@QueryMap Map<String, String> params);

    @GET(value = "vehicles/delBoundVehicle")
    Call<String> deleteBoundVehicle(@QueryMap Map<String, String> params);

    @GET(value = "vehicles/delBoundUser")
    Call<String> deleteBoundUser(@QueryMap Map<String, String> params);

    @GET(value = "brands")
    Call<String> getBrands(@QueryMap Map<String, String> params);

    @GET(value = "models")
    Call<String> getModels(@QueryMap Map<String, String> params);

    @GET(value = "styles")
    Call<String> getStyles(@QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST(value = "vehicles/boundKey")
    Call<String> bindKey(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(value = "vehicles/unboundKey")
    Call<String> unbindKey(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(value = "vehicles/addVehicleBoundInfoEx")
    Call<String> addVehicleBoundInfoEx(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(value = "vehicles/vehicleTransfer")
    Call<String> transferVehicle(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(value = "vehicles/rescueTelephoneSetting")
    Call<String> setRescueTelephone(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST(value = "vehicles/updateVehicleBoundInfo")
    Call<String> updateVehicleBoundInfo(@FieldMap Map<String, String> params);

    @GET(value = "vehicles/boundEq")
    Call<String> getBoundEquipment(@QueryMap Map<String, String> params);

    @GET(value = "vehicles/boundVehicle")
    Call<String> getBoundVehicle(@QueryMap Map<String, String> params);

    @GET(value = "vehicles/getAppMessage")
    Call<String> getAppMessage(@QueryMap Map<String, String> params);

    /**
     * Three methods map to GET vehicles/settingsB8, so reading settings and setting the keyboard
     * password differ only in the query parameters passed; the HTTP verb does not show whether a
     * call changes data.
     */
    @GET(value = "vehicles/settingsB8")
    Call<String> getSettingsB8(@QueryMap Map<String, String> params);

    @GET(value = "vehicles/settingsB8")
    Call<String> setKeyboardPassword(@QueryMap Map<String, String> params);

    @GET(value = "vehicles/settingsB8")
    Call<String> getSettingsB8Variant3(@QueryMap Map<String, String> params);

    @GET(value = "vehicles/setBluetoothName")
    Call<String> setBluetoothName(@QueryMap Map<String, String> params);

    @GET(value = "vehicles/searchVehicleByUser")
    Call<String> searchVehicleByUser(@QueryMap Map<String, String> params);

    @GET(value = "vehicle/alerts/filterAlertsTypes")
    Call<String> filterAlertTypes(@QueryMap Map<String, String> params);

    @GET(value = "vehicle/filterAlerts")
    Call<String> filterAlerts(@QueryMap Map<String, String> params);

    @GET(value = "vehicles/searchBoundUsers")
    Call<String> searchBoundUsers(@QueryMap Map<String, String> params);

    @GET(value = "vehicle/newSwitchList")
    Call<String> getNewSwitchList(@QueryMap Map<String, String> params);

    @GET(value = "vehicle/trips")
    Call<String> getTrips(@QueryMap Map<String, String> params);

    @GET(value = "vehicle/traces")
    Call<String> getTraces(@QueryMap Map<String, String> params);

    @GET(value = "vehicle/status")
    Call<String> getVehicleStatus(@QueryMap Map<String, String> params);

    @GET(value = "vehicles/matchEq")
    Call<String> matchEquipment(@QueryMap Map<String, String> params);

    @GET(value = "vehicles/authorizeControl")
    Call<String> authorizeControl(@QueryMap Map<String, String> params);

    @GET(value = "vehicle/searchSetting")
    Call<String> searchSetting(@QueryMap Map<String, String> params);

    /**
     * Shares GET vehicle/searchSetting with searchSetting, so the two build the same request from
     * the same map.
     */
    @GET(value = "vehicle/searchSetting")
    Call<String> searchKeyboardPassword(@QueryMap Map<String, String> params);

    @GET(value = "vehicle/hideTraces")
    Call<String> hideTraces(@QueryMap Map<String, String> params);

    @GET(value = "vehicle/factoryValPwd")
    Call<String> validateFactoryPassword(@QueryMap Map<String, String> params);

    @GET(value = "vehicles/getFactoryVersion")
    Call<String> getFactoryVersion(@QueryMap Map<String, String> params);

    @GET(value = "vehicle/queryConfigByType")
    Call<String> queryConfigByType(@QueryMap Map<String, String> params);

    /**
     * The path is sent exactly as written, with an upper-case D in DialAllList, unlike the
     * lower-camel paths above; a server that matches paths case-sensitively sees it as a different
     * route.
     */
    @GET(value = "vehicle/DialAllList")
    Call<String> getDialAllList(@QueryMap Map<String, String> params);

}
