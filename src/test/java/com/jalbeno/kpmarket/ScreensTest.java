/*
 * Starts screens and receivers directly through Robolectric, as the system would. The
 * advertisement test waits for two indicator dots and taps the visible banner, which leads to
 * product 102. It then advances the main looper 3500 ms and taps the next banner, which opens a
 * web page. Back is consumed, and only the button moves on to MainActivity. The WeChat test clears
 * WXAPIFactory.registeredAppId, then broadcasts the refresh action and idles the main looper, so
 * the receiver's registration is what sets it.
 */
package com.jalbeno.kpmarket;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalbeno.kpmarket.activity.AdvertisementActivity;
import com.jalbeno.kpmarket.activity.DetailActivity;
import com.jalbeno.kpmarket.activity.MainActivity;
import com.jalbeno.kpmarket.activity.NewImageActivity;
import com.jalbeno.kpmarket.activity.WebViewActivity;
import com.jalbeno.kpmarket.bean.ProductInfo;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static com.jalbeno.kpmarket.Steps.currentPage;
import static com.jalbeno.kpmarket.Steps.forgetStarted;
import static com.jalbeno.kpmarket.Steps.idle;
import static com.jalbeno.kpmarket.Steps.idleFor;
import static com.jalbeno.kpmarket.Steps.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Screens and handlers that nothing in the app opens: started directly, as the system would. */
public class ScreensTest extends AppTest {

    @Test
    public void advertisementShowsItsBannersAndMovesOnByItsButton() throws Exception {
        AdvertisementActivity ad = Robolectric.buildActivity(AdvertisementActivity.class).setup().get();
        LinearLayout dots = (LinearLayout) ad.findViewById(R.id.linearlayout_indicators);
        // The dots are added once the banners load, one per banner, so two dots mean both banners
        // are in place.
        waitFor(() -> dots.getChildCount() == 2);
        forgetStarted();
        ViewPager banners = (ViewPager) ad.findViewById(R.id.viewpager_banners);
        currentPage(banners).findViewById(R.id.iv_banner_item).performClick();
        assertEquals(102, ((ProductInfo) started(DetailActivity.class).getSerializableExtra("to_detail")).id);
        // Advancing 3500 ms of main-looper time lets the pager rotate to the second banner, which
        // the next tap expects.
        idleFor(3500);
        currentPage(banners).findViewById(R.id.iv_banner_item).performClick();
        assertEquals(server.baseUrl() + "zcsm/page.html", started(WebViewActivity.class).getStringExtra("url"));

        // The back key is consumed (true) and does not finish the screen.
        assertTrue(ad.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(ad.isFinishing());
        ad.findViewById(R.id.button).performClick();
        started(MainActivity.class);
        assertTrue(ad.isFinishing());
    }

    @Test
    public void noteScreenShowsItsTitleAndGoesBack() {
        NewImageActivity note = Robolectric.buildActivity(NewImageActivity.class).setup().get();
        assertEquals("说明", ((TextView) note.findViewById(R.id.title_center_text)).getText().toString());
        note.findViewById(R.id.title_left_img).performClick();
        assertTrue(note.isFinishing());
    }

    @Test
    public void weiboShareCallbackOpens() {
        // Only checks that the activity comes through creation without finishing.
        assertFalse(Robolectric.buildActivity(WBShareActivity.class).setup().get().isFinishing());
    }

    @Test
    public void weChatRefreshBroadcastRegistersTheApp() {
        // Cleared first, so the assertion proves this broadcast set the id.
        WXAPIFactory.registeredAppId = null;
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        // The broadcast is delivered on the main looper, so idling runs the receiver.
        idle();
        assertEquals("YOUR_WECHAT_APP_ID", WXAPIFactory.registeredAppId);
    }
}
