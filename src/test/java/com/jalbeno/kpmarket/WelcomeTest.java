/*
 * Robolectric tests of WelcomePageActivity. On a first run it shows a three-page guide; the button
 * on the last page opens MainActivity and stores the boolean "flag" in the "kpmarket" preferences.
 * When "flag" is already stored, it shows the start image instead and loads any stored login into
 * MyApp. It then opens MainActivity after about three seconds, with or without a login. MyApp's
 * pay-password flags are static, so each test saves them on construction and puts them back
 * afterwards.
 */
package com.jalbeno.kpmarket;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jalbeno.kpmarket.activity.MainActivity;
import com.jalbeno.kpmarket.activity.WelcomePageActivity;
import com.jalbeno.kpmarket.application.MyApp;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static com.jalbeno.kpmarket.Steps.currentPage;
import static com.jalbeno.kpmarket.Steps.forgetStarted;
import static com.jalbeno.kpmarket.Steps.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J01: opening the app. */
public class WelcomeTest extends AppTest {

    /**
     * JUnit builds a new instance for each test, so these hold the values as that test begins.
     */
    private final int hasPay = MyApp.getUserHasPayPass();
    private final int setPay = MyApp.getUserSetPaypass();

    @After
    public void restorePayFlags() {
        MyApp.setUserHasPayPass(hasPay);
        MyApp.setUserSetPaypass(setPay);
    }

    private static int background(WelcomePageActivity welcome, int dot) {
        // Gives the drawable resource a dot's background was inflated from. That tells the focused
        // dot apart from the normal ones.
        return shadowOf(welcome.findViewById(dot).getBackground()).getCreatedFromResId();
    }

    @Test
    public void firstRunGuideEntersMainAndStoresFlag() {
        WelcomePageActivity welcome = Robolectric.buildActivity(WelcomePageActivity.class).setup().get();
        ViewPager guide = (ViewPager) welcome.findViewById(R.id.welcome_viewpager);
        Steps.idle();
        assertEquals(View.VISIBLE, guide.getVisibility());
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.welcome_banner_dot).getVisibility());
        assertEquals(3, guide.getAdapter().getCount());
        assertTrue(texts(currentPage(guide)).contains("欢迎 1/3"));

        // Jumps to the last page without animation. The dots follow: dot 0 turns normal and dot 2
        // focused.
        guide.setCurrentItem(2, false);
        Steps.idle();
        assertTrue(texts(currentPage(guide)).contains("欢迎 3/3"));
        assertEquals(R.drawable.banner_dot_normal, background(welcome, R.id.welcome_dot0));
        assertEquals(R.drawable.banner_dot_focused, background(welcome, R.id.welcome_dot2));

        forgetStarted();
        ViewGroup last = (ViewGroup) currentPage(guide);
        ((Button) last.getChildAt(1)).performClick();
        started(MainActivity.class);
        // The stored flag is what makes later runs skip the guide.
        assertTrue(welcome.getSharedPreferences("kpmarket", Context.MODE_PRIVATE).getBoolean("flag", false));
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void laterRunShowsTheStartImageRestoresTheLoginAndMovesOnAfterThreeSeconds() throws Exception {
        // commit() writes synchronously, so the values are in place before the activity reads
        // them.
        RuntimeEnvironment.getApplication().getSharedPreferences("kpmarket", Context.MODE_PRIVATE).edit()
                .putBoolean("flag", true).putString("username", USER).putString("token", "t0ken")
                .putString("nickname", "小明").putInt("haspay", 1).commit();
        // Cleared first, so the 1 checked below can only come from the activity's restore of the
        // stored haspay.
        MyApp.setUserSetPaypass(0);
        forgetStarted();
        WelcomePageActivity welcome = Robolectric.buildActivity(WelcomePageActivity.class).setup().get();
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.main_start_image).getVisibility());
        // The guide and its dots are made INVISIBLE rather than GONE on later runs.
        assertEquals(View.INVISIBLE, welcome.findViewById(R.id.welcome_viewpager).getVisibility());
        assertEquals(View.INVISIBLE, welcome.findViewById(R.id.welcome_banner_dot).getVisibility());
        assertEquals(USER, MyApp.getUserName());
        assertEquals("t0ken", MyApp.getUserToken());
        assertEquals("小明", MyApp.getUserNikeName());
        assertEquals(1, MyApp.getUserHasPayPass());
        assertEquals(1, MyApp.getUserSetPaypass());

        long shown = System.currentTimeMillis();
        waitFor(welcome::isFinishing);
        // Polled in real time. The 2500 ms bound leaves room under the three-second delay.
        assertTrue(System.currentTimeMillis() - shown >= 2500);
        started(MainActivity.class);
    }

    @Test
    public void laterRunWithoutAStoredLoginMovesOnLoggedOut() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("kpmarket", Context.MODE_PRIVATE).edit()
                .putBoolean("flag", true).commit();
        forgetStarted();
        WelcomePageActivity welcome = Robolectric.buildActivity(WelcomePageActivity.class).setup().get();
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.main_start_image).getVisibility());
        // Nothing starts at once: even without a login, MainActivity waits for the delay.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        waitFor(welcome::isFinishing);
        started(MainActivity.class);
        // With no stored username or token, the app stays logged out.
        assertFalse(MyApp.getLogined());
    }
}
