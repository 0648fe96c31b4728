/*
 * Shows a short toast through the application context.
 */
package com.jalbeno.kpmarket.utils;

import com.jalbeno.kpmarket.application.MyApp;

/**
 * 不需要Context的Toast
 */
public class ToastUtils {

    public static void showToast(String text) {
        // Works from any thread, because Util.showTextToast posts to the main thread when needed.
        Util.showTextToast(MyApp.getMyContext(), text);
    }
}
