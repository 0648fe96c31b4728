package com.jalbeno.kpmarket;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.jalbeno.kpmarket.activity.MainActivity;
import com.jalbeno.kpmarket.activity.WelcomePageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J01: opening the app. */
public class WelcomeTest extends AppTest {

    @Test
    public void firstRunGuideEntersMainAndStoresFlag() {
        WelcomePageActivity welcome = Robolectric.buildActivity(WelcomePageActivity.class).setup().get();
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.welcome_viewpager).getVisibility());
        welcome.click(null);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.getSharedPreferences("kpmarket", Context.MODE_PRIVATE).getBoolean("flag", false));
        assertTrue(welcome.isFinishing());
    }
}
