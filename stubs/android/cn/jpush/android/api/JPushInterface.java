/*
 * Stand-in for the JPush client's JPushInterface (push messages), which no registry serves: the
 * app only reports its screen's resume/pause, so both calls do nothing here.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
