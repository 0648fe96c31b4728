/*
 * Empty subclass of Umeng's WBShareCallBackActivity; it inherits all of its share-callback
 * handling unchanged.
 */
package com.jalbeno.kpmarket;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
