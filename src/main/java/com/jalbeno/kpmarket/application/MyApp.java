/*
 * Process-wide state holder. onCreate stores the application context in a static field so other
 * classes can reach it through getMyContext. Static fields hold the logged-in user's name, token,
 * nickname, pay-password flags and photo, plus the order details shown after payment. DeleteUser
 * signs the user out both in memory and in the kpmarket preferences. WXPay fetches prepay data
 * from the server and passes it to the WX SDK to start payment. getMyContext, DeleteUser and WXPay
 * all depend on onCreate having run first.
 */
package com.jalbeno.kpmarket.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.android.volley.VolleyError;
import com.jalbeno.kpmarket.utils.URLUtil;
import com.jalbeno.kpmarket.utils.volley.HttpUtils;
import com.jalbeno.kpmarket.utils.volley.VolleyListener;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 全局Application：上下文、登录用户信息、支付信息
 */
public class MyApp extends Application {

    /**
     * Holds the application context rather than an activity, so keeping it in a static field does
     * not keep any screen alive.
     */
    private static Context myContext;

    /*登录用户信息*/
    private static String userName;
    private static String userToken;
    private static String userNikeName;
    private static int userHasPayPass;
    private static int userSetPaypass;
    private static Uri userPhoto;

    /*支付完成页面显示的订单信息*/
    public static String address;
    public static String receivername;
    public static String orderSn;
    public static Double price;

    @Override
    public void onCreate() {
        super.onCreate();
        myContext = getApplicationContext();
    }

    public static Context getMyContext() {
        return myContext;
    }

    /**
     * 是否已登录
     */
    public static boolean getLogined() {
        // Null, the empty string and the literal string "null" all count as logged out. DeleteUser
        // writes "null", so this returns false after DeleteUser runs.
        return userName != null && !"".equals(userName) && !"null".equals(userName);
    }

    public static String getUserName() {
        return userName;
    }

    public static void setUserName(String userName) {
        MyApp.userName = userName;
    }

    public static String getUserToken() {
        return userToken;
    }

    public static void setUserToken(String userToken) {
        MyApp.userToken = userToken;
    }

    public static String getUserNikeName() {
        return userNikeName;
    }

    public static void setUserNikeName(String userNikeName) {
        MyApp.userNikeName = userNikeName;
    }

    public static int getUserHasPayPass() {
        return userHasPayPass;
    }

    public static void setUserHasPayPass(int userHasPayPass) {
        MyApp.userHasPayPass = userHasPayPass;
    }

    public static int getUserSetPaypass() {
        return userSetPaypass;
    }

    public static void setUserSetPaypass(int userSetPaypass) {
        MyApp.userSetPaypass = userSetPaypass;
    }

    public static Uri getUserPhoto() {
        return userPhoto;
    }

    public static void setUserPhoto(Uri userPhoto) {
        MyApp.userPhoto = userPhoto;
    }

    /**
     * 登录过期：清除登录信息
     */
    public static void DeleteUser() {
        // Only the name, token, nickname and the set-paypass flag are reset here; userHasPayPass
        // and userPhoto keep their values.
        setUserName("null");
        setUserToken("null");
        setUserNikeName("null");
        setUserSetPaypass(0);
        // Also removes the username and token keys from the kpmarket preferences, so the stored
        // login is cleared along with the in-memory one. apply writes the change asynchronously.
        SharedPreferences sp = myContext.getSharedPreferences("kpmarket", Context.MODE_PRIVATE);
        sp.edit().remove("username").remove("token").apply();
    }

    /**
     * 微信支付：从服务器取预支付订单，再调起微信
     */
    public static void WXPay(String orderSn, Double totalPrice) {
        Map<String, String> map = new HashMap<>();
        map.put("orderSn", orderSn);
        // The price is sent as text via String.valueOf, so 12.5 is sent as "12.5".
        map.put("totalFee", String.valueOf(totalPrice));
        HttpUtils.postVolley(myContext, URLUtil.wxpay, map, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d("Error", "连接失败---");
            }

            @Override
            public void onResponse(String response) {
                Log.e("TAG", "微信预支付订单:" + response);
                try {
                    // All seven fields must be present in the response's data object. A missing
                    // one throws JSONException, which is caught and printed, and no payment
                    // request is sent.
                    JSONObject json = new JSONObject(response).getJSONObject("data");
                    PayReq req = new PayReq();
                    req.appId = json.getString("appid");
                    req.partnerId = json.getString("partnerid");
                    req.prepayId = json.getString("prepayid");
                    req.packageValue = json.getString("package");
                    req.nonceStr = json.getString("noncestr");
                    req.timeStamp = json.getString("timestamp");
                    req.sign = json.getString("sign");
                    // registerApp runs before sendReq and uses the appid returned by the server
                    // rather than a value stored in the app.
                    IWXAPI api = WXAPIFactory.createWXAPI(myContext, null);
                    api.registerApp(req.appId);
                    api.sendReq(req);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
