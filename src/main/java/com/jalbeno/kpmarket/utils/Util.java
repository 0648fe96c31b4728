/*
 * Gathers small helpers for network state, toasts, input checks, phone masking, date formatting,
 * countdowns, unit conversion, storage path and app version.
 */
package com.jalbeno.kpmarket.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.jalbeno.kpmarket.application.MyApp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * 常用工具方法
 */
public class Util {

    /**
     * 网络是否连接
     */
    public static boolean checkConnection(Context context) {
        // The result is false when no network is active, as well as when the active one is not yet
        // connected.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 显示Toast，可在任意线程调用
     */
    public static void showTextToast(Context context, final String text) {
        // The application context is used so a pending toast never keeps an activity alive; a null
        // context falls back to MyApp's.
        final Context ctx = context != null ? context.getApplicationContext() : MyApp.getMyContext();
        // A toast needs a Looper thread, so calls from other threads are posted to the main looper
        // instead of being shown directly.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * 手机号格式：1开头的11位数字
     */
    public static boolean isMobileNO(String mobile) {
        // A null input gives false instead of an exception; "13812345678" passes, while a 10-digit
        // string or one starting with 2 fails.
        return mobile != null && Pattern.matches("^1\\d{10}$", mobile);
    }

    /**
     * 密码格式：6-20位字母或数字
     */
    public static boolean isPassNO(String pass) {
        // Only ASCII letters and digits are allowed, so "abc123" passes while "abc12" (too short)
        // or "abc 123" (a space) fails.
        return pass != null && Pattern.matches("^[A-Za-z0-9]{6,20}$", pass);
    }

    /**
     * 隐藏手机号中间四位
     */
    public static String PhoneToString(String phone) {
        // Any input that is not exactly 11 characters, null included, is returned unchanged.
        if (phone == null || phone.length() != 11) {
            return phone;
        }
        // Keeps the first three and last four characters: "13812345678" becomes "138****5678".
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /**
     * 支付完成时间（毫秒）转为日期字符串
     */
    public static String TimeToString(String time) {
        try {
            // Formats in the device's default time zone; input that is not a number is returned as
            // given.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(time)));
        } catch (NumberFormatException e) {
            return time;
        }
    }

    public static int dp2px(float dpValue, Context context) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5 = 5
        // px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Takes milliseconds and formats in the device's default time zone, to the minute.
     */
    public static String getDateToString(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
    }

    public static String getDatesToString(long time) {
        return new SimpleDateFormat("yyyy年MM月dd日").format(new Date(time));
    }

    /**
     * 距离time还剩的时间 {天, 时, 分, 秒}；已过时返回null
     */
    public static long[] getMisTiming(long time) {
        // Integer division drops the remaining milliseconds; a deadline less than one second away
        // gives 0 and so returns null.
        long diff = (time - System.currentTimeMillis()) / 1000;
        if (diff <= 0) {
            return null;
        }
        // With 90061 seconds left the result is {1, 1, 1, 1}: one day (86400), one hour (3600),
        // one minute (60) and one second.
        return new long[]{diff / 86400, diff % 86400 / 3600, diff % 3600 / 60, diff % 60};
    }

    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // When the package cannot be found, an empty string is returned rather than null.
            return "";
        }
    }
}
