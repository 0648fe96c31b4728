/*
 * Stand-in for Umeng social's WBShareCallBackActivity (the Weibo share callback screen), which no
 * registry serves: a plain Activity, since no sharing exists in the app.
 */
package com.umeng.socialize.media;

import android.app.Activity;

public class WBShareCallBackActivity extends Activity {
}
