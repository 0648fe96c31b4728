/*
 * Stand-in for Umeng's MobclickAgent (usage statistics), which no registry serves: nothing is
 * collected or sent, so every call does nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onProfileSignIn(String userId) {
    }

    public static void onProfileSignOff() {
    }
}
